/*
 * On search, strips the entered number to digits, maps the spinner's selected position to a
 * calling code through the countrycodes array resource, and scans the series asset for the best
 * prefix. The outcome goes to NumberDetails with a result flag and, on a hit, provider and circle.
 * The asset is read anew on every search.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Number locator: finds the operator and circle of a number from the number series shipped in
 * assets/numberseries.csv (calling code, prefix, operator, circle), the longest prefix winning.
 */
public class OperatorSearch extends AppCompatActivity {
    static String keyPartA, keyPartB;
    private Spinner countrySpinner;
    private EditText numberField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_search);
        getSupportActionBar().setTitle("Number Locator");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        countrySpinner = findViewById(R.id.country);
        numberField = findViewById(R.id.mobilenumber);
        findViewById(R.id.search).setOnClickListener(v -> search());
        findViewById(R.id.recent).setOnClickListener(v ->
                startActivityForResult(new Intent(this, RecentNumberSearch.class), 1));
    }

    private void search() {
        // Removes every non-digit, so "+91 98-765" becomes "9198765"; input made only of symbols
        // counts as empty.
        String number = numberField.getText().toString().replaceAll("[^0-9]", "");
        if (number.isEmpty()) {
            Toast.makeText(this, "Enter a mobile number", Toast.LENGTH_SHORT).show();
            return;
        }
        // The spinner's position indexes the countrycodes array, so the spinner entries and the
        // array must share the same order.
        int code = getResources().getIntArray(R.array.countrycodes)[countrySpinner.getSelectedItemPosition()];
        // The code is compared as text against the first column.
        String[] match = findSeries(String.valueOf(code), number);
        Intent intent = new Intent(this, NumberDetails.class);
        intent.putExtra("number", number);
        intent.putExtra("code", code);
        intent.putExtra("result", match != null);
        if (match != null) {
            intent.putExtra("provider", match[2]);
            intent.putExtra("circle", match[3]);
        }
        startActivity(intent);
    }

    /** The series row of the calling code with the longest prefix of the number, or null. */
    String[] findSeries(String code, String number) {
        String[] best = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("numberseries.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields, so a row with an empty circle still has
                // four entries.
                String[] row = line.split(",", -1);
                // A row wins when its code matches, its prefix starts the number and it is longer
                // than the best so far; for number 98765, prefixes 98 and 987 of the same code
                // give 987. On equal length the earlier row stays, and an empty prefix matches
                // every number.
                if (row[0].equals(code) && number.startsWith(row[1]) && (best == null || row[1].length() > best[1].length())) {
                    best = row;
                }
            }
        } catch (IOException e) {
            // A read failure returns whatever best was found before it.
            e.printStackTrace();
        }
        return best;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
