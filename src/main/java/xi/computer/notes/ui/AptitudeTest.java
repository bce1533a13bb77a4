/*
 * Shows an aptitude test web page in a WebView, with a native ad above it and a rewarded-video
 * offer that turns ads off for two hours. onCreate wires everything: preferences choose caching,
 * JavaScript and the loading indicator, and a stored config can replace the start URL.
 * AdWebViewClient decides for each link whether it stays in the WebView or goes to another app,
 * and clears the loader when a page finishes. The file chooser keeps the page's callback and a
 * camera photo path in fields, and onActivityResult reads them back for request code 1. The
 * AdPrefs flag "Disabled" is shared by the ad offer and the native ad loader.
 */
package xi.computer.notes.ui;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import utils.AdHelper;
import utils.AdPrefs;
import utils.AppConfig;
import utils.ConfigChecker;
import utils.UriPathResolver;

import storage.ConfigStore;

import xi.computer.notes.Dashboard;
import xi.computer.notes.R;

public class AptitudeTest extends AppCompatActivity implements View.OnClickListener {

    /**
     * Position in the ConfigStore entry list whose URL replaces defaultUrl when a config is
     * present.
     */
    protected int entryIndex = 2;

    protected String defaultUrl = AppConfig.aptitudeTestUrl;

    public ProgressDialog progressDialog;
    private RewardedAd rewardedAd;
    public SwipeRefreshLayout swipeRefreshLayout;
    TemplateView nativeAdView;
    LinearLayout dashboardButton;
    LinearLayout adButton;
    public WebView webView;
    public NotificationManager notificationManager;
    private SharedPreferences sharedPreferences;
    /**
     * One of "pull", "dialog" or "never", read from preferences in onCreate; both onCreate and
     * AdWebViewClient use it to pick the loading indicator.
     */
    public String loaderMode;
    /**
     * Pending callback of the page's file input; it must be answered exactly once, either in
     * onShowFileChooser when a newer request arrives or in onActivityResult.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    private ValueCallback<Uri> singleFileCallback;
    /**
     * A "file:" URI of the last camera target file, set by buildCaptureIntents and used when the
     * camera returns without data.
     */
    private String photoPath;
    /**
     * Base URL that AppConfig.isAppUrl compares links against to decide which ones stay inside the
     * WebView.
     */
    private String siteUrl;
    /**
     * Holds the "Disabled" ad flag and the "startTime" value written when a reward is earned.
     */
    AdPrefs adStatePrefs;


