/*
 * Lets the user pick a driving, bicycling or walking route and then opens RoutefinderMap with that
 * mode's label and the latitude and longitude extras copied from this screen's own launch intent.
 * A tap records the choice in selectedRoute. If an interstitial is ready it is shown, and the map
 * is opened from the listener's onAdClosed(). Otherwise the map opens at once. onCreate shows a
 * non-cancelable progress dialog before loadInterstitial(), and the interstitial listener
 * dismisses it on the first load result. A native ad loads independently into the adview container
 * and is kept in loadedNativeAd so onDestroy can release it.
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

public class RouteFinder extends AppCompatActivity {
	SharedPreferences prefs;
	ActionBar actionBar;
	Typeface typeface;
	ProgressDialog progressDialog;
	ActivityHelper urlFetcher;
	InterstitialAd interstitialAd;
	/**
	 * Set true in onPause and false in onResume, so it is true only while the screen is not in the
	 * foreground.
	 */
	boolean paused=false;
	private Button drivingButton,bicyclingButton,walkingButton;
	/**
	 * selectedRoute stays 0 until a button is tapped, then holds 1 for driving, 2 for bicycling or
	 * 3 for walking. The listener's onAdClosed() branches on exactly these values, and 0 opens
	 * nothing.
	 */
	int interstitialLoadedCount=0,interstitialClosedCount=0,selectedRoute=0;
	/**
	 * Receives the inflated native ad view, and is emptied before each add so it holds at most one
	 * ad view.
	 */
	private LinearLayout adContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_finder);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		actionBar=getSupportActionBar();
		actionBar.hide();
		urlFetcher=new ActivityHelper(this);

		// Assigned before loadNativeAd() because the load callback writes into adContainer when
		// the ad arrives.
		adContainer=(LinearLayout)findViewById(R.id.adview);
		loadNativeAd();
		drivingButton=findViewById(R.id.driving);
		bicyclingButton=findViewById(R.id.bicyling);
		walkingButton=findViewById(R.id.walking);
		drivingButton.setTypeface(typeface);
		bicyclingButton.setTypeface(typeface);
		walkingButton.setTypeface(typeface);
		drivingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before the ad branch so the listener's onAdClosed() can later open the same
				// route, since it has no other record of the choice.
				selectedRoute=1;
				// interstitialAd is null until loadInterstitial() runs at the end of onCreate, and
				// isLoaded() stays false while a request is pending or after it fails, so in those
				// cases the map opens without an ad.
				if(interstitialAd!=null && interstitialAd.isLoaded()){
					interstitialAd.show();
				}else {
					Intent drivingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					// The label must match one of the ignoring-case comparisons in
					// RoutefinderMap.onMapClick, including the spelling "Bicyling"; with no match,
					// tapping two points there requests no route.
					drivingRoute.putExtra("frommenu", "Driving Route");
					// getStringExtra returns null when this screen was started without the extra,
					// and that value is forwarded as is; RoutefinderMap.onMapReady compares the
					// latitude with "NA".
					drivingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					drivingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(drivingRoute);
				}
			}
		});
		bicyclingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedRoute=2;
				if(interstitialAd!=null && interstitialAd.isLoaded()){
					interstitialAd.show();
				}else {
					Intent bicyclingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					bicyclingRoute.putExtra("frommenu", "Bicyling Route");
					bicyclingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					bicyclingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(bicyclingRoute);
				}
			}
		});
		walkingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedRoute=3;
				if(interstitialAd!=null && interstitialAd.isLoaded()){
					interstitialAd.show();
				}else {
					Intent walkingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					walkingRoute.putExtra("frommenu", "Walking Route");
					walkingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					walkingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(walkingRoute);
				}
			}
		});
		// A failure to show is only logged. The dialog is not cancelable and is dismissed only
		// from the interstitial listener's onAdFailedToLoad and onAdLoaded, so it stays up until one of
		// them runs or the screen is destroyed.
		try{
			progressDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
		// Started after the dialog is shown, so whichever load result arrives first can dismiss
		// it.
		loadInterstitial();
	}

	/**
	 * Set by the native ad load callback and destroyed in onDestroy.
	 */
	private UnifiedNativeAd loadedNativeAd;

	@Override
	protected void onDestroy() {
		if (loadedNativeAd != null) {
			loadedNativeAd.destroy();
		}
		// Dismissed here so the dialog is not left showing on a destroyed screen, even when no
		// interstitial callback ever ran.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// finish() is followed by the call to super, so the base class still sees the item.
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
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

	void loadInterstitial(){
		// A new InterstitialAd is built on each call; onCreate calls this once, and onAdClosed()
		// reloads the same instance.
		interstitialAd=new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest= new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		// The listener is attached just after loadAd, and it drives both the dialog dismissal and
		// the navigation after an ad is closed.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Counts closings, and a new request is made only on the first. For example,
				// the first call gives 1 and reloads; the second gives 2 and does not. At most two
				// interstitial loads happen per screen.
				interstitialClosedCount+=1;
				if(interstitialClosedCount<=1) {
					AdRequest adRequest= new AdRequest.Builder().build();
					interstitialAd.loadAd(adRequest);
				}
				// Continue to the route chosen before the ad was shown
				if (selectedRoute==1) {
					// These intents repeat the ones built in the button listeners, so any change
					// to the extras must be made in both places.
					Intent drivingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					drivingRoute.putExtra("frommenu", "Driving Route");
					drivingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					drivingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(drivingRoute);
				}else if (selectedRoute==2) {
					Intent bicyclingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					bicyclingRoute.putExtra("frommenu", "Bicyling Route");
					bicyclingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					bicyclingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(bicyclingRoute);
				}else if (selectedRoute==3) {
					Intent walkingRoute = new Intent(RouteFinder.this, RoutefinderMap.class);
					walkingRoute.putExtra("frommenu", "Walking Route");
					walkingRoute.putExtra("latitude", getIntent().getStringExtra("latitude"));
					walkingRoute.putExtra("longitude", getIntent().getStringExtra("longitude"));
					startActivity(walkingRoute);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// After a failed load, isLoaded() stays false, so button taps go straight to the
				// map.
				super.onAdFailedToLoad(errorCode);
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}catch (Exception e){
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
					// Also runs for the reload made after the first close, when the dialog is
					// already dismissed.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// Moves from 0 to 1 on the first successful load and stays at 1 after that.
				if(interstitialLoadedCount==0) {
					interstitialLoadedCount++;
				}
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}
		});
	}

	/**
	 * Binds the inflated layout's asset views to the ad and fills them. A missing body or call to
	 * action is made INVISIBLE so it keeps its space, while a missing icon is made GONE.
	 */
	private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
		ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView)adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView)adView.findViewById(R.id.native_ad_body);
		MediaView nativeAdMedia = (MediaView)adView.findViewById(R.id.native_ad_media);
		Button nativeAdCallToAction= (Button)adView.findViewById(R.id.native_ad_call_to_action);
		// Binding the media view lets the ad's main image or video render in it.
		adView.setMediaView(nativeAdMedia);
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
		// Video ads get lifecycle callbacks; onVideoEnd only passes to the base class.
		VideoController vc = nativeAd.getVideoController();
		if (vc.hasVideoContent()) {
			vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					super.onVideoEnd();
				}
			});
		}
		// Called last, after every asset view is registered and filled.
		adView.setNativeAd(nativeAd);
	}

	private void loadNativeAd() {
		AdLoader.Builder builder = new AdLoader.Builder(RouteFinder.this,
				"YOUR_NATIVE_AD_UNIT_ID");
		builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
				// Kept so onDestroy can destroy it.
				loadedNativeAd = nativeAd;
				UnifiedNativeAdView adView = (UnifiedNativeAdView)getLayoutInflater()
						.inflate(R.layout.nativexmlbtad_unified, null);
				populateNativeAd(nativeAd, adView);
				adContainer.setBackgroundColor(ContextCompat.getColor(RouteFinder.this, R.color.nativeborder));
				// Clears the container so the new ad view replaces any earlier one.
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
		});
		NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setAdChoicesPlacement(2).build();
		builder.withNativeAdOptions(nativeAdOptions);
		AdLoader adLoader = builder.build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}
}
