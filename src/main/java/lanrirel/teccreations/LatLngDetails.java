/*
 * Displays a latitude and longitude received as double extras and fills an ad container with a
 * native ad. It tries the Facebook network first and falls back to AdMob when Facebook reports an
 * error. When the launching intent sets "adMod" to true, a non-cancelable progress dialog is shown
 * while an AdMob interstitial loads, and either load outcome dismisses it. Leaving through the
 * home item or back then either shows the loaded interstitial, whose close callback ends the
 * activity, or ends the activity directly. onDestroy() closes the dialog and releases whichever
 * native ads were created.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the coordinates passed in the "lat" and "lng" extras under a native ad. It finishes with
 * result 2 when left without the interstitial, and with result 1 only from the interstitial
 * listener's onAdClosed().
 */
public class LatLngDetails extends AppCompatActivity {

    ActionBar actionBar;
    Typeface typeface;
    ProgressDialog progressDialog;
    ActivityHelper helper;
    private LinearLayout adContainer;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * True between onPause() and onResume(); only those two callbacks write it here.
     */
    boolean paused = false;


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

    /**
     * Binds an AdMob native ad to the inflated layout. The four child views are registered with
     * the UnifiedNativeAdView first, so the getters below return them, and setNativeAd() comes
     * last, after every asset view is filled. A missing body or call to action is hidden with
     * INVISIBLE, which keeps its space in the layout. A missing icon uses GONE, which collapses
     * it.
     */
    private void populateNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView nativeAdTitle = (android.widget.TextView) adView.findViewById(R.id.native_ad_title);
        android.widget.TextView nativeAdBody = (android.widget.TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);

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
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }


    /**
     * Fallback reached only from the Facebook listener's onError(). The loaded ad is kept in
     * loadedNativeAd so onDestroy() can destroy it. The listener attached through withAdListener
     * only calls its super methods.
     */
    private void loadAdMobNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
                                      {
                                          @Override
                                          public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                                              loadedNativeAd = nativeAd;
                                              // Inflated with a null parent because addView()
                                              // below attaches it, not the inflater.
                                              UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);

                                              populateNativeAd(nativeAd, adView);
                                              adContainer.setBackgroundColor(androidx.core.content.ContextCompat.getColor(LatLngDetails.this, R.color.nativeborder));
                                              // Clears the container first, so it ends with the
                                              // AdMob view as its only child and replaces anything
                                              // added before.
                                              adContainer.removeAllViews();
                                              adContainer.addView(adView);

                                          }
                                      }

        ).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }
        })
                .build()
                .loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    private com.facebook.ads.NativeAd fbNativeAd;
    private LinearLayout nativeAdView;
    private com.facebook.ads.AdChoicesView adChoicesView;

    /**
     * Requests a Facebook native ad into adContainer. fbNativeAd holds the current ad:
     * onAdLoaded() acts only when the callback's ad is that same instance. onDestroy() sets the
     * field to null, so a callback arriving after destruction returns at the guard.
     */
    private void loadFacebookNativeAd() {

        fbNativeAd = new com.facebook.ads.NativeAd(LatLngDetails.this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        fbNativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Ignore callbacks for an ad other than the current one
                if (fbNativeAd == null || fbNativeAd != ad) {
                    return;
                }
                if (fbNativeAd != null) {
                    // Drops any earlier view registration before registerViewForInteraction() at
                    // the end attaches the ad to the new view.
                    fbNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(LatLngDetails.this);
                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                // The inflate above passes adContainer only for its layout params (attachToRoot
                // false), so the view is attached here.
                adContainer.addView(nativeAdView);

                // Add the AdChoices icon
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);
                // The AdChoices view is created and added only while the field is still null, so
                // it is placed at most once per activity instance.
                if (adChoicesView == null) {
                    adChoicesView = new com.facebook.ads.AdChoicesView(LatLngDetails.this, fbNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Create native UI using the ad metadata.
                com.facebook.ads.AdIconView nativeAdIcon = (com.facebook.ads.AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = (android.widget.TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                nativeAdBody.setText(fbNativeAd.getAdBodyText());

                // Register the call-to-action button as clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                // Only the call-to-action button is in the clickable list; the icon view is passed
                // separately as the ad's icon view.
                fbNativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Any Facebook error switches this slot to the AdMob native ad.
                loadAdMobNativeAd();
            }
        });
        fbNativeAd.loadAd();
    }

    // Load Interstitial Ads
    void loadInterstitialAd() {

        // Creates the interstitial that the home and back handlers test with isLoaded().
        // onCreate() calls this only after showing the progress dialog, so this listener's
        // onAdLoaded() and onAdFailedToLoad() are what close the dialog.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder()
                        .build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // The finish() here is what ends the activity after the home or back handler
                // called show(), because those handlers don't finish in that branch.
                setResult(1);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Dismissal is wrapped so a failure while closing the dialog can't escape the ad
                // callback. The same guarded dismiss runs in onAdLoaded().
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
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

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }


    /**
     * Filled once in onCreate() with the coordinate extras.
     */
    TextView latitudeView, longitudeView;

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When an interstitial exists and isLoaded() returns true, show() is called instead
                // of leaving. The activity then finishes only from the listener's onAdClosed(),
                // with result 1.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // With no interstitial, or one not yet loaded, the activity ends at once with
                    // result 2. The break then reaches the super call, whose value is returned for
                    // every item.
                    setResult(2);
                    finish();
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors the home-item branch. A loaded interstitial is shown and the activity stays until
     * onAdClosed(). Otherwise result 2 is set before super.onBackPressed() finishes the activity.
     */
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            setResult(2);
            super.onBackPressed();
        }
    }

    private com.google.android.gms.ads.formats.UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the non-cancelable dialog from outliving the activity when neither
        // interstitial callback has run yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lat_lng);


        actionBar = getSupportActionBar();
        actionBar.hide();


        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        helper = new ActivityHelper(this);
        // Lookup Ads Container
        adContainer = (LinearLayout) findViewById(R.id.adview);
        // The native ad request starts before the coordinate views are filled. Its callbacks run
        // later and only touch adContainer.
        loadFacebookNativeAd();


        latitudeView = (TextView) findViewById(R.id.txtView2);
        longitudeView = (TextView) findViewById(R.id.longitude2);

        // getDoubleExtra falls back to 0, so a missing extra shows "0.0". Concatenation renders
        // the double with Double.toString, so 12.5 becomes "12.5".
        latitudeView.setText("" + getIntent().getDoubleExtra("lat", 0));
        longitudeView.setText("" + getIntent().getDoubleExtra("lng", 0));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it; only the interstitial callbacks or
        // onDestroy() close it.
        progressDialog.setCancelable(false);

        // Without an "adMod" extra, or with it false, no dialog is shown and interstitialAd stays
        // null, so home and back always take the result-2 path. The default true passed to
        // getBooleanExtra never applies because hasExtra() was checked first.
        if (getIntent().hasExtra("adMod")) {
            if (getIntent().getBooleanExtra("adMod", true) == true) {
                try {
                    // The show() call is guarded so a failure to display the dialog doesn't stop
                    // the interstitial from loading on the next line.
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadInterstitialAd();
            }
        }

    }
}
