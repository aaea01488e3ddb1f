/*
 * Starts ReferrerInstallService on every launch, then waits for ConsentManager's callback before
 * choosing the next screen and closing itself.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.FormError;

/**
 * The launcher: asks for the consent status, then shows the consent page until it has been accepted,
 * the home screen after that.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ReferrerInstallService.class));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ConsentManager consentManager = ConsentManager.getInstance(getApplicationContext());
        consentManager.requestConsent(this, new ConsentManager.ConsentCallback() {
            @Override
            public void onResult(FormError error) {
                // Stored whatever the FormError is, so later screens can read whether privacy
                // options must be offered.
                prefs.edit().putBoolean("isPrivacyOptionsRequired", consentManager.isPrivacyOptionsRequired()).apply();
                // "verified" defaults to false, so a first launch always reaches PrivacyPolicy.
                if (prefs.getBoolean("verified", false)) {
                    startActivity(new Intent(SplashScreen.this, HomeActivity.class).putExtra("isLoaded", false));
                } else {
                    startActivity(new Intent(SplashScreen.this, PrivacyPolicy.class));
                }
                // Finishing takes the splash off the back stack, so Back on the next screen does
                // not return here.
                finish();
            }
        });
    }
}
