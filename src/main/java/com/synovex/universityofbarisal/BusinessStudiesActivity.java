/*
 * Builds a menu screen: onCreate starts loading an interstitial ad, fills the list through
 * CustomAdapter from three parallel arrays, and wires a close button and a row click listener. The
 * intent field is shared between the click handler and the ad listener. A click that shows the ad
 * stores its destination there, and onAdClosed later starts it.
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

/**
 * Lists the Business Studies departments. A tap opens that department's screen, showing an
 * interstitial ad first when one is ready.
 */
public class BusinessStudiesActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Row i shows listviewitem[i] with listviewimage[i] and opens departments[i]. LawActivity
     * lists its own departments the same way.
     */
    String[] listviewitem = {"Accounting"};
    int[] listviewimage = {R.drawable.ic_accounting};
    Class<?>[] departments = {DeptOfAccounting.class};

    private InterstitialAd mInterstitialAd;
    Intent intent;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_studies);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is the only path that starts the stored intent, and it reloads the ad so
        // the next click can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts whatever the most recent ad-showing click stored in intent.
                startActivity(intent);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds.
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

        listView.setAdapter(new CustomAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // With an ad loaded, navigation waits for the ad to close; otherwise the
                // department opens at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // The destination is saved rather than started, so the department opens only
                    // after the ad closes.
                    intent = new Intent(itemView.getContext(), departments[position]);
                } else {
                    startActivity(new Intent(itemView.getContext(), departments[position]));
                }
            }
        });
    }

    private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from the image array, so listviewitem and departments need at
            // least as many entries, or getView and the click handler index past their ends; one
            // image gives one row at position 0.
            return listviewimage.length;
        }

        @Override
        public Object getItem(int i) {
            // The click handler works by position alone, so no item object or id is needed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call instead of reusing the passed-in view.
            view = getLayoutInflater().inflate(R.layout.listview_row_design, null);
            TextView txt = view.findViewById(R.id.rd_textview);
            ImageView imageView = view.findViewById(R.id.rd_imageview1);
            txt.setText(listviewitem[i]);
            imageView.setImageResource(listviewimage[i]);
            return view;
        }
    }
}
