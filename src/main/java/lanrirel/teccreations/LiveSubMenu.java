/*
 * Presents a location menu: onCreate reads a country, postal code, locality, formatted address and
 * coordinates from the launching intent, then wires three buttons that forward part of that data
 * to MainActivity, LiveAddress or NumberLocSubMenu. At the same time, loadNativeAd requests one
 * AdMob native ad. When the ad arrives, populateNativeAd binds its assets into an inflated layout,
 * and that layout replaces the contents of adContainer. The loaded ad is kept in a field so
 * onDestroy can release it.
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
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LiveSubMenu extends AppCompatActivity {

    ActionBar actionBar;
    Typeface typeface;
    /**
     * Filled from intent extras in onCreate and read by the click listeners when they build their
     * outgoing intents.
     */
    public String countryName;
    public String postalCode;
    public String locality;
    public String formatAddress;
    double latitude, longitude;
    private Button liveLocationButton, liveAddressButton, numberLocatorButton;
    /**
     * Set true in onPause and false in onResume, so it reflects whether the activity is in the
     * foreground.
     */
    boolean paused = false;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    ActivityHelper helper;
    int pendingAction = 0;
    int pendingResult = 0, tapCount = 0;
    /**
     * Records the last button pressed: 1 for live location, 2 for live address, 3 for the number
     * locator.
     */
    int selectedOption = 0;
    private LinearLayout adContainer;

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
     * Binds one native ad to its view. Each asset view is registered with the ad view first and
     * then filled from the ad, and an optional asset the ad lacks is hidden rather than left
     * showing earlier content.
     */
    private void populateNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView iconView = adView.findViewById(R.id.native_ad_icon);

        TextView titleView, bodyView;
        Button ctaButton;
        MediaView mediaView;

        titleView = adView.findViewById(R.id.native_ad_title);
        bodyView = adView.findViewById(R.id.native_ad_body);
        mediaView = adView.findViewById(R.id.native_ad_media);
        ctaButton = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(mediaView);
        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaButton);
        adView.setIconView(iconView);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE keeps the body's space reserved, so the layout does not shift whether or not
        // an ad has body text. The icon below uses GONE and collapses instead.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // Same rule as the body: a missing call to action keeps its space because it uses
        // INVISIBLE.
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


        // A lifecycle callback is attached only when the ad carries video, and its end handler
        // only delegates to the default.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
        // Called last, after every asset view is registered and filled, so the ad view holds the
        // finished layout when the ad is attached.
        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAd() {
        // Builds a loader for one native ad. The listener below does all the display work, while
        // the AdListener callbacks only delegate.
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000001");

        AdLoader adLoader = builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                // Kept in the field so onDestroy can destroy it.
                loadedNativeAd = unifiedNativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);
                populateNativeAd(unifiedNativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(LiveSubMenu.this,
                        R.color.nativeborder));
                // Clearing first leaves the container holding only the ad view, whatever the
                // layout placed in it before.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setAdChoicesPlacement(2).build()).build();
        // The request is asynchronous. onCreate calls this after adContainer is assigned, which
        // the listener needs when the ad arrives.
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private com.google.android.gms.ads.formats.UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        // Null when no ad has loaded, so the check skips the release.
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.activity_live_sub_menu);
        actionBar = getSupportActionBar();
        actionBar.hide();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        helper = new ActivityHelper(this);
        // Assigned before loadNativeAd so the load listener has a container to fill.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadNativeAd();
        // The launching intent is expected to include countryName, because the india check below
        // calls a method on it.
        countryName = getIntent().getStringExtra("countryName");
        postalCode = getIntent().getStringExtra("postalCode");
        locality = getIntent().getStringExtra("locality");
        formatAddress = getIntent().getStringExtra("formatAddress");
        // A missing coordinate defaults to -1 and is forwarded unchanged: as -1.0 to MainActivity,
        // or as "-1.0" to LiveAddress.
        latitude = getIntent().getDoubleExtra("latitude", -1);
        longitude = getIntent().getDoubleExtra("longitude", -1);
        liveLocationButton = (Button) findViewById(R.id.livelocation);
        liveAddressButton = (Button) findViewById(R.id.liveaddress);
        numberLocatorButton = (Button) findViewById(R.id.numberlocator);
        // The relabel applies only when countryName equals "india", ignoring case. It matters
        // beyond this screen because the label text is forwarded as "btntxt" below.
        if (countryName.equalsIgnoreCase("india")) {
            numberLocatorButton.setText("Mobile Number Locator");
        }
        liveLocationButton.setTypeface(typeface);
        liveAddressButton.setTypeface(typeface);
        numberLocatorButton.setTypeface(typeface);
        liveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 1;
                // Forwards all six values under the same keys this activity read them from.
                // MainActivity reads them back in onMapReady, with latitude and longitude as
                // doubles.
                Intent mapActivity = new Intent(LiveSubMenu.this, MainActivity.class);
                mapActivity.putExtra("latitude", latitude);
                mapActivity.putExtra("longitude", longitude);
                mapActivity.putExtra("formatAddress", formatAddress);
                mapActivity.putExtra("locality", locality);
                mapActivity.putExtra("postalCode", postalCode);
                mapActivity.putExtra("countryName", countryName);
                startActivity(mapActivity);
            }
        });
        liveAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                Intent addressActivity = new Intent(LiveSubMenu.this, LiveAddress.class);
                // Coordinates go to LiveAddress as strings built by concatenation (12.5 becomes
                // "12.5"), unlike the double extras sent to MainActivity above, so the
                // receiver must read string extras.
                addressActivity.putExtra("latitude", "" + latitude);
                addressActivity.putExtra("longitude", "" + longitude);
                // A marker extra whose value equals its key, sent alongside the string
                // coordinates.
                addressActivity.putExtra("livesubmenu", "livesubmenu");
                startActivity(addressActivity);
            }
        });
        numberLocatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;
                Intent numberSubMenuActivity = new Intent(LiveSubMenu.this, NumberLocSubMenu.class);
                // Sends the button's current label rather than a fixed string, so NumberLocSubMenu
                // receives whichever label the india check left, either the layout's text or
                // "Mobile Number Locator".
                numberSubMenuActivity.putExtra("btntxt", numberLocatorButton.getText().toString());
                startActivity(numberSubMenuActivity);
            }
        });
    }
}
