/*
 * Screen that lists device facts in labeled TextViews, each filled once in onCreate: storage,
 * build fields, SDK level, phone type, carrier, battery, screen size, refresh rate, and Wi-Fi and
 * mobile state. It also offers an upgrade menu item whose target screen depends on the stored
 * country code and on the RemoteConfig from RequestD. The battery percent arrives later through a
 * one-shot receiver. On API 35 and above, a window inset listener pads the root and the app bar so
 * content clears the system bars.
 */
package lanrirel.teccreations;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

public class DeviceInformation extends AppCompatActivity {

	private ActionBar actionBar;
	SharedPreferences preferences;
	private Typeface typeface;

	private TextView memoryView;
	private TextView brandView;
	private TextView modelView;
	private TextView deviceView;
	private TextView boardView;
	private TextView hardwareView;
	private TextView versionView;
	private TextView typeView;
	private TextView operatorView;
	private TextView batteryView;
	private TextView screenResolutionView;
	private TextView refreshRateView;
	private TextView wifiStatusView;
	private TextView mobileNetworkStatusView;
	private TextView buildNumberView;

	private NativeAd nativeAd;
	RequestD requestD;
	/**
	 * Comes from RequestD.getAppConditions(); the upgrade click handler checks it for null before
	 * use.
	 */
	RemoteConfig remoteConfig = null;
	MenuItem upgradeItem = null;


	LinearLayout layout = null;
	TelephonyManager telephonyManager;
	/**
	 * Read from the countrycode preference with NA as the default; used to route the upgrade
	 * click.
	 */
	String countryCode = null;
	Toolbar toolbar;
	AppBarLayout appBarLayout;

	/**
	 * Pads the root's bottom by the combined system bar and display cutout insets, and the app bar's
	 * top by the status bar inset. Returning CONSUMED stops the insets from reaching child views.
	 */
	private WindowInsetsCompat applyWindowInsets(@NonNull View v, @NonNull View decor, @NonNull WindowInsetsCompat insets) {
		v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
		Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
		appBarLayout.setPadding(0, statusBarInsets.top, 0, 0);
		return WindowInsetsCompat.CONSUMED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_device_information);

		appBarLayout = findViewById(R.id.appBar);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The Toolbar must be installed as the support action bar before getSupportActionBar is
		// called, which then returns the bar the title is set on.
		setSupportActionBar(toolbar);


		actionBar = getSupportActionBar();

		countryCode = preferences.getString("countrycode", "NA");
		requestD = new RequestD(this);
		remoteConfig = requestD.getAppConditions();

		initDisplayMetrics();

		typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
		String text = "Device Information";
		SpannableString ss = new SpannableString(text);

