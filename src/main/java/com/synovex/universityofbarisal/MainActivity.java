/*
 * Wires each launcher button to an explicit Intent for its screen. Adding a screen takes one more
 * open call, and the button id must exist in activity_main.
 */
package com.synovex.universityofbarisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: one button for each of the app's main screens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        open(R.id.university_dairy, UniversityDairyActivity.class);
        open(R.id.history, HistoryActivity.class);
        open(R.id.vice_chancellor, VCActivity.class);
        open(R.id.dormitory, DormitoryActivity.class);
        open(R.id.about_us, AboutUs.class);
    }

    /**
     * screen is final so that the anonymous listener can capture it. A button id missing from the
     * layout makes findViewById return null, and onCreate then fails.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
