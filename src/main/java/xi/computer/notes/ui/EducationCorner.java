/*
 * Hosts an education web page inside a WebView and ties it to the device. onCreate reads shared
 * preferences to choose JavaScript, caching and which loading indicator to show, then picks the
 * start URL from AppConfig or from a stored config entry. It installs a chrome client for file
 * uploads and a page client that sends tel, sms and off-site links to other apps. The chooser
 * opened for a page's file input returns through onActivityResult, which hands the picked or
 * photographed image back to the waiting callback. A script bridge lets the page show toasts,
 * vibrate, post notifications and snackbars, while the native ad and the rewarded-ad offer both
 * read the AdPrefs Disabled flag.
 */
package xi.computer.notes.ui;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.ads.rewarded.RewardedAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import utils.AdHelper;
import utils.AdPrefs;
import utils.AppConfig;
import utils.ConfigChecker;
import utils.UriPathResolver;

import models.ConfigEntry;
import storage.ConfigStore;

import xi.computer.notes.Dashboard;
import xi.computer.notes.R;

/**
 * Handles its own taps; onClick tells the dashboard row and the ads row apart by view id.
 */
public class EducationCorner extends AppCompatActivity implements View.OnClickListener{
    /**
     * Shown while pages load in dialog mode and while a rewarded ad loads; onCreate assigns it
     * twice, and the second instance is the one all later code shows and dismisses.
     */
    public ProgressDialog loadingDialog;
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Loader preference read once in onCreate, either pull, dialog or never;
     * shouldOverrideUrlLoading checks it again on every navigation.
     */
    public String loaderMode;
    public NotificationManager notificationManager;
    AdPrefs adPrefs;
    TemplateView templateView;
    LinearLayout dashboardLayout , adsLayout;
    private SharedPreferences prefs;
    /**
     * Single-Uri upload callback, answered for request code 2 in onActivityResult and cleared
     * afterwards.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback for the page's current file input; it is held until onActivityResult answers it, or
     * answered with null if another chooser opens first.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI of the newest photo file made for the camera, returned as the result when the
     * camera sends back no data.
     */
    private String cameraPhotoPath;
    /**
     * Base address that AppConfig.isAppUrl uses to tell app pages from outside links; the stored
     * config entry replaces it when one exists.
     */
    private String siteUrl = AppConfig.EDUCATION_CORNER_URL;
    /**
     * Holds the rewarded ad from its load callback so it can be shown at once.
     */
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationcorner);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Native ads
        templateView = findViewById(R.id.my_template);
        //NavigationIcon
        dashboardLayout = findViewById(R.id.ll_dahboard);
        adsLayout = findViewById(R.id.ll_ads);
        adPrefs = new AdPrefs(this);
        // Runs before the WebView setup, so the ad request is already under way while the page
        // loads.
        loadNativeAd();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");

        // WebView
        webView = findViewById(R.id.webView);

        swipeRefresh = findViewById(R.id.swipeContainer);

        // Pull-to-refresh reloads the current page, and CornerWebViewClient.onPageFinished stops
        // the spinner once it completes.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);



        final WebSettings webSettings = webView.getSettings();

        // Both preferences default to true, so a fresh install gets JavaScript and DOM storage.
        final boolean jsEnabled = prefs.getBoolean("pref_webview_javascript", true);
        final boolean webcachePref = prefs.getBoolean("pref_webview_cache", true);


        if (webcachePref) {
            this.enableWebViewCache();
        }

        if (jsEnabled) {
            // The bridge is added only when JavaScript is on, so page scripts can reach
            // WebAppBridge as WebAppInterface only in that case.
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new WebAppBridge(this), "WebAppInterface");
        }

        // Replaces the dialog made above; from here on this instance, with its longer message, is
        // the one used.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait Loading...");

        // Any value other than the three listed shows no loader, the same as never.
        loaderMode = prefs.getString("pref_webview_loader_list", "dialog");
        if (loaderMode.equals("pull")) {
            swipeRefresh.setRefreshing(true);
        } else if (loaderMode.equals("dialog")) {
            loadingDialog.show();
        } else if (loaderMode.equals("never")) {
            Log.d("WebView", "No Loader selected");
        }

        // Downloads are not saved in the app; the URL goes to whichever app handles ACTION_VIEW
        // for it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setAllowFileAccess(true);

        // With no stored config, the built-in URL loads and siteUrl keeps its default. Otherwise
        // the fourth stored entry, at index 3, supplies both the start page and the base for link
        // checks.
        if (!ConfigChecker.hasConfig(this)) {
            webView.loadUrl(AppConfig.EDUCATION_CORNER_URL);
        } else {

            // The config store's preference file name is the app name with pref added.
            String prefsName = getString(R.string.app_name) + "pref";
            ConfigStore configStore = new ConfigStore(getApplicationContext(), prefsName);
            ArrayList<ConfigEntry> entries = configStore.getEntries();
            siteUrl = entries.get(3).getUrl();

            webView.loadUrl(entries.get(3).getUrl());
        }

        // Add Chrome Client for Upload
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            // Alerts are logged and confirmed at once, so page scripts carry on without a dialog
            // appearing.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one chooser can be pending; an earlier callback is answered with null so
                // that page's input is released.
                if (EducationCorner.this.filePathCallback != null) {
                    EducationCorner.this.filePathCallback.onReceiveValue(null);
                }
                EducationCorner.this.filePathCallback = filePathCallback;



                // The gallery picker is the main choice, and the camera intent, when there is one,
                // is added as an extra entry. Request code 1 sends the answer to filePathCallback.
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");

                // Create the Camera Intents
                Intent[] intentArray = createCameraIntents();

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Fuente");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                startActivityForResult(chooserIntent, 1);
                return true;
            }

            // Build the camera capture intent, if a camera app is available
            private Intent[] createCameraIntents() {
                // resolveActivity gives null when no camera app exists; the method then returns an
                // empty array and the chooser lists only the gallery.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        cameraIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e("FragmentWeb", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The file: prefix makes Uri.parse in onActivityResult yield a file URI,
                        // while the camera itself writes through a FileProvider content URI built
                        // from the same file.
                        cameraPhotoPath = "file:" +
                                photoFile.getAbsolutePath();
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(EducationCorner.this,
                                        getPackageName() + ".fileprovider", photoFile));
                    } else {
                        // With no file the camera has nowhere to write, so the camera option is
                        // dropped.
                        cameraIntent = null;
                    }
                }
                return cameraIntent != null ? new Intent[]{cameraIntent} : new
                        Intent[0];
            }
        });



        webView.setWebViewClient(new CornerWebViewClient());

        dashboardLayout.setOnClickListener(this);
        adsLayout.setOnClickListener(this);
    }

    /**
     * The name is JPEG_, a yyyyMMdd_HHmmss timestamp and an underscore, so a photo at 14:05:09
     * gets a prefix ending _140509_. createTempFile adds random characters and the .jpg suffix and
     * places the file in the shared Pictures directory.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
                "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        // Both request codes are handled only for RESULT_OK; every other result code goes to the
        // else branch.
        if (resultCode == RESULT_OK) {

            // Request code 2 turns the picked content URI into a file path through UriPathResolver
            // and returns it as a file URI.
            if (requestCode == 2) {

                if (intent.getData() != null) {
                    String path = UriPathResolver.getPath(this, intent.getData());

                    Uri uploadFile = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(uploadFile);

                } else {
                    uploadMessage.onReceiveValue(null);
                }
        } else if (requestCode == 1) {
            // Stays null unless an image is found, and a null answer tells the page no file was
            // chosen.
            Uri[] resultImage = null;

            if (resultCode == RESULT_OK) {
                // A result with no data string is treated as a camera capture and answered with
                // cameraPhotoPath; a gallery pick is answered with the content URI it returned.
                if (intent == null || intent.getDataString() == null) {
                    if (cameraPhotoPath != null) {
                        resultImage = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        resultImage = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(resultImage);
        }
            // Both callbacks are cleared after any successful result, so the next chooser starts
            // fresh.
            uploadMessage = null;
            filePathCallback = null;
    } else {
            if (requestCode == 1 && filePathCallback != null) {
                // A cancelled chooser is answered with null, so the page's file input does not hang.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onClick(View v) {

        // The dashboard row closes this activity and returns to the one beneath it; the ads row
        // starts the rewarded-ad offer.
        switch (v.getId()) {

            case R.id.ll_dahboard:
                EducationCorner.this.finish();
                break;
            case R.id.ll_ads:
                offerRewardedAd();
                break;

        }
    }

    /**
     * Offers a rewarded video only when the device is online and ads are not already disabled;
     * each of the other two cases shows its own toast instead.
     */
    private void offerRewardedAd() {

        if (AdHelper.isOnline(this)) {
            if (!adPrefs.getBoolean("Disabled")) {
                new AlertDialog.Builder(this)
                        .setTitle("Watch a video ad and disable ads for 2 hours")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // This dialog covers the ad load and is dismissed in both the
                                // failure and the success callback.
                                loadingDialog.show();

                                RewardedAd.load(EducationCorner.this,
                                        getString(R.string.rewards_ad_unit_id),
                                        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {

                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {

                                                Log.e("RAYADMOB", "onAdFailedToLoad");
                                                loadingDialog.dismiss();
                                            }

                                            @Override
                                            public void onAdLoaded(RewardedAd rewardAd) {

                                                loadingDialog.dismiss();
                                                rewardedAd = rewardAd;
                                                Log.e("RAYADMOB", "onAdLoaded");
                                                // The ad is shown straight from its load callback,
                                                // so nothing is kept back for later display.
                                                rewardedAd.show(EducationCorner.this, new OnUserEarnedRewardListener() {
                                                    @Override
                                                    public void onUserEarnedReward(RewardItem rewardItem) {

                                                        // Ads stay disabled for two hours from now
                                                        long expiry = new Date().getTime() + 7200000L;

                                                        // The key startTime holds the expiry as epoch
                                                        // milliseconds, not a start time; 7,200,000 is 2 ×
                                                        // 3,600,000 ms per hour. The Disabled flag set next
                                                        // is what loadNativeAd and offerRewardedAd read.
                                                        adPrefs.putLong("startTime", expiry);
                                                        adPrefs.putBoolean("Disabled", true);

                                                        Toast.makeText(EducationCorner.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                            }
                        }).setNegativeButton("No", null).show();

            } else
                Toast.makeText(this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the native ad template only when online and ads are not disabled, and hides it in
     * every other case. When online, the AdLoader is built even if Disabled is set, but the
     * request is sent only without it.
     */
    private void loadNativeAd() {
        if (AdHelper.isOnline(this)) {
            templateView.setVisibility(View.VISIBLE);
            AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            templateView.setNativeAd(nativeAd);
                        }
                    }).build();
            if (!adPrefs.getBoolean("Disabled")) {
                adLoader.loadAd(new AdRequest.Builder().build());
                // Returning here keeps the template visible; every other path reaches the GONE
                // below.
                return;
            }
        }
        templateView.setVisibility(View.GONE);
    }





    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing lifecycle calls on lets the WebView pause and resume its own work together with
        // the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }


    /**
     * Turns on DOM storage. Of the two cache modes set, the later LOAD_DEFAULT is the one in
     * effect.
     */
    private void enableWebViewCache() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private class CornerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // Hides whichever loader is active, the dialog or the pull spinner, once any page
            // finishes.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The loader starts before the URL is checked. Branches that hand the URL to another
            // app therefore end the loader themselves, either by reloading or by calling
            // onPageFinished.
            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }


            // tel and sms links go to the dialer or the messaging app. The page is then reloaded,
            // and that load's finish hides the loader.
            if (url != null && url.startsWith("tel:")) {
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(telIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                view.reload();
                return true;
            } else if (url != null && url.startsWith("sms:")) {
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(smsIntent);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                view.reload();
                return true;
            } else if (url != null && url.startsWith("[external]http")) {
                String externalUrl = url.replace("[external]", "");
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl)));
                onPageFinished(view, url);
                return true;
            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                String externalUrl = url.replace("file:///android_asset/[external]", "");
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl)));
                onPageFinished(view, url);
            } else if (url != null && !AppConfig.isAppUrl(url, siteUrl)) {
                // Pages off the app's site open in another app, out of reach of the script bridge.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                onPageFinished(view, url);
            } else {
                // App URLs load in this same WebView.
                view.loadUrl(url);
            }

            // Always true, because every branch has either loaded the URL itself or passed it to
            // another app.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the page with the bundled asset named by the error_page
            // string.
            webView.loadUrl("file:///android_asset/" + getString(R.string.error_page));
        }

    }


    /**
     * Methods marked JavascriptInterface can be called from page scripts through WebAppInterface.
     * The WebView calls them on its own background thread, not the UI thread.
     */
    public class WebAppBridge {
        Context context;

        WebAppBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void showToast(String message) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void vibrate(int dur) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(dur);
        }

        @JavascriptInterface
        public void playSound() {
            // TODO: Play your app's notification sound
        }

        @JavascriptInterface
        public void stopSound() {
            // TODO: Stop the notification sound that's playing
        }

        @JavascriptInterface
        public void newNotification(String title, String msg) {

            // Every call posts under notification id 1, so each new notification replaces the
            // previous one; tapping it opens Dashboard.
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent mainIntent = new Intent(EducationCorner.this, Dashboard.class);
            PendingIntent mainPendingIntent = PendingIntent.getActivity(EducationCorner.this, 0, mainIntent, 0);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(EducationCorner.this)
                            .setSmallIcon(R.drawable.default_icon)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg);

            builder.setContentIntent(mainPendingIntent);
            notificationManager.notify(1, builder.build());

        }

        @JavascriptInterface
        public void snakBar(String message) {
            // The snackbar is anchored to the WebView and shown for the long duration.
            Snackbar.make(webView, message, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }


    }

}
