/*
 * Screen that shows the battery level as an icon and as percent text, with the title drawn through
 * ActionbarCus in a font from assets. The receiver is registered in onResume and unregistered in
 * onPause, so updates arrive only while the screen is in the foreground. Each
 * ACTION_BATTERY_CHANGED broadcast picks one of five drawables by level and rewrites the percent
 * label.
 */
package lanrirel.teccreations;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BatteryStatus extends AppCompatActivity {

	private ActionBar actionBar;
	private SharedPreferences preferences;
	private Typeface typeface;

	private ImageView batteryImage;
	private TextView batteryPercent;
	private int batteryLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_status);
		actionBar = getSupportActionBar();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
		String text = "Battery Status";
		SpannableString ss = new SpannableString(text);

		ss.setSpan(new lanrirel.teccreations.ActionbarCus("", typeface), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		actionBar.setTitle(ss);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Image
		batteryImage = (ImageView) findViewById(R.id.batteryimg);

		// Percent
		batteryPercent = (TextView) findViewById(R.id.batterypercent);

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

	@Override
	protected void onResume() {
		super.onResume();
		// Register Battery Broadcast Receiver

		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so onReceive fires right after
			// registration with the current level instead of waiting for the next change.
			registerReceiver(batteryReceiver, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister Battery Broadcast Receiver

		try {
			// Failures here, such as the receiver not being registered when registration failed in
			// onResume, are only logged.
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			// The raw EXTRA_LEVEL is used without dividing by EXTRA_SCALE. A missing extra gives
			// -1, which falls into the lowest bucket.
			batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Buckets are 20 wide: 0 to 20 gives ic_battery_0, 21 to 40 gives ic_battery_2, and so
			// on up to 81 to 100, which gives ic_battery_5. A value above 100 leaves the previous
			// image.
			if (batteryLevel <= 20) {
				batteryImage.setImageDrawable(ContextCompat.getDrawable(BatteryStatus.this, R.drawable.ic_battery_0));
			} else {
				if (batteryLevel > 20 && batteryLevel <= 40) {
					batteryImage.setImageDrawable(ContextCompat.getDrawable(BatteryStatus.this, R.drawable.ic_battery_2));
				} else {
					if (batteryLevel > 40 && batteryLevel <= 60) {
						batteryImage.setImageDrawable(ContextCompat.getDrawable(BatteryStatus.this, R.drawable.ic_battery_3));
					} else {
						if (batteryLevel > 60 && batteryLevel <= 80) {
							batteryImage.setImageDrawable(ContextCompat.getDrawable(BatteryStatus.this, R.drawable.ic_battery_4));
						} else {
							if (batteryLevel > 80 && batteryLevel <= 100) {
								batteryImage.setImageDrawable(ContextCompat.getDrawable(BatteryStatus.this, R.drawable.ic_battery_5));
							}
						}
					}
				}
			}
			// The level fills the battery_percent format string, and a literal % is appended after
			// it.
			batteryPercent.setText(getString(R.string.battery_percent, batteryLevel) + "%");
		}
	};

}
