/*
 * Shows a full-screen promotion built entirely from intent extras. When "offerName" is present, it
 * loads the icon from a URL and applies the colors and texts from the extras; otherwise the layout
 * defaults stay. Every exit reports back with the launch intent, so the caller gets its "page"
 * extra back. Download opens the tracking URL and reports result 2 after 100 ms. Close and back
 * report result 1. With "finishOnPause" set, the screen also closes shortly after it is paused.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class FullAd extends AppCompatActivity{

    RelativeLayout mainLayout;
    Button downloadButton;
    android.widget.TextView appNameView, appDescriptionView;
    ImageView appIconView, closeButton;
    SharedPreferences preferences;
    /**
     * Result codes sent to the caller: 1 when the promotion is dismissed, 2 when the download link
     * is opened.
     */
    static int resultDismissed=1;
    static int resultDownloaded=2;
    /**
     * Holds the text of the exception that stopped the color and text styling. It stays null when
     * styling succeeds or is skipped.
     */
    public String lastError=null;

    @Override
    public void onBackPressed() {
        // putExtra returns the same intent, so the result is the launch intent itself with "page"
        // written back onto it.
        setResult(resultDismissed,getIntent().putExtra("page", getIntent().getStringExtra("page")));

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        preferences=PreferenceManager.getDefaultSharedPreferences(this);


        mainLayout=(RelativeLayout)findViewById(R.id.mainlayout);

        downloadButton=(Button)findViewById(R.id.download);
        appIconView=(ImageView)findViewById(R.id.appicon);
        appNameView=(android.widget.TextView) findViewById(R.id.appname);
        appDescriptionView=(android.widget.TextView)findViewById(R.id.appdescription);
        closeButton=(ImageView)findViewById(R.id.close);

        try
        {
            // Without "offerName", the icon, colors and texts all keep their layout defaults.
            if (getIntent().hasExtra("offerName")) {

                try {
                    // The image load has its own try, so a failing URL still lets the colors and
                    // texts below be applied.
                    com.squareup.picasso.Picasso.with(this).load(getIntent().getStringExtra("imageurl")).into(appIconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Color.parseColor throws on a missing or malformed string, and that skips every
                // later line in this block. For example, a bad "titlebackground" leaves the
                // description, the button colors and the button text unset.
                try
                {
                    mainLayout.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("mainbackground")));
                    appNameView.setText(getIntent().getStringExtra("offerName"));
                    appNameView.setTextColor(Color.parseColor(getIntent().getStringExtra("titlebackground")));
                    appDescriptionView.setText(getIntent().getStringExtra("offerDesc"));
                    appDescriptionView.setTextColor(Color.parseColor(getIntent().getStringExtra("descbackground")));
                    downloadButton.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("buttbackground")));
                    downloadButton.setTextColor(Color.parseColor(getIntent().getStringExtra("butttextbackground")));
                    downloadButton.setText(getIntent().getStringExtra("butttext"));
                }
                catch (Exception e) {
                    lastError = e.toString();
                    e.printStackTrace();

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();

        }



        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // A missing "trackingUrl" makes Uri.parse throw. The catch logs it, and no
                    // result is set.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl"))));
                    // The result is set 100 ms after the browser intent starts. The activity is
                    // not finished here, so the result only reaches the caller if this runs before
                    // the activity finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                setResult(resultDownloaded,getIntent().putExtra("page", getIntent().getStringExtra("page")));
                            }
                            catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }, 100);
                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The result is set before finish, which is required for the caller to receive it.
                setResult(resultDismissed,getIntent().putExtra("page", getIntent().getStringExtra("page")));
                finish();

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing is posted 100 ms after the pause rather than done inside onPause. It only
        // happens when the launcher asked for it.
        if(getIntent().getBooleanExtra("finishOnPause",false)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, 100);
        }
    }
}