    /**
     * Creates an empty .jpg in the public Pictures folder for the camera to write into;
     * createTempFile adds a unique part between the "JPEG_<timestamp>_" prefix and the suffix, so
     * two photos in the same second still get different names.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Offers the rewarded video only when online and ads are not already off; otherwise it just
     * shows a toast explaining why nothing happens.
     */
    private void showAdFreeOffer() {
        if (AdHelper.isOnline(AptitudeTest.this)) {
            if (!adStatePrefs.getBoolean("Disabled")) new AlertDialog.Builder(this)
                    .setTitle("Watch a video ad and disable ads for 2 hours")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The dialog stays up while the ad loads and is dismissed in both the
                            // loaded and failed callbacks.
                            progressDialog.show();
                            // Use an activity context to get the rewarded video instance.
                            RewardedAd.load(AptitudeTest.this, getString(R.string.rewards_ad_unit_id), new AdRequest.Builder().build(),
                                    new RewardedAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(RewardedAd ad) {
                                            progressDialog.dismiss();
                                            rewardedAd = ad;
                                            Log.e("SIDADMOB", "onAdLoaded");
                                            // The ad is shown as soon as it loads, so the user
                                            // sees it right after tapping Yes.
                                            rewardedAd.show(AptitudeTest.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(RewardItem rewardItem) {
                                                    // 7200000 ms is 2 × 60 × 60 × 1000, so the stored
                                                    // value is the moment two hours from now when ads
                                                    // come back; it is saved under "startTime" even
                                                    // though it is an end time.
                                                    long expiry = new Date().getTime() + 7200000L;
                                                    adStatePrefs.putLong("startTime", expiry);
                                                    adStatePrefs.putBoolean("Disabled", true);
                                                    Toast.makeText(AptitudeTest.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            Log.e("SIDADMOB", "onAdFailedToLoad");
                                            // On failure nothing is stored, so ads stay enabled.
                                            progressDialog.dismiss();
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("No", null).show();

            else Toast.makeText(AptitudeTest.this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(AptitudeTest.this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
    }

    /**
     * DOM storage lets pages keep local data; the final cache mode is LOAD_DEFAULT, so cached
     * pages are used when valid and the network otherwise.
     */
    private void enableWebViewCache() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * The template is made visible first and hidden again when offline or when ads are disabled,
     * so it only takes space when an ad can be requested.
     */
    private void loadNativeAd() {
        if (AdHelper.isOnline(AptitudeTest.this)) {
            nativeAdView.setVisibility(View.VISIBLE);
            AdLoader adLoader = new AdLoader.Builder(AptitudeTest.this, getResources().getString(R.string.native_ad_unit_id))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // The template stays empty until this callback fills it, and a failed
                            // load leaves it empty.
                            nativeAdView.setNativeAd(nativeAd);
                        }
                    }).build();
            if (!adStatePrefs.getBoolean("Disabled")) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else nativeAdView.setVisibility(View.GONE);
        } else nativeAdView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays null unless a gallery item or a camera photo is found; passing null tells the page
        // that nothing was chosen.
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == RESULT_OK) {
            // Request code 2 serves the single-URI callback; the content URI is turned into a file
            // path and then into a "file:" URI.
            if (requestCode == 2) {
                if (data.getData() != null) {
                    String path = UriPathResolver.getPath(AptitudeTest.this, data.getData());
                    Uri uri = Uri.fromFile(new File(path));
                    singleFileCallback.onReceiveValue(uri);
                } else {
                    singleFileCallback.onReceiveValue(null);
                }

            } else if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // A camera capture written to EXTRA_OUTPUT usually returns no data, so the
                    // saved photoPath is sent instead; a gallery pick returns its URI as the data
                    // string.
                    if (data == null || data.getDataString() == null) {
                        //If there is not data, then we may have taken a photo
                        if (photoPath != null) {
                            results = new Uri[]{Uri.parse(photoPath)};
                        }
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                filePathsCallback.onReceiveValue(results);
            }
            // Both callbacks are cleared after any successful result so a later result cannot be
            // delivered to a request that was already answered.
            singleFileCallback = null;
            filePathsCallback = null;
        } else {
            if (requestCode == 1 && filePathsCallback != null) {
                // A cancelled chooser is answered with null, so the page's file input does not hang.
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
            // Only results that were not OK reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    @Override
    public void onBackPressed() {
        // First go back on webview if you can't go back in webview go to previous activity
        if (webView.canGoBack()) {
            webView.goBack();
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both buttons register this activity as their listener at the end of onCreate.
        switch (v.getId()) {
            case R.id.ll_ads:
                showAdFreeOffer();
                break;
            case R.id.ll_dahboard:
                // Closing this activity returns to whichever screen started it.
                finish();
                break;
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitudetest);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        nativeAdView = findViewById(R.id.my_template);
        dashboardButton = findViewById(R.id.ll_dahboard);
        adButton = findViewById(R.id.ll_ads);
        adStatePrefs = new AdPrefs(this);
        // Ad load
        loadNativeAd();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        // The webview for our app
        webView = findViewById(R.id.webView);
        // Our swipe to refresh

        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        // Adding Listener

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        //Code to Refresh
                                                        webView.reload();
                                                    }
                                                }
        );
        // Colors
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        final WebSettings settings = webView.getSettings();

        // Both preferences default to true, so caching and JavaScript are on unless the user
        // turned them off.
        if (sharedPreferences.getBoolean("pref_webview_cache", true)) {
            enableWebViewCache();
        }

        if (sharedPreferences.getBoolean("pref_webview_javascript", true)) {
            settings.setJavaScriptEnabled(true);
            // The bridge is only exposed when JavaScript is on; page scripts reach it as
            // window.WebAppInterface.
            webView.addJavascriptInterface(new AppJavascriptInterface(this), "WebAppInterface");
        }

        // This second dialog replaces the one created above, so "Please wait Loading..." is the
        // message used from here on.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait Loading...");

        loaderMode = sharedPreferences.getString("pref_webview_loader_list", "dialog");

        // The indicator started here is stopped by AdWebViewClient.onPageFinished; with "never"
        // nothing is shown and nothing needs stopping.
        if (loaderMode.equals("pull")) {
            swipeRefreshLayout.setRefreshing(true);
        } else if (loaderMode.equals("dialog")) {
            progressDialog.show();
        } else if (loaderMode.equals("never")) {
            Log.d("WebView", "No Loader selected");
        }
        // Allows download
        webView.setDownloadListener(
                new DownloadListener() {
                    @Override
                    public void onDownloadStart(
                            String url,
                            String userAgent,
                            String contentDisposition,
                            String mimetype,
                            long contentLength
                    ) {
                        // Downloads are not handled in the WebView; the URL goes to whatever app
                        // answers ACTION_VIEW for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
        );

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);

        // siteUrl starts as the default and is replaced by the config entry when one exists, so
        // link routing matches the page that was actually loaded.
        siteUrl = defaultUrl;
        if (ConfigChecker.hasConfig(AptitudeTest.this)) {
            ConfigStore configStore = new ConfigStore(
                    getApplicationContext(),
                    getString(R.string.app_name) + "pref"
            );
            // Expects the stored entry list to hold at least entryIndex + 1 items.
            siteUrl = configStore.getEntries().get(entryIndex).getUrl();
            webView.loadUrl(siteUrl);
        } else webView.loadUrl(defaultUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert is logged and confirmed right away, so no dialog appears and the page
                // script continues as if the user tapped OK.
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }

            // Returns the camera option for the chooser, or an empty array when the target file
            // could not be created.
            private Intent[] buildCaptureIntents() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        cameraIntent.putExtra("PhotoPath", photoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("FragmentWeb", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        photoPath = "file:" + photoFile.getAbsolutePath();
                        // The camera app gets a FileProvider content URI for the file, with
                        // authority package name + ".fileprovider", while photoPath keeps the
                        // file: form for the page.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                AptitudeTest.this, getPackageName() + ".fileprovider", photoFile));
                    } else {
                        cameraIntent = null;
                    }
                }

                return (cameraIntent != null) ? new Intent[]{cameraIntent} : new Intent[0];
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A still-pending earlier request is answered with null so that page is not left
                // waiting before its callback is replaced.
                if (filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(null);
                }
                filePathsCallback = filePathCallback;
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                galleryIntent.setType("image/*");
                Intent[] intents = buildCaptureIntents();
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Fuente");
                // The camera intent is added next to the image picker, so the chooser offers both
                // sources.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                startActivityForResult(
                        chooserIntent,
                        1
                );
                // Returning true tells the WebView that this activity will answer
                // filePathCallback.
                return true;
            }
        });
        webView.setWebViewClient(new AdWebViewClient());
        dashboardButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
    }

    // JAVA SCRIPT interfaces
    public class AppJavascriptInterface {

        Context context;

        AppJavascriptInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void snakBar(String text) {
            // Anchored to the WebView so the snackbar appears over the page.
            Snackbar.make(webView, text, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        @JavascriptInterface
        public void vibrate(int milliseconds) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The page passes the duration in milliseconds; it is handed to the system vibrator
            // unchanged.
            v.vibrate(milliseconds);
        }

        @JavascriptInterface
        public void showToast(String text) {
            // Uses the context given at construction, which onCreate passes as this activity.
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        /**
         * Every notification uses id 1, so a new one replaces the previous one rather than
         * stacking.
         */
        @JavascriptInterface
        public void newNotification(String title, String message) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Tapping the notification opens Dashboard.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(AptitudeTest.this, 0, new Intent(AptitudeTest.this, Dashboard.class), 0);
            NotificationCompat.Builder notice = new NotificationCompat.Builder(AptitudeTest.this)
                    .setSmallIcon(R.drawable.default_icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);
            notice.setContentIntent(contentIntent);
            notificationManager.notify(1, notice.build());
        }

        @JavascriptInterface
        public void playSound() {
        }

        @JavascriptInterface
        public void stopSound() {
        }
    }

    private class AdWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears either kind of loader, whichever loaderMode started, once the page finishes.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error swaps the page for the bundled error page in the assets folder named
            // by the error_page string.
            webView.loadUrl("file:///android_asset/" + getString(R.string.error_page));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The loader is started for every link before routing; links that open another app
            // clear it again through reload or a direct onPageFinished call.
            if (loaderMode.equals("pull")) {
                swipeRefreshLayout.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            if (url != null && url.startsWith("tel:")) {

                // tel: links open the dialer with the number filled in; the reload afterwards ends
                // in onPageFinished, which clears the loader.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }

                view.reload();
                return true;

            } else if (url != null && url.startsWith("sms:")) {

                // sms: links open a messaging app through ACTION_SENDTO.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }

                view.reload();
                return true;

            } else if (url != null && url.startsWith("[external]http")) {

                // A link such as "[external]https..." loses its prefix and opens in another app;
                // onPageFinished is called directly because no page loads in the WebView.
                String newUrl = url.replace("[external]", "");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                view.getContext().startActivity(intent);
                onPageFinished(view, url);

            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                // The same prefix written as a relative link inside a bundled asset page shows up
                // with the asset base in front, so that base is stripped as well.
                String newUrl = url.replace("file:///android_asset/[external]", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                view.getContext().startActivity(intent);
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
                // Links on the app's own site load in this WebView, where the loader started above
                // stays up until onPageFinished.
                view.loadUrl(url);
            }
            // Every branch returns true, so the WebView never follows a link by itself.
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the page pause and resume along with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
