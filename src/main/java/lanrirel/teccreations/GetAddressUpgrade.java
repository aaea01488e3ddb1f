/*
 * Shows a small untitled prompt whose layout depends on the "upgradepro" extra. Each layout may
 * lack some of the buttons, so every lookup and every use of those buttons is wrapped in its own
 * try. A tap on "rate" returns 1. A tap on "rate1" returns 2 with the launch intent and its
 * "upgradepro" flag. "Not now" only finishes, which leaves the default canceled result.
 */
package lanrirel.teccreations;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GetAddressUpgrade extends AppCompatActivity {

    android.widget.TextView rateButton, notNowView, rateProButton;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the request fails.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getIntent().getBooleanExtra("upgradepro",false)){
            setContentView(R.layout.activity_upgrade);

        }else if(!getIntent().getBooleanExtra("upgradepro",false)) {
            setContentView(R.layout.activity_getaddress_pro);

        }


        typeface= Typeface.createFromAsset(getAssets(),"Sansation_Regular.ttf");

        try
        {
            // A missing view leaves the field null. A view that is not a Button throws
            // ClassCastException, which is caught. In both cases the later calls on that field
            // fail inside their own try blocks.
            rateButton=(Button)findViewById(R.id.rate);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        try
        {
            rateProButton=(Button)findViewById(R.id.rate1);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        notNowView=(android.widget.TextView)findViewById(R.id.notnow);

        try
        {
            TextView adfreeD_pf=(TextView)findViewById(R.id.adfreeD_pf);
            // The extra's text is shown as given. If the view is missing, the exception is caught
            // and the prompt still opens.
            adfreeD_pf.setText(getIntent().getStringExtra("adfreeD_pf"));
        }
        catch (Exception e) {
            e.printStackTrace();

        }

        // Touches outside the window do not close it, so it ends only through its buttons or back.
        setFinishOnTouchOutside(false);


        try
        {
            rateButton.setTypeface(typeface);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        try
        {
            rateProButton.setTypeface(typeface);
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        try
        {
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setResult(1);
                    finish();

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();

        }
        try
        {
            rateProButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch intent is returned with "upgradepro" written back, so the caller
                    // learns which layout was shown.
                    setResult(2,getIntent().putExtra("upgradepro",getIntent().getBooleanExtra("upgradepro",false)));
                    finish();

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();

        }




        notNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No setResult here, so the caller receives the default canceled result.
                finish();
            }
        });
    }
}
