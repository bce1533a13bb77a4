/*
 * Drives the home screen: it binds the header, cards and link list, then fills them from a
 * ConfigStore cache or, when online, from three Retrofit requests that write their results back
 * into that cache. The featured card shows item 0 or item 1 of the cached featured list, chosen by
 * a stored slot of "1" or "2" that onCreate flips whenever the store reports a switch is due. Ads
 * share state through AdPrefs: a watched rewarded video stores an expiry time and sets "Disabled",
 * onCreate clears "Disabled" once that time has passed, and onResume loads an interstitial only
 * while ads are enabled. The back button opens an exit dialog that shows the native ad cached in
 * AdHelper.nativeAd, and every third online showing starts a reload of that ad. Each onCreate also
 * starts a Play in-app update check and an in-app review request.
 */
package xi.computer.notes;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;
import retrofit2.Call;
import retrofit2.Callback;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.util.Date;

import retrofit2.Response;

import listeners.AppBarStateChangeListener;

import models.AdConfigResponse;
import models.HomeResponse;
import models.LinkItem;
import models.LinksResponse;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import storage.ConfigStore;

import com.google.android.play.core.tasks.Task;

import utils.AdHelper;
import utils.AdPrefs;

import xi.computer.notes.ui.AptitudeTest;
import xi.computer.notes.ui.ClassTrial;
import xi.computer.notes.ui.EducationCorner;
import xi.computer.notes.ui.OnlineEdu;

/**
 * One click listener serves every registered view, and onClick tells them apart by view id, so a
 * new card needs both a setClickListeners entry and an onClick branch.
 */
public class Dashboard extends AppCompatActivity implements View.OnClickListener{

    /**
     * Cards bound in bindViews; each is registered in setClickListeners and handled by its id in
     * onClick.
     */
    private CardView webCard,upCard,adsCard3,adsCard1,qrCodeCard,adsCard2,refreshCard,mainMenuCard,shareCard,adsFreeCard;
    private AppBarLayout appBar;
    private TextView appNameText;
    private RecyclerView linksRecycler;
    private AppAdapter linkAdapter;
    /**
     * Cache for links, ad entries, featured items, the current slot and the last switch time; it
     * is created in onCreate before any of these are read.
     */
    private ConfigStore linkStore;
    private NestedScrollView scrollView;
    /**
     * Non-cancelable dialog shared by the three fetch methods and the rewarded ad load; each
     * callback dismisses it only if it is still showing.
     */
    private ProgressDialog progressDialog;
    private Animation slideUpAnimation;
    /**
     * Package manager from the application context, set in onCreate and read by
     * isPackageInstalled, which must not run before that.
     */
    PackageManager packageManager;

    private RewardedAd rewardedAd;
    /**
     * Holds the "Disabled" flag and the "startTime" expiry written after a rewarded video.
     */
    private AdPrefs prefs;
    private TextView nameText,desc1Text,desc2Text,desc3Text,homeText;
    private ImageView itemHandle, item1Image,adImage;
    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to pick out the update
     * result.
     */
    private int updateRequestCode = 11;
    /**
     * Static, so its value outlives this activity instance; onResume replaces it after each
     * successful load and sets it to null when a load fails.
     */
    public static InterstitialAd interstitialAd;
    TemplateView nativeTemplate;
    /**
     * Static counter of online exit-dialog showings; populateAdBanner resets it to zero after it
     * reaches three.
     */
    public static int adLoadCount=0;

