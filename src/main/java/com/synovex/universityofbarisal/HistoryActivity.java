/*
 * Shows a static page with two remote images. onCreate wires the close button to finish the
 * activity, then Glide loads a fixed address into iv1 and into iv2. Each view shows a flat fill of
 * RGB 245, 246, 247 while loading and keeps that fill if the load fails.
 */
package com.synovex.universityofbarisal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

public class HistoryActivity extends AppCompatActivity {

    ImageView iv1, iv2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Lets the window lay out beyond the screen decor limits, for example behind the status
        // bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        //code to close activity
        Button closebtn = findViewById(R.id.close_icon);
        closebtn.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }));

        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);

        // Glide fetches each image off the main thread and binds it when it is ready, so onCreate
        // returns without waiting for either one.
        Glide.with(this)
                .load("https://app.campus.example/app/images/oldview_a.png")
                .placeholder(new ColorDrawable(Color.rgb(245, 246, 247)))
                .error(new ColorDrawable(Color.rgb(245, 246, 247)))
                .into(iv1);

        Glide.with(this)
                .load("https://app.campus.example/app/images/oldview_b.png")
                .placeholder(new ColorDrawable(Color.rgb(245, 246, 247)))
                .error(new ColorDrawable(Color.rgb(245, 246, 247)))
                .into(iv2);
    }
}
