/*
 * Shows a Google map on which tapping a point or a marker's info window opens LatLngDetails with
 * that point's coordinates and the current ad flag. On startup the launching intent decides the
 * camera. A "latitude" other than "NA" centres the map on the given point. Otherwise, when "from"
 * is "home", the device location is found: from coordinates cached in shared preferences, or
 * through a chain of permission, settings check, one-shot location updates and a background
 * reverse-geocode task that caches the address. The fields locationRequested, lastLocation,
 * lastLatLng and progressDialog carry state between these steps. Facebook native and banner ads
 * load at creation, with an AdMob native ad as a fallback.
 */
package lanrirel.teccreations;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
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
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GPSCoordinates extends AppCompatActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * Sent to LatLngDetails as the "adMod" extra; onActivityResult clears it or sets it again
     * depending on that screen's result code.
     */
    boolean adEnabled=true;
    /**
     * Value 4 keeps the location-settings resolution result apart from request code 1, which is
     * used for LatLngDetails results in onActivityResult.
     */
    final int resolutionRequestCode = 4;
    private GoogleMap map;
    private FusedLocationProviderClient fusedClient;
    SharedPreferences prefs;
    /**
     * Filled either from preferences in loadLocation or from a successful reverse geocode.
     */
    String latitude,longitude;
    private Location lastLocation;
    /**
     * Guards against starting location updates twice. It is set by startLocationUpdates and by the
     * settings callbacks, and cleared by removeLocationUpdates and by SETTINGS_CHANGE_UNAVAILABLE.
     * onDestroy reads it to decide whether updates still need removing.
     */
    boolean locationRequested = false;
    private LocationCallback locationCallback;
    LocationRequest locationRequest;
    View infoWindowView;
    ProgressDialog progressDialog;
    /**
     * Shared by both branches of requestPermission, so prompts made without a rationale also use
     * up the allowance for later rationale prompts.
     */
    int permissionRequestCount = 0;
    Typeface typeface;
    public String countryName,postalCode,locality,formatAddress;
    private ActionBar actionBar;
    /**
     * Counts LatLngDetails results with code 2 and is never reset, so only the second such result
     * turns ads back on.
     */
    int returnCount;
    /**
     * Set by the location callback before the geocode task starts. showResult moves the camera
     * here, not to the task's result.
     */
    private LatLng lastLatLng;
    ActivityHelper geocoder;
    boolean paused = false;
    int attemptCount = 0;
    private AdChoicesView adChoicesView;
    private com.facebook.ads.NativeAd facebookNativeAd;
    private LinearLayout adContainer;
    private LinearLayout nativeAdLayout;
    private AdView bannerAdView;
    int extraCount = 0;

    /**
     * Returns true only when Play services report SUCCESS. A resolvable error shows the platform
     * error dialog (request code 123), with a toast if the user cancels it. An unresolvable error
     * finishes the activity. Both failure cases return false, so onCreate skips the map and
     * progress-dialog setup.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 123, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(GPSCoordinates.this, "Missing Google Play services", Toast.LENGTH_SHORT).show();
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
        // Clears the map, drops a single marker at the tapped point, centres on it and immediately
        // opens the details screen for it.
        if (latLng != null) {
            try {
                // The try keeps a failed clear from stopping the marker and the navigation below.
                map.clear();
            } catch (Exception e) {
                e.printStackTrace();
            } // Removes any existing markers
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            // Hue 120 is green on BitmapDescriptorFactory's 0–360 hue scale, so tapped points get
            // a green pin.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120.0F));
            map.addMarker(markerOptions).showInfoWindow();
            CameraUpdate location = CameraUpdateFactory.newLatLng(latLng);
            map.animateCamera(location);
            Intent intent = new Intent(this, LatLngDetails.class);
            intent.putExtra("lat", latLng.latitude);
            intent.putExtra("lng", latLng.longitude);
            intent.putExtra("adMod", this.adEnabled);
            // Request code 1 routes this screen's result to the requestCode==1 branch of
            // onActivityResult, which updates adEnabled.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Runs once the fragment's map is available and is the only place map is assigned. Every
        // later camera move depends on this having happened.
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer is enabled only when fine location is already granted, because
        // setMyLocationEnabled throws without it. The built-in button stays hidden either way.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        try {
            if (ActivityCompat.checkSelfPermission(GPSCoordinates.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.setOnMapClickListener(this);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(GPSCoordinates.this, LatLngDetails.class);
                intent.putExtra("lat", marker.getPosition().latitude);
                intent.putExtra("lng", marker.getPosition().longitude);
                intent.putExtra("adMod", adEnabled);
                startActivityForResult(intent, 1);
            }
        });
        // The launching intent must carry a "latitude" extra. "NA" in any letter case means no
        // preset point. Any other value, and "longitude", must parse as decimal numbers.
        if (!getIntent().getStringExtra("latitude").equalsIgnoreCase("NA")) {
            LatLng coordinate = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")),
                    Double.valueOf(getIntent().getStringExtra("longitude")));
            // The camera jumps to zoom 17 and then eases out to zoom 13 over 2500 ms. For example,
            // "48.85"/"2.35" starts close on that spot and pulls back to a city view.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 17));
            // Zoom in, animating the camera.
            map.animateCamera(CameraUpdateFactory.zoomTo(13), 2500, null);
        } else {
            // Only a launch marked "home" looks up the device position. Any other "from" value
            // leaves the map at its default camera.
            if (getIntent().getStringExtra("from").equalsIgnoreCase("home")) {
                // fusedClient is created only here, so location updates can start only on this
                // path and removeLocationUpdates has a client to call.
                fusedClient = LocationServices.getFusedLocationProviderClient(this);
                loadLocation();
            }
        }
        // getInfoWindow returns null, so the default window frame is kept with getInfoContents
        // inside it. The inflated layout is cached in infoWindowView and its two texts are
        // rewritten for each marker shown.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                if (infoWindowView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    infoWindowView = inflater.inflate(R.layout.custominfowindow, null);
                }
                TextView txtLat = (TextView) infoWindowView.findViewById(R.id.txtlat);
                TextView txtLon = (TextView) infoWindowView.findViewById(R.id.txtlon);
                txtLat.setText("Latitude: " + marker.getPosition().latitude);
                txtLon.setText("Longitude: " + marker.getPosition().longitude);
                return GPSCoordinates.this.infoWindowView;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

        });
    }

    /**
     * Must run before requestLocationSettings, whose settings check is built from
     * this.locationRequest. Updates are asked for every 10 s, and accepted as often as every 5 s,
     * at balanced power accuracy.
     */
    private void createLocationRequest() {
        this.locationRequest = new LocationRequest();

        this.locationRequest.setInterval(10000L);
        this.locationRequest.setFastestInterval(5000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void createLocationCallback() {
        // Works as a one-shot fetch. The first new fix is stored, updates are stopped and the
        // reverse-geocode task is started with that fix.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                super.onLocationResult(result);
                // Uses exact double comparison. A fix with the same latitude and longitude as the
                // stored one is dropped, so the same point is not geocoded twice.
                if (lastLocation != null && result != null &&
                        lastLocation.getLatitude() == result.getLastLocation().getLatitude()
                        && lastLocation.getLongitude() == result.getLastLocation().getLongitude()) {
                    return;

                }
                lastLocation = result.getLastLocation();
                // Stopping updates here also clears locationRequested, so a later settings success
                // or resolution can start a fresh request.
                removeLocationUpdates();
                if (lastLocation != null) {
                    lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queuing behind them on the serial default.
                    new ReverseGeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lastLocation);
                } else {
                    // With no usable fix, only the progress dialog shown by startLocationUpdates
                    // is closed, and the camera is left where it was.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        };
    }

    /**
     * Walks the parallel permission and result arrays and answers from the first entry matching
     * permission. It returns false when the permission is absent, including when both arrays are
     * empty.
     */
    public boolean isPermissionGranted(String[] grantPermissions, int[] grantResults, String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * requestCode is passed back to onRequestPermissionsResult. When a
     * rationale is due, a request is made only while fewer than two have been counted. Otherwise
     * the request always goes out and is still counted.
     */
    public void requestPermission(int requestCode,String permission) {
        // Example: with a rationale due, the count goes from 0 to 1 to 2 over two prompts, and a
        // third call sends nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,permission)) {
            if(permissionRequestCount < 2)
            {
                permissionRequestCount++;
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }

        } else {
            permissionRequestCount++;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is the fine-location request made in loadLocation. On grant, loadLocation runs
        // again and now takes its granted branch. A denial does nothing further.
        switch (requestCode) {
            case 1: {
                if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    loadLocation();
                }
            }
            break;
        }

    }

    /**
     * Asks the settings client whether device settings satisfy locationRequest. On success,
     * updates start once. On a resolvable failure, the system dialog is shown and its answer
     * returns through onActivityResult with resolutionRequestCode.
     */
    private void requestLocationSettings() {


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(this.locationRequest);
        // Asks for the settings dialog to be shown whenever a resolution is needed.
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The flag check keeps a repeated success from registering the callback a second
                // time.
                if (!locationRequested) {
                    locationRequested = true;
                    startLocationUpdates();
                }
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only resolvable API failures are handled. Any other failure leaves no updates
                // running and no progress dialog showing.
                if (e instanceof ResolvableApiException) {
                    switch (((ApiException) e).getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                resolvable.startResolutionForResult(GPSCoordinates.this, resolutionRequestCode);
                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            locationRequested = false;
                            break;
                    }
                }
            }
        });
    }

    /**
     * Clears the flag before removal is confirmed. The completion listener is empty, so nothing
     * waits on the result. fusedClient must already exist.
     */
    protected void removeLocationUpdates() {
        locationRequested = false;
        fusedClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    /**
     * Sets locationRequested even when the permission check fails, in which case no dialog is
     * shown and no updates are requested.
     */
    protected void startLocationUpdates() {
        locationRequested = true;
        try {
            if (ContextCompat.
                    checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog.show();
                } catch (Exception pe) {
                    pe.printStackTrace();
                }
                // Callbacks are delivered on the calling thread's looper. Callers here run on the
                // main thread: an activity-bound task listener and onActivityResult.
                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        } catch (Exception e) {
            // The dialog is not cancelable, so it is dismissed on any failure to keep the screen
            // usable.
            e.printStackTrace();
            try {
                progressDialog.dismiss();
            } catch (Exception dismissEx) {
                dismissEx.printStackTrace();
            }
        }
    }
    /**
     * Three outcomes. A missing permission triggers a request that comes back through
     * onRequestPermissionsResult. Granted with no cache builds the callback and the request, in
     * that order, before the settings check that may start updates. Granted with a cache moves the
     * camera without asking for any fix.
     */
    private void loadLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(1,Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // "loc" is written only after a successful reverse geocode. Once one has succeeded,
            // later launches reuse that stored spot and never fetch a new fix.
            if(!prefs.getBoolean("loc",false))
            {
                createLocationCallback();
                createLocationRequest();
                requestLocationSettings();
            }else{
                // The "-1" defaults are not expected to be used, because geocode commits latitude
                // and longitude before it commits "loc".
                latitude = prefs.getString("latitude", "-1");
                longitude = prefs.getString("longitude", "-1");
                countryName = prefs.getString("countryName","");
                postalCode = prefs.getString("postalCode","");
                locality = prefs.getString("locality","");
                formatAddress = prefs.getString("formatAddress","");

                // Parses strings written by Double.toString in geocode back into a map position.
                LatLng coordinate = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 17));
                // Zoom in, animating the camera.
                map.animateCamera(CameraUpdateFactory.zoomTo(13), 2500, null);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two sources arrive here: the settings resolution dialog (code 4) and LatLngDetails (code
        // 1).
        if(requestCode == resolutionRequestCode)
        {
            if (resultCode == Activity.RESULT_OK) {
                // An accepted settings dialog starts updates unless they are already running. A
                // cancel only shows a toast, leaving no updates and no dialog.
                if(!locationRequested)
                {
                    locationRequested = true;
                    startLocationUpdates();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    Toast.makeText(GPSCoordinates.this, "Location Services not Enabled", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(requestCode==1){

            // Example: RESULT_FIRST_USER (1) turns ads off. The next result 2 raises returnCount
            // to 1 and ads stay off. A second result 2 raises it to 2 and ads come back. After
            // that, further 2 results push the count past 2 and no longer re-enable ads.
            if (resultCode ==  RESULT_FIRST_USER) {
                adEnabled=false;
            } else if (resultCode ==  2) {
                returnCount = returnCount + 1;
                if (returnCount == 2){
                    adEnabled=true;
                }
            }

        }
        
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ImageView iconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView titleView = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
        Button ctaView = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        // The asset views are assigned before setNativeAd at the end of this method, which
        // registers the ad with the views set at that point.
        adView.setHeadlineView(titleView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(ctaView);
        adView.setIconView(iconView);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing body or call-to-action is made INVISIBLE, which keeps its space. A missing
        // icon is made GONE, which collapses it.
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
            ((ImageView) adView.getIconView())
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registers this native ad with the populated view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Runs only from the Facebook native ad's onError, as a fallback into the same adContainer.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Kept so onDestroy can destroy this ad.
                loadedNativeAd = nativeAd;
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(nativeAd, adView);
                adContainer.setBackgroundColor(ContextCompat.getColor(GPSCoordinates.this,R.color.nativeborder));
                // Clearing the container first leaves this AdMob view as the only content.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        // Both listener methods only call super, so load failures of this fallback are not acted
        // on.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Creates the Facebook native ad and loads it. A failure hands over to loadNativeAd. A
     * successful load inflates a small layout into adContainer and binds the ad's texts to it.
     */
    private void loadFacebookNativeAd() {
        facebookNativeAd = new com.facebook.ads.NativeAd(this, "YOUR_FB_NATIVE_PLACEMENT_ID");
        facebookNativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                loadNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad other than the current one, and any arriving after
                // onDestroy has set the field to null.
                if (facebookNativeAd == null || facebookNativeAd != ad) {
                    return;
                }

                if (facebookNativeAd != null) {
                    // Drops any earlier view registration of this ad before it is registered again
                    // below.
                    facebookNativeAd.unregisterView();
                }

                LayoutInflater inflater = LayoutInflater.from(GPSCoordinates.this);
                // Add the native ad view to your activity layout
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                // Added without clearing the container, so a second load in the same activity
                // would stack another layout.
                adContainer.addView(nativeAdLayout);

                // Add the AdChoicesView
                RelativeLayout adChoicesLayout = (RelativeLayout) nativeAdLayout.findViewById(R.id.adChoices);
                // Created only once per activity, because the field keeps the first AdChoicesView.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(GPSCoordinates.this, facebookNativeAd, true);
                    adChoicesLayout.addView(adChoicesView);
                }

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) nativeAdLayout.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                nativeAdBody.setText(facebookNativeAd.getAdBodyText());

                // Only the call-to-action button is clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                // Ties impression and click tracking to nativeAdLayout, using nativeAdIcon as the
                // ad's icon view.
                facebookNativeAd.registerViewForInteraction(nativeAdLayout, nativeAdIcon, clickableViews);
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


        // Initiate a request to load an ad.
        facebookNativeAd.loadAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused is set here and cleared in onResume, so it is true while the activity is not in
        // the foreground.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * doInBackground turns the fix into an address on a worker thread and caches it. onPostExecute
     * then dismisses the progress dialog and moves the camera on the main thread.
     */
    private class ReverseGeocodeTask extends AsyncTask<Location, Void, Location> {
        Location location = null;

        @Override
        protected Location doInBackground(Location... params) {
            return geocode(params);
        }

        @Override
        protected void onPostExecute(Location result) {
            showResult(result);
        }


        protected Location geocode(Location... locations) {
            try{
                // Only the first location passed in is used. The callback passes exactly one.
                location = locations[0];

                // Latitude and longitude are passed as decimal strings with the API key. A null
                // result leaves every field and preference unchanged.
                AddressDetails addr = new ActivityHelper(GPSCoordinates.this)
                        .reverseGeocode("" + location.getLatitude(),
                                "" + location.getLongitude(), "YOUR_GOOGLE_API_KEY");

                if (addr != null) {
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    countryName = addr.getCountryName();
                    postalCode = addr.getPostalCode();
                    locality = addr.getLocality();
                    formatAddress = addr.getFormattedAddress();
                    // Each key gets its own synchronous commit, which is allowed on this worker
                    // thread. "loc" is committed last, so the cache flag becomes true only after
                    // the other keys are stored.
                    prefs.edit().putString("latitude", Double.toString(location.getLatitude())).commit();
                    prefs.edit().putString("longitude", Double.toString(location.getLongitude())).commit();
                    prefs.edit().putString("countryName", addr.getCountryName()).commit();
                    prefs.edit().putString("postalCode", addr.getPostalCode()).commit();
                    prefs.edit().putString("locality", addr.getLocality()).commit();
                    prefs.edit().putString("formatAddress", addr.getFormattedAddress()).commit();
                    prefs.edit().putBoolean("loc",true).commit();
            }

            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch(Exception ex){
                ex.printStackTrace();
            }



            // Returns the input location whether or not the lookup succeeded. An exception is
            // printed and treated the same as no address.
            return location;
        }

        /**
         * The camera moves to lastLatLng with the same zoom 17 to 13 animation even when no
         * address was found. The result only reaches the default onPostExecute.
         */
        protected void showResult(Location result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 17));
                // Zoom in, animating the camera.
                map.animateCamera(CameraUpdateFactory.zoomTo(13), 2500, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    private UnifiedNativeAd loadedNativeAd;

    /**
     * Releases each ad that was created, stops updates that may still be registered and closes the
     * dialog before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if(facebookNativeAd!=null)
        {
            facebookNativeAd.destroy();
            facebookNativeAd=null;
        }
        // The flag is set only on paths that run after fusedClient was created in onMapReady, so
        // the removal has a client to call.
        if (locationRequested) {
            removeLocationUpdates();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ads are requested before the Play services check, so they load even when the method
        // returns early. In that case the map is never requested and progressDialog stays null,
        // which onDestroy allows for.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpscoordinates);
        actionBar = getSupportActionBar();
        actionBar.hide();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        geocoder = new ActivityHelper(GPSCoordinates.this);
        adContainer = (LinearLayout) findViewById(R.id.adview);
        loadFacebookNativeAd();
        loadBannerAd();
        try {
            if (!checkPlayServices()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Not cancelable, so the user waits until the location callback or the geocode task
        // dismisses it.
        progressDialog = new ProgressDialog(this);//Initialize our progress dialog however dialog will not display yet
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
    }

    /**
     * Finishes the activity when the Home/Up button is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a 50-dp-high Facebook banner to banner_container. The local adContainer shadows the
     * field, which stays pointed at the native-ad container. The AdView is kept in bannerAdView
     * for onDestroy.
     */
    void loadBannerAd(){
        bannerAdView = new AdView(this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();
    }

    static String keyPartOne = "YOUR_KEY_PART_ONE";
    static String keyPartTwo = "YOUR_KEY_PART_TWO";

    /**
     * Encodes the UTF-8 bytes without line breaks, for example "abc" becomes "YWJj". A null value
     * throws inside the try, so the method returns null for it as well.
     */
    static String encodeBase64(String value) {
        String encodedBase64 = null;
        try {
            encodedBase64 = Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);

        } catch (Exception e) {
            // returns null when encoding fails
        }
        return encodedBase64;
    }



}
