/*
 * Shows one teacher's profile from intent extras: photo, name, designation, cell number and email.
 * It also wires the phone, SMS and email buttons. CALL_PHONE is requested through the inherited
 * requestAppPermissions when the screen opens, and onPermissionsGranted shows a confirmation
 * toast. The photo is loaded with Glide into a circular image while a progress bar is visible.
 * When the cell extra is empty, the number line is hidden and both the phone and SMS buttons only
 * show a toast.
 */
package com.synovex.universityofbarisal;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class TeacherProfile extends AbsRuntimePermission {

    /**
     * Request code passed with both CALL_PHONE requests below.
     */
    private static final int REQUEST_PERMISSION = 10;

    ImageView photoView;
    TextView nameView;
    TextView designationView;
    TextView cellView;
    TextView emailView;
    ProgressBar progressBar;

    Button phoneButton;
    Button smsButton;
    Button emailButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_profile);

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

        // Asks for the call permission as soon as the screen opens, so the phone button can
        // usually dial on the first tap.
        requestAppPermissions(new String[]{Manifest.permission.CALL_PHONE}, R.string.msg, REQUEST_PERMISSION);

        photoView = findViewById(R.id.img);
        nameView = findViewById(R.id.name);
        designationView = findViewById(R.id.designation);
        cellView = findViewById(R.id.cell);
        emailView = findViewById(R.id.email);
        phoneButton = findViewById(R.id.ic_phn);
        smsButton = findViewById(R.id.ic_sms);
        emailButton = findViewById(R.id.ic_email);
        progressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();

        // The extras are read by these exact keys. "cell" must be present, because cell.equals is
        // called on it below.
        String photoPath = intent.getStringExtra("image");
        String name = intent.getStringExtra("name");
        String designation = intent.getStringExtra("designation");
        final String cell = intent.getStringExtra("cell");
        final String email = intent.getStringExtra("email");

        // thumbnail(0.5f) shows a half-resolution version first, and DiskCacheStrategy.ALL caches
        // both the source image and the transformed result.
        Glide.with(getApplicationContext()).load(photoPath).thumbnail(0.5f)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The spinner is hidden on failure as well as on success. Returning false
                        // leaves Glide's default handling in place for the target.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .bitmapTransform(new GlideCircleImageTransformation(getApplicationContext()))
                .into(photoView);


        nameView.setText(name);
        designationView.setText(designation);

        // An empty cell means there is no number. The phone and SMS buttons stay clickable but
        // only show the no-phone message.
        if(cell.equals("")){
            cellView.setVisibility(View.GONE);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(TeacherProfile.this, R.string.no_phone_available_text, Toast.LENGTH_SHORT).show();
                }
            });

            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(TeacherProfile.this, R.string.no_phone_available_text, Toast.LENGTH_SHORT).show();
                }
            });

        }
        else {
            cellView.setText("Cell: "+cell);
            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cell));

                    // The permission is checked again at tap time because the user may have
                    // refused it at startup. If it is still missing, the code asks again and
                    // returns without dialling.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        againrequestAppPermissions(new String[]{Manifest.permission.CALL_PHONE}, R.string.msg, REQUEST_PERMISSION);
                        return;
                    }
                    startActivity(callIntent);
                }
            });
            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An smsto URI with ACTION_SENDTO opens a messaging app prefilled with the
                    // number and body, and needs no runtime permission.
                    Uri uri = Uri.parse("smsto:" + cell);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    i.putExtra("sms_body", "Your message here");
                    startActivity(i);
                }
            });
        }
        emailView.setText("Email: "+email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds a mailto URI for the address. The chooser lets the user
                // pick a mail app instead of relying on a default.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject here");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Your message here");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });


    }

    /**
     * Called once the requested permission is granted; it only confirms the grant with a long
     * toast.
     */
    @Override
    public void onPermissionsGranted(int requestCode) {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_confirm), Toast.LENGTH_LONG).show();
    }
}
