/*
 * Loads every line of the asset into countries (name, code) and a parallel display list, so a
 * row's list position indexes the same country. Tapping a row and searching both go through
 * showDetails, which starts ISDDetails with a result flag and, on a hit, the name and "+"-prefixed
 * code. A read failure is printed and leaves whatever rows were read before it.
 */
package lanrirel.teccreations;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries and their ISD codes from assets/isdcodes.csv; a country is chosen from the list or
 * found by its name or code.
 */
public class ISDCodes extends AppCompatActivity {
    private final List<String[]> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isdcodes);
        getSupportActionBar().setTitle("ISD Codes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        List<String> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("isdcodes.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Name comes first and code second; a line "India,91" shows as "India  +91".
                String[] country = line.split(",");
                countries.add(country);
                rows.add(country[0] + "  +" + country[1]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ListView list = findViewById(R.id.countrylist);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // Relies on countries and rows being filled in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> showDetails(countries.get(position)));
        EditText query = findViewById(R.id.searchtext);
        findViewById(R.id.search).setOnClickListener(v -> showDetails(find(query.getText().toString().trim())));
    }

    /** The country whose name or code (with or without "+") is the query, ignoring case; else null. */
    String[] find(String query) {
        // Strips one leading "+" for code matching only; "+91" and "91" both match code 91, while
        // the name is compared against the raw query.
        String code = query.startsWith("+") ? query.substring(1) : query;
        for (String[] country : countries) {
            // The first country in asset order that matches wins, so a code shared by several
            // countries gives the earliest.
            if (country[0].equalsIgnoreCase(query) || country[1].equals(code)) {
                return country;
            }
        }
        return null;
    }

    private void showDetails(String[] country) {
        Intent intent = new Intent(this, ISDDetails.class);
        // A miss still opens the details screen, with result false and no name or code.
        intent.putExtra("result", country != null);
        if (country != null) {
            intent.putExtra("name", country[0]);
            intent.putExtra("code", "+" + country[1]);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
