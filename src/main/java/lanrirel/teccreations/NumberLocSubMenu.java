/*
 * Shows a small menu screen with two visible buttons, each opening another screen, and surrounds
 * it with Google Mobile Ads content. onCreate loads a native ad into the adview container and
 * requests an interstitial while a non-cancelable progress dialog is showing; the interstitial
 * listener dismisses that dialog when the ad loads or fails. The first button opens
 * OperatorSearch. If an interstitial is ready it is shown first, and onAdClosed does the
 * navigation, with pendingAction carrying the choice across that callback. The second button opens
 * ISDCodes directly. onDestroy dismisses the dialog and destroys the held native ad.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NumberLocSubMenu extends AppCompatActivity {

    ActionBar actionBar;
    Typeface typeface;
    public String countryName, postalCode, locality,formatAddress;
    double latitude, longitude;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    ActivityHelper activityHelper;
    InterstitialAd interstitialAd;
    private Button liveLocationButton;
    private Button liveAddressButton;
    private Button numberLocatorButton;
    private LinearLayout adContainer;
    /**
     * Set true by onPause and false by onResume, so it is true only while the activity is in the
     * background.
     */
    boolean paused = false;
    boolean adEnabled = true, initialized = true;
    /**
     * pendingAction records the last button pressed: 1 for the OperatorSearch button, 2 for the
     * ISD codes button. onAdClosed reads it to decide whether to navigate. adClosedCount counts
     * every interstitial dismissal.
     */
    int loadCount = 0,reserved=0,adClosedCount=0,pendingAction=0;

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
     * Registers each asset view from the inflated layout with the UnifiedNativeAdView and then
     * fills it from the ad. A missing body or call to action becomes INVISIBLE, which keeps its
     * space in the layout. A missing icon becomes GONE, which collapses it.
     */
    private void populateAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        final ImageView nativeAdIcon;
        final TextView nativeAdTitle;
        final TextView nativeAdBody;
        final MediaView nativeAdMedia;
        final Button nativeAdCallToAction;

        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(nativeAdMedia);
        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);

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

        VideoController videoController = nativeAd.getVideoController();

        // Video lifecycle callbacks are attached only when the ad carries video. onVideoEnd only
        // defers to the default behaviour.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        // Called last so that every asset view is already registered and filled when the SDK binds
        // the ad to the view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a loader for one unified native ad. On success it keeps the ad, inflates the unified
     * layout, fills it and replaces whatever adContainer held. A failed load leaves the container
     * untouched.
     */
    private void loadNativeAd(){
        AdLoader adLoader = new AdLoader.Builder(NumberLocSubMenu.this, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Kept so that onDestroy can release the ad's resources.
                        loadedNativeAd = ad;
                        // Show the ad.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativexmlbtad_unified, null);
                        populateAd(ad, adView);
                        // The border colour appears only once an ad has arrived, so an empty
                        // container has no coloured background.
                        adContainer.setBackgroundColor(ContextCompat.getColor(NumberLocSubMenu.this, R.color.nativeborder));
                        // Clearing first means a repeated load replaces the old ad view instead of
                        // stacking a second one.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(2).build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item closes this screen, and the call still falls through to the superclass
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a fresh InterstitialAd and requests it. The listener then drives both the progress
     * dialog and the deferred navigation after the ad is closed.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(NumberLocSubMenu.this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                adClosedCount++;

                // Request the next interstitial right away.
                AdRequest adRequest = new AdRequest.Builder().build();
                // A shown interstitial cannot be shown again, so a new request starts at once to
                // have an ad ready for the next click.
                interstitialAd.loadAd(adRequest);

                // Only value 1 navigates. The ISD codes button never shows an interstitial, so
                // closing an ad after it was pressed opens nothing.
                if(pendingAction==1) {
                    Intent intent = new Intent(NumberLocSubMenu.this, OperatorSearch.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Failures while dismissing are caught and printed, so they never propagate out of
                // the ad callback.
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

                // This also runs for the reload started in onAdClosed, in which case the dialog is
                // usually already dismissed.
                try {
                    progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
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
        // Dismissed here so the dialog does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sub_menu);
        actionBar = getSupportActionBar();

        actionBar.hide();

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The dialog is created before loadInterstitialAd runs, so the listener's dismiss calls
        // find a non-null dialog.
        progressDialog = new ProgressDialog(NumberLocSubMenu.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        activityHelper = new ActivityHelper(NumberLocSubMenu.this);

        // The container must be looked up before loadNativeAd, because the load callback writes
        // into it.
        adContainer = (LinearLayout) findViewById(R.id.adview);

        loadNativeAd();
        liveLocationButton = (Button) findViewById(R.id.livelocation);
        liveAddressButton = (Button) findViewById(R.id.liveaddress);
        numberLocatorButton = (Button) findViewById(R.id.numberlocator);

        liveLocationButton.setTypeface(typeface);
        liveAddressButton.setTypeface(typeface);
        numberLocatorButton.setTypeface(typeface);

        countryName = getIntent().getStringExtra("countryName");
        postalCode = getIntent().getStringExtra("postalCode");
        locality = getIntent().getStringExtra("locality");
        formatAddress = getIntent().getStringExtra("formatAddress");
        // Both coordinates fall back to -1 when the extra is absent.
        latitude = getIntent().getDoubleExtra("latitude", -1);
        longitude = getIntent().getDoubleExtra("longitude", -1);

        liveLocationButton.setText(getIntent().getStringExtra("btntxt"));
        liveAddressButton.setText("ISD Codes");
        // Only two actions are offered, so the third button is removed from the layout.
        numberLocatorButton.setVisibility(View.GONE);

        try{
            // The dialog stays up until the interstitial either loads or fails. Because
            // setCancelable(false) was used, the back key cannot close it.
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

        loadInterstitialAd();

        liveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the interstitial check so that onAdClosed knows to open
                // OperatorSearch after the ad.
                pendingAction = 1;

                // Show the interstitial first if it is ready; the next screen opens when it is closed.
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        adEnabled = false;
                        interstitialAd.show();

                        // Returning here defers navigation to onAdClosed, so OperatorSearch opens
                        // only after the user closes the ad.
                        return;
                    }
                }

                // Reached when no interstitial is loaded yet; the next screen opens immediately.
                Intent intent = new Intent(NumberLocSubMenu.this, OperatorSearch.class);
                startActivity(intent);
            }
        });

        liveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks this choice so that a later interstitial close does not open
                // OperatorSearch.
                pendingAction=2;

                Intent intent = new Intent(NumberLocSubMenu.this, ISDCodes.class);
                startActivity(intent);
            }
        });

    }

}
