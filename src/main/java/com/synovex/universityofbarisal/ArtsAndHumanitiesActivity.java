/*
 * Lists the five arts and humanities departments and opens the chosen department's activity,
 * showing an interstitial ad first when one is loaded. A custom adapter builds each row from two
 * parallel arrays of names and drawables. On a click, a loaded ad is shown and the destination is
 * stored in the intent field; the ad listener's onAdClosed later starts that stored intent and
 * requests the next ad. With no loaded ad, the department opens at once.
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

public class ArtsAndHumanitiesActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Names and icons are matched by index, so both arrays must keep the same length and order.
     * getCount uses the icon array's length, so a shorter name array would make getView index past
     * its end.
     */
    String[] listviewitem = {"Bengali","English","Philosophy","Mass Communication and Journalism","History and Civilization"};
    int[] listviewimage = {R.drawable.ic_bn,R.drawable.ic_eng, R.drawable.ic_philosophy,R.drawable.ic_mass,R.drawable.ic_history};

    private InterstitialAd mInterstitialAd;
    /**
     * Destination held between showing the ad and its close; only onAdClosed reads it.
     */
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arts_and_humanities);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading starts when the screen is created, so a click that arrives before the load
        // finishes takes the direct path below.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(intent);
                // Requests a fresh ad after each close so that the next click can again find
                // isLoaded true and show an ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen edges, such as under the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button close = findViewById(R.id.close_icon);
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                finish();
            }
        });

        CustomAdapter customAdapter = new CustomAdapter();
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // Position follows the array order: 0 Bengali, 1 English, 2 Philosophy, 3 Mass
                // Communication, 4 History. The tests are independent ifs, and a position with no
                // branch opens nothing.
                if (position == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        // Stored rather than started, so the department appears only after the ad
                        // is dismissed.
                        intent = new Intent(itemView.getContext(), DeptOfBengali.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfBengali.class));
                    }
                }
                if (position == 1) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(), DeptOfEnglish.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfEnglish.class));
                    }
                }
                if (position == 2) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(), DeptOfPhilosophy.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfPhilosophy.class));
                    }
                }
                if (position == 3) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(), DeptOfMassCommunication.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfMassCommunication.class));
                    }
                }
                if (position == 4) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(), DeptOfHistory.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfHistory.class));
                    }
                }

            }
        });
    }

        private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from the icon array, which gives five rows here.
            return listviewimage.length;
        }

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
            // Inflates a new row on each call and fills it with the name and icon at index i.
            view = getLayoutInflater().inflate(R.layout.listview_row_design, null);
            TextView txt = view.findViewById(R.id.rd_textview);
            ImageView imageView = view.findViewById(R.id.rd_imageview1);
            txt.setText(listviewitem[i]);
            imageView.setImageResource(listviewimage[i]);
            return view;
        }
    }
}
