/*
 * Shows a map, centered on coordinates from the launching intent when they are given, and opens
 * the YourLocation screen for any point the user taps, on the bare map or on a marker. Each tap
 * replaces whatever was drawn with a single green marker. It passes the point's coordinates as
 * strings together with the current adEnabled flag as "adMod". That screen's results arrive in
 * onActivityResult(), which turns the flag off or back on by result code, so each launch carries
 * the flag left by the previous returns. Alongside the map, a Facebook native ad with AdMob
 * fallback and a Facebook banner are loaded, and onDestroy() releases them.
 */
package lanrirel.teccreations;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the map-click, marker-click and map-ready callback. onMapReady() registers it for the
 * first two, so those never fire before the map exists.
 */
public class LiveAddress extends AppCompatActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    ActionBar actionBar;
    Typeface typeface;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    /**
     * Counts result-2 returns for request code 1; nothing in this class resets it.
     */
    int backCount;
    ActivityHelper helper;
    private GoogleMap map;
    private LinearLayout adContainer;
    /**
     * Sent as "adMod" on every YourLocation launch. It starts true, and onActivityResult() sets it
     * false on result 1 and true again on the result-2 return that brings backCount to exactly 2.
     */
    boolean adEnabled = true;
    /**
     * Set after any return for request code 1, whatever the result.
     */
    boolean returnedFromDetails = false;
    boolean paused = false;
    int selectedCount = 0, retryCount = 0;

    /**
     * Launches YourLocation for the tapped point. map.clear() first removes every earlier marker
     * and overlay, so at most one marker is shown. Coordinates go as concatenated strings, so
     * latitude 51.5 becomes "51.5". Request code 1 is the only code onActivityResult() acts on.
     */
    @Override
    public void onMapClick(LatLng latLng) {


        map.clear();

        // Show the new location with marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // Hue 120 is BitmapDescriptorFactory.HUE_GREEN.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120));
        map.addMarker(markerOptions);

        Intent intent = new Intent(LiveAddress.this, YourLocation.class);
        intent.putExtra("latitude", "" + latLng.latitude);
        intent.putExtra("longitude", "" + latLng.longitude);
        intent.putExtra("liveaddress", "liveaddress");
        intent.putExtra("adMod", adEnabled);
        startActivityForResult(intent, 1);

    }

    /**
     * Handles a tap on a marker. The map is cleared, an identical green marker is redrawn at the
     * same position, and YourLocation is launched with the same extras as in onMapClick().
     */
    @Override
    public boolean onMarkerClick(Marker marker) {


        map.clear();
        LatLng latLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);

        // Show the new location with marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120));
        map.addMarker(markerOptions);

        Intent intent = new Intent(LiveAddress.this, YourLocation.class);
        intent.putExtra("latitude", "" + latLng.latitude);
        intent.putExtra("longitude", "" + latLng.longitude);
        intent.putExtra("liveaddress", "liveaddress");
        intent.putExtra("adMod", adEnabled);
        startActivityForResult(intent, 1);

        // Returning false lets the map also run its default marker-click behavior, such as moving
        // the camera to the marker.
        return false;
    }

    /**
     * Stores the map that the click handlers later clear and draw on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        try {
            // The my-location layer is enabled only when fine location is already granted; no
            // permission is requested here. Any exception from the check or the call is printed
            // and ignored.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expects a "latitude" string extra. The value "NA", in any letter case, leaves the camera
        // where it is. Any other value, and "longitude" as well, goes through Double.valueOf.
        if (!getIntent().getStringExtra("latitude").equalsIgnoreCase("NA")) {
            LatLng latLng = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")), Double.valueOf(getIntent().getStringExtra("longitude")));
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 17));
            // The camera jumps to zoom 17 on the point, then animates out to zoom 13 over 2500 ms.
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(13), 2500, null);
        }
    }

    /**
     * Copies an AdMob native ad into its view. The headline is always set. The body and call to
     * action are shown only when non-null and are otherwise INVISIBLE, keeping their space. The
     * icon is shown only when present and is otherwise GONE. setNativeAd() runs after the asset
     * views are registered and filled.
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
     * Reached only through the Facebook listener's onError(). It keeps the loaded ad for
     * onDestroy() and replaces the container's contents with the AdMob view.
     */
    private void loadAdMobNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
                                      {
                                          @Override
                                          public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                                              loadedNativeAd = nativeAd;
                                              UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);

                                              populateNativeAd(nativeAd, adView);
                                              adContainer.setBackgroundColor(androidx.core.content.ContextCompat.getColor(LiveAddress.this, R.color.nativeborder));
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
     * Fills adContainer with a Facebook native ad. The onAdLoaded() guard skips callbacks for any
     * ad other than the instance in fbNativeAd, which onDestroy() sets to null.
     */
    private void loadFacebookNativeAd() {

        fbNativeAd = new com.facebook.ads.NativeAd(LiveAddress.this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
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
                    fbNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(LiveAddress.this);
                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                // Inflated against adContainer only for its layout params, then attached here.
                adContainer.addView(nativeAdView);

                // Add the AdChoices icon
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);
                // Created only while the field is null, so there is at most one AdChoices view per
                // activity instance.
                if (adChoicesView == null) {
                    adChoicesView = new com.facebook.ads.AdChoicesView(LiveAddress.this, fbNativeAd, true);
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
                // Only the call-to-action button is registered as clickable.
                fbNativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                // Any Facebook error falls back to the AdMob native ad.
                loadAdMobNativeAd();
            }
        });
        fbNativeAd.loadAd();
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

    /**
     * The home item finishes without calling setResult(); every item then reaches the super call.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 1, the YourLocation launches, is handled. Starting from adEnabled true and
     * backCount 0, a result 2 gives backCount 1 and changes nothing else. A second result 2 gives
     * backCount 2 and sets adEnabled true, and a result 1 sets it false. Later result-2 returns
     * take backCount to 3, 4 and so on, which no longer equals 2, so they leave adEnabled as it
     * is. Other result codes only set returnedFromDetails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            returnedFromDetails = true;

            if (resultCode == 1) {
                adEnabled = false;
            } else if (resultCode == 2) {
                backCount++;
                if (backCount == 2) {
                    adEnabled = true;
                }
            }
        }

    }

    private com.google.android.gms.ads.formats.UnifiedNativeAd loadedNativeAd;

    /**
     * Releases whichever of the AdMob native ad, the Facebook banner and the Facebook native ad
     * were created. Nulling fbNativeAd makes a late onAdLoaded() return at its guard.
     */
    @Override
    protected void onDestroy() {
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
        super.onDestroy();
    }


    private AdView bannerAdView;

    /**
     * Adds a 50dp-high Facebook banner to banner_container and starts its load. The view is kept
     * in bannerAdView so onDestroy() can destroy it.
     */
    void loadBannerAd() {
        bannerAdView = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAdView);
        bannerAdView.loadAd();
    }

    /**
     * Ads are requested before the Play services check, so they load even when the map is not set
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapfragment);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        actionBar = getSupportActionBar();

        actionBar.hide();

        helper = new ActivityHelper(this);

        // Lookup Ads Container
        adContainer = (LinearLayout) findViewById(R.id.adview);

        loadFacebookNativeAd();
        loadBannerAd();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        // When Play services is unavailable, onCreate() returns before the map fragment is looked
        // up, so getMapAsync() is never called and the click handlers stay unregistered. If the
        // check throws, the exception is printed and setup continues to the map.
        try {
            if (!(checkPlayServices())) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout must contain a MapFragment with id map; getMapAsync() delivers its map to
        // onMapReady().
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);


    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. When isUserResolvableError(result) is true, an
     * error dialog with request code 123 is shown and cancelling it raises a toast. Otherwise the
     * activity finishes. Both paths return false.
     */
    private boolean checkPlayServices() {

        int result = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LiveAddress.this);
        if (result != ConnectionResult.SUCCESS) {
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                // A result for request code 123 changes nothing here, since onActivityResult()
                // acts only on code 1.
                com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, result,
                        123, new DialogInterface.OnCancelListener()
                        {

                            @Override
                            public void onCancel(DialogInterface arg0) {

                                Toast.makeText(LiveAddress.this,
                                        "Missing Google Play services",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).show();
            } else {
                finish();
            }
            return false;
        }
        return true;

    }
}
