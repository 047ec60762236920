/*
 * Shows two text-only lists on one screen: six faculties and twenty-four offices, halls and units.
 * Each list has its own adapter and its own click handler, and a tap opens the activity for that
 * position. Positions are tied to array order, so an array and its chain of position checks must
 * be changed together. An entry with no matching check shows a row that does nothing when tapped.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UniversityDairyActivity extends AppCompatActivity {

    /**
     * listView shows the faculties from listviewitem, and listView1 shows the offices from
     * listviewitem1.
     */
    ListView listView, listView1;

    /**
     * The order matches the faculty click handler: index 3, "Social Sciences", opens
     * SocialSciencesActivity.
     */
    String[] listviewitem = {
            "Science and Engineering",
            "Bio-Sciences",
            "Business Studies",
            "Social Sciences",
            "Arts and Humanities",
            "Law",
    };
    /**
     * Twenty-four entries, positions 0 to 23, each mapped to one activity in listView1's click
     * handler.
     */
    String[] listviewitem1 = {
            "Office of Vice Chancellor",
            "Office of Treasurer",
            "Office of Registrar",
            "Central Library",
            "Office of Finance and Accounts",
            "Office of Planning and Development",
            "Office of Examinations Controller",
            "Office of Chief Engineer",
            "Office of Chief Medical Officer",
            "Office of Physical Education",
            "Office of Student Affairs",
            "Office of Proctor",
            "Office of TSC",
            "Office of Research and Extension",
            "Institutional Quality Assurance Cell",
            "Office of Networking and IT",
            "Office of Public Relations",
            "Transport Pool",
            "Research Cell",
            "Bangabandhu Hall",
            "Shere Bangla Hall",
            "Sheikh Hasina Hall",
            "Bangamata Sheikh Fazilatunnesa Mujib Hall",
            "Rover Scout",

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_dairy);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        listView = findViewById(R.id.list_view);
        listView1 = findViewById(R.id.list_view1);

        Button closeButton = findViewById(R.id.close_icon);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each adapter is bound to its own array, so the two lists size and fill independently.
        CustomAdapter adapter = new CustomAdapter();
        listView.setAdapter(adapter);

        CustomAdapter1 adapter1 = new CustomAdapter1();
        listView1.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The checks are independent ifs, but only one can match a given position. For
                // example, tapping "Law" (position 5) opens LawActivity, and a position above 5
                // would do nothing.
                if (position == 0) {
                    startActivity(new Intent(view.getContext(), ScienceNEngineeringActivity.class));

                }
                if (position == 1) {
                    startActivity(new Intent(view.getContext(), BioSciencesActivity.class));

                }
                if (position == 2) {
                    startActivity(new Intent(view.getContext(), BusinessStudiesActivity.class));

                }

                if (position == 3) {
                    startActivity(new Intent(view.getContext(), SocialSciencesActivity.class));

                }
                if (position == 4) {
                    startActivity(new Intent(view.getContext(), ArtsAndHumanitiesActivity.class));

                }
                if (position == 5) {
                    startActivity(new Intent(view.getContext(), LawActivity.class));

                }

            }
        });

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For example, "Central Library" sits at index 3 of listviewitem1, so position 3
                // opens Office_library. Inserting an office name before it would shift every later
                // row onto the wrong screen unless these checks shift too.
                if (position == 0) {
                    startActivity(new Intent(view.getContext(), Office_vc.class));

                }
                if (position == 1) {
                    startActivity(new Intent(view.getContext(), Office_treasurer.class));

                }
                if (position == 2) {
                    startActivity(new Intent(view.getContext(), Office_registrar.class));

                }

                if (position == 3) {
                    startActivity(new Intent(view.getContext(), Office_library.class));

                }
                if (position == 4) {
                    startActivity(new Intent(view.getContext(), Office_finance_accounts.class));

                }
                if (position == 5) {
                    startActivity(new Intent(view.getContext(), Office_planning_dev.class));

                }

                if (position == 6) {
                    startActivity(new Intent(view.getContext(), Office_examcontroller.class));

                }
                if (position == 7) {
                    startActivity(new Intent(view.getContext(), Office_chief_engineer.class));

                }

                if (position == 8) {
                    startActivity(new Intent(view.getContext(), Office_chief_medical_officer.class));

                }
                if (position == 9) {
                    startActivity(new Intent(view.getContext(), Office_physical_education.class));

                }

                if (position == 10) {
                    startActivity(new Intent(view.getContext(), Office_student_affairs.class));

                }
                if (position == 11) {
                    startActivity(new Intent(view.getContext(), Office_proctor.class));

                }

                if (position == 12) {
                    startActivity(new Intent(view.getContext(), Office_tsc.class));

                }
                if (position == 13) {
                    startActivity(new Intent(view.getContext(), Office_Research_and_Extension.class));

                }

                // Position 14 is "Institutional Quality Assurance Cell" in listviewitem1.
                if (position == 14) {
                    startActivity(new Intent(view.getContext(), Office_iqac.class));

                }
                if (position == 15) {
                    startActivity(new Intent(view.getContext(), Office_networkingIT.class));

                }

                if (position == 16) {
                    startActivity(new Intent(view.getContext(), Office_public_relations.class));

                }
                if (position == 17) {
                    startActivity(new Intent(view.getContext(), Office_transport_pool.class));

                }
                if (position == 18) {
                    startActivity(new Intent(view.getContext(), Office_research_cell.class));

                }
                if (position == 19) {
                    // Positions 19 to 22 are the four halls, in array order.
                    startActivity(new Intent(view.getContext(), Office_bbh.class));

                }
                if (position == 20) {
                    startActivity(new Intent(view.getContext(), Office_sbh.class));

                }
                if (position == 21) {
                    startActivity(new Intent(view.getContext(), Office_shh.class));

                }
                if (position == 22) {
                    startActivity(new Intent(view.getContext(), Office_bsfmh.class));

                }
                if (position == 23) {
                    startActivity(new Intent(view.getContext(), Office_scout.class));

                }


            }
        });

    }

    /**
     * Adapter for the faculty list. getItem and getItemId return placeholders because clicks use
     * only the position.
     */
    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listviewitem.length;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a fresh text-only row on every call and does not reuse the recycled view.
            View view1 = getLayoutInflater().inflate(R.layout.listview_row_design_without_image, null);

            TextView tv = view1.findViewById(R.id.rd_textview);

            tv.setText(listviewitem[position]);

            return view1;
        }
    }

    /**
     * Adapter for the office list. It works like CustomAdapter but reads listviewitem1.
     */
    private class CustomAdapter1 extends BaseAdapter{

        @Override
        public int getCount() {
            return listviewitem1.length;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The view parameter is overwritten with a newly inflated row, so any recycled view
            // passed in is discarded.
            view = getLayoutInflater().inflate(R.layout.listview_row_design_without_image, null);

            TextView tv = view.findViewById(R.id.rd_textview);

            tv.setText(listviewitem1[position]);

            return view;
        }
    }
}
