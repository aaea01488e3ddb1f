/*
 * Shows one location as a marker on a map and fills a native ad slot and a banner around it.
 * onCreate looks up the native ad container and starts an Audience Network native ad request. Only
 * if Play services are usable does it go on to load the banner and ask the map fragment for its
 * map. The map callback then reads latitude and longitude strings from the launching intent and
 * centres the camera on them. Ad objects are kept in fields so the load callbacks can check them
 * and onDestroy can release them.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class PlacesOnMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    ActivityHelper helper;
    Typeface typeface;
    private com.google.android.gms.maps.GoogleMap map;
    ProgressDialog progressDialog;

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable problem shows the
     * platform's error dialog (request code 123), with a toast if the user cancels it. Any other
     * problem finishes the activity. Both failure paths return false, so onCreate skips the banner
     * and map setup.
     */
    private boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, status, 123, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(PlacesOnMap.this, "Missing Google Play services", Toast.LENGTH_SHORT).show();
                    }
                }).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Runs once the map fragment requested in onCreate has its map, so the map field is null until
     * then.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Both extras must be present and parse as decimal numbers; a missing or malformed one
        // makes Double.valueOf throw before any marker is added.
        LatLng latLng = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")), Double.valueOf(getIntent()
                .getStringExtra("longitude")));
        // Default pin tinted with hue 120 on the library's 0 to 360 hue scale.
        map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(120)));
        // moveCamera places the view instantly at zoom 17 centred on the marker; animateCamera
        // then runs a 2500 ms zoom to that same level with no completion callback.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 17));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(17), 2500, null);
    }

    /**
     * Kept so the load callback can tell whether it is for the current ad, and so onDestroy can
     * release it.
     */
    private com.facebook.ads.NativeAd facebookNativeAd;

    private com.facebook.ads.AdView bannerAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Created only on the first successful load while still null, and added to that load's
     * AdChoices container.
     */
    private com.facebook.ads.AdChoicesView adChoicesView;
    private ActionBar actionBar;

    /**
     * Binds an AdMob unified ad to the inflated layout by registering each view as the ad's
     * headline, body, call-to-action and icon asset, then filling it. A missing body or
     * call-to-action hides its view but keeps its space (INVISIBLE), while a missing icon takes it
     * out of the layout (GONE). setNativeAd comes last, after every asset view has been set.
     */
    private void populateNativeAdView(final UnifiedNativeAd nativeAd,
                                      final com.google.android.gms.ads.formats.UnifiedNativeAdView adView) {
        ImageView nativeAdImage = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdImage);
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
        adView.setNativeAd(nativeAd);
    }


    /**
     * Requests one AdMob unified native ad; the Audience Network listener's onError is the only
     * caller. On load the ad is stored for onDestroy, inflated into the small layout and
     * populated, and it replaces the container's content, which also gets a border colour.
     */
    private void loadAdMobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                loadedNativeAd = unifiedNativeAd;
                com.google.android.gms.ads.formats.UnifiedNativeAdView adView = (com.google.android.gms.ads.formats.UnifiedNativeAdView)
                        getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(unifiedNativeAd, adView);
                nativeAdContainer.setBackgroundColor(ContextCompat.getColor(PlacesOnMap.this, R.color.nativeborder));
                // Clears anything added earlier, so this ad is the container's only child.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });

        // Both callbacks only forward to the base class, so a failed load here leaves the
        // container as it was.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * The native ad is filled into nativeAdContainer, and onError hands over to AdMob.
     */
    private void loadFacebookNativeAd() {
        facebookNativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FB_NATIVE_AD_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                // Ignores callbacks for an ad that has been replaced or destroyed; only the
                // current instance may fill the container.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }

                if (facebookNativeAd != null) {
                    // Detaches views registered by an earlier load before the new views are
                    // registered below.
                    facebookNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(PlacesOnMap.this);
                // Inflated with attachToRoot false and then added explicitly, so each successful
                // load appends one more view to the container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(PlacesOnMap.this, facebookNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                AdIconView nativeAdIconView = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                // Only the call-to-action button is passed as clickable; the title and body are
                // displayed but not registered for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);

                // Ties the ad to the inflated view and icon view so the library can track
                // impressions and clicks on the listed views.
                facebookNativeAd.registerViewForInteraction(nativeAdView, nativeAdIconView, clickableViews);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Fall back to an AdMob native ad when the Facebook ad fails
                loadAdMobNativeAd();
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });

        // Asynchronous: results arrive through the listener set above, possibly after onCreate has
        // returned.
        facebookNativeAd.loadAd();
    }


    /**
     * True between onPause and onResume.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes the screen; the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private UnifiedNativeAd loadedNativeAd;

    /**
     * Each field is null-checked because the banner and AdMob fields stay null when their load
     * paths never ran.
     */
    @Override
    protected void onDestroy() {
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            // With the field nulled, a late onAdLoaded fails its identity check and returns
            // without touching views.
            facebookNativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * Adds a 50 dp high banner to the layout's banner container before requesting it, so the view
     * is already placed when the ad arrives.
     */
    void loadBannerAd() {

        bannerAd = new com.facebook.ads.AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_on_map);

        // Assumes the theme provides a support action bar; getSupportActionBar returns null
        // otherwise.
        actionBar = getSupportActionBar();
        actionBar.hide();

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        helper = new ActivityHelper(this);
        // Must be looked up before loadFacebookNativeAd, whose callbacks write into this
        // container.
        nativeAdContainer = (LinearLayout) findViewById(R.id.adview);
        loadFacebookNativeAd();
        // When Play services are unusable, onCreate returns here with no banner or map; an
        // exception thrown by the check is only logged, and setup continues.
        try {
            if (!checkPlayServices()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadBannerAd();
        com.google.android.gms.maps.SupportMapFragment mapFragment = (com.google.android.gms.maps.SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
    }
}
