/*
 * Shows ISD details for a country passed in the intent. Either a "name" or a "code" extra switches
 * the labels to the ISD headings and fills the matching value view. A toast appears when the
 * "result" extra is false or absent. Back and the up arrow both return result 2 to the caller.
 * Value views are all looked up inside the "detailsnew" container.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;

public class ISDDetails extends AppCompatActivity{

    private Typeface typeface;
    private ActionBar actionBar;
    private SharedPreferences preferences;
    private View detailsView;
    TextView  nameView,locationNameView, networkView, locationView ,numberView;
    private LayoutInflater layoutInflater;
    public String countryName;
    public String countryCode;

    private NativeAd nativeAd;
    ProgressDialog progressDialog;

    RequestD requestHelper;

    @Override
    public void onBackPressed() {
        // The caller gets result code 2 whether the user leaves by back or by the up arrow.
        setResult(2);
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isddetails);
        actionBar= getSupportActionBar();

        typeface= Typeface.createFromAsset(getAssets(),"Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Search");
        // The custom span covers the whole "Search" title.
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        preferences=PreferenceManager.getDefaultSharedPreferences(this);

        detailsView=findViewById(R.id.detailsnew);

        // The lookups are scoped to the "detailsnew" container rather than the whole window.
        nameView=(TextView)detailsView.findViewById(R.id.name);

        locationNameView=(TextView)detailsView.findViewById(R.id.locationName);

        networkView=(TextView)detailsView.findViewById(R.id.network);



        locationView=(TextView)detailsView.findViewById(R.id.location);

        numberView=(TextView)detailsView.findViewById(R.id.number);

        requestHelper=new RequestD(this);


        progressDialog=new ProgressDialog(this);

        progressDialog.setMessage("Please wait...");
        // A non-cancelable dialog cannot be dismissed with back; it closes only when code
        // dismisses it.
        progressDialog.setCancelable(false);


        if (!preferences.getBoolean("adfree",false)) {

            getIntent().getBooleanExtra("adnxt",false);

        }

        layoutInflater=getLayoutInflater();


        // Both branches write the same labels, so either extra alone is enough to switch them.
        if(getIntent().hasExtra("name")){

            numberView.setText("ISD Details");
            networkView.setText("Country Name"+": ");
            locationView.setText("Country Code"+": ");

            countryName=getIntent().getStringExtra("name");
        }
        if(getIntent().hasExtra("code")){

            numberView.setText("ISD Details");
            networkView.setText("Country Name"+": ");
            locationView.setText("Country Code"+": ");

            countryCode=getIntent().getStringExtra("code");
        }

        // The values stay null unless their extras were supplied. An extra that exists but holds
        // null also leaves the layout's default text.
        if (countryName!= null){

            nameView.setText(countryName);
        }
        if (countryCode!= null){

            locationNameView.setText(countryCode);
        }


        // The flag defaults to false, so a launch without "result" always shows the toast.
        if(!getIntent().getBooleanExtra("result",false)){
            Toast.makeText(this,"No Data Found",Toast.LENGTH_SHORT).show();
        }


    }
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {

            // The result is set before finish so the caller receives 2. super is still called
            // afterward and decides the return value.
            setResult(2);

            finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