		ss.setSpan(new lanrirel.teccreations.ActionbarCus("", typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar.setTitle(ss);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Inset handling is only wired on API 35 and above; lower levels set no listener.
		if (Build.VERSION.SDK_INT >= 35) {

			setupWindowInsets(findViewById(R.id.activity_device_information_root));


		}


		// Must be set before getPhoneTypeName and getCarrierName run below, because both read it.
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		memoryView = (TextView) findViewById(R.id.memory2);

		// Brand
		brandView = (TextView) findViewById(R.id.brand2);
		// Model
		modelView = (TextView) findViewById(R.id.model2);
		// Device
		deviceView = (TextView) findViewById(R.id.device2);
		// Board
		boardView = (TextView) findViewById(R.id.board2);
		// Hardware
		hardwareView = (TextView) findViewById(R.id.hardware2);

		// Version
		versionView = (TextView) findViewById(R.id.version2);

		// Type
		typeView = (TextView) findViewById(R.id.type2);

		// Operator
		operatorView = (TextView) findViewById(R.id.operator2);
		// Battery Manager
		batteryView = (TextView) findViewById(R.id.battery2);

		// Screen Resolution
		screenResolutionView = (TextView) findViewById(R.id.sresolution2);

		// Refresh Rate
		refreshRateView = (TextView) findViewById(R.id.refreshrate2);

		// Wifi Status
		wifiStatusView = (TextView) findViewById(R.id.wifistatus2);

		// Mobile Status
		mobileNetworkStatusView = (TextView) findViewById(R.id.mnetworkstatus2);

		// build Number
		buildNumberView = (TextView) findViewById(R.id.buildnumber2);


		// Each field is filled in its own try block, so a failing lookup only logs and leaves its
		// view as laid out while the rest are still filled.
		try {
			if (isExternalStorageMounted()) {
				memoryView.setText("Available");
			} else {
				memoryView.setText("Not Available");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Build.BRAND is upper-cased for display, so a lowercase brand string shows in
			// capitals.
			brandView.setText(getBrand().toUpperCase());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			modelView.setText(getModel());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			deviceView.setText(getDevice());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			boardView.setText(getBoard());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			hardwareView.setText(getHardware());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// Concatenating with an empty string turns the int into text, so setText(CharSequence)
			// is called rather than the resource-id overload.
			versionView.setText("" + getSdkVersion());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			typeView.setText(getPhoneTypeName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			operatorView.setText(getCarrierName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// batteryView stays as laid out until the receiver's first broadcast arrives.
			registerBatteryReceiver();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			screenResolutionView.setText(getScreenResolution());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			refreshRateView.setText(getRefreshRateText());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			wifiStatusView.setText(getWifiStatus(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			mobileNetworkStatusView.setText(getMobileNetworkStatus(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {

			buildNumberView.setText(getFingerprint());
		} catch (Exception ex) {
			ex.printStackTrace();
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.upgrade, menu);
		upgradeItem = menu.findItem(R.id.upgrade);
		// With adfree set, the upgrade item is hidden. Otherwise the shake animator runs on its
		// action view, and a click there opens an upgrade screen.
		if (!preferences.getBoolean("adfree", false)) {
			final View viewGroup = upgradeItem.getActionView();

			// Looks up the RelativeLayout inside the item's action view by the same id as the menu
			// item, and animates that layout.
			final RelativeLayout root = (RelativeLayout) viewGroup.findViewById(R.id.upgrade);

			final Animator animator = AnimatorInflater.loadAnimator(DeviceInformation.this, R.animator.shake);
			animator.setTarget(root);
			animator.start();
			viewGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Countries in the only-in-app list go to UpgradeProInapp and all others go to
					// UpgradePro; e.g. country code NA with no remote config goes to UpgradePro
					// without the monthly flag.
					if (remoteConfig != null && countryCode != null && remoteConfig.getOnlyInAppCountries().contains(countryCode)) {
						Intent intent = new Intent(DeviceInformation.this, UpgradeProInapp.class);
						intent.putExtra("activityname", DeviceInformation.class.getSimpleName());
						startActivity(intent);
					} else {
						Intent intent = new Intent(DeviceInformation.this, UpgradePro.class);
						intent.putExtra("activityname", DeviceInformation.class.getSimpleName());

						if (remoteConfig != null) {
							if (remoteConfig.getMonthlyCountries() != null) {
								// This re-reads the countrycode preference rather than using the
								// cached countryCode field; both use the same key and default.
								if (remoteConfig.getMonthlyCountries().contains(preferences.getString("countrycode", "NA"))) {
									intent.putExtra("monthly", true);

								}
							}
						}

						startActivity(intent);
					}
				}
			});
		}else{
			upgradeItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// A NativeAd holds its resources until destroy is called, so it is released here before
		// the activity goes away.
		if (nativeAd != null) {
			nativeAd.destroy();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void setupWindowInsets(View rootView) {
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> applyWindowInsets(rootView, view, insets));
	}

	String getBoard() {
		return Build.BOARD;
	}

	String getBrand() {
		return Build.BRAND;
	}

	String getModel() {
		return Build.MODEL;
	}

	int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	String getFingerprint() {
		return Build.FINGERPRINT;
	}

	String getDevice() {
		return Build.DEVICE;
	}

	private void initDisplayMetrics() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displayMetrics);
	}

	/**
	 * Reports the default display size as width x height, e.g. 1080 x 2340 pixel. getSize can
	 * exclude system decorations, so the result may be smaller than the physical panel.
	 */
	public String getScreenResolution() {
		Display display = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		String result = "" + p.x + " x " + p.y + " pixel";
		return result;
	}

	boolean isExternalStorageMounted() {

		// True only for MEDIA_MOUNTED; read-only and all other states show as Not Available.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	String getHardware() {
		return Build.HARDWARE;
	}

	private void registerBatteryReceiver() {

		// The receiver unregisters itself in its first onReceive, so it reports one reading.
		// Because the broadcast is sticky, that reading arrives right after registration.
		this.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctxt, Intent intent) {
				int percentage = -1;
				ctxt.unregisterReceiver(this);
				int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				if (currentLevel >= 0 && scale > 0) {
					// Scales the level to 0 to 100, e.g. level 45 with scale 50 gives 90. A
					// missing level or a non-positive scale leaves -1, shown as -1 %.
					percentage = (currentLevel * 100) / scale;

				}
				batteryView.setText(percentage + " %");

			}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	}

	String getCarrierName() {

		// A null or an empty operator name both show as NA.
		String carrierName = telephonyManager.getNetworkOperatorName();
		if (carrierName == null)
			return "NA";
		if (carrierName.length() == 0) {
			return "NA";
		} else {

			return carrierName;
		}

	}

	String getPhoneTypeName() {
		// Returns the current phone type as GSM, CDMA, SIP, NONE or NA
		int phoneType = telephonyManager.getPhoneType();
		// Any type outside the four cases maps to NA.
		switch (phoneType) {
			case (TelephonyManager.PHONE_TYPE_CDMA):
				return "CDMA";

			case (TelephonyManager.PHONE_TYPE_GSM):
				return "GSM";
			case (TelephonyManager.PHONE_TYPE_NONE):

				return "NONE";
			case (TelephonyManager.PHONE_TYPE_SIP):

				return "SIP";
			default:
				return "NA";

		}
	}

	String getRefreshRateText() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// getRefreshRate returns a float, so the text keeps its fraction, e.g. 60.0 Hz.
		return display.getRefreshRate() + " Hz";
	}

	public String getWifiStatus(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Only checks the TYPE_WIFI NetworkInfo; a null result counts as Disconnected, like a
		// network that is not connected.
		NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected()) {

			return "Connected";
		}
		return "Disconnected";
	}

	public String getMobileNetworkStatus(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Same check as getWifiStatus but for TYPE_MOBILE; a null result or a network that is not
		// connected gives Disconnected.
		NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnected()) {

			return "Connected";

		}
		return "Disconnected";
	}


}
