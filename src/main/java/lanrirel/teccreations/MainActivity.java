/*
 * Shows a map centered on coordinates from the intent, marks them as "Your Location", and opens
 * YourLocation when the user taps the map, a marker or the marker's info window. onCreate sets up
 * the ads and checks Play services before requesting the map; onMapReady then installs the click
 * listeners and the first marker. Every YourLocation launch uses request code 1 and carries the
 * adMod flag, which onActivityResult updates from the returned result code. A Facebook native ad
 * is requested first, with an AdMob native ad as the fallback on error, and a Facebook banner
 * loads separately.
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

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener, com.google.android.gms.maps.GoogleMap.OnMapClickListener,
        com.google.android.gms.maps.GoogleMap.OnMarkerClickListener, com.google.android.gms.maps.OnMapReadyCallback {

    ActionBar actionBar;
    /**
     * Null until onMapReady runs. The click handlers that use it are registered only there, on
     * this same map object.
     */
    private com.google.android.gms.maps.GoogleMap map;
    Typeface typeface;
    double latitude, longitude;
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    TextView infoText;
    public String countryName;
    public String postalCode;
    public String locality;
    public String formatAddress;
    /**
     * Counts result code 2 returns from YourLocation and is never reset.
     */
    int resultCount;
    ActivityHelper helper;
    private LinearLayout adContainer;
    /**
     * The inflated Facebook native layout, replaced on each accepted Facebook load.
     */
    private LinearLayout nativeAdView;
    private com.facebook.ads.NativeAd facebookNativeAd;
    /**
     * Created on the first Facebook load and then kept for the activity's lifetime.
     */
    private AdChoicesView adChoicesView;
    private AdView bannerAdView;
    int screenWidthResId = 0;
    int snackCount = 0, fbnum;
    boolean paused = false;
    String msgTxt = "";
    /**
     * Starts true and is sent with every YourLocation launch. Trace: result 1 sets it false; the
     * first result 2 leaves it false; the second result 2 sets it true. Any later result 2 raises
     * resultCount past 2 and changes nothing, so a result 1 after that point keeps it false.
     */
    boolean adMod = true;
    /**
     * Set on any return from a request-code-1 launch, whatever the result code.
     */
    boolean resultReceived = false;

    /**
     * Same binding as in LiveSubMenu but without a media view. Asset views are registered, then
     * filled or hidden when empty (body and call to action INVISIBLE, icon GONE), and the ad is
     * attached last.
     */
    private void populateNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView iconView = adView.findViewById(R.id.native_ad_icon);

        TextView titleView, bodyView;
        Button ctaButton;

        titleView = adView.findViewById(R.id.native_ad_title);
        bodyView = adView.findViewById(R.id.native_ad_body);
        ctaButton = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaButton);
        adView.setIconView(iconView);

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
     * The AdMob fallback, called from the Facebook onError handler. When it succeeds, its view
     * replaces the container's contents.
     */
    private void loadAdmobNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this,
                "ca-app-pub-0000000000000000/0000000002");

        AdLoader adLoader = builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad) {
                // Kept so onDestroy can destroy it.
                loadedNativeAd = ad;
                UnifiedNativeAdView admobAdview = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAd(ad, admobAdview);
                adContainer.setBackgroundColor(ContextCompat.getColor(MainActivity.this,
                        R.color.nativeborder));
                adContainer.removeAllViews();
                adContainer.addView(admobAdview);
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
        }).build();

        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    private void loadFacebookNativeAd() {
        facebookNativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Compares by identity, so callbacks for any ad other than the current field value
                // are dropped.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }
                if (facebookNativeAd != null) {
                    // Clears any earlier view registration before the new views are registered
                    // below.
                    facebookNativeAd.unregisterView();
                }
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                // Inflated against adContainer only for its layout parameters, then attached
                // explicitly. The container is not cleared first, unlike the AdMob path.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                adContainer.addView(nativeAdView);
                RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(MainActivity.this, facebookNativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }
                AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                // The title view shows the advertiser name, not a headline.
                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                // Register the ad views; only the call-to-action button is clickable
                facebookNativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                // Any Facebook load error triggers the AdMob request, which fills the same
                // container.
                loadAdmobNativeAd();
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
            }
        });
        facebookNativeAd.loadAd();
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        // Uses the address fields read from the intent, not the tapped marker's position. With a
        // null or empty countryName, only a toast appears.
        if (countryName != null && countryName.length() > 0) {
            Intent intent = new Intent(this, YourLocation.class);
            // Coordinates go as strings, matching the map and marker click handlers.
            intent.putExtra("latitude", "" + latitude);
            intent.putExtra("longitude", "" + longitude);
            intent.putExtra("countryName",countryName);
            intent.putExtra("postalCode",postalCode);
            intent.putExtra("locality",locality);
            intent.putExtra("formatAddress",formatAddress);
            intent.putExtra("adMod", adMod);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(MainActivity.this, "Unable to find your location.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three YourLocation launches use request code 1, so any of them can change adMod.
        // Result codes other than 1 and 2 leave adMod and resultCount untouched.
        if (requestCode == 1) {
            resultReceived = true;
            if (resultCode == 1) {
                adMod = false;
            } else if (resultCode == 2) {
                resultCount++;
                if (resultCount == 2) {
                    adMod = true;
                }
            }
        }
    }

    private com.google.android.gms.ads.formats.UnifiedNativeAd loadedNativeAd;

    @Override
    protected void onDestroy() {
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }
        // Null if loadBannerAd never ran.
        if(bannerAdView != null) {
            bannerAdView.destroy();
        }
        if(facebookNativeAd != null) {
            // Nulling the field makes the check in onAdLoaded drop any load callback that arrives
            // after destruction.
            facebookNativeAd.destroy();
            facebookNativeAd = null;
        }
        super.onDestroy();
    }

    void loadBannerAd() {
        // Requires banner_container in the layout that onCreate sets, and onCreate calls this
        // after setContentView.
        bannerAdView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        // Add the banner to its container
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAdView);
        // Request an ad
        bannerAdView.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapfragment);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        actionBar = getSupportActionBar();
        actionBar.hide();
        infoText = (TextView) findViewById(R.id.textview);
        infoText.setText("Click on the map to find any location");
        helper = new ActivityHelper(this);
        // Assigned before the ad loads start, since their callbacks add views to it.
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadFacebookNativeAd();
        loadBannerAd();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // When Play services are unavailable, the method returns before the map is requested, so
        // onMapReady never runs and no markers or listeners are set. An exception from the check
        // is only printed, and the map is still requested.
        try {
            if (!checkPlayServices()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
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
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        map = googleMap;
        try {
            // The my-location layer is enabled only if fine location is already granted; no
            // permission request is made here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                map.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // The intent extras are read here, not in onCreate. The info window handler still sees
        // them, because the first marker is only added below.
        countryName = getIntent().getStringExtra("countryName");
        postalCode = getIntent().getStringExtra("postalCode");
        locality = getIntent().getStringExtra("locality");
        formatAddress = getIntent().getStringExtra("formatAddress");
        // Missing coordinates default to -1, which places the first marker at (-1, -1).
        latitude = getIntent().getDoubleExtra("latitude", -1);
        longitude = getIntent().getDoubleExtra("longitude", -1);
        final LatLng yourLocation = new LatLng(latitude, longitude);
        com.google.android.gms.maps.model.Marker myLocationMarker = map.addMarker(new MarkerOptions()
                .position(yourLocation).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0F)));
        myLocationMarker.setTitle("Your Location");
        myLocationMarker.showInfoWindow();
        // The camera jumps to zoom 17 at once, then animates out to zoom 13 over 2500 ms.
        float zoom = 17;
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(yourLocation, zoom));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(13.0F), 2500, null);
    }

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable error shows the library's dialog with request
        // code 123, and cancelling it shows a toast; an unresolvable error finishes the activity.
        // Both cases return false.
        int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                com.google.android.gms.common.GoogleApiAvailability.getInstance()
                        .getErrorDialog(this, resultCode, 123,
                                new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Toast.makeText(MainActivity.this,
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

    @Override
    public void onMapClick(LatLng point) {
        // Clearing removes every marker, including the initial "Your Location" one, so only the
        // new pin stays on the map.
        map.clear();
        LatLng pin = new LatLng(point.latitude, point.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(pin);
        markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0F));
        map.addMarker(markerOptions);
        Intent intent = new Intent(this, YourLocation.class);
        // Coordinates travel as strings here, while this activity itself receives them as doubles.
        intent.putExtra("latitude", "" + pin.latitude);
        intent.putExtra("longitude", "" + pin.longitude);
        // A marker extra whose value equals its key; no address fields are sent on this path.
        intent.putExtra("liveaddress", "liveaddress");
        intent.putExtra("adMod", adMod);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Uses the clicked marker's own position, so tapping the initial marker opens YourLocation
        // for the intent coordinates.
        LatLng markerLatLng = new LatLng(marker.getPosition().latitude, marker.getPosition().longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(markerLatLng);
        Intent intent = new Intent(this, YourLocation.class);
        intent.putExtra("latitude", "" + markerLatLng.latitude);
        intent.putExtra("longitude", "" + markerLatLng.longitude);
        intent.putExtra("liveaddress", "liveaddress");
        intent.putExtra("adMod", adMod);
        startActivityForResult(intent, 1);
        // Returning false keeps the map's default marker-click behavior, which centers the camera
        // and opens the info window.
        return false;
    }
}
