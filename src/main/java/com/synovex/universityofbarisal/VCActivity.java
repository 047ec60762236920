/*
 * Full-screen page with a close button that loads one remote image into an ImageView using Glide
 * when the screen is created.
 */
package com.synovex.universityofbarisal;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class VCActivity extends AppCompatActivity {

    ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );

        Button closeButton = findViewById(R.id.close_icon);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv = findViewById(R.id.iv);

        // Glide.with(this) ties the load to this activity's lifecycle, so the request is cancelled
        // if the activity is destroyed before it finishes.
        Glide.with(this).load("https://app.example/images/vc.png").into(iv);
    }


}
