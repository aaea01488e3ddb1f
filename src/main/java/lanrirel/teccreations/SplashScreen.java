package lanrirel.teccreations;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the consent page until it has been accepted, the home screen after that.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ReferrerInstallService.class));
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("verified", false)) {
            startActivity(new Intent(this, HomeActivity.class).putExtra("isLoaded", false));
        } else {
            startActivity(new Intent(this, PrivacyPolicy.class));
        }
        finish();
    }
}
