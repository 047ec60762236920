/*
 * Shows a fixed list of six science and engineering departments, each with an icon, and opens the
 * tapped department's activity. Names and icons sit in two parallel arrays indexed by list
 * position, which the adapter reads to build rows. An interstitial ad is loaded at start; when one
 * is ready, a tap shows it and stores the destination, and the ad's close callback starts that
 * activity and loads the next ad. When no ad is ready the department opens at once.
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

public class ScienceNEngineeringActivity extends AppCompatActivity {

    /**
     * Row labels; entry i pairs with listviewimage[i] and with the position branch in the click
     * listener, so all three must keep the same order.
     */
    String[] listviewitem = new String[]
            {
                    "Mathematics",
                    "Computer Science and Engineering",
                    "Chemistry",
                    "Physics",
                    "Geology and Mining",
                    "Statistics"
            };

    /**
     * getCount uses this array's length, so it sets how many rows appear; it must not be longer
     * than listviewitem, or getView reads past that array's end.
     */
    int[] listviewimage = new int[]
            {

                    R.drawable.ic_math,
                    R.drawable.ic_cse,
                    R.drawable.ic_chemistry,
                    R.drawable.ic_physics,
                    R.drawable.ic_geology,
                    R.drawable.ic_stat
            };

    ListView listView;

    private InterstitialAd mInterstitialAd;
    /**
     * Destination saved when an ad is shown and read later by onAdClosed.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_science_nengineering);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // onAdClosed starts the saved intent, then requests a new ad so a later tap can show one;
        // a tap made while no ad is loaded goes straight to the department.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                startActivity(intent);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button close_btn = findViewById(R.id.close_icon);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomAdapter customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                {
                    // show() only displays the ad; intent is assigned in this same click handler,
                    // before the close callback can run on the main thread, so onAdClosed finds it
                    // set.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfMath.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfMath.class));
                    }
                }
                if (position == 1)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfCSE.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfCSE.class));
                    }
                }
                if (position == 2)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfChemistry.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfChemistry.class));
                    }
                }
                if (position == 3)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfPhysics.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfPhysics.class));
                    }
                }
                if (position == 4)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfGeology.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfGeology.class));
                    }
                }
                if (position == 5)
                {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(view.getContext(), DeptOfStat.class);
                    } else {
                        startActivity(new Intent(view.getContext(), DeptOfStat.class));
                    }
                }
            }
        });

    }

    //listview custom adapter for loading list title and image
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listviewimage.length;
        }

        /**
         * getItem and getItemId return null and 0; the click listener works from position alone
         * and never reads them.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is not used.
            View view1 = getLayoutInflater().inflate(R.layout.listview_row_design, null);

            TextView textView = view1.findViewById(R.id.rd_textview);
            ImageView imageView = view1.findViewById(R.id.rd_imageview1);

            textView.setText(listviewitem[i]);

            imageView.setImageResource(listviewimage[i]);

            return view1;
        }

    }
}
