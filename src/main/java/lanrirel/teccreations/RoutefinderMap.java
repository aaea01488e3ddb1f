/*
 * Shows a map on which the user taps a start and an end point; the second tap requests a route
 * from the Directions web service, using the mode chosen by the "frommenu" extra. DirectionsTask
 * downloads the JSON off the main thread through ActivityHelper.downloadUrl, then on the main
 * thread decodes the first route's overview polyline and draws it. A third tap clears the map and
 * starts a new pair. Taps can arrive only after onMapReady stores the map and registers this
 * activity as click listener, and routePoints and progressDialog are created in onCreate before
 * the map is requested. A Facebook native ad, with an AdMob native ad as fallback on error, and a
 * Facebook banner fill the ad areas, and onDestroy releases them.
 */
package lanrirel.teccreations;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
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

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutefinderMap extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener{
	private GoogleMap map;
	/**
	 * Holds zero to two taps; index 0 is the start and index 1 is the end.
	 */
	ArrayList<LatLng> routePoints;
	SharedPreferences prefs;
	ActionBar actionBar;
	ActivityHelper urlFetcher;
	Typeface typeface;
	/**
	 * The most recently added marker, replaced on every tap.
	 */
	Marker marker;
	ProgressDialog progressDialog;
	private LinearLayout nativeAdContainer;
	private LinearLayout nativeAdView;
	private NativeAd nativeAd;
	private AdChoicesView adChoicesView;
	private AdView bannerAd;
	boolean paused=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_finder_map);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		actionBar=getSupportActionBar();
		actionBar.hide();
		typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
		urlFetcher=new ActivityHelper(this);
		nativeAdContainer=(LinearLayout)findViewById(R.id.adview);
		// Both ads are requested before the Play services check, so they load even when onCreate
		// returns early.
		loadFacebookAd();
		loadBannerAd();
		try{
			// When the check fails, onCreate returns before routePoints, progressDialog and the
			// map are set up, so onMapReady never runs and no taps arrive; an exception from the
			// check is printed and setup continues.
			if (checkPlayServices()) {

			} else {
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		routePoints=new ArrayList<LatLng>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
		SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		// onMapReady is called later with the map.
		fragment.getMapAsync(this);
	}

	//To check if google play services available on device or not
	private boolean checkPlayServices() {
		//checking for google play availability
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// Both failure branches return false: a resolvable error shows the library's dialog, with
		// a toast if it is cancelled, and any other error finishes the screen.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {

				// This should be called only in an Activity
				Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
						123, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(RoutefinderMap.this, "Missing Google Play services", Toast.LENGTH_SHORT).show();
							}
						});
				dialog.show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * A raw AsyncTask whose parameters are {url, mode}; only the url is used. doInBackground runs
	 * off the main thread and onPostExecute runs on it.
	 */
	private class DirectionsTask extends AsyncTask {
		PolylineOptions polylineOptions = null;

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast works because execute is given a String[] directly, which becomes the
			// varargs array itself; passing separate strings would build an Object[] and fail
			// here.
			String strings[] = (String[]) params;
			return this.fetchDirections(strings);
		}

		@Override
		protected void onPostExecute(Object o) {
			// Runs on the main thread, so drawRoute may touch the map and the dialog.
			drawRoute((String) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Shown only if not already showing, so back-to-back requests do not stack
				// dialogs.
				if (progressDialog != null) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		protected String fetchDirections(String... address) {
			// Remains null when the download throws; the exception is swallowed and null reaches
			// drawRoute.
			String data = null;
			try {
				data = new ActivityHelper(RoutefinderMap.this).downloadUrl(address[0]);
			} catch (Exception e) {
			}
			return data;
		}

		/** The encoded polyline of the first route, or null when there is none. */
		private String overviewPolyline(String jsonResponse) {
			try {
				// Reads routes[0].overview_polyline.points. An empty routes array, a missing key
				// or null input throws inside the chain and yields null.
				return new org.json.JSONObject(jsonResponse).getJSONArray("routes").getJSONObject(0)
						.getJSONObject("overview_polyline").getString("points");
			} catch (Exception e) {
				return null;
			}
		}

		protected void drawRoute(String jsonResponse){
			super.onPostExecute(jsonResponse);
			try {
				progressDialog.dismiss();
			}catch (Exception e){
				e.printStackTrace();
			}
			// The first route's encoded polyline is decoded from the downloaded directions.
			String points = overviewPolyline(jsonResponse);
			// A null result, for example after a failed download, shows "No Route Available"
			// instead of drawing.
			if(points != null) {
				polylineOptions = new PolylineOptions();
				// PolyUtil.decode turns the encoded string into the list of LatLng points along
				// the route.
				polylineOptions.addAll(PolyUtil.decode(points));
				// The line is drawn over the two markers and stays until the next third tap calls
				// map.clear().
				map.addPolyline(polylineOptions);
			}else{
				Toast.makeText(RoutefinderMap.this, "No Route Available", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		if(point!=null){
			// A tap arriving when two points are held starts over: the list is emptied and map.clear()
			// is called before the new point is added.
			if(routePoints.size()==2) {
				routePoints.clear();
				map.clear();
			}
			// Added before the size check below, so a size of 1 means a start point and 2 means an
			// end point.
			routePoints.add(point);
			// Creating MarkerOptions
			MarkerOptions options = new MarkerOptions();
			// Setting the position of the marker
			options.position(point);
			// Start point gets hue 120, end point hue 0
			if(routePoints.size()==1){
				options.icon(BitmapDescriptorFactory.defaultMarker(120));
			}else{
				options.icon(BitmapDescriptorFactory.defaultMarker(0));
			}
			// The camera then follows each tapped point.
			marker=map.addMarker(options);
			// Move the camera to the tapped point
			CameraUpdate update= CameraUpdateFactory.newLatLng(point);
			map.animateCamera(update);
			// Instantiating DirectionsTask to get all the way points
			if(routePoints.size()==2) {
				// Maps each menu label to a Directions mode; a label matching none of the three
				// requests nothing.
				if (getIntent().getStringExtra("frommenu").equalsIgnoreCase("Driving Route")) {
					String url=buildDirectionsUrl(routePoints.get(0), routePoints.get(1), "driving");
					DirectionsTask directionsTask = new DirectionsTask();
					directionsTask.execute(new String[]{url, "driving"});
				}else if (getIntent().getStringExtra("frommenu").equalsIgnoreCase("Bicyling Route")) {
					String url=buildDirectionsUrl(routePoints.get(0), routePoints.get(1), "bicycling");
					DirectionsTask directionsTask = new DirectionsTask();
					directionsTask.execute(new String[]{url, "bicycling"});
				}else if (getIntent().getStringExtra("frommenu").equalsIgnoreCase("Walking Route")) {
					String url=buildDirectionsUrl(routePoints.get(0), routePoints.get(1), "walking");
					DirectionsTask directionsTask = new DirectionsTask();
					directionsTask.execute(new String[]{url, "walking"});
				}
			}
		}
	}

	/**Building url with all the way points from available markers on google map**/
	private String buildDirectionsUrl(LatLng origin,LatLng destination,String mode){
		// Origin of route
		String str_origin = "origin="+origin.latitude+","+origin.longitude;
		// Destination of route
		String str_destination = "destination="+destination.latitude+","+destination.longitude;
		//Travelling mode
		String trMode="mode="+mode;
		// Building the parameters to the web service
		String parameters = str_origin+"&"+str_destination+"&"+trMode+"&"+"&"+"key="+"YOUR_API_KEY";
		//to receive response in xml format or json format replace next line json to xml
		String output = "json";
		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;
		return url;
	}

	/**Called when the map is ready**/
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored before the click listener is registered, since onMapClick uses map.
		map=googleMap;
		map.setOnMapClickListener(this);
		map.getUiSettings().setZoomControlsEnabled(true);
		// The my-location button is turned off, but the location layer is still enabled below when
		// fine location permission is already granted; no permission is requested here.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		try{
			if(ActivityCompat.checkSelfPermission(RoutefinderMap.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				map.setMyLocationEnabled(true);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Any latitude other than "NA" must parse as a double, and so must the longitude.
		if(!getIntent().getStringExtra("latitude").equalsIgnoreCase("NA")) {
			LatLng userLocation = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")), Double.valueOf(getIntent().getStringExtra("longitude")));
			// Showing the current location in Google Map
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 17.0f));
			map.animateCamera(CameraUpdateFactory.zoomTo(17.0f), 2500, null);
		}
	}

	/**
	 * Same binding as the route-choice screen's version but with no media view or video handling,
	 * for the smaller layout inflated in loadNativeAd().
	 */
	private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
		Button nativeAdCallToAction= (Button)adView.findViewById(R.id.native_ad_call_to_action);
		adView.setHeadlineView(nativeAdTitle);
		adView.setBodyView(nativeAdBody);
		adView.setCallToActionView(nativeAdCallToAction);
		adView.setIconView(nativeAdIcon);
		((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
		if(nativeAd.getBody()==null){
			adView.getBodyView().setVisibility(View.INVISIBLE);
		}else{
			adView.getBodyView().setVisibility(View.VISIBLE);
			((TextView)adView.getBodyView()).setText(nativeAd.getBody());
		}
		if(nativeAd.getCallToAction()==null){
			adView.getCallToActionView().setVisibility(View.INVISIBLE);
		}else{
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
		}
		if(nativeAd.getIcon()==null){
			adView.getIconView().setVisibility(View.GONE);
		}else{
			((ImageView)adView.getIconView()).setImageDrawable(
					nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		adView.setNativeAd(nativeAd);
	}

	/**
	 * Called only from the Facebook ad's onError, as the fallback.
	 */
	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(RoutefinderMap.this,
				"YOUR_MAP_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
				// The field is declared further down and destroyed in onDestroy.
				loadedNativeAd = nativeAd;
				UnifiedNativeAdView adView = (UnifiedNativeAdView)getLayoutInflater()
						.inflate(R.layout.nativesmallxmlbtad_unified, null);
				populateNativeAd(nativeAd, adView);
				nativeAdContainer.setBackgroundColor(ContextCompat.getColor(RoutefinderMap.this, R.color.nativeborder));
				// Removes whatever the container already holds, including a Facebook ad view.
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(adView);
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
		});
		AdLoader adLoader = builder.build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void loadFacebookAd() {
		nativeAd=new NativeAd(this,"YOUR_FB_NATIVE_PLACEMENT_ID");
		nativeAd.setAdListener(new NativeAdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				// Fall back to the AdMob native ad
				loadNativeAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ignores callbacks for any ad other than the current one, including after
				// onDestroy has nulled the field.
				if(nativeAd == null || nativeAd != ad){
					return;
				}
				// Inflate Native Ad into Container
				if(nativeAd != null){
					// Clears any earlier registration before the new view is registered below.
					nativeAd.unregisterView();
				}
				LayoutInflater inflater = LayoutInflater.from(RoutefinderMap.this);
				// The container is not cleared first, so each call of onAdLoaded() adds another view.
				nativeAdView=(LinearLayout) inflater.inflate(R.layout.nativesmallxml, nativeAdContainer, false);
				nativeAdContainer.addView(nativeAdView);
				RelativeLayout adChoicesContainer = (RelativeLayout)nativeAdView.findViewById(R.id.adChoices);
				// Created only once per activity. A later call of onAdLoaded() reuses it and does not add
				// it to the newly inflated view.
				if(adChoicesView == null){
					adChoicesView = new AdChoicesView(RoutefinderMap.this, nativeAd, true);
					adChoicesContainer.addView(adChoicesView);
				}
				AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
				TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
				// Fills the text fields from the ad; the advertiser name serves as the title.
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				nativeAdTitle.setText(nativeAd.getAdvertiserName());
				nativeAdBody.setText(nativeAd.getAdBodyText());
				// Only the call-to-action button is registered as clickable.
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdCallToAction);
				// Registers the whole inflated view with the icon view used for the ad's icon.
				nativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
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
	protected void onResume() {
		super.onResume();
		paused=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}

	/**
	 * Holds the AdMob fallback ad when one has loaded, so onDestroy can destroy it.
	 */
	private UnifiedNativeAd loadedNativeAd;

	@Override
	protected void onDestroy() {
		if (loadedNativeAd != null) {
			loadedNativeAd.destroy();
		}
		// The nativeAd field is nulled so that a late onAdLoaded() returns at the identity check.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if(nativeAd != null){
			nativeAd.destroy();
			nativeAd = null;
		}
		// Null when onCreate returned early after the Play services check.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	void loadBannerAd(){
		// The banner is added to banner_container before loadAd, so it appears there once it has
		// loaded.
		bannerAd= new AdView(RoutefinderMap.this, "YOUR_FB_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		// Find the Ad Container
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
		adContainer.addView(bannerAd);
		bannerAd.loadAd();
	}
}
