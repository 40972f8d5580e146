/*
 * Hosts a cocos2d-x game inside an Android activity. It exposes static entry points that save a
 * rendered image to external storage, set it as the wallpaper, confirm exit on the back key, and
 * show AdMob banners and Chartboost interstitials. onCreate must run first: it stores the activity
 * in selfRef and builds _handler on the main thread, and every static method dereferences one of
 * them. Banner show and hide requests and back-key requests become Message codes posted to
 * _handler, so their view work runs on the main thread whatever thread the caller is on. The save,
 * wallpaper and interstitial paths use runOnUiThread instead.
 */
package com.garvavel.puzzlebridemakeup;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class SpaMakeUp extends Cocos2dxActivity {
	
    static {
        // Loads the native game library when the class is first loaded, before any activity method
        // runs.
        System.loadLibrary("cocos2dcpp");
    }
    
    // ADMob
    private static final String kADMOB_UNITID = "YOUR_ADMOB_AD_UNIT_ID";
    private static final String TOP_AD_BANNER_ID = "TOP_AD_BANNER";
    private static final String BOTTOM_AD_BANNER_ID = "BOTTOM_AD_BANNER";
    
    
    // Chartboost
    public boolean isFirstAdRequest;
    
    private static final String kCB_APP_ID   = "YOUR_CHARTBOOST_APP_ID";
    private static final String kCB_APP_SIGN = "YOUR_CHARTBOOST_APP_SIGNATURE";
    
    /**
     * Message codes dispatched by the handler built in onCreate; for show and hide, arg1 carries
     * the edge as 1 for top and 0 for bottom.
     */
    private static final int HANDLER_SHOW_AD = 2;
    private static final int HANDLER_HIDE_AD = 3;
    private static final int HANDLER_KEY_BACK = 4;
    
    /**
     * Set in onCreate; the static methods use it as their context and for runOnUiThread, so
     * calling them before onCreate throws NullPointerException.
     */
    static SpaMakeUp selfRef = null;
    private static Handler _handler = null;
    /**
     * Overlay layouts created on demand, one per screen edge; null means the banner for that edge
     * has never been shown.
     */
    private RelativeLayout _topAdLayout = null;
    private RelativeLayout _bottomAdLayout = null;
    
    /**
     * Asks the top overlay to lay out again once an ad arrives; load failures are ignored, leaving
     * the overlay empty.
     */
    private AdListener _topAdListener = new AdListener() {
        public void onAdFailedToLoad(int errorCode) {
        }
        
        public void onAdLoaded() {
            _topAdLayout.requestLayout();
        }
    };
    
    private AdListener _botomAdListener = new AdListener() {
        public void onAdFailedToLoad(int errorCode) {
        }
        
        public void onAdLoaded() {
            _bottomAdLayout.requestLayout();
        }
    };
    
    
    /**
     * After each dismissal, interstitials and rewarded videos are cached again for the same
     * location, while More Apps is shown again.
     */
    private ChartboostDelegate _chartboostDelegate = new ChartboostDelegate() {
        public void didDismissInterstitial(final String location) {
            Chartboost.cacheInterstitial(location);
        }
        
        public void didDismissMoreApps(final String location) {
            Chartboost.showMoreApps(location);
        }
        
        public void didDismissRewardedVideo(final String location) {
            Chartboost.cacheRewardedVideo(location);
        }
    };
    
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Setup ourself
        selfRef = this;
        
        // Handler
        _handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Codes other than the three below fall through the switch and are ignored.
                switch (msg.what) {
                case HANDLER_SHOW_AD:
                    // arg1 == 1 selects the top edge; any other value selects the bottom.
                    _showAdBannerAtTopSide(msg.arg1 == 1);
                    break;
                
                case HANDLER_HIDE_AD:
                    _hideAdBannerAtTopSide(msg.arg1 == 1);
                    break;
                
                case HANDLER_KEY_BACK:
                    showExitGameConformDialog();
                    break;
                }
            }
        };
        
        // Chartboost
        Chartboost.startWithAppId(this, kCB_APP_ID, kCB_APP_SIGN);
        // The SDK is started and given its delegate before the lifecycle hooks forward onCreate
        // and the later events.
        Chartboost.setDelegate(_chartboostDelegate);
        Chartboost.onCreate(this);
        
        isFirstAdRequest = true;
        
        // Called directly rather than through the handler because onCreate already runs on the
        // main thread; this creates the top banner overlay.
        _showAdBannerAtTopSide(true);
        
    }
    
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        
        // SpaMakeUp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
    
    /**
     * Posts the back-key code so the exit dialog is built on the main thread regardless of the
     * calling thread.
     */
    public static void onKeyBackClicked() {
        final Message msg = new Message();
        msg.what = HANDLER_KEY_BACK;
        _handler.sendMessage(msg);
    }
    
    /**
     * Reads fileName from the app's internal files directory and writes it as a PNG under a folder
     * named after the package on external storage. It then toasts the outcome and, on success,
     * asks the media scanner to index the saved file.
     */
    public static void processFile(final String fileName) 
    {
    	String packageName = SpaMakeUp.getContext().getPackageName();
        
        boolean bSuccess = false;
        String imageFilePath = SpaMakeUp.getContext().getFilesDir().getPath() + "/" + fileName;
        Log.e("KLT", "imageFilePath = "+imageFilePath);
        // A missing or undecodable file yields null; execution continues, and the save is later
        // reported as failed.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilePath);
        if(imageBitmap == null) {
            Log.e("KLT", "imageBitmap is NULL");
        }
        
        
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // For example, this package gives the external storage root plus
        // /com.garvavel.puzzlebridemakeup; if mkdirs cannot create it, opening the stream below
        // throws and is caught.
        File myDir = new File(root + String.format("/%s", packageName));
        if(!myDir.exists()) {
            myDir.mkdirs();
        }
        // The pattern yields 14 digits down to the second, so the name is "mydol-" plus 14 digits
        // plus ".png". Two saves within the same second target the same file, and the stream then
        // overwrites it.
        String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String date = format.format(new Date());
        String fname = "mydol-" + date + ".png";
        final File file = new File(myDir.getAbsolutePath(), fname);
        try {
            // Returns false rather than throwing when the file already exists; an IOException here
            // is only logged, and the write is still attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String filePath = file.getAbsolutePath();
        
        try {
            FileOutputStream filestream = new FileOutputStream(file);
            if(imageBitmap == null) Log.e("KLT", "imageBitmap is NULL");
            // Short-circuits on a null bitmap so compress is never called; PNG is lossless, so the
            // quality value 90 has no effect.
            boolean bCompressed = imageBitmap != null && imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, filestream);
             
            try
            {
                filestream.flush();
                filestream.close();
                // Success is reported only when the bitmap was written and both flush and close
                // complete without an exception.
                bSuccess = bCompressed;
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
 
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        if (bSuccess) {
            // Run on the UI thread
            selfRef.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(selfRef, "Image Saved", Toast.LENGTH_SHORT).show();
                    // The completion callback does nothing; the call only registers the new file
                    // with the media store.
                    MediaScannerConnection.scanFile(selfRef, new String[] {filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                          public void onScanCompleted(String path, Uri uri) {
                          }
                        });
                }
            });
        } else {
            // Removes the file created above so a failed save leaves nothing behind, including the
            // empty file left when the bitmap was null.
            file.delete();
            // Run on the UI thread
            selfRef.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(selfRef, "Save Failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Decodes the image on the caller's thread, then shows a confirmation dialog on the main
     * thread; when decoding fails, it returns with no dialog or toast.
     */
    public static void processWallPaper(final String fileName) 
    {
        String imageFilePath = SpaMakeUp.getContext().getFilesDir().getPath() + "/" + fileName;
        Log.e("KLT", "imageFilePath = "+imageFilePath);
        final Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilePath);
        if(imageBitmap == null) {
            Log.e("KLT", "imageBitmap is NULL");
            return;
        }
        Log.e("KLT", "width = "+imageBitmap.getWidth());
        
        selfRef.runOnUiThread(new Runnable() {
            public void run() {
                // show() returns the created dialog, which is why setCanceledOnTouchOutside can
                // follow it.
                AlertDialog alert = new AlertDialog.Builder(selfRef)
                .setTitle("Confirm")
                .setMessage("Are you sure to set current image as wallpaper?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {

                         DisplayMetrics dm = new DisplayMetrics();
                         selfRef.getWindowManager().getDefaultDisplay().getMetrics(dm);

                         // The display size in pixels at the moment Yes is tapped, suggested as
                         // the wallpaper dimensions after the bitmap is set.
                         int height = dm.heightPixels;
                         int width = dm.widthPixels;
                         WallpaperManager manager = WallpaperManager.getInstance(selfRef);

                         
                         try {
                             manager.setBitmap(imageBitmap);
                             manager.suggestDesiredDimensions(width, height);
                             Toast.makeText(selfRef, "Wallpaper Set", Toast.LENGTH_SHORT).show();
                         } catch (IOException e) {
                             e.printStackTrace();
                             Toast.makeText(selfRef, "Wallpaper Failed", Toast.LENGTH_SHORT).show();
                         }
                           
                      }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                          // Do nothing
                     }
                })
                .show();
                
                alert.setCanceledOnTouchOutside(false);
            }
        });
        
    }
    
    /**
     * Yes ends the whole process at once without finishing the activity; No only dismisses the
     * dialog.
     */
    private void showExitGameConformDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Exit the Game");
        builder.setMessage("Are you sure?");

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);

            }
        });

        builder.create().show();
    }
    
    protected void onResume() {
        super.onResume();
        
        // Chartboost
        Chartboost.onResume(this);
        
        // An interstitial is requested on every resume, including the first one after onCreate.
        showAd();
    }
    
    protected void onPause() {
        super.onPause();
        
        // Chartboost
        Chartboost.onPause(this);
    }
    
    @Override
    public void onBackPressed() {
        // we overrided this function here because we want user to have
        // his/her last choice to decide whether to close the game, so
        // disable back key by show the dialog
        final Message msg = new Message();
        msg.what = HANDLER_KEY_BACK;
        _handler.sendMessage(msg);
    }
    
    protected void onStart() {
        super.onStart();
        
        // Chartboost
        Chartboost.onStart(this);
    }
    
    protected void onStop() {
        super.onStop();
        
        // Chartboost
        Chartboost.onStop(this);
    }
    
    protected void onDestroy() {
        super.onDestroy();
        
        // Chartboost
        Chartboost.onDestroy(this);
    }
    
    //-------------------------------------------------
    public static void showAd() 
    {
        // Static entry point that moves to the main thread before asking Chartboost for the
        // "Default" interstitial.
        selfRef.runOnUiThread(new Runnable() {
            public void run() {
                selfRef.showCBInterstitial();
            }
        });
    }
    
    //--------------------------[AD_START]
    public static void showAdBannerAtTopSide(final boolean isTopSide) {
        // Encodes isTopSide as arg1, so true becomes 1 and false becomes 0; handleMessage decodes
        // it.
        final Message msg = new Message();
        msg.what = HANDLER_SHOW_AD;
        msg.arg1 = isTopSide ? 1 : 0;
        _handler.sendMessage(msg);
    }
    
    public static void hideAdBannerAtTopSide(final boolean isTopSide) {
        final Message msg = new Message();
        msg.what = HANDLER_HIDE_AD;
        msg.arg1 = isTopSide ? 1 : 0;
        _handler.sendMessage(msg);
    }
    
    public static int bannerHeight() {
        // Masks the size bits of screenLayout, so large and xlarge layouts return 90 while small
        // and normal return 50; a normal phone layout gives 50.
        final boolean isTablet = (selfRef.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (isTablet ? 90 : 50);
    }
    
    /**
     * The first call for an edge builds a full-screen overlay whose gravity pins its content to
     * that edge, adds a smart banner and starts loading it. Later calls only make the existing
     * overlay visible again, so each edge gets one AdView and one ad request.
     */
    private void _showAdBannerAtTopSide(final boolean isTopSide) {
        RelativeLayout adlayout = (isTopSide) ? _topAdLayout : _bottomAdLayout;
        if (null == adlayout) {
            adlayout = new RelativeLayout(this);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // addContentView layers the overlay above the game view, and bringToFront keeps it
            // above content added earlier.
            this.addContentView(adlayout, params);
            
            if (isTopSide) {
                _topAdLayout = adlayout;
                adlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            else {
                _bottomAdLayout = adlayout;
                adlayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            
            adlayout.bringToFront();
            
            // create admod banner
            if (isTopSide) {
                final AdView topAdBanner = new AdView(this);
                topAdBanner.setAdUnitId(kADMOB_UNITID);
                topAdBanner.setAdSize(AdSize.SMART_BANNER);
                topAdBanner.setTag(TOP_AD_BANNER_ID);
                final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                topAdBanner.setLayoutParams(params2);
                
                // The field was assigned just above, so it is non-null here.
                _topAdLayout.addView(topAdBanner);
                topAdBanner.setAdListener(_topAdListener);
                topAdBanner.loadAd(new AdRequest.Builder().build());
            }
            else {
                final AdView bottomAdBanner = new AdView(this);
                bottomAdBanner.setAdUnitId(kADMOB_UNITID);
                bottomAdBanner.setAdSize(AdSize.SMART_BANNER);
                bottomAdBanner.setTag(BOTTOM_AD_BANNER_ID);
                final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bottomAdBanner.setLayoutParams(params2);
                
                _bottomAdLayout.addView(bottomAdBanner);
                bottomAdBanner.setAdListener(_botomAdListener);
                bottomAdBanner.loadAd(new AdRequest.Builder().build());
            }
        }
        else {
            adlayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides with GONE, keeping the AdView for the next show; does nothing if that edge was never
     * shown.
     */
    private void _hideAdBannerAtTopSide(final boolean isTopSide) {
        final RelativeLayout layout = (isTopSide) ? _topAdLayout : _bottomAdLayout;
        if (null != layout) {
            layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the interstitial at the "Default" location; the delegate caches it again once it is
     * dismissed.
     */
    public void showCBInterstitial() 
    {
        Chartboost.showInterstitial("Default");
    }
    //--------------------------[AD_END]
}
