/*
 * Shows the privacy policy by reading the bundled asset "policylive.txt" and spreading its
 * sections over separate TextViews. LoadPolicyTask runs in three steps. onPreExecute creates and
 * shows a progress dialog, doInBackground reads the asset through readAssetFile, and onPostExecute
 * splits the text, fills the views, reveals policyLayout and dismisses the dialog. Sections are
 * split on "&&" and only the even-numbered ones are used. Lines inside a section are split on
 * "seperate" and rejoined with line separators.
 */
package lanrirel.teccreations;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class PolicyDisplay extends AppCompatActivity {
    private ActionBar actionBar;
    Toolbar toolbar;
    Typeface typeface;
    LinearLayout policyLayout;
    TextView contentText;
    TextView infoText;
    TextView optOutText;
    TextView upgradeText;
    TextView usageText;
    TextView linkText;
    TextView securityText;
    TextView changesText;
    TextView contactText;
    /**
     * Null until LoadPolicyTask.onPreExecute creates it.
     */
    ProgressDialog progressDialog;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     setContentView(R.layout.activity_policy);
        appBarLayout=(AppBarLayout)findViewById(R.id.appBar);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        typeface= Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        SpannableString s=new SpannableString("Privacy Policy");
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyLayout=(LinearLayout)findViewById(R.id.policy1);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= 35) {
            applyEdgeToEdge(findViewById(R.id.activity_policy_root));
        }
                contentText=(TextView)findViewById(R.id.content);
      infoText=(TextView)findViewById(R.id.info1);
      usageText=(TextView)findViewById(R.id.use1);
      optOutText=(TextView)findViewById(R.id.optout1);
      upgradeText=(TextView)findViewById(R.id.upgrade1);
      linkText=(TextView)findViewById(R.id.link1);
      securityText=(TextView)findViewById(R.id.security1);
      changesText=(TextView)findViewById(R.id.changes1);
      contactText=(TextView)findViewById(R.id.contact1);

      try{
          // execute runs onPreExecute at once on this thread, so the dialog is already showing
          // when onCreate returns.
          new LoadPolicyTask().execute();
      }catch(Exception e)
      {
          progressDialog.dismiss();
          e.printStackTrace();
      }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used to decode the asset as UTF-8.
     */
    Charset charset = Charset.forName("UTF-8");

    /**
     * Reads the asset line by line and adds "\n" after each line, so non-empty output always ends
     * in a newline. On an I/O error it returns whatever was read so far, which is "" if the file
     * could not be opened, never null.
     */
    public String readAssetFile(Context context, String filename){
        String inputFile="";
        try{
            String inputLine;
            InputStream inputStream = context.getAssets().open(filename);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,charset), 8192);
            while ((inputLine =reader.readLine()) != null) {
                inputFile += inputLine;
                inputFile += "\n";
            }
            reader.close();

            return inputFile;
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return inputFile;
    }

    void applyEdgeToEdge(final View view)
    {

        // Same inset rule as in PlansSelection: bottom padding for the root, status bar padding
        // above the app bar, and the insets are consumed.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {


            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()|WindowInsetsCompat.Type.displayCutout()).bottom);
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, sysBars.top, 0, 0);

            // Consume the insets so they are not passed on to descendant views.
            return WindowInsetsCompat.CONSUMED;

        });
    }


    class LoadPolicyTask extends AsyncTask<Void, Void, String>

    {

        @Override
        protected String doInBackground(Void... voids) {

            try{
          // readAssetFile handles its own I/O errors, so null is returned only if something
          // unchecked is thrown.
          String content=readAssetFile(PolicyDisplay.this,"policylive.txt");

                return content;

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(PolicyDisplay.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result skips filling the views, but the layout is still shown and the dialog
            // still dismissed.
            if(s!=null)
            {
                // Only indices 0, 2, … 16 are read, so the text needs at least 17 "&&" sections or
                // a lookup throws; e.g. "A&&x&&B" splits into ["A","x","B"], and index 2 is "B".
                String policyText[]=s.split("&&");
                String content=policyText[0];
                // The content and contact sections need at least 2 "seperate" pieces, info needs 9
                // and usage needs 6. Any pieces beyond those counts are not shown.
                String contentSplit[]=content.split("seperate");
                String info=policyText[2];
                String infoSplit[]=info.split("seperate");
                String optOut=policyText[4];
                String upGrade=policyText[6];
                String utilize=policyText[8];
                String utilizeSplit[]=utilize.split("seperate");
                String link=policyText[10];
                String security=policyText[12];
                String change=policyText[14];
                String contact=policyText[16];
                String contactSplit[]=contact.split("seperate");

                // Pieces are rejoined with the platform line separator, so each piece appears on
                // its own line.
                contentText.setText(contentSplit[0]+System.getProperty("line.separator")+contentSplit[1]);

                infoText.setText(infoSplit[0]+System.getProperty("line.separator")+infoSplit[1]+System.getProperty("line.separator")+infoSplit[2]+System.getProperty("line.separator")+infoSplit[3]
                        +System.getProperty("line.separator")+infoSplit[4]+System.getProperty("line.separator")+infoSplit[5]+System.getProperty("line.separator")+infoSplit[6]+System.getProperty("line.separator")
                        +infoSplit[7]+System.getProperty("line.separator")+infoSplit[8]);

                optOutText.setText(optOut);
                upgradeText.setText(upGrade);
                usageText.setText(utilizeSplit[0]+System.getProperty("line.separator")+utilizeSplit[1]+System.getProperty("line.separator")+utilizeSplit[2]+System.getProperty("line.separator")+utilizeSplit[3]
                        +System.getProperty("line.separator")+utilizeSplit[4]+System.getProperty("line.separator")+utilizeSplit[5]);

                linkText.setText(link);
                securityText.setText(security);
                changesText.setText(change);
                contactText.setText(contactSplit[0]+System.getProperty("line.separator")+contactSplit[1]);



            }

            // The policy layout is made visible whether or not the text was loaded.
            policyLayout.setVisibility(View.VISIBLE);
            try{
                progressDialog.dismiss();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

}
