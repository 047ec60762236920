/*
 * Shows a list of four departments, each row an icon with a label, and opens the screen of the
 * department that is tapped. When an interstitial ad has finished loading, a tap shows the ad
 * first and saves the destination in the intent field. The ad listener's onAdClosed then starts
 * that saved intent and asks for a fresh ad. When no ad is ready, the tap starts the department
 * screen at once. The two arrays are paired by index, and the adapter takes its row count from the
 * image array.
 */
package com.synovex.universityofbarisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SocialSciencesActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Destination held while an ad is on screen. It is set only in the ad branch of the item click
     * handler and read only by onAdClosed.
     */
    Intent intent;

    /**
     * Labels paired by index with listviewimage: position 0 is "Economics" with ic_economics, and
     * so on. The order must also match the position checks in the click handler.
     */
    String[] listviewitem = {
            "Economics",
            "Political Science",
            "Sociology",
            "Public Administration",
    };

    /**
     * getCount returns this array's length, currently 4. If listviewitem had fewer entries,
     * getView would throw ArrayIndexOutOfBoundsException.
     */
    int[] listviewimage = {
            R.drawable.ic_economics,
            R.drawable.ic_political,
            R.drawable.ic_socio,
            R.drawable.ic_pad,
    };

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_sciences);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // First ad request. Until it completes, isLoaded is false and taps go straight to the
        // department screen.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // intent was assigned in the same click call that showed the ad, before the user
                // could close it, so it holds the tapped department here.
                startActivity(intent);
                // Loads a new ad so a later tap again finds isLoaded true and shows an ad before
                // navigating.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Lets the window lay out beyond the screen's normal bounds, for example under the status
        // bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        listView = findViewById(R.id.list_view);

        Button closeButton = findViewById(R.id.close_icon);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomAdapter adapter1 = new CustomAdapter();
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each position has two paths. For example, tapping "Sociology" (position 2) with
                // an ad loaded shows the ad and defers DeptOfSociology until the ad closes;
                // without a loaded ad it opens DeptOfSociology directly.
                if (position == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfEconomics.class);
                    }
                    else {
                        startActivity(new Intent(view.getContext(), DeptOfEconomics.class));
                    }
                }
                if (position == 1) {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfPoliticalScience.class);
                    }
                    else {
                        startActivity(new Intent(view.getContext(), DeptOfPoliticalScience.class));
                    }
                }
                if (position == 2) {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfSociology.class);
                    }
                    else {
                        startActivity(new Intent(view.getContext(), DeptOfSociology.class));
                    }
                }
                if (position == 3) {

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfPublicAd.class);
                    }
                    else {
                        startActivity(new Intent(view.getContext(), DeptOfPublicAd.class));
                    }
                }
            }
        });

    }

    /**
     * Builds rows from the outer arrays. getItem returns null and getItemId returns 0 because the
     * click handler uses only the position.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listviewimage.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view argument is ignored.
            View view1 = getLayoutInflater().inflate(R.layout.listview_row_design,null);
            TextView tv = view1.findViewById(R.id.rd_textview);
            ImageView iv = view1.findViewById(R.id.rd_imageview1);
            tv.setText(listviewitem[position]);
            iv.setImageResource(listviewimage[position]);
            return view1;
        }
    }
}
