/*
 * Runs the home screen of a location app: two navigation buttons, tiles for rating, sharing and
 * going ad-free, and ads unless the "adfree" preference is set. Ads load as a chain: a native ad
 * first, then an adaptive banner if that fails, then a custom native ad if the banner also fails.
 * The two interstitials fit around navigation: one before the live-location screen, the other on
 * back press before LastActivity. Play Billing is connected at startup and the "ads_free" product
 * is queried. Buying it sets the preference, hides the ad-free tile and recreates the activity so
 * onCreate picks the ad-free layout. The preferences, the progress dialog, pendingDestination and
 * the price fields are shared between click handlers and asynchronous callbacks.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private Button liveLocationButton;
    private Button recentLocationsButton;
    /**
     * Looked up in onCreate; the custom title span is set on it there.
     */
    ActionBar actionBar;
    /**
     * Loaded once from assets in onCreate and applied to the action bar title and both navigation
     * buttons.
     */
    Typeface typeface;
    /**
     * Receives whichever native ad view ends up loading. It is only looked up when the user is not
     * ad-free, so it stays null on the ad-free layout.
     */
    private LinearLayout adContainer;
    /**
     * Holds the most recent custom native ad row inflated by loadCustomNativeAd.
     */
    private LinearLayout nativeSmallView;
    /**
     * Shown during the first ad load in onCreate. Whichever ad callback finishes first dismisses
     * it, and onDestroy dismisses it again in case none did.
     */
    ProgressDialog progressDialog;
    /**
     * 0 until a navigation button is tapped, then 1 for live location or 2 for recent locations.
     * The menu interstitial's close handler and onBackPressed read it to decide where to go.
     */
    int pendingDestination;
    /**
     * Kept hidden until a native or custom native ad has content to show.
     */
    private RelativeLayout adViewParent;

    /**
     * Placeholder image that is hidden as soon as any native ad loads.
     */
    private ImageView stubIcon;
    AdReporter adReporter;
    /**
     * Replaced on every loadCustomNativeAd call. The impression, click and config tasks read it
     * from worker threads, so each of them checks it for null first.
     */
    CustomNativeAd customNativeAd;
    SharedPreferences prefs;
    /**
     * Paused and resumed together with the activity whenever it is non-null.
     */
    LifecycleAdController lifecycleAdController;


    /**
     * Created only by initBannerAd, which runs after the native ad has failed, so it is null
     * before that.
     */
    AdView bannerAd;


    /**
     * The interstitial shown on back press. Its close handler opens LastActivity.
     */
    InterstitialAd interstitialAd;
    /**
     * Points at the ad-free tile so the purchase handlers can hide it after a purchase.
     */
    View adFreeView = null;
    Gson gson;
    /**
     * Built in onCreate. The ad-free click handler and the acknowledgement step use it after setup
     * has finished.
     */
    private BillingClient billingClient;
    /**
     * Result of billing setup. It stays null until onBillingSetupFinished runs, and the purchase
     * button does nothing while it is null or not OK.
     */
    private BillingResult billingResult;
    /**
     * First product returned for the ad-free query, or null if the query returned no products.
     */
    private ProductDetails productDetails;
    /**
     * "NA" until handlePurchase records the token of a completed ad-free purchase.
     */
    String purchaseToken = "NA";

    /**
     * Target for the banner ad. Like adContainer, it is only looked up when the user is not
     * ad-free.
     */
    LinearLayout adContainerBanner = null;



    /**
     * Product id used both for the billing query and for matching a purchase's first product
     * (compared ignoring case).
     */
    private String adFreeProductId = "ads_free";

    /**
     * Despite its name, holds the price in major units as text, e.g. 1990000 micros becomes
     * "1.99". It is set when the billing flow is launched and read after the purchase completes.
     */
    String priceMicros = null;

    String currencyCode = null;

    String productTitle = null;
    String productId = null;


    /**
     * Converts the display width from pixels to dp for the anchored adaptive banner. For example,
     * 1080 px at density 2.625 gives 411 dp, because the cast drops the fraction.
     */
    private AdSize getAdaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs bannerAd to already have its unit id and listener set, which initBannerAd does before
     * calling this.
     */
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdaptiveBannerSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }


    /**
     * Binds the native ad's assets to the inflated layout's views. The views must be registered
     * with the ad view before setNativeAd, which comes last.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView icon = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);
        TextView body = adView.findViewById(R.id.native_ad_body);
        MediaView media = adView.findViewById(R.id.native_ad_media);
        Button cta = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(media);
        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body is made INVISIBLE, which keeps its space in the layout. A missing icon
        // below is made GONE, which collapses it.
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
        // Video lifecycle callbacks are only registered when the ad actually has video content.
        VideoController videoController = nativeAd.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();
                }
            });
        }
        // Hands the ad to the ad view only after every asset view has been filled in.
        adView.setNativeAd(nativeAd);


    }

    /**
     * First step of the ad chain. On success the native ad fills adContainer; on failure the chain
     * moves on to the banner.
     */
    private void loadNativeAd() {
        String adUnitId = "YOUR_NATIVE_AD_UNIT_ID";
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Kept so onDestroy can destroy the ad.
                loadedNativeAd = nativeAd;

                // The "isLoaded" extra tells whether onCreate showed the dialog for this load
                // alone. When it is false, the menu interstitial's callbacks dismiss the dialog
                // instead.
                boolean isLoaded = getIntent().getBooleanExtra("isLoaded", false);
                if (isLoaded) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                stubIcon.setVisibility(View.GONE);
                adViewParent.setVisibility(View.VISIBLE);

                // Inflated without a parent; it is attached to adContainer below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);


                populateNativeAdView(nativeAd, adView);

                adContainer.setBackgroundColor(androidx.core.content.ContextCompat.getColor(HomeActivity.this, R.color.nativeborder));
                // Clears the container first so it never holds more than one ad.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                boolean isLoaded = getIntent().getBooleanExtra("isLoaded", false);
                if (isLoaded) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reserves space for an adaptive banner before it loads, then starts the banner
                // step.
                setAdaptiveBannerMargin();
                initBannerAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();


            }

        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Second step of the ad chain. If the banner fails, it falls back to the custom native ad for
     * position "1".
     */
    void initBannerAd() {

        String adId = "YOUR_BANNER_AD_UNIT_ID";
        bannerAd = new AdView(HomeActivity.this);
        bannerAd.setAdUnitId(adId);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                try {
                    loadCustomNativeAd("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Once the banner has loaded, the scroll view's margin is set from the banner's
                // real height before the banner is attached.
                adjustBannerMargin();
                adContainerBanner.removeAllViews();
                adContainerBanner.addView(bannerAd);
            }

        });
        loadBannerAd();
    }



    /**
     * Grants ad-free status for a purchased "ads_free" product. It stores the flag, starts a price
     * report, hides the tile and acknowledges the purchase if needed.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // A purchase whose product list is empty is ignored.
            if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() == 0) {

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first product is checked, and only a PURCHASED state counts. A pending purchase
        // changes nothing.
        if (purchase.getProducts() != null && purchase.getProducts().get(0) != null && purchase.getProducts().get(0).equalsIgnoreCase(adFreeProductId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // commit() writes the flag synchronously, so it is persisted before recreate() runs.
            prefs.edit().putBoolean("adfree", true).commit();



            try {
                purchaseToken = purchase.getPurchaseToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The report uses the price, currency and title captured when the billing flow was
            // launched. They are null if the flow was not launched in this activity instance.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AdPriceReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceMicros, currencyCode, productTitle, purchaseToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });








            try {
                adFreeView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }






            // Acknowledgement is only requested once. Its response arrives in
            // onAcknowledgePurchaseResponse, which recreates the activity. An already acknowledged
            // purchase is not recreated here; only its tile is hidden.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }


        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

        }
    }


    /**
     * Receives billing flow results through the listener set on billingClient in onCreate.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {



        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            // Each purchase is handled inside its own try block, so an exception in one does not
            // stop the rest.
            for (Purchase purchase : purchases) {
                try {
                    handlePurchase(purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {



        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {


            // For ITEM_ALREADY_OWNED, the flag is set and the activity recreated only when the
            // flag was still false. Once it is set, repeat results do not cause another recreate.
            if (!prefs.getBoolean("adfree", false)) {

                prefs.edit().putBoolean("adfree", true).commit();
                try {
                    adFreeView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


    }


    /**
     * Sets the scroll view's bottom margin so the banner does not cover content. For example, a 50
     * dp banner at density 3 gives 150 px plus the bottommargin dimension. If the size reports a
     * height of 0, the fixed bannerheight dimension is used instead.
     */
    void adjustBannerMargin() {
        ScrollView scrollLayout = findViewById(R.id.scrollLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
        int bottommargin = getResources().getDimensionPixelSize(R.dimen.bottommargin);
        if (bannerAd.getAdSize().getHeightInPixels(this) != 0) {
            lp.setMargins(0, 0, 0, (bannerAd.getAdSize().getHeightInPixels(this) + bottommargin));
        } else {
            int bannerHeight = getResources().getDimensionPixelSize(R.dimen.bannerheight);
            lp.setMargins(0, 0, 0, bannerHeight);
        }
    }



    /**
     * Reserves the adaptiveBannerHeight dimension below the scroll view before the banner's real
     * height is known.
     */
    void setAdaptiveBannerMargin() {
        ScrollView scrollLayout = findViewById(R.id.scrollLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
        int bannerHeight = getResources().getDimensionPixelSize(R.dimen.adaptiveBannerHeight);
        lp.setMargins(0, 0, 0, bannerHeight);
    }

    /**
     * Reports a custom native ad impression off the UI thread. A non-numeric slotId makes
     * Integer.valueOf throw, and the catch logs it.
     */
    private class NativeAdImpressionTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (adReporter != null && customNativeAd != null) {
                    adReporter.reportImpression(Integer.valueOf(customNativeAd.slotId), customNativeAd.content.network, customNativeAd.content.adUnit, customNativeAd.content.headline, customNativeAd.content.price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same as the impression task, but reports a click.
     */
    private class NativeAdClickTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (adReporter != null && customNativeAd != null) {
                    adReporter.reportClick(Integer.valueOf(customNativeAd.slotId), customNativeAd.content.network, customNativeAd.content.adUnit, customNativeAd.content.headline, customNativeAd.content.price);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs customNativeAd.load() off the UI thread. The listener set in loadCustomNativeAd handles
     * the outcome.
     */
    private class AdConfigLoadTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (customNativeAd != null) {
                    customNativeAd.load();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }



    /**
     * Recreates the activity on the UI thread whatever the response code is. Since the flag is
     * already stored, onCreate then picks the ad-free layout.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            try {
                recreate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    }




    /**
     * Request code 1 is LastActivity. If it returns result code 1, this activity finishes as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 1) {
            if (resultCode == 1) {
                finish();
            }
        }
    }




    /**
     * Does not call super, so back never closes this screen directly. It goes to LastActivity,
     * either straight away or after the interstitial closes. The interstitial is only shown after
     * a navigation button has been tapped and once it has loaded.
     */
    @Override
    public void onBackPressed() {
        if (pendingDestination == 0 || interstitialAd == null || !interstitialAd.isLoaded()) {

            Intent intent = new Intent(HomeActivity.this, LastActivity.class);
            startActivityForResult(intent, 1);
        } else {
            interstitialAd.show();
        }
    }








    /**
     * Sets up the layout, title, tiles, ad chain and billing connection. Ad views are only wired
     * up when the user is not ad-free.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The layout must be chosen before any findViewById, since the ad-free layout has no ad
        // containers.
        if(prefs.getBoolean("adfree",false)) {
            setContentView(R.layout.activity_home2_adfree);
        }else {
            setContentView(R.layout.activity_home2);
        }










        actionBar = getSupportActionBar();

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Live Mobile Location");
        // The span covers the whole title text so the loaded typeface applies to all of it.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        adReporter = new AdReporter(this);
        gson = new Gson();
        stubIcon = findViewById(R.id.stubicon);

        // Reads the stored config JSON under "appcondHomeactivity". Parse errors are logged and do
        // not stop startup.
        try {
            String appCondjson = prefs.getString("appcondHomeactivity",null);
            Type type = new com.google.gson.reflect.TypeToken<AppConfig>() {}.getType();
            AppConfig appConfig = null;
            if(appCondjson!=null){
                appConfig = gson.fromJson(appCondjson, type);
            }
        }catch(Exception e){
            e.printStackTrace();
        }




        if(!prefs.getBoolean("adfree",false)) {
            adContainer = findViewById(R.id.adview);
            adViewParent = findViewById(R.id.adviewparent);
            adContainerBanner = findViewById(R.id.banner_container);

            // When the caller passes isLoaded=true, the dialog waits only for the native ad and
            // the back interstitial is loaded. Otherwise the dialog waits for the menu
            // interstitial, which in turn loads the back interstitial if it fails.
            boolean isLoaded = getIntent().getBooleanExtra("isLoaded", false);
            if (isLoaded) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            loadNativeAd();


            if (!isLoaded) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadMenuInterstitialAd();
            } else {
                loadInterstitialAd();
            }






        }







        // Both buttons take the asset typeface.
        liveLocationButton = (Button) findViewById(R.id.livemobilelocation);
        liveLocationButton.setTypeface(typeface);

        recentLocationsButton = (Button) findViewById(R.id.recentlocations);
        recentLocationsButton.setTypeface(typeface);


        View rateLayout = findViewById(R.id.rate);
        ImageView imageView1 = (ImageView) rateLayout.findViewById(R.id.img);
        TextView textView1 = (TextView) rateLayout.findViewById(R.id.txt);
        textView1.setText("Rate");
        imageView1.setImageResource(R.drawable.ic_rate);

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lanrirel.teccreations")));
            }
        });

        View shareLayout = findViewById(R.id.share);
        ImageView imageView2 = (ImageView) shareLayout.findViewById(R.id.img);
        TextView textView2 = (TextView) shareLayout.findViewById(R.id.txt);
        textView2.setText("Share");
        imageView2.setImageResource(R.drawable.ic_share);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Share text plus store link, sent through a chooser whose title comes from a
                // string resource.
                String sharemsg = "Find Live Mobile Location and GPS Coordinates! " + "\n" + "\n" + "https://play.google.com/store/apps/details?id=lanrirel.teccreations";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharemsg);
                startActivity(Intent.createChooser(shareIntent, HomeActivity.this.getResources().getString(R.string.sharetext)));
            }
        });


        View freeLayout = null;

        try {

            boolean adfree = prefs.getBoolean("adfree", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            freeLayout = findViewById(R.id.adfree);
            ImageView imageView3 = freeLayout.findViewById(R.id.img);
            TextView textView3 = freeLayout.findViewById(R.id.txt);
            textView3.setText("Ad Free");

            // Stored in a field so handlePurchase and onPurchasesUpdated can hide it later.
            adFreeView = freeLayout;


            // Users who are already ad-free never see the tile.
            if (prefs.getBoolean("adfree", false)) {

                try {
                    adFreeView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            freeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens UpgradePro whenever the stored config string is present, i.e. not the
                    // default "NA". This happens independently of the billing flow below.
                    if (!prefs.getString("appcondHomeactivity", "NA").equalsIgnoreCase("NA")) {
                        Intent intent = new Intent(HomeActivity.this, UpgradePro.class);
                        intent.putExtra("activityname", HomeActivity.class.getSimpleName());
                        startActivity(intent);
                    }

                    try {

                        // Billing is only launched after setup finished OK and product details
                        // have arrived. Before that, the click does nothing.
                        if (billingClient != null && billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if (productDetails != null) {
                                String selectedProductId = productDetails.getProductId();
                                // Micros are divided by one million, e.g. 2490000 becomes "2.49".
                                // If the product has no one-time offer, the call throws and the
                                // outer catch logs it.
                                String priceMicros = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0);
                                if (adFreeProductId.equals(selectedProductId)) {

                                    // Copies the price details into fields so handlePurchase can
                                    // report them once the purchase completes. The local
                                    // priceMicros shadows the field.
                                    HomeActivity.this.priceMicros = priceMicros;
                                    HomeActivity.this.currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    HomeActivity.this.productTitle = productDetails.getTitle();
                                    HomeActivity.this.productId = productDetails.getProductId();




                                    // Starts the purchase report. PurchaseReportTask parses its
                                    // fifth argument as an int.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                new PurchaseReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceMicros, currencyCode, productTitle, productId, "233");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                    // A single product goes into the flow; its result comes back
                                    // through onPurchasesUpdated.
                                    ImmutableList productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(productDetails)
                                                            .build()

                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    billingClient.launchBillingFlow(HomeActivity.this, billingFlowParams);
                                }
                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }





        // Records destination 1. If the menu interstitial is loaded it is shown, and its close
        // handler opens MenuActivity with isLoaded=true. Otherwise MenuActivity opens straight
        // away with isLoaded=false.
        liveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingDestination = 1;
                if (menuInterstitialAd == null || !menuInterstitialAd.isLoaded()) {

                    Intent intent = new Intent(HomeActivity.this, MenuActivity.class);
                    intent.putExtra("isLoaded", false);
                    startActivity(intent);

                } else {
                    menuInterstitialAd.show();
                }

            }
        });


        // Records destination 2 and always opens SavedLocations directly, marking the source as
        // "home".
        recentLocationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingDestination = 2;

                Intent intent = new Intent(HomeActivity.this, SavedLocations.class);
                intent.putExtra("from", "home");
                intent.putExtra("isLoaded", false);
                startActivity(intent);

            }
        });

        // Registers this activity for purchase updates and enables pending one-time purchases
        // before connecting.
        billingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // Setup is asynchronous. billingResult and productDetails stay null until the callbacks
        // fire.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                billingResult = result;
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(adFreeProductId).setProductType(BillingClient.ProductType.INAPP).build())).build(),
                        (queryResult, details) -> productDetails = details.getProductDetailsList().isEmpty() ? null : details.getProductDetailsList().get(0));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Sends the stored object id on a background thread.
        try {
            new ObjectIdReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch(Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Loaded in onCreate when the caller did not pass isLoaded=true. Shown before opening the
     * live-location screen.
     */
    InterstitialAd menuInterstitialAd;

    /**
     * Builds the back-press interstitial. Closing it opens LastActivity with request code 1, the
     * same as the direct path in onBackPressed.
     */
    void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(HomeActivity.this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Intent intent = new Intent(HomeActivity.this, LastActivity.class);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }


        });


    }





    /**
     * Builds the menu interstitial. Loading or failing dismisses the progress dialog, and a
     * failure also loads the back interstitial if it does not exist yet.
     */
    void loadMenuInterstitialAd() {

        menuInterstitialAd = new InterstitialAd(HomeActivity.this);
        menuInterstitialAd.setAdUnitId("YOUR_MENU_INTERSTITIAL_AD_UNIT_ID");

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        menuInterstitialAd.loadAd(interstitialRequest);
        menuInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(interstitialAd==null){
                    loadInterstitialAd();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Routes by the last tapped button. Destination 1 tells MenuActivity that an ad
                // was just shown.
                if (pendingDestination == 1) {
                    Intent intent = new Intent(HomeActivity.this, MenuActivity.class);
                    intent.putExtra("isLoaded", true);
                    startActivity(intent);
                } else if (pendingDestination == 2) {
                    Intent intent = new Intent(HomeActivity.this, SavedLocations.class);
                    intent.putExtra("from", "home");
                    intent.putExtra("isLoaded", false);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });


    }



    /**
     * Third step of the ad chain. Each call replaces customNativeAd, and the listener is set
     * before the background load starts so no callback is missed.
     */
    void loadCustomNativeAd(String position) {
        customNativeAd = new CustomNativeAd(this, position);
        customNativeAd.setListener(new CustomNativeAdListener() {
            @Override
            public void onAdLoaded(String slotId) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The stub is hidden even when no content arrived. The ad row is only inflated
                // when content exists.
                stubIcon.setVisibility(View.GONE);

                if (customNativeAd != null && customNativeAd.content != null) {
                    adViewParent.setVisibility(View.VISIBLE);
                    try {
                        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                        // Inflated with the container as parent to get its layout params, but not
                        // attached until the views have been filled in.
                        nativeSmallView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                        ImageView icon = nativeSmallView.findViewById(R.id.native_ad_icon);
                        TextView title = nativeSmallView.findViewById(R.id.native_ad_title);
                        TextView body = nativeSmallView.findViewById(R.id.native_ad_body);
                        Button cta = nativeSmallView.findViewById(R.id.native_ad_call_to_action);

                        cta.setText(customNativeAd.content.callToAction);
                        title.setText(customNativeAd.content.headline);
                        body.setText(customNativeAd.content.body);

                        customNativeAd.loadImage(customNativeAd.content.imageUrl, icon);
                        // Only the call-to-action button is attached as the click view; clicks
                        // then arrive in onAdClicked.
                        customNativeAd.attachClickView(cta);
                        adContainer.addView(nativeSmallView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new NativeAdImpressionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdFailed(String slotId) {
                // A failure only dismisses the dialog, leaving the stub icon visible.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(String slotId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new NativeAdClickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onAdOpened(String slotId) {

            }

            @Override
            public void onAdClosed(String slotId) {

            }
        });

        new AdConfigLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Expects price, currency, title and purchase token in that order. If the price is missing or
     * not numeric, the parsed value falls back to 0.0; the raw string is passed along as well.
     */
    private class AdPriceReportTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
            try{
                AdReporter adReporter = new AdReporter(HomeActivity.this);
                double priceDouble = 0.0;
                try{
                    priceDouble= Double.valueOf(params[0]);
                }catch(Exception e){
                    e.printStackTrace();
                }
                adReporter.reportAdPrice(adFreeProductId,params[0],params[1],params[2],priceDouble,params[3]);

            }catch(Exception e){
                try {
                    e.printStackTrace();
                }catch(Exception ec){
                    ec.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Expects price, currency, title and product id, then a fifth value that is parsed as an int.
     */
    private class PurchaseReportTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
            try{

                AdReporter adReporter = new AdReporter(HomeActivity.this);
                adReporter.reportPurchase(adFreeProductId,params[0],params[1],params[2],params[3],Integer.valueOf(params[4]));
            }catch(Exception e){
                try {
                    e.printStackTrace();
                }catch(Exception ec){
                    ec.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Reports the stored "objectId", or "NA" if none is stored.
     */
    private class ObjectIdReportTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            try{
                AdReporter adReporter = new AdReporter(HomeActivity.this);
                String objectId = prefs.getString("objectId","NA");
                adReporter.reportObjectId(objectId);
            }catch(Exception e){
                try {
                    e.printStackTrace();
                }catch(Exception ec){
                    ec.printStackTrace();
                }
            }
            return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.policy, menu);

        // The privacy policy item opens PolicyDisplay. Returning false leaves the menu's normal
        // handling in place.
        MenuItem shareItem = menu.findItem(R.id.privacypolicy);

        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent = new Intent(HomeActivity.this, PolicyDisplay.class);
                startActivity(intent);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Set when the native ad loads; destroyed in onDestroy.
     */
    private UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        super.onDestroy();
        // Closes the billing connection opened in onCreate.
        if(billingClient!=null){
            billingClient.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad controller along with the activity.
        if(lifecycleAdController!=null){
            lifecycleAdController.setPaused(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the ad controller along with the activity.
        if(lifecycleAdController!=null){
            lifecycleAdController.setPaused(false);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
