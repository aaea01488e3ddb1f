/*
 * Dialog-style prompt that offers to open the app's store listing and reports the user's choice to
 * the caller through the result code: 3 after the rate button, 2 after Not now or back.
 */
package lanrirel.teccreations;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {

    TextView rateButton, notNowButton;

    @Override
    public void onBackPressed() {
        // Back gives the same result as Not now, so the caller treats both as a decline.
        setResult(2);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate);
        rateButton = findViewById(R.id.rate);
        notNowButton = findViewById(R.id.notnow);

        // Outside taps do nothing, so the screen closes only through the buttons or back, and each
        // of these sets a result.
        setFinishOnTouchOutside(false);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the market scheme first; if no app handles it, the same listing opens
                    // as a web page in a new task.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=lanrirel.teccreations")));
                } catch (ActivityNotFoundException anfe) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lanrirel.teccreations"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Finishing waits 100 ms after the listing is launched, then the result is set to
                // 3.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(3);
                        finish();
                    }
                }, 100);

            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
    }
}
