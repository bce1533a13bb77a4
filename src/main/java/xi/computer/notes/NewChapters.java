/*
 * An activity that serves as the home screen. It shows one featured item that alternates between
 * two slots, a list of app links, cards that open other screens, and AdMob native, interstitial
 * and rewarded ads. onCreate binds the views and restores links, offers and featured items from
 * the ConfigStore cache, or fetches them through Retrofit when the cache is empty and the device
 * is online. prefs, progressDialog and linkAdapter are created in onCreate, and the load methods
 * and onResume use them, so onCreate must finish first. The rewarded ad sets an ad-free flag and
 * expiry in AdPrefs; onCreate clears the flag once it has expired, and onResume loads an
 * interstitial only while the flag is off.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.IOException;
import java.util.Date;

import api.ApiClient;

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

import utils.AdPrefs;
import utils.AdHelper;

import xi.computer.notes.ui.AptitudeTest;
import xi.computer.notes.ui.ClassTrial;
import xi.computer.notes.ui.EducationCorner;
import xi.computer.notes.ui.OnlineEdu;

public class NewChapters extends AppCompatActivity implements
        View.OnClickListener{
    /**
     * Static, so the most recently loaded interstitial is shared beyond this instance. onResume
     * reloads it on each resume while ads are enabled, and a failed load sets it to null instead
     * of keeping the earlier ad.
     */
    public static InterstitialAd interstitialAd;
    TemplateView templateView;
    /**
     * Request code passed to startUpdateFlowForResult and matched again in onActivityResult to
     * recognise the update flow's result.
     */
    private int updateRequestCode = 11; // can be anything
    private TextView nameText, desc1Text, desc2Text, desc3Text, homeText, appNameText;
    private AppBarLayout appBar;
    private CardView shareCard, mainMenuCard, qrCodeCard, webCard, ads1Card, ads2Card, ads3Card, adsFreeCard, upCard, refreshCard;
    private ImageView adImage, itemHandleImage, item1Image;
    private NestedScrollView scrollView;
    private Animation bottomAnimation;
    private RecyclerView linksList;
    private RewardedAd rewardedAd;
    /**
     * Persistent cache for links, offer entries, the two featured items, the current slot ("1" or
     * "2") and the time of the last slot switch; it survives restarts so onCreate can show content
     * offline.
     */
    private ConfigStore linkStore;
    PackageManager packageManager;
    /**
     * Static counter of native-ad dialog showings, kept across activity instances; every third
     * showing starts a fresh native ad load.
     */
    public static int adCounter = 0;
    private AppAdapter linkAdapter;
    /**
     * One non-cancelable progress dialog shared by the three network loads and the rewarded-ad
     * flow; each callback dismisses it only if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the "Disabled" ad-free flag and the "startTime" key, which stores the time the ad-free
     * period ends, not the time it started.
     */
    private AdPrefs prefs;

    /**
     * Close handler for the back-press dialog's negative button; it dismisses the dialog and
     * leaves the activity open.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Routes every card and image click to onClick, which dispatches on view id; it must run after
     * bindViews, otherwise the fields are still null.
     */
    private void setClickListeners() {
        webCard.setOnClickListener(this);
        upCard.setOnClickListener(this);
        refreshCard.setOnClickListener(this);
        adsFreeCard.setOnClickListener(this);
        itemHandleImage.setOnClickListener(this);
        item1Image.setOnClickListener(this);
        mainMenuCard.setOnClickListener(this);
        shareCard.setOnClickListener(this);
        qrCodeCard.setOnClickListener(this);
        ads1Card.setOnClickListener(this);
        ads2Card.setOnClickListener(this);
        ads3Card.setOnClickListener(this);
    }

    /**
     * The market: scheme opens the Play Store app directly. If no activity handles it, the https
     * details page is opened instead, usually in a browser.
     */
    private void openPlayStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Asks Play for an in-app review. A failed requestReviewFlow is ignored, and the launched
     * flow's completion does not report whether the user left a review, so neither listener acts.
     */
    private void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(NewChapters.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // We got the ReviewInfo object
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(NewChapters.this, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // Nothing to do once the review flow finishes.
                }).addOnFailureListener(e -> {
                });
            }
        });
    }

    /**
     * Looks up every view field from activity_newchap; it must run after setContentView and before
     * any method that touches these fields.
     */
    private void bindViews() {
        webCard = findViewById(R.id.cvWeb);
        ads1Card = findViewById(R.id.cvAds1);
        homeText = findViewById(R.id.texthome);
        adImage = findViewById(R.id.ivAdImage);

        mainMenuCard = findViewById(R.id.mainMenu);
        shareCard = findViewById(R.id.cvShare);
        adsFreeCard = findViewById(R.id.cvAdsFree);
        qrCodeCard = findViewById(R.id.qrCode);
        appBar = findViewById(R.id.app_bar);
        appNameText = findViewById(R.id.tvAppName);
        linksList = findViewById(R.id.rvLinks);
        upCard = findViewById(R.id.cvUp);
        refreshCard = findViewById(R.id.cvRefresh);
        scrollView = findViewById(R.id.nsView);
        nameText = findViewById(R.id.tvName);
        desc1Text = findViewById(R.id.tvDesc1);
        desc2Text = findViewById(R.id.tvDesc2);
        desc3Text = findViewById(R.id.tvDesc3);
        itemHandleImage = findViewById(R.id.ivItemHandle);
        item1Image = findViewById(R.id.ivItem1);
        ads2Card = findViewById(R.id.cvAds2);
        ads3Card = findViewById(R.id.cvAds3);
    }

    /**
     * Back-press dialog that shows the cached native ad. The positive button finishes the activity
     * and the negative one only closes the dialog. Because the dialog is cancelable, tapping
     * outside it or pressing back again also dismisses it.
     */
    private void showAdDialog() {
        Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(true);
        dialog.show();
        templateView = dialog.findViewById(R.id.my_template);
        TextView btnCancel = dialog.findViewById(R.id.btnNegative);
        TextView btnConfirm = dialog.findViewById(R.id.btnPositive);

        LinearLayout linearAdsBanner = dialog.findViewById(R.id.linearAdsBanner);
        // Fills the banner area with whatever native ad is cached right now; a new ad fetched by
        // this call appears only in a later dialog.
        loadNativeAdInto(linearAdsBanner, NewChapters.this);

        btnConfirm.setOnClickListener(v -> exitApp(dialog, v));
        btnCancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Shows the cached native ad by inflating ad_unified, filling it and replacing the layout's
     * children with it. With no cached ad the layout is left as it is. Offline, nothing happens
     * and the counter does not move.
     */
    private void loadNativeAdInto(LinearLayout linearLayout, Context context) {
        if (AdHelper.isOnline(context)) {
            // Counts showings whether or not an ad is cached. For example, the first and second
            // showings reuse the same ad, and the third one also reloads and resets the count to
            // 0.
            adCounter++;
            if (AdHelper.nativeAd != null) {
                try {
                    // Inflated with a null parent because the view is added to linearLayout by
                    // hand two steps later.
                    @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateAdView(AdHelper.nativeAd, adView);
                    linearLayout.removeAllViews();
                    linearLayout.addView(adView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The reload runs after the current ad is displayed, so the new ad replaces
            // AdHelper.nativeAd for the next showing only.
            if (adCounter == 3) {
                adCounter = 0;
                if (AdHelper.isOnline(NewChapters.this)) {
                    loadNativeAd();
                }
            }
        }
    }

    //rewards API
    private void showRewardDialog() {
        // Three outcomes: offline shows a connect message, an active ad-free period shows the
        // enjoy message, and otherwise a non-cancelable confirm dialog offers the video.
        if (AdHelper.isOnline(NewChapters.this)) {
            if (!prefs.getBoolean("Disabled")) {
                new AlertDialog.Builder(NewChapters.this)
                        .setTitle("Watch a video ad and disable ads for 2 hours")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Blocks the screen while the rewarded ad loads; both load
                                // callbacks dismiss it, so it cannot stay up after the load ends.
                                progressDialog.show();
                                RewardedAd.load(NewChapters.this, getString(R.string.rewards_ad_unit_id),
                                        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                                // Handle the error.
                                                Log.e("SIDADMOB", "onAdFailedToLoad");
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void onAdLoaded(@NonNull RewardedAd r) {

                                                progressDialog.dismiss();
                                                rewardedAd = r;
                                                Log.e("SIDADMOB", "onAdLoaded");

                                                // Shown as soon as it loads. The reward is granted
                                                // only in onUserEarnedReward, so closing the video
                                                // early sets nothing.
                                                rewardedAd.show(NewChapters.this, new OnUserEarnedRewardListener() {
                                                    @Override
                                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                                        // Handle the reward.

                                                        long expiry = new Date().getTime() + 7200000;
                                                        // The stored value is the end of the ad-free period:
                                                        // now plus 7200000 ms, which is 2 hours. For
                                                        // example, a reward at 1,000,000 ms stores
                                                        // 8,200,000, and an onCreate at 8,200,001 clears
                                                        // "Disabled".
                                                        prefs.putLong("startTime", expiry);
                                                        prefs.putBoolean("Disabled", true);
                                                        Toast.makeText(NewChapters.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                            }
                        }).setNegativeButton("No", null).show();

            } else {
                Toast.makeText(this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests read and write storage together when read is not granted; the result arrives under
     * request code 1234.
     */
    private void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        Log.d("System out", "permission check " + permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.i("System out", "location permission granted..");
        } else {
            // Permission is missing and must be requested.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1234);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which becomes
     * false here.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Static method reference target for the native ad loader. Any previous ad has destroy() called on
     * it before the shared reference moves to the new one.
     */
    private static void replaceNativeAd(NativeAd nativeAd) {
        if (AdHelper.nativeAd != null) {
            AdHelper.nativeAd.destroy();
        }
        AdHelper.nativeAd = nativeAd;
    }


    /**
     * Starts the full-screen immediate update only when Play reports an update and allows the
     * IMMEDIATE type; the result comes back to onActivityResult under updateRequestCode.
     */
    private void startUpdateIfAvailable(AppUpdateManager updateManager, AppUpdateInfo updateInfo) {
        // Starts an immediate update when an update is available and allowed.
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, NewChapters.this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * position indexes linkStore.getLinks(), so the adapter must show the same list in the same
     * order; loadLinks and onCreate give both the same list.
     */
    private void onLinkClicked(int position) {
        // An installed app is launched; otherwise its store page is opened.
        if (isAppInstalled(linkStore.getLinks().get(position).getPackageName())) {
            launchApp(linkStore.getLinks().get(position).getPackageName());
        } else {
            openPlayStore(linkStore.getLinks().get(position).getPackageName());
        }
    }

    /**
     * verticalOffset runs from 0 (expanded) to minus the total scroll range (collapsed). With a
     * range of 300 and an offset of -150 the title alpha is 0.5, so the app name fades in as the
     * bar collapses.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = Math.abs((float) verticalOffset / appBarLayout.getTotalScrollRange());
        appNameText.setAlpha(alpha);
    }

    /**
     * Positive button of the back-press dialog; finishing here is the only exit path, because
     * onBackPressed never calls super.
     */
    private void exitApp(Dialog dialog, View v) {
        dialog.dismiss();
        finish();
    }

    /**
     * Runs only when online. A click starts another load. A failed load is not retried here; the
     * next call of this method loads again.
     */
    public void loadNativeAd() {
        if (AdHelper.isOnline(this)) {
            try {
                // Each loaded ad goes through replaceNativeAd, which destroys the previous ad
                // before the shared reference moves.
                AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                        .forNativeAd(NewChapters::replaceNativeAd)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                loadNativeAd();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // No reload here, so a failing ad network is not asked again at once.
                            }
                        }).build();

                // Asynchronous: the cached ad changes only when the loader delivers, so callers
                // keep using the old ad until then.
                adLoader.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void launchApp(String packageName) {
        // Returns null when the package has no launchable activity; then the click does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            startActivity(intent);
        }
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given {@link NativeAd}.
     *
     * @param nativeAd    the object containing the ad's assets
     * @param adView      the view to be populated
     */
    public void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Each asset view is registered with the ad view before it is filled, so the getXxxView
        // calls below return these same views.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when missing.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the view's space in the layout so the template does not shift; the
            // icon below uses GONE and gives its space up.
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


        // Called after all assets are filled; it ties the ad to this view so the SDK can track
        // clicks and impressions on it.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Clears the adapter and the cache, then starts three independent fetches. The first response
     * to arrive dismisses the shared progress dialog while the others may still be running.
     */
    void reloadData() {
        // Clearing the store first means that if a fetch fails, nothing of the old data remains
        // cached for the next onCreate.
        linkAdapter.clear();
        linkStore.clear();
        loadFeaturedItem();
        loadLinks();
        loadOffers();
    }

    /**
     * Called when loading links fails, so the item and ad cards cannot be used until a later
     * successful loadLinks calls enableButtons.
     */
    void disableButtons() {
        itemHandleImage.setEnabled(false);
        item1Image.setEnabled(false);
        ads1Card.setEnabled(false);
        ads2Card.setEnabled(false);
        ads3Card.setEnabled(false);
    }

    void enableButtons() {
        itemHandleImage.setEnabled(true);
        item1Image.setEnabled(true);
        ads1Card.setEnabled(true);
        ads2Card.setEnabled(true);
        ads3Card.setEnabled(true);
    }

    /**
     * Glide loads the image asynchronously into adImage; the text fields are set at once.
     */
    void showItem(LinkItem item) {
        Glide.with(NewChapters.this).load(item.getImageUrl()).into(adImage);
        nameText.setText(item.getName());
        desc1Text.setText(item.getDescription1());
        desc2Text.setText(item.getDescription2());
        desc3Text.setText(item.getDescription3());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The toast appears for any result of the update request, including a cancel; a result
        // other than RESULT_OK is only logged.
        if (requestCode == updateRequestCode) {
            Toast.makeText(this, "Start Download", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK) {
                Log.d("mmm", "Updating Failed");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it always opens the ad dialog, whose positive
        // button calls exitApp.
        showAdDialog();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cvUp) {
            scrollView.fullScroll(View.FOCUS_UP);
            appBar.setExpanded(true, true);
        } else if (view.getId() == R.id.cvWeb) {
            // The web card opens the featured item of the current slot: slot "1" uses index 0 and
            // any other value uses index 1. It relies on the cached featured list holding two
            // items.
            if (linkStore.getCurrentSlot().equals("1")) {
                if (isAppInstalled(linkStore.getFeaturedItems().get(0).getPackageName())) {
                    launchApp(linkStore.getFeaturedItems().get(0).getPackageName());
                } else {
                    openPlayStore(linkStore.getFeaturedItems().get(0).getPackageName());
                }
            } else {
                if (isAppInstalled(linkStore.getFeaturedItems().get(1).getPackageName())) {
                    launchApp(linkStore.getFeaturedItems().get(1).getPackageName());
                } else {
                    openPlayStore(linkStore.getFeaturedItems().get(1).getPackageName());
                }
            }
        } else if (view.getId() == R.id.cvRefresh) {
            // Refresh refetches all three data sets, not just the links.
            reloadData();
        } else if (view.getId() == R.id.ivItem1 || view.getId() == R.id.ivItemHandle) {
            startActivity(new Intent(this, OnlineEdu.class));
        } else if (view.getId() == R.id.cvAds1) {
            startActivity(new Intent(this, ClassTrial.class));
        } else if (view.getId() == R.id.cvAds2) {
            startActivity(new Intent(this, AptitudeTest.class));
        } else if (view.getId() == R.id.cvAds3) {
            startActivity(new Intent(this, EducationCorner.class));
        } else if (view.getId() == R.id.mainMenu) {
            startActivity(new Intent(this, IndexActivity.class));
        } else if (view.getId() == R.id.cvShare) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT,
                    "Hey check out my app at: https://play.google.com/store/apps/details?id=xi.computer.notes");
            share.setType("text/plain");
            startActivity(share);
        } else if (view.getId() == R.id.cvAdsFree) {
            showRewardDialog();
        } else if (view.getId() == R.id.qrCode) {
            startActivity(new Intent(this, MyCompany.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchap);
        // Makes the status bar transparent so the expanded app bar draws behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Dark status bar icons, to suit the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        bindViews();
        setClickListeners();

        // The cache's preference name is derived from the app name, so it stays the same across
        // launches.
        linkStore = new ConfigStore(getApplicationContext(), getString(R.string.app_name) + "pref");

        packageManager = getApplicationContext().getPackageManager();

        // Hide the action bar
        getSupportActionBar().hide();
        // The permission prompt is only needed from API 23 on, where runtime permissions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                requestStoragePermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.frombottom);

        // Creates instance of the update manager.
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(NewChapters.this);
        // Checks for an available update.
        updateManager.getAppUpdateInfo().addOnSuccessListener(updateInfo -> startUpdateIfAvailable(updateManager, updateInfo));
        prefs = new AdPrefs(this);
        // Defaults to -1 when no reward was ever earned; the current time is always greater than
        // that, so the flag is reset to false.
        long savedTime = prefs.getLong("startTime", -1);
        long currentTime = new Date().getTime();

        // Expiry is evaluated here, so an ad-free period ending while this activity is open takes
        // effect on the next onCreate.
        if (currentTime > savedTime) {// ad-free period is over
            prefs.putBoolean("Disabled", false);
        }

        requestReview();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // Clicks on list rows arrive as positions in onLinkClicked.
        linkAdapter = new AppAdapter(this, this::onLinkClicked);
        linksList.setAdapter(linkAdapter);

        // Two offset listeners are added to the app bar: this one fades the title, and the later
        // one switches window flags on collapse and expand.
        appBar.addOnOffsetChangedListener(this::onAppBarOffsetChanged);

        // Cached links are shown without any network call; they are fetched only when none are
        // cached, and only when online.
        if (linkStore.getLinks() != null) {
            linkAdapter.setLinks(linkStore.getLinks());
        } else {
            if (AdHelper.isOnline(NewChapters.this)) {
                loadLinks();
            } else {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }

        // Offer entries are only cached here and not displayed; they are fetched only when none
        // are stored yet.
        if (linkStore.getEntries() == null) {
            if (AdHelper.isOnline(NewChapters.this)) {
                loadOffers();
            } else {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }

        // A null or empty slot becomes "1", so the later equals checks always compare against a
        // stored value.
        if (linkStore.getCurrentSlot() == null) {
            linkStore.setCurrentSlot("1");
        }

        // The switch timer starts at first launch, so the first switch is measured from then.
        if (linkStore.getLastSwitchTime() == null) {
            linkStore.setLastSwitchTime(Long.toString(System.currentTimeMillis()));
        }

        if (linkStore.getCurrentSlot().equals("")) {
            linkStore.setCurrentSlot("1");
        }

        // When the store reports that a switch is due, the timer restarts and the slot flips, for
        // example from "1" to "2". The featured card therefore alternates between the two items
        // across launches.
        if (linkStore.isSwitchDue()) {
            linkStore.setLastSwitchTime(Long.toString(System.currentTimeMillis()));
            if (linkStore.getCurrentSlot().equals("1")) {
                linkStore.setCurrentSlot("2");
            } else {
                linkStore.setCurrentSlot("1");
            }
        }

        // Shows the cached item for the current slot; with no cache it fetches the items when
        // online, and offline it hides the web card because there is nothing to open.
        if (linkStore.getFeaturedItems() != null) {
            if (linkStore.getCurrentSlot().equals("1")) {
                showItem(linkStore.getFeaturedItems().get(0));
            } else {
                showItem(linkStore.getFeaturedItems().get(1));
            }
        } else {
            if (AdHelper.isOnline(NewChapters.this)) {
                loadFeaturedItem();
            } else {
                webCard.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // When expanded, the window may draw past the system bar limits so the header can sit
        // under the status bar; when collapsed, the normal limits return.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }

            }
        });
        // Preloads the native ad so the back-press dialog usually has one ready.
        loadNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads a new interstitial on every resume, but only while the ad-free flag is off; during
        // an ad-free period the static field keeps its previous value.
        if (!prefs.getBoolean("Disabled")) {
            InterstitialAd.load(NewChapters.this, getResources().getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i("ADMOBSID", loadAdError.getMessage());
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
     * Fetches the link list. On success it fills the adapter and the cache from the same list and
     * re-enables the buttons. The callbacks run on the main thread, so they may touch views.
     */
    void loadLinks() {
        progressDialog.show();
        ApiClient.createService().getLinks().enqueue(new Callback<LinksResponse>() {
            @Override
            public void onResponse(Call<LinksResponse> call, Response<LinksResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LinksResponse linksResponse = response.body();
                // A null body, such as an error status, goes through the same failure path as a
                // network error: the buttons are disabled and an error toast is shown.
                if (linksResponse == null) {
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkAdapter.setLinks(linksResponse.getLinks());
                linkStore.setLinks(linksResponse.getLinks());
                enableButtons();
                Log.d("Response: ", "> " + linksResponse);
            }

            @Override
            public void onFailure(Call<LinksResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                disableButtons();
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the offer entries and only stores them in the cache; nothing on this screen is
     * updated from them.
     */
    void loadOffers() {
        progressDialog.show();
        ApiClient.createService().getAdConfig().enqueue(new Callback<AdConfigResponse>() {
            @Override
            public void onResponse(Call<AdConfigResponse> call, Response<AdConfigResponse> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AdConfigResponse offers = response.body();
                // A null body goes through the failure path, which only shows the error toast and
                // leaves earlier entries untouched.
                if (offers == null) {
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkStore.setEntries(offers.getOffers());
                Log.d("Response: ", "> " + offers);
            }

            @Override
            public void onFailure(Call<AdConfigResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the featured items, stores them and shows the one for the current slot. The web card
     * is made visible first and hidden again by onFailure if the response cannot be used.
     */
    void loadFeaturedItem() {
        progressDialog.show();
        ApiClient.createService().getHomeItems().enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                webCard.setVisibility(View.VISIBLE);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                HomeResponse featured = response.body();
                // At least two items are required because slots "1" and "2" read indexes 0 and 1;
                // a one-item list is treated as a failure.
                if (featured == null || featured.getItems().size() < 2) {
                    onFailure(call, new IOException("Unusable response: HTTP " + response.code()));
                    return;
                }
                linkStore.setFeaturedItems(featured.getItems());
                if (linkStore.getCurrentSlot().equals("1")) {
                    showItem(linkStore.getFeaturedItems().get(0));
                } else {
                    showItem(linkStore.getFeaturedItems().get(1));
                }
                Log.d("Response: ", "> " + featured);
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                // With no usable featured item, the web card is hidden so onClick never opens a
                // missing entry.
                webCard.setVisibility(View.GONE);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });
    }
}
