/*
 * Hosts a WebView that loads AppConfig.primaryUrl when ConfigChecker finds a configuration and
 * AppConfig.fallbackUrl otherwise. Around it sit a native ad, a button that closes the activity
 * and a button offering a rewarded ad that turns ads off for two hours. Default SharedPreferences
 * decide caching, JavaScript with WebAppBridge, and which loader shows while pages load;
 * PageWebViewClient starts that loader for intercepted links and stops it in onPageFinished. Image
 * uploads pass through onShowFileChooser, which stores the page's callback, and onActivityResult,
 * which answers it.
 */
package xi.computer.notes;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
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
import android.content.pm.PackageManager;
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
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.AdHelper;
import utils.AdPrefs;
import utils.AppConfig;
import utils.ConfigChecker;
import utils.UriPathResolver;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class MyCompany extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created twice in onCreate. The second instance, with the "Please wait" message, is the one
     * later code shows and dismisses, both for page loads and while a rewarded ad loads.
     */
    public ProgressDialog progressDialog;
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public NotificationManager notificationManager;
    LinearLayout dashboardButton;
    LinearLayout adsButton;
    TemplateView nativeAdView;
    AdPrefs prefs;
    private RewardedAd rewardedAd;
    private SharedPreferences preferences;
    /**
     * A "file:" URI string for the most recent photo file prepared for the camera;
     * onActivityResult falls back to it when the chooser returns no data.
     */
    private String cameraImagePath;
    private ValueCallback<Uri> uploadMessage;
    /**
     * The page's pending file-chooser callback, held until it is answered. A new chooser answers
     * any earlier one with null, and onActivityResult sets it back to null after replying.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * One of "pull", "dialog" or "never", read from preferences in onCreate. Any other value shows
     * no loader and, unlike "never", logs nothing.
     */
    public String loaderType;


    /**
     * Names the file "JPEG_" plus the current time as yyyyMMdd_HHmmss plus an underscore, in the
     * public Pictures directory. createTempFile then adds random characters before ".jpg", so two
     * calls in the same second still get distinct files. It throws IOException if the file cannot
     * be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Checks connectivity first and then the "Disabled" flag. When offline it shows the connect
     * message, and when already ad-free it shows the enjoy-full-app message. Otherwise a
     * non-cancelable dialog offers the ad. Choosing Yes loads the ad and shows it as soon as it
     * arrives; only the earned-reward callback writes the expiry and the flag.
     */
    private void showRewardedAdDialog() {
        if (AdHelper.isOnline(this)) {
            if (!prefs.getBoolean("Disabled")) {
                // Offer a rewarded ad that disables ads for a while
                new AlertDialog.Builder(this)
                        .setTitle("Watch a video ad and disable ads for 2 hours")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The dialog stays up until one of the two load callbacks
                                // dismisses it.
                                progressDialog.show();


                                // Request a rewarded video ad.
                                RewardedAd.load(MyCompany.this, getString(R.string.rewards_ad_unit_id),
                                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            Log.e("SIDADMOB", "onAdFailedToLoad");

                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onAdLoaded(RewardedAd ad) {

                                            progressDialog.dismiss();

                                            rewardedAd = ad;
                                            Log.e("SIDADMOB", "onAdLoaded");

                                            rewardedAd.show(MyCompany.this, new OnUserEarnedRewardListener() {
                                                @Override
                                                public void onUserEarnedReward(RewardItem rewardItem) {
                                                    // Handle the reward.
                                                    long expiry = new Date().getTime() + 7200000;
                                                    // The value is now plus 7,200,000 ms, and 7,200,000
                                                    // / 3,600,000 = 2 hours. It is the moment ads should
                                                    // return, although it is stored under the key
                                                    // "startTime".
                                                    prefs.putLong("startTime", expiry);
                                                    // Once this is true, loadNativeAd,
                                                    // showRewardedAdDialog and IndexActivity skip ad
                                                    // requests on their next check.
                                                    prefs.putBoolean("Disabled", true);
                                                    Toast.makeText(MyCompany.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
            else {
                Toast.makeText(this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns on DOM storage and sets the cache mode. The second setCacheMode call overrides the
     * first, so LOAD_DEFAULT stays in effect, which uses cached content only while it is still
     * valid.
     */
    private void enableWebViewCache() {
        // Enable Local Storage
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        // Enable Caching
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * When offline, the template is hidden and nothing is built. When online, the template is made
     * visible and a loader is built whose callback fills it. If ads are disabled, the template is
     * hidden again and no request is sent.
     */
    private void loadNativeAd() {
        if (AdHelper.isOnline(this)) {
            nativeAdView.setVisibility(View.VISIBLE);
        } else {
            nativeAdView.setVisibility(View.GONE);
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeAdView.setNativeAd(nativeAd);
                    }
                }).build();

        if (!prefs.getBoolean("Disabled")) {
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    
    /**
     * Order matters here: prefs must exist before loadNativeAd reads it. The loader type must also
     * be read and its loader started before loadUrl, so that the first page's onPageFinished has
     * something to stop.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // get settings from sharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        nativeAdView = findViewById(R.id.my_template);
        dashboardButton = findViewById(R.id.ll_dahboard);
        adsButton = findViewById(R.id.ll_ads);


        prefs = new AdPrefs(this);
        loadNativeAd();

        // This instance is replaced further down before anything shows it, so its "Loading"
        // message never appears.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");



        // Initialise webView
        webView = findViewById(R.id.webView);
        swipeRefresh = findViewById(R.id.swipeContainer);

        // setup refresh listener
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the current page; onPageFinished in PageWebViewClient
                // stops the spinner afterwards.
                webView.reload();
            }
        });
        // configure the progress bar colours (theme colours)
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        WebSettings webSettings = webView.getSettings();

        // Both this setting and the JavaScript one default to true when the preference has never
        // been saved.
        if (preferences.getBoolean("pref_webview_cache", true)) {
            enableWebViewCache();
        }

        if (preferences.getBoolean("pref_webview_javascript", true)) {
            webSettings.setJavaScriptEnabled(true);
            // Pages call the bridge methods through the JavaScript global WebAppInterface. The
            // bridge is added only when JavaScript is enabled.
            webView.addJavascriptInterface(new WebAppBridge(this), "WebAppInterface");
        }

        // Progress dialog shown while the page loads
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait Loading...");


        // progress  loader selection
        loaderType = preferences.getString("pref_webview_loader_list", "dialog");


        // The first page load gets the same loader that shouldOverrideUrlLoading starts for later
        // links.
        if (loaderType.equals("pull")) {
            swipeRefresh.setRefreshing(true);
        } else if (loaderType.equals("dialog")) {
            progressDialog.show();
        } else if (loaderType.equals("never")) {
            Log.d("WebView", "No Loader selected");
        }

        // Downloads are handed to another app through a VIEW intent
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Scrollbars are drawn over the content at the view's edge instead of taking space inside
        // it.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        //file upload
        webView.getSettings().setAllowFileAccess(true);
        // isAppUrl treats the hosts of both of these addresses as the app's own.
        if (ConfigChecker.hasConfig(this))
            webView.loadUrl(AppConfig.primaryUrl);
        else
            webView.loadUrl(AppConfig.fallbackUrl);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are only logged. Confirming the result and returning true tells the
                // WebView the alert was handled, so no dialog appears and the page script carries
                // on.
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            //file upload
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null before the new callback replaces
                // it, so the earlier request ends as cancelled.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePath;

                // The chooser's main option picks any image through ACTION_GET_CONTENT; the camera
                // intent, when there is one, is offered beside it as an extra initial intent.
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                fileIntent.setType("image/*");

                Intent[] intentArray = createCameraIntents();
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Fuente");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                // Request code 1 is the one onActivityResult matches in order to answer
                // filePathCallback.
                startActivityForResult(chooserIntent, 1);
                return true;
            }

            // Returns a one-element array holding the camera intent, or an empty array when
            // creating its image file fails. If no camera app resolves, the intent is still
            // returned, without an output file.
            private Intent[] createCameraIntents() {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                PackageManager packageManager = getPackageManager();

                if (cameraIntent.resolveActivity(packageManager) != null) {
                    File imageFile = null;
                    try {
                        imageFile = createImageFile();
                        cameraIntent.putExtra("PhotoPath", cameraImagePath);
                    } catch (IOException e) {
                        Log.e("FragmentWeb", "Unable to create Image File", e);
                    }
                    if (imageFile != null) {
                        // onActivityResult parses this "file:" form back into a Uri when the
                        // camera returns no data. The camera itself receives a content Uri from
                        // this app's .fileprovider authority, not the raw path.
                        cameraImagePath = "file:" + imageFile.getAbsolutePath();
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                MyCompany.this, getPackageName() + ".fileprovider", imageFile));
                    } else {
                        cameraIntent = null;
                    }
                }
                return cameraIntent != null ? new Intent[]{cameraIntent} : new Intent[0];
            }
        });

        // PageWebViewClient decides which links stay in the WebView and stops the loader whenever
        // a page finishes.
        webView.setWebViewClient(new PageWebViewClient());

        dashboardButton.setOnClickListener(this);
        adsButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first and leaves the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Let the system handle the back button

            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK goes to super; a cancelled chooser is answered with null
        // first, so the page's file input does not stay pending.
        if (resultCode == RESULT_OK) {
            // Request code 2 answers uploadMessage with null when no data Uri is returned.
            // Otherwise it answers with a file Uri built from the path UriPathResolver gives for
            // the data.
            if (requestCode == 2) {
                String path;
                if ((data.getData()) == null) {
                    uploadMessage.onReceiveValue(null);
                } else {
                    path = UriPathResolver.getPath(this, data.getData());
                    uploadMessage.onReceiveValue(Uri.fromFile(new File(path)));
                }
            } else if (requestCode == 1) {
                // results stays null unless a Uri is found, and the callback accepts null as
                // meaning nothing was selected.
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    // A camera capture written to EXTRA_OUTPUT may return no data, so the saved
                    // cameraImagePath is used instead.
                    if (data == null || data.getDataString() == null) {
                        //If there is not data, then we may have taken a photo
                        if (cameraImagePath != null) {
                            results = new Uri[]{Uri.parse(cameraImagePath)};
                        }
                    } else {
                        String filePath = data.getDataString();
                        if (filePath != null) {
                            results = new Uri[]{Uri.parse(filePath)};
                        }
                    }
                }
                filePathCallback.onReceiveValue(results);
            }
            // Both callbacks are cleared after any successful result, so a later chooser never
            // answers one that was already used.
            uploadMessage = null;
            filePathCallback = null;
            return;
        }
        if (requestCode == 1 && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, so it does less work while
        // off screen.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onClick(View view) {
        // The dashboard button closes this activity and returns to whatever started it; the ads
        // button runs the rewarded-ad flow.
        switch (view.getId()) {

            case R.id.ll_dahboard:
                finish();
                break;

            case R.id.ll_ads:
                showRewardedAdDialog();
                break;

        }
    }

    public class WebAppBridge {

        Context context;

        WebAppBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void playSound() {
        }

        @JavascriptInterface
        public void stopSound() {
        }

        @JavascriptInterface
        public void vibrate(int duration) {
            // duration is in milliseconds and is widened from int to the long that vibrate takes.
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        }

        @JavascriptInterface
        public void showToast(String msg) {
            // The toast uses the context the bridge was built with, which is this activity.
            Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void snakBar(String msg) {
            // The snackbar is anchored to the WebView, so it attaches to this activity's content.
            Snackbar.make(webView, msg, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        @JavascriptInterface
        public void newNotification(String title, String msg) {


            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Tapping the notification opens Dashboard through this PendingIntent, built with
            // request code 0 and no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyCompany.this, 0,
                    new Intent(MyCompany.this, Dashboard.class), 0);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyCompany.this)
                    .setSmallIcon(R.drawable.default_icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(msg))
                    .setContentText(msg);

            notificationBuilder.setContentIntent(pendingIntent);

            // Every call reuses id 1, so each new notification replaces the one already shown
            // instead of adding another.
            notificationManager.notify(1, notificationBuilder.build());

        }

    }

    /**
     * Stops whichever loader is running when a page finishes and swaps in a bundled error page
     * when a load fails. Each clicked URL is routed either into the WebView or out to another app.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Both loaders are checked whatever loaderType is. shouldOverrideUrlLoading also calls
            // this method directly after it hands a link to another app.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            webView.loadUrl("file:///android_asset/"+getString(R.string.error_page));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The loader starts for every intercepted link; links handed to other apps clear it.
            if (loaderType.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderType.equals("dialog")) {
                if (progressDialog.isShowing() == false) {
                    progressDialog.show();
                }
            } else if (loaderType.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }
            // tel: and sms: links open the dialer or a messaging app, and if no app is found the
            // failure is only logged. The reload that follows makes the page finish again, which
            // stops the loader started above.
            if (url != null && url.startsWith("tel:")) {
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(tel);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                view.reload();
                return true;

            } else if (url != null && url.startsWith("sms:")) {

                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(sms);
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                view.reload();
                return true;
            } else if (url != null && url.startsWith("[external]http")) {
                // Links marked with [external] open outside the app
                String finalUrl = url.replace("[external]", "");
                // Removing the [external] marker leaves the real http or https address.
                // onPageFinished is then called directly to stop the loader, because no page loads
                // in the WebView.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)));
                onPageFinished(view, url);
                return true;
            }
            else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                // This is the same marker after the asset base, the form such a link takes on a
                // page loaded from the assets folder. This branch has no return of its own and
                // reaches the final return true.
                String finalUrl = url.replace("file:///android_asset/[external]", "");
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)));
                onPageFinished(view, url);
            } else if (url != null && isAppUrl(url)) {
                // Own-site URLs are loaded explicitly and true is returned, so the page stays in
                // the WebView and the loader runs until onPageFinished.
                view.loadUrl(url);
                return true;
            } else if (url != null) {
                // Pages outside the app's own site open in another app
                try {
                    // Everything else, including other web hosts, goes to an outside app; if no
                    // app handles it, the failure is only logged.
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.d("WebView", "No app to open " + url);
                }
                onPageFinished(view, url);
                return true;
            }
            // Reached only for a null url or the asset [external] branch. Returning true means the
            // WebView itself does not load the URL.
            return true;
        }

        private boolean isAppUrl(String url) {
            Uri uri = Uri.parse(url);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return url.startsWith("file:///android_asset/");
            }
            String host = uri.getHost();
            if (host == null) {
                return false;
            }
            return host.equalsIgnoreCase(Uri.parse(AppConfig.primaryUrl).getHost())
                    || host.equalsIgnoreCase(Uri.parse(AppConfig.fallbackUrl).getHost());
        }
    }


}
