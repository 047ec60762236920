/*
 * Shows the about screen with a close button that finishes the activity and a text view reporting
 * the app's version name, and lets its window extend past the screen bounds.
 */
package com.synovex.universityofbarisal;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutUs extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Button close = findViewById(R.id.close_icon);
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });

        // The label reads "Android App Version: " followed by BuildConfig.VERSION_NAME.
        TextView buildVersion = findViewById(R.id.buildversion);
        buildVersion.setText("Android App Version: "+BuildConfig.VERSION_NAME);
    }
}
