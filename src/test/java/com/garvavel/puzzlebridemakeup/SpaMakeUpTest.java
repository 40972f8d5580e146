/*
 * Drives the SpaMakeUp activity under Robolectric, with stubbed ad and engine libraries, and
 * checks its layout, exit dialog, picture saving, wallpaper prompt, banner toggling and ad calls.
 * Each test starts from an activity that @Before has already brought to the resumed state. After
 * every static SpaMakeUp call, the test calls idleMainLooper so that anything the call queued on
 * the main thread runs before the checks. Results are read back through shadows: the latest
 * dialog, the latest toast, and the lines the Chartboost stub logs under its tag.
 */
package com.garvavel.puzzlebridemakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpaMakeUpTest {
    private ActivityController<SpaMakeUp> controller;
    private SpaMakeUp activity;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the content view is already built and the
        // first interstitial is already on screen when a test begins.
        controller = Robolectric.buildActivity(SpaMakeUp.class).setup();
        activity = controller.get();
    }

    @Test
    public void startShowsGlViewAndTopBanner() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        final View banner = content.findViewWithTag("TOP_AD_BANNER");
        // The banner's parent is a container whose own parent is the content view, so each banner
        // sits in one wrapper added straight to the content.
        assertEquals(content, banner.getParent().getParent());
        assertEquals(View.VISIBLE, ((View) banner.getParent()).getVisibility());

        // Each lifecycle step must be forwarded to the Chartboost stub, which logs the callback's
        // name; logged() then finds all six.
        controller.pause().stop().destroy();
        for (final String call : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"}) {
            assertTrue(call, logged(call));
        }
    }

    @Test
    public void backKeyAndNativeBackAskBeforeExit() {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        final AlertDialog dialog = assertExitDialog();
        // Choosing the negative button must only close the dialog and must not finish the
        // activity.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The static entry point must raise the same exit dialog as the back key.
        SpaMakeUp.onKeyBackClicked();
        ShadowLooper.idleMainLooper();
        assertExitDialog();
    }

    @Test
    public void processFileSavesPictureOrFails() throws Exception {
        final Bitmap picture = writePicture("shot.png");
        SpaMakeUp.processFile("shot.png");
        ShadowLooper.idleMainLooper();
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        final File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).listFiles();
        assertEquals(1, saved.length);
        // The saved name must be "mydol-", then 14 digits, then ".png", in a folder named after
        // the package on external storage.
        assertTrue(saved[0].getName().matches("mydol-\\d{14}\\.png"));
        // PNG is lossless, so the decoded copy must match the source pixel for pixel.
        assertTrue(picture.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));

        // A name with no file behind it must end in a "Save Failed" toast, not in an exception.
        SpaMakeUp.processFile("missing.png");
        ShadowLooper.idleMainLooper();
        assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void processWallPaperSetsPictureOnYesOnly() throws Exception {
        final Bitmap picture = writePicture("wall.png");
        final WallpaperManager manager = WallpaperManager.getInstance(activity);
        SpaMakeUp.processWallPaper("wall.png");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm", shadowOf(dialog).getTitle());
        assertEquals("Are you sure to set current image as wallpaper?", shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // After "No", no system wallpaper is set.
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        SpaMakeUp.processWallPaper("wall.png");
        ShadowLooper.idleMainLooper();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(picture.sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());

        SpaMakeUp.processWallPaper("missing.png");
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the prompt dismissed by "Yes", which shows that a missing
        // file raises no new confirmation.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void bannersShowAndHideFromAnyThread() throws Exception {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        final ViewGroup top = (ViewGroup) content.findViewWithTag("TOP_AD_BANNER").getParent();
        SpaMakeUp.hideAdBannerAtTopSide(false);
        ShadowLooper.idleMainLooper();
        // Hiding the bottom banner before it was ever shown leaves the content with only the GL
        // view and the top container.
        assertEquals(2, content.getChildCount());

        // The calls come from a thread other than the main one. The join, then the idle, let the
        // work they hand to the main thread run before the checks.
        final Thread game = new Thread(new Runnable() {
            public void run() {
                SpaMakeUp.showAdBannerAtTopSide(false);
                SpaMakeUp.hideAdBannerAtTopSide(true);
            }
        });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        final RelativeLayout bottom = (RelativeLayout) content.findViewWithTag("BOTTOM_AD_BANNER").getParent();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, bottom.getGravity());
        assertEquals(View.GONE, top.getVisibility());

        SpaMakeUp.showAdBannerAtTopSide(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, top.getVisibility());
        // Showing the top banner again reuses the one banner view instead of adding a second.
        assertEquals(1, top.getChildCount());
        assertEquals(50, SpaMakeUp.bannerHeight());
    }

    @Test
    @Config(qualifiers = "large")
    public void bannerIsTallerOnLargeScreens() {
        // The large qualifier alone takes the height from 50 to 90.
        assertEquals(90, SpaMakeUp.bannerHeight());
    }

    @Test
    public void interstitialsShowAndAreRecachedOnDismiss() throws Exception {
        final AlertDialog onStart = assertInterstitial();
        // Close makes the stub call didDismissInterstitial, and the activity's delegate must then
        // cache the "Default" location again.
        click(onStart, DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("cacheInterstitial Default"));
        controller.pause().resume();
        // Resuming must show a fresh interstitial, not leave the first one up.
        assertTrue(onStart != assertInterstitial());
        SpaMakeUp.showAd();
        ShadowLooper.idleMainLooper();
        assertInterstitial();

        Chartboost.showMoreApps("Default");
        final AlertDialog moreApps = ShadowAlertDialog.getLatestAlertDialog();
        click(moreApps, DialogInterface.BUTTON_POSITIVE);
        // Closing More Apps must lead at once to a new dialog being shown.
        assertTrue(moreApps != ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The stub never fires didDismissRewardedVideo, so the test pulls the private delegate out
        // by reflection and calls it directly, expecting the same location to be cached.
        final Field delegate = SpaMakeUp.class.getDeclaredField("_chartboostDelegate");
        delegate.setAccessible(true);
        ((ChartboostDelegate) delegate.get(activity)).didDismissRewardedVideo("x");
        assertTrue(logged("cacheRewardedVideo x"));
    }

    private static AlertDialog assertInterstitial() {
        // The looper is idled first so that a show queued by the caller has already happened.
        ShadowLooper.idleMainLooper();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Default", shadowOf(dialog).getTitle());
        return dialog;
    }

    private static boolean logged(final String message) {
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost")) {
            // Only an exact match of the whole log message counts.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private AlertDialog assertExitDialog() {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit the Game", shadowOf(dialog).getTitle());
        assertEquals("Are you sure?", shadowOf(dialog).getMessage());
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
        return dialog;
    }

    private Bitmap writePicture(final String fileName) throws Exception {
        // Blue with one red pixel at (1, 2), so a copy that is cropped, flipped or recoloured
        // fails sameAs.
        final Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        picture.setPixel(1, 2, Color.RED);
        // The picture goes to the app's files folder, and the code under test is given only its
        // bare name.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), fileName))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    private static void click(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the button's listener and the dialog's dismissal finish
        // before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }
}
