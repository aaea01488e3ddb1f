/*
 * Dialog-style activity with no title that shows a fixed location prompt and opens a share chooser
 * with the text passed in the messagedisplay extra. Touching outside does not close it; back
 * finishes it.
 */
package lanrirel.teccreations;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class CustomDialog extends AppCompatActivity {
	private Button noButton;
	private TextView nameList;
	/**
	 * Stays empty when the extra is missing, so the shared text then ends right after the colon.
	 */
	String message = "";
	Typeface typeface;

	@Override
	public void onBackPressed() {
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharelocation);

		typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

		setFinishOnTouchOutside(false);
		noButton = (Button) findViewById(R.id.no);
		noButton.setTypeface(typeface);

		nameList = (TextView) findViewById(R.id.namelist);

		if (getIntent().hasExtra("messagedisplay")) {
			message = getIntent().getStringExtra("messagedisplay");

			if (message != null) {
				if (message.length() > 0) {
					// The label is fixed; the extra's content only reaches the shared text, not
					// this view.
					nameList.setText("Share Your Current Location");
				}
			}
		}

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Hello i am at this Location: " + message);
				sendIntent.setType("text/plain");
				// The chooser lets the user pick any app that accepts a text/plain ACTION_SEND.
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
			}
		});
	}
}