    @Override
    public void onClick(View v) {
        // Scrolls the content to the top and also expands the app bar with animation, so the whole
        // header comes back into view.
        if(v.getId() == R.id.cvUp){
            scrollView.fullScroll(View.FOCUS_UP);
            appBar.setExpanded(true, true);
        }
        else if(v.getId() == R.id.cvWeb){
            // Slot "1" selects item 0. Any other value, "2" included, selects item 1, so
            // getFeaturedItems() must hold at least two entries.
            if(linkStore.getCurrentSlot().equals("1")) {
                // An installed app is opened directly; otherwise its store page opens so it can be
                // installed.
                if (isPackageInstalled(linkStore.getFeaturedItems().get(0).getPackageName())) {
                    launchApp(linkStore.getFeaturedItems().get(0).getPackageName());
                } else {
                    openInPlayStore(linkStore.getFeaturedItems().get(0).getPackageName());
                }
            }
            else{
                if(isPackageInstalled(linkStore.getFeaturedItems().get(1).getPackageName())){
                    launchApp(linkStore.getFeaturedItems().get(1).getPackageName());
                }
                else{
                    openInPlayStore(linkStore.getFeaturedItems().get(1).getPackageName());
                }
            }
        }
        else if(v.getId() == R.id.cvRefresh){
            // Reloads the featured items, the links and the ad config from the network.
            refreshAll();
        }
        else if(v.getId() == R.id.ivItem1 || v.getId() == R.id.ivItemHandle){
            // Both the item image and its handle open the same screen.
            Intent intent = new Intent(Dashboard.this, OnlineEdu.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.cvAds1){
            Intent intent = new Intent(Dashboard.this, ClassTrial.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.cvAds2){
            Intent intent = new Intent(Dashboard.this, AptitudeTest.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.cvAds3){
            Intent intent = new Intent(Dashboard.this, EducationCorner.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.mainMenu){
            Intent intent = new Intent(Dashboard.this, NewChapters.class);
            startActivity(intent);
        }

        else if(v.getId() == R.id.qrCode){
            Intent intent = new Intent(Dashboard.this, MyCompany.class);
            startActivity(intent);
        }
        else if(v.getId() == R.id.cvShare){
            // The share text goes out as a plain-text ACTION_SEND with no chooser wrapper around
            // it.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=xi.computer.notes");
            i.setType("text/plain");
            startActivity(i);
        }
        else if(v.getId() == R.id.cvAdsFree){

            showRewardedAdDialog();
        }


    }

    /**
     * Runs only when online and while ads are still enabled. Yes shows the progress dialog and
     * loads a rewarded ad, then shows it at once when it loads; the reward callback writes the
     * expiry and the flag. A failed load only logs and dismisses the progress dialog, so the user
     * gets no message.
     */
    private void showRewardedAdDialog() {
        if(AdHelper.isOnline(this)){
            if(!prefs.getBoolean("Disabled")){
                new AlertDialog.Builder(this).setTitle("Watch a video ad and disable ads for 2 hours")
                       .setCancelable(false)
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {

                               // Both load callbacks dismiss this dialog, so the non-cancelable
                               // dialog cannot stay on screen after a load ends either way.
                               progressDialog.show();
                               AdRequest adRequest = new AdRequest.Builder().build();
                               RewardedAd.load(Dashboard.this,
                                       getString(R.string.rewards_ad_unit_id),
                                       adRequest, new RewardedAdLoadCallback() {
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
                                               rewardedAd.show(Dashboard.this, new OnUserEarnedRewardListener() {
                                                   @Override
                                                   public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                                                       // 60 * 60 * 2000 = 7,200,000 ms, which is two hours.
                                                       // The product fits in an int, and it is widened when
                                                       // added to the long current time.
                                                       long expiry = new Date().getTime() + (60 * 60 * 2000);
                                                       // onCreate compares the current time against this
                                                       // value. For example, a reward at time 1,000,000 ms
                                                       // stores 8,200,000, and a launch at 8,200,001 clears
                                                       // the flag.
                                                       prefs.putLong("startTime", expiry);
                                                       // onResume reads this flag to skip the interstitial,
                                                       // and showRewardedAdDialog reads it to refuse a
                                                       // second offer.
                                                       prefs.putBoolean("Disabled", true);
                                                       Toast.makeText(Dashboard.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();

                                                   }
                                               });
                                           }
                                       });





                           }
                       }).setNegativeButton("No", null).show();

            }
            else{
                // Ads are already off, so no video is offered.
                Toast.makeText(this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
            }
        }
        else{
            Toast.makeText(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Tries the market: scheme first. If no activity can handle it, ActivityNotFoundException
     * triggers a fallback to the web store page; a failure of that second start is not caught
     * here.
     */
    private void openInPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Runs on every onCreate. The review flow launches only after a successful request, and
     * failures in either step are dropped silently. Play itself decides whether a review card
     * actually appears.
     */
    private void requestReview(){
        final ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The ReviewInfo from the request is needed to launch the flow, so launching
                    // has to wait for the first task to succeed.
                    Task<Void> flow = manager.launchReviewFlow(Dashboard.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The review flow has finished; nothing else to do.
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Must run after setContentView and before setClickListeners and any other use of these
     * fields, or they would still be null.
     */
    private void bindViews() {
        webCard = findViewById(R.id.cvWeb);
        upCard = findViewById(R.id.cvUp);
        adsCard1=findViewById(R.id.cvAds1);
        homeText=findViewById(R.id.texthome);
        adImage=findViewById(R.id.ivAdImage);
        adsCard2=findViewById(R.id.cvAds2);
         mainMenuCard = findViewById(R.id.mainMenu);
        shareCard =findViewById(R.id.cvShare);
        adsCard3=findViewById(R.id.cvAds3);
        adsFreeCard=findViewById(R.id.cvAdsFree);
        qrCodeCard=findViewById(R.id.qrCode);

        refreshCard = findViewById(R.id.cvRefresh);
        appBar = findViewById(R.id.app_bar);
        appNameText = findViewById(R.id.tvAppName);
        linksRecycler = findViewById(R.id.rvLinks);
        scrollView = findViewById(R.id.nsView);
        nameText = findViewById(R.id.tvName);
        desc1Text = findViewById(R.id.tvDesc1);
        desc2Text = findViewById(R.id.tvDesc2);
        desc3Text = findViewById(R.id.tvDesc3);
        itemHandle = findViewById(R.id.ivItemHandle);
        item1Image = findViewById(R.id.ivItem1);
    }

    /**
     * Every view registered here routes to onClick.
     */
    private void setClickListeners() {
        webCard.setOnClickListener(this);
        upCard.setOnClickListener(this);
        refreshCard.setOnClickListener(this);
        adsFreeCard.setOnClickListener(this);
        itemHandle.setOnClickListener(this);
        item1Image.setOnClickListener(this);
        mainMenuCard.setOnClickListener(this);
        shareCard.setOnClickListener(this);
        qrCodeCard.setOnClickListener(this);
        adsCard1.setOnClickListener(this);
        adsCard2.setOnClickListener(this);
        adsCard3.setOnClickListener(this);
    }

    /**
     * Closes the exit dialog and leaves the activity running.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Builds a new untitled dialog on each back press from the custom layout. Its views are looked
     * up after setContentView, and the cached native ad is placed into its banner container.
     */
    private void showExitDialog(){
        Dialog dialog = new Dialog(this,R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(true);
        dialog.show();
        nativeTemplate = dialog.findViewById(R.id.my_template);
        TextView noTextView = dialog.findViewById(R.id.btnNegative);
        TextView yesTextView = dialog.findViewById(R.id.btnPositive);
        LinearLayout linearLayout=dialog.findViewById(R.id.linearAdsBanner);
        populateAdBanner(linearLayout,this);
        // positive button closes the app
        yesTextView.setOnClickListener(v -> exitApp(dialog, v));

        // negative button only closes the dialog
        noTextView.setOnClickListener(v -> dismissDialog(dialog,v));
    }

    /**
     * Does nothing when offline, so the counter only counts online showings. For example, counts 1
     * and 2 show the cached ad; count 3 shows it, resets to 0 and starts a load whose result
     * serves later dialogs. With no cached ad, the container is left as the layout defines it.
     */
    private void populateAdBanner(LinearLayout linearLayout, Context c) {
        if (AdHelper.isOnline(c)) {
            adLoadCount++;

            if (AdHelper.nativeAd != null) {
                try {
                    // The view is inflated without a parent and attached below; any exception
                    // while filling it is printed, and the dialog then shows without an ad.
                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateNativeAdView(AdHelper.nativeAd, adView);
                    // Clears the container first so it holds exactly one ad view.
                    linearLayout.removeAllViews();
                    linearLayout.addView(adView);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // reload the native ad every third time it is shown
            if (adLoadCount == 3) {
                adLoadCount = 0;
                if (AdHelper.isOnline(this)) {
                    loadNativeAd();
                }
            }

        }
    }
    /**
     * The dialog is dismissed before finish() so it is not left attached to a finishing activity.
     */
    private void exitApp(Dialog dialog, View v){
        dialog.dismiss();
        finish();
    }

    /**
     * Only read access is checked, but both read and write are requested together.
     */
    private void checkStoragePermission(){
        // onCreate calls this only on API 23 and above, inside a try block. The 1234 request code
        // is simply passed to requestPermissions.
        int check = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.d("System out", "permission check "+check);
        if(check == PackageManager.PERMISSION_GRANTED){
            //has permission
            Log.i("System out", "location permission granted..");
        }
        else{
            //request the permission
            ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1234
            );
        }
    }

    /**
     * Flags 0 ask only whether the package exists; NameNotFoundException means it is not
     * installed.
     */
    private boolean isPackageInstalled(String packageName) {

        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This only loads when online, and errors thrown while building the loader are printed. A
     * click starts a fresh load and a failure waits for the next call. Every loaded ad goes through
     * replaceNativeAd.
     */
    public void loadNativeAd() {

        // Builds a new loader on each call with the native ad unit id; it is called from onCreate
        // and from populateAdBanner.
        if (AdHelper.isOnline(this)) {
            try {
                // Runs for each native ad delivered by this loader.
                AdLoader.Builder builder = new AdLoader.Builder(Dashboard.this, getResources().getString(R.string.native_ad_unit_id)).forNativeAd(nativeAd -> {
                    replaceNativeAd(nativeAd);

                });
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        loadNativeAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No reload here, so a failing ad network is not asked again at once.
                    }
                }).build();

                // loadAd returns at once, and results arrive through the callbacks above.
                adLoader.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The previous ad gets its destroy() call before the reference is swapped, so AdHelper.nativeAd
     * holds only the most recent ad.
     */
    private static void replaceNativeAd(NativeAd nativeAd) {
        // Null before the first load, so nothing is destroyed then.
        if (AdHelper.nativeAd != null) {
            AdHelper.nativeAd.destroy();
        }
        AdHelper.nativeAd = nativeAd;
    }

    /**
     * Starts the full-screen update only when an update is available and the immediate type is
     * allowed; other update types are never started. The result comes back to onActivityResult
     * with updateRequestCode.
     */
    private void startUpdateFlow(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any result carrying the update request code shows the toast; a result code other than
     * RESULT_OK, such as a cancel, is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == updateRequestCode) {
            Toast.makeText(this, "Start Download", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK) {
               Log.d("mmm","Updating Failed");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back alone never closes the screen; the exit dialog's buttons
        // decide.
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // On API 21 and above the status bar is drawn transparent over the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }



        // On API 23 and above, dark status bar icons keep them readable on the light transparent
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // bindViews must come first because setClickListeners uses the bound fields.
        bindViews();
        setClickListeners();

        // The store's name is the app_name string plus "pref"; for example, an app_name of "Notes"
        // gives "Notespref".
        linkStore = new ConfigStore(getApplicationContext(), getString(R.string.app_name)+"pref");
        packageManager = getApplicationContext().getPackageManager();

        // The layout supplies its own AppBarLayout header in place of the action bar.
        getSupportActionBar().hide();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                checkStoragePermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        slideUpAnimation =
                AnimationUtils.loadAnimation(this, R.anim.frombottom);

        // The update check is asynchronous, and startUpdateFlow runs only when it succeeds.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> startUpdateFlow(appUpdateManager, appUpdateInfo));

        prefs  = new AdPrefs(this);
        // The default of -1 means no reward was ever stored, and since the current time is always
        // greater than -1, "Disabled" is cleared in that case.
        long startCountTime = prefs.getLong("startTime",-1);
        Date now = new Date();
        if (now.getTime() > startCountTime) {
            prefs.putBoolean("Disabled", false);
        }

        // Requested on each creation of this screen.
        requestReview();

        // Created here, before the fetches below, because each fetch shows it right away.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // The adapter reports a clicked position, which onLinkClicked uses to index the cached
        // link list.
        linkAdapter = new AppAdapter(this, this::onLinkClicked);
        linksRecycler.setAdapter(linkAdapter);
        // Fades the app name in as the app bar collapses.
        appBar.addOnOffsetChangedListener(this::onAppBarOffset);

        // Cached links are shown without a request; otherwise they are fetched only when online.
        if(linkStore.getLinks() != null){
            linkAdapter.setLinks(linkStore.getLinks());
        }
        else{
            if(AdHelper.isOnline(this))
                fetchLinks();
            else{
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }

        // Ad entries are fetched only when none are cached; this screen only stores them.
        if(linkStore.getEntries() == null){
            if(AdHelper.isOnline(this))
                fetchAdConfig();
            else{
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }

        // A missing slot defaults to "1", and an empty one is also reset to "1" below, so by the
        // switch check the slot is never null or empty.
        if(linkStore.getCurrentSlot() == null){
            linkStore.setCurrentSlot("1");
        }

        // The switch time is stored as a decimal string of milliseconds.
        if(linkStore.getLastSwitchTime() == null){
            linkStore.setLastSwitchTime(Long.toString(System.currentTimeMillis()));
        }

        if(linkStore.getCurrentSlot().equals("")){
                   linkStore.setCurrentSlot("1");
        }

        // switch the featured item slot once the stored data is stale
        if(linkStore.isSwitchDue()){
            // The time is reset before toggling. "1" becomes "2", and any other value becomes "1".
            linkStore.setLastSwitchTime(Long.toString(System.currentTimeMillis()));
            if(linkStore.getCurrentSlot().equals("1"))
                linkStore.setCurrentSlot("2");
            else
                linkStore.setCurrentSlot("1");
        }

        // Slot "1" shows item 0 and any other slot shows item 1, matching the web card branch in
        // onClick.
        if(linkStore.getFeaturedItems() != null)
            showItemDetails(linkStore.getCurrentSlot().equals("1") ? linkStore.getFeaturedItems().get(0) : linkStore.getFeaturedItems().get(1));
        else{
            if(AdHelper.isOnline(this))
                fetchHomeItems();
            else{
                // Hiding the card offline means its click, which indexes the featured list, cannot
                // run while no items are cached.
                webCard.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Collapsed clears FLAG_LAYOUT_NO_LIMITS and expanded sets it again; other states leave
        // the window flags as they are.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else if (state == State.EXPANDED) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        });

        // Preloads the native ad so the first exit dialog can show it.
        loadNativeAd();

    }

    /**
     * The offset runs from 0 when expanded to minus the scroll range when collapsed, so alpha goes
     * from 0 to 1. For example, a range of 300 at offset -150 gives 0.5.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        appNameText.setAlpha(Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts a new load while ads are enabled; while "Disabled" is set, the static
        // field keeps whatever it last held.
        if (!prefs.getBoolean("Disabled")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,
                    getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("ADMOBSID", loadAdError.getMessage());
                            // Cleared on failure so an ad from an earlier load is not kept.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            Log.i("ADMOBSID", "onAdLoaded");
                        }
                    });

        }
    }

    /**
     * The position indexes the stored list rather than the adapter, which stays correct because
     * both are set from the same list in onCreate and fetchLinks.
     */
    private void onLinkClicked(int position) {

        if(isPackageInstalled(linkStore.getLinks().get(position).getPackageName())){
            launchApp(linkStore.getLinks().get(position).getPackageName());
        }
        else{
           openInPlayStore(linkStore.getLinks().get(position).getPackageName());
        }
    }

    /**
     * A package without a launch intent, such as one with no launcher activity, is silently
     * ignored.
     */
    void launchApp(String packageNameToLaunch) {

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageNameToLaunch);
        if (launchIntent != null) {
            startActivity(launchIntent);
        }

    }

    /**
     * Shows the progress dialog and fetches asynchronously. A null body, as from an error status,
     * goes to onFailure, which disables the feature buttons; a good response fills the adapter and
     * the cache and enables them again.
     */
    void fetchLinks(){
        progressDialog.show();
        ApiClient.createService().getLinks().enqueue(new Callback<LinksResponse>() {
            @Override
            public void onResponse(Call<LinksResponse> call, Response<LinksResponse> response) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                LinksResponse respBody = response.body();
                if (respBody == null) {
                    // Calling onFailure directly gives bad responses the same cleanup and message
                    // as network errors.
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkAdapter.setLinks(respBody.getLinks());
                linkStore.setLinks(respBody.getLinks());
                enableButtons();
                Log.d("Response: ", "> " + respBody);
            }

            @Override
            public void onFailure(Call<LinksResponse> call, Throwable t) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                disableButtons();
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
             }
        });
    }

    /**
     * Stores the offers from the response as the store's entries. Failure only dismisses the
     * progress dialog and shows a toast, and the buttons are left as they are.
     */
    void fetchAdConfig(){
        progressDialog.show();
        ApiClient.createService().getAdConfig().enqueue(new Callback<AdConfigResponse>() {
            @Override
            public void onResponse(Call<AdConfigResponse> call, Response<AdConfigResponse> response) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                AdConfigResponse respBody = response.body();
                if (respBody == null) {
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkStore.setEntries(respBody.getOffers());
                Log.d("Response: ", "> " + respBody);
            }

            @Override
            public void onFailure(Call<AdConfigResponse> call, Throwable t) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The web card is made visible first and hidden again by onFailure. A response needs at least
     * two items because slot "2" reads index 1.
     */
    void fetchHomeItems(){
        progressDialog.show();
        ApiClient.createService().getHomeItems().enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {

                webCard.setVisibility(View.VISIBLE);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                HomeResponse respBody = response.body();
                // A list with one item is treated as a failure, so the card is hidden instead of
                // reading a missing index 1.
                if (respBody == null || respBody.getItems().size() < 2) {
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkStore.setFeaturedItems(respBody.getItems());
                showItemDetails(linkStore.getCurrentSlot().equals("1") ? linkStore.getFeaturedItems().get(0) : linkStore.getFeaturedItems().get(1));
                Log.d("Response: ", "> " + respBody);
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                webCard.setVisibility(View.GONE);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The three requests run at once and share one progress dialog, so the first callback to
     * arrive dismisses it while the others are still pending.
     */
    void refreshAll(){
        linkAdapter.clear();
        linkStore.clear();
        fetchHomeItems();
        fetchLinks();
        fetchAdConfig();
    }

    /**
     * Only the item images and the three ad cards are toggled; the refresh card stays usable so a
     * failed load can be retried.
     */
    void disableButtons(){
        itemHandle.setEnabled(false);
        item1Image.setEnabled(false);
        adsCard1.setEnabled(false);
        adsCard2.setEnabled(false);
        adsCard3.setEnabled(false);
    }

    void enableButtons(){
        itemHandle.setEnabled(true);
        item1Image.setEnabled(true);
        adsCard1.setEnabled(true);
        adsCard2.setEnabled(true);
        adsCard3.setEnabled(true);
    }

    /**
     * Glide loads the image asynchronously into the card, while the texts are set at once.
     */
    void showItemDetails(LinkItem item){

        Glide.with(this).load(item.getImageUrl()).into(adImage);


        nameText.setText(item.getName());
        desc1Text.setText(item.getDescription1());
        desc2Text.setText(item.getDescription2());
        desc3Text.setText(item.getDescription3());
    }

    /**
     * Registers each asset view with the ad view, fills it, and hides missing assets. Missing
     * body, call to action, price, store, rating and advertiser become INVISIBLE and keep their
     * space, while a missing icon becomes GONE.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last, after every asset view is registered and filled, so the ad is bound to a
        // complete view.
        adView.setNativeAd(nativeAd);
    }
}
