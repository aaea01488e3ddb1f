/*
 * Asks before leaving: cancel closes with no result set, and exit closes with result code 1 so the
 * caller can tell the two apart.
 */
package lanrirel.teccreations;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LastActivity extends AppCompatActivity {
    private TextView exitView,cancelView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_last);
        cancelView=(TextView)findViewById(R.id.cancel);
        exitView=(TextView)findViewById(R.id.exit);

cancelView.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View v) {
        finish();

    }
});
        exitView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Code 1 marks the exit choice; cancel leaves the default RESULT_CANCELED.
                setResult(1);
                finish();

            }
        });
    }
}
