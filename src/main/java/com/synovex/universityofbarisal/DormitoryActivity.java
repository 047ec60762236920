/*
 * Shows a static page of seven remote images. onCreate wires the close button to finish the
 * activity, then has Glide load a fixed address into each of the four provost_ views and into iv1
 * to iv3. Glide fetches each image off the main thread and binds it when it is ready, so onCreate
 * does not wait for any of them.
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

public class DormitoryActivity extends AppCompatActivity {

    ImageView provost_shh,provost_bsfmh,provost_bbh,provost_sbh,iv1,iv2,iv3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dormitory);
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
        provost_shh = findViewById(R.id.provost_shh);
        provost_bsfmh = findViewById(R.id.provost_bsfmh);
        provost_bbh = findViewById(R.id.provost_bbh);
        provost_sbh = findViewById(R.id.provost_sbh);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        // The four provost_ views get no placeholder or error image, so each one stays as the
        // layout left it until its image arrives, or for good if the load fails.
        Glide.with(this)
                .load("https://app.campus.example/app/images/shh_provost_2021.png")
                .into(provost_shh);
        Glide.with(this)
                .load("https://app.campus.example/app/images/bsfmh_provost_2021.png")
                .into(provost_bsfmh);
        Glide.with(this)
                .load("https://app.campus.example/app/images/bbh_provost_2021.png")
                .into(provost_bbh);
        Glide.with(this)
                .load("https://app.campus.example/app/images/sbh_provost_2021.png")
                .into(provost_sbh);
        // iv1 to iv3 show a flat fill of RGB 245, 246, 247 while loading, and keep it if the load
        // fails.
        Glide.with(this)
                .load("https://app.campus.example/app/images/bbh.png")
                .placeholder(new ColorDrawable(Color.rgb(245, 246, 247)))
                .error(new ColorDrawable(Color.rgb(245, 246, 247)))
                .into(iv1);
        Glide.with(this)
                .load("https://app.campus.example/app/images/shh.png")
                .placeholder(new ColorDrawable(Color.rgb(245, 246, 247)))
                .error(new ColorDrawable(Color.rgb(245, 246, 247)))
                .into(iv2);
        Glide.with(this)
                .load("https://app.campus.example/app/images/sbh.png")
                .placeholder(new ColorDrawable(Color.rgb(245, 246, 247)))
                .error(new ColorDrawable(Color.rgb(245, 246, 247)))
                .into(iv3);
    }
}
