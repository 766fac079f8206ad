package com.lanlanex.kig;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The program's start: the main screen, from which the member opens View Members (LowerPage) and
 * Enquiry (Main2Activity) in the container below its buttons.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds the signed-in member's "id" and "auth".
     */
    public static final String login = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.viewMembers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new LowerPage());
            }
        });
        findViewById(R.id.enquiry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Main2Activity());
            }
        });
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
