/*
 * Asks for a location name and returns it to the calling activity. Save puts the typed name into
 * the launching intent as "title" and finishes with result code 1. Cancel finishes without setting
 * a result.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SaveLocation extends AppCompatActivity {
    Typeface typeface;
    private EditText locationName;
    private Button saveButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save_location);
        try {
            // Touches outside the window do not close it. Any exception from this call is only
            // logged.
            setFinishOnTouchOutside(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        saveButton = (Button) findViewById(R.id.save);
        cancelButton = (Button) findViewById(R.id.cancel);

        locationName = (EditText) findViewById(R.id.locationname);

        saveButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null text and empty text both show the same toast and keep the activity open.
                // Text made only of spaces counts as a name.
                if (locationName.getText() != null) {
                    if (locationName.getText().toString().length() > 0) {
                        // The launching intent is reused, so any extras it arrived with are
                        // returned along with "title".
                        Intent intent = getIntent();
                        intent.putExtra("title", locationName.getText().toString());
                        // The caller must test for code 1, not RESULT_OK.
                        setResult(1, intent);
                        finish();
                    } else {
                        try {
                            Toast.makeText(SaveLocation.this, "Enter location name", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Toast.makeText(SaveLocation.this, "Enter location name", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
