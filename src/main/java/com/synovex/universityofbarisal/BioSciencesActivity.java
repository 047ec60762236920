/*
 * Lists four bio science departments and opens the one tapped, putting an interstitial ad in front
 * of the move when an ad is ready. Rows come from a custom adapter that reads a name array and a
 * drawable array by the same index. The click handler and the ad listener share the intent field:
 * the handler fills it just after showing the ad, and onAdClosed starts it and loads another ad.
 * If no ad is ready, the department starts at once.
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

public class BioSciencesActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Kept parallel to listviewimage: entry i names the row whose icon is listviewimage[i], and
     * both need four entries for getView to stay in bounds.
     */
    String[] listviewitem = {"Soil and Environmental Sciences","Botany","Coastal Studies and Disaster Management", "Biochemistry and Biotechnology"};
    int[] listviewimage = {R.drawable.ic_soil,R.drawable.ic_botany,R.drawable.ic_csdm, R.drawable.ic_bab};

    private InterstitialAd mInterstitialAd;
    /**
     * Set only on the ad path, just after show(); onAdClosed launches whatever it holds.
     */
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bio_sciences);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The first ad request goes out in onCreate. Until it completes, isLoaded is false and
        // clicks open departments directly.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(intent);
                // Loads the next ad so that a later click can again be preceded by an ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });


        // Allows the window to lay out past the screen edges.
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

                // Index order matches the arrays: 0 Soil, 1 Botany, 2 Coastal Studies, 3
                // Biochemistry.
                if (position == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        // Held until the ad closes. For example, tapping row 1 with an ad ready
                        // shows the ad, and closing it then opens DeptOfBotany.
                        intent = new Intent(itemView.getContext(),DeptOfSoil.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfSoil.class));
                    }
                }
                if (position == 1) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(),DeptOfBotany.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfBotany.class));
                    }
                }
                if (position == 2) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(),DeptOfCoastal.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfCoastal.class));
                    }
                }
                if (position == 3) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        intent = new Intent(itemView.getContext(),DeptOfBiochemistry.class);
                    } else {
                        startActivity(new Intent(itemView.getContext(), DeptOfBiochemistry.class));
                    }
                }

            }
        });
    }

        private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Four rows, one per icon.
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
            // Each call inflates a new row and fills its text and image from index i.
            view = getLayoutInflater().inflate(R.layout.listview_row_design, null);
            TextView txt = view.findViewById(R.id.rd_textview);
            ImageView imageView = view.findViewById(R.id.rd_imageview1);
            txt.setText(listviewitem[i]);
            imageView.setImageResource(listviewimage[i]);
            return view;
        }
    }
}
