/*
 * Shows the details of one place and lets the user open it on a map, with ads placed around that
 * flow. The title and rating come from intent extras. The address and website come from
 * ActivityHelper.getPlaceDetails, which runs in PlaceDetailsTask using the "placeid" extra. A
 * Facebook native ad (with an AdMob fallback) and a Facebook banner load in onCreate; an AdMob
 * interstitial loads only when the "adMod" extra is true. Back, up and the locate button may show
 * that interstitial first. Its onAdClosed then either finishes with result 1 or opens PlacesOnMap,
 * as chosen by interstitialState. Once PlacesOnMap has been opened that way, leaving also returns
 * result 1.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class PlacesDetails extends AppCompatActivity {

    Typeface typeface;
    private ActionBar actionBar;
    SharedPreferences prefs;
    private TextView titleView;
    private TextView addressView;
    private TextView websiteView;
    private TextView ratingView;
    private Button locateButton;
    ProgressDialog progressDialog;
    /**
     * Facebook banner created in loadBannerAd and destroyed in onDestroy.
     */
    private AdView bannerAd;
    /**
     * Holds the native ad; the banner uses a separate container.
     */
    private LinearLayout adContainer;
    private LinearLayout nativeAdLayout;
    private com.facebook.ads.NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    /**
     * Stays null unless the launching intent sets "adMod" to true; every use checks for null
     * first.
     */
    InterstitialAd interstitialAd;
    ActivityHelper placesApi;
    boolean paused = false;
    /**
     * 1 is set when back or up diverts to the interstitial. 2 is set once the interstitial
     * listener's onAdClosed() has opened PlacesOnMap. In state 2, leaving returns result code 1.
     */
    int interstitialState = 0; //0=none;1=back;2=place
    /**
     * Counts taps on the locate button for this activity instance.
     */
    int clickCount = 0;

    /**
     * Same binding as in PlacesCategoryList: asset views are registered on adView, then filled,
     * and missing parts are hidden.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {
        // Locate the previously assigned views in the layout
        // and populate them with the ad data.
        ImageView icon=adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView title=adView.findViewById(R.id.native_ad_title);
        android.widget.TextView body=adView.findViewById(R.id.native_ad_body);
        Button cta=adView.findViewById(R.id.native_ad_call_to_action);
        adView.setHeadlineView(title);
        adView.setBodyView(body);
        adView.setCallToActionView(cta);
        adView.setIconView(icon);

        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAd.getBody());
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

        // Binds the ad only after every asset view is set.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Fallback called only from the Facebook listener's onError.
     */
    private void loadAdmobNativeAd()
    {
        AdLoader adLoader = new AdLoader.Builder(PlacesDetails.this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        loadedNativeAd = nativeAd;
                        UnifiedNativeAdView adView = null;
                        adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                        //  Populate the ad views with the ad assets.
                        populateNativeAdView(nativeAd, adView);
                        adContainer.setBackgroundColor(ContextCompat.getColor(PlacesDetails.this, R.color.nativeborder));
                        // Clears the container before adding, so only one native ad is shown.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * First native ad attempt; an error hands over to loadAdmobNativeAd.
     */
    private void loadFacebookNativeAd() {

        nativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Skips stale callbacks, including any that arrive after onDestroy has nulled
                // nativeAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(PlacesDetails.this);
                // Inflate the Ad view.
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                // Inflated without attaching, then added, so the container's layout params apply.
                adContainer.addView(nativeAdLayout);

                // Add the AdChoicesView
                RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.adChoices);
                // The AdChoices view is added only the first time an ad loads in this activity.
                if(adChoicesView==null)
                {
                    adChoicesView = new AdChoicesView(PlacesDetails.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }


                AdIconView nativeAdIcon =  nativeAdLayout.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);

                Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the call-to-action button is registered for clicks.
                clickableViews.add(nativeAdCallToAction);
                // Register the CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);


            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Any load error falls back to AdMob.
                loadAdmobNativeAd();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onBackPressed() {


        // While interstitialAd.isLoaded() holds, back is diverted: state 1 is recorded and the listener's
        // onAdClosed() later sets result 1 and finishes.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialState = 1;
            interstitialAd.show();
        } else {
            // Example: the user taps locate while the interstitial is loaded, so the ad shows, and
            // closing it sets state 2 and opens the map. Pressing back later, when no interstitial
            // is loaded, reaches this branch and sets result 1. PlacesCategoryList reads that
            // result in onActivityResult.
            if(interstitialState==2)
            {
                setResult(1);
            }
            super.onBackPressed();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Mirrors onBackPressed for the toolbar up button, except that it leaves with
            // finish().
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialState = 1;
                interstitialAd.show();
            } else {
                if(interstitialState==2)
                {
                    setResult(1);
                }
                finish();
            }

        }

        // Returned for every item, including home after finish() or after showing the ad.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Creates and requests the interstitial; its listener decides where the user goes after the ad
     * closes.
     */
    void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(PlacesDetails.this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // State 1 means back or up caused the ad, so closing it completes that exit with
                // result 1.
                if(interstitialState==1)
                {
                    setResult(1);
                    finish();
                }
                else
                {
                    // Any other state means the locate button caused the ad. State 2 is recorded
                    // before PlacesOnMap opens, so a later back or up returns result 1. This path
                    // sends no "shownext" extra.
                    interstitialState=2;
                    Intent intent = new Intent(PlacesDetails.this, PlacesOnMap.class);
                    intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
                    intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
                    startActivity(intent);
                }


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }
    private UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        // Null-checked so that teardown proceeds even if onCreate did not reach the dialog's
        // creation.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (bannerAd != null) {
            bannerAd.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
            // Nulled so the native ad listener's guard rejects any later callback.
            nativeAd=null;
        }

        super.onDestroy();
    }

    /**
     * Adds a 50-dp-high Facebook banner to banner_container and starts loading it.
     */
    void loadBannerAd() {
        bannerAd = new AdView(PlacesDetails.this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // This local variable shadows the adContainer field and refers to the banner's own
        // container.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_detail);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        actionBar = getSupportActionBar();
        actionBar.hide();


        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        placesApi = new ActivityHelper(PlacesDetails.this);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadFacebookNativeAd();

        titleView=(TextView) findViewById(R.id.title);
        addressView=(TextView) findViewById(R.id.address);
        websiteView=(TextView) findViewById(R.id.website);
        ratingView=(TextView) findViewById(R.id.rating);
        locateButton=(Button) findViewById(R.id.locate);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // The banner loads alongside the native ad, independently of it.
        loadBannerAd();

        locateButton.setTypeface(typeface);


        // The interstitial exists only when the caller passes "adMod" true; otherwise back, up and
        // locate act directly.
        if(getIntent().getBooleanExtra("adMod", false))

        {
            loadInterstitialAd();
        }

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counted even when the interstitial is shown instead of the map.
                clickCount++;

                // clickCount keeps growing, so showNext is true only on the very first tap.
                boolean showNext=false;

                if(clickCount==1)
                {
                    showNext=true;
                }

                // A loaded interstitial takes priority; the map then opens from onAdClosed instead
                // of from here.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(PlacesDetails.this, PlacesOnMap.class);
                    intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
                    intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
                    // True only for the first tap that reaches this branch without an
                    // interstitial.
                    intent.putExtra("shownext", showNext);
                    startActivity(intent);
                }
            }
        });

        // Runs on the thread pool executor so the details fetch is not queued behind other
        // AsyncTasks.
        new PlaceDetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches one place's details in the background and writes them into the text views on the
     * main thread.
     */
    private class PlaceDetailsTask extends AsyncTask<Void, Void, PlaceDetails> {
        @Override
        protected PlaceDetails doInBackground(Void... params) {
            ActivityHelper placesAPI = new ActivityHelper(PlacesDetails.this);
            // Looks up the place by the "placeid" extra; a null result leaves every field
            // unchanged.
            PlaceDetails placeDetails = placesAPI.getPlaceDetails(getIntent().getStringExtra("placeid"),"YOUR_GOOGLE_PLACES_API_KEY");
            return placeDetails;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(PlaceDetails placeDetails) {
            super.onPostExecute(placeDetails);
            try {
                progressDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (placeDetails != null) {

                // The title comes from the intent, not from the fetched details.
                titleView.setText(getIntent().getStringExtra("title"));
                // A null address or website is shown as "NA", so each line always keeps its label.
                if (placeDetails.getAddress() != null) {
                    addressView.setText("Address: " + placeDetails.getAddress());
                } else {
                    addressView.setText("Address: " + "NA");
                }

                // Rating is taken from the "rating" extra as passed in; a missing extra shows as
                // "null".
                ratingView.setText("Rating: " + getIntent().getStringExtra("rating"));
                if (placeDetails.getWebsite() != null) {
                    websiteView.setText("Website: " + placeDetails.getWebsite());
                } else {
                    websiteView.setText("Website: " + "NA");
                }


            }
        }

    }
}
