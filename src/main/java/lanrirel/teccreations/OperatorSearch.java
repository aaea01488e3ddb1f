package lanrirel.teccreations;

import androidx.appcompat.app.AppCompatActivity;

public class OperatorSearch extends AppCompatActivity {
    static String keyPartA, keyPartB;
}
