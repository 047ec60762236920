package com.synovex.universityofbarisal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the Geology teachers. Offline, it shows only the rows cached in the SQLite table.
 * Online, it empties that table, refills it from the JSON feed in the background, and also parses
 * the same feed into a second list with images.
 */
public class DeptOfGeology extends AppCompatActivity {
    ListView teacherListView;
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabaseForShowingData;
    ListAdapter listAdapter;
    Cursor cursor;
    String strUrl;

    ListView listView;
    private ProgressBar progressBar;

    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();

    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    public static final String TABLE_NAME = "Geology";

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_geology);

        // Lets the window extend past the screen edges and under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button button = findViewById(R.id.close_icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout layout = findViewById(R.id.relativeLayout);

        // Any active network counts as online here; whether it actually reaches the server is not
        // checked.
        if (!isNetworkAvailable()) {
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);

            // The position indexes the ListViewClickItem lists, which ShowSQLiteDBdata fills in
            // the order the cursor returns rows.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());

                    startActivity(intent);
                }
            });

            Snackbar.make(layout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Restarting the activity reruns onCreate, so the network check and
                            // the branch choice happen again.
                            Intent intent = new Intent(DeptOfGeology.this, DeptOfGeology.class);
                            finish();
                            startActivity(intent);
                        }
                    }).show();
        } else {
            // The order matters: open the database and make sure the table exists before the
            // insert task starts. That task empties it once the new list has parsed, so the
            // inserts replace the old rows instead of adding to them.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // URL of the JSON file
            strUrl = getString(R.string.base) + "Geology.json";

            new StoreJSonDataInToSQLiteClass(DeptOfGeology.this).execute();

            // onResume calls ShowSQLiteDBdata, which needs sqLiteHelper. Both branches therefore
            // create it before onCreate returns.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // Creating the AsyncTask for downloading and parsing JSON data
            new DownloadTask().execute(strUrl);
        }

    }

    /**
     * Downloading the JSON data from the url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Set to null if connecting or reading fails; that exception is only logged here.
        String data = "";
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // Lines are joined without separators, which is harmless for JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();
        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            data = null;
        } finally {
            if (iStream != null) iStream.close();
        }
        return data;
    }

    // AsyncTask for downloading the JSON data
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;

        // RelativeLayout used to show the Snackbar
        RelativeLayout layout = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                // If the download fails, data is null and onPostExecute offers a retry.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only null counts as a failure. An empty string still goes on to the parser.
            if (result != null) {
                // The parsing of the JSON data is done in a non-ui thread
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);

                // Hides the progress bar
                progressBar.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);

                Snackbar.make(layout, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), DeptOfGeology.class);
                                finish();
                                startActivity(intent);
                            }
                        }).show();

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the saved data whenever the activity resumes
     **/
    @Override
    protected void onResume() {

        // Runs on every resume, including the first one right after onCreate. On the online path
        // the list shows the rows stored before until the insert task reloads it.
        ShowSQLiteDBdata();

        super.onResume();

    }

    // Retrieving data from the SQLite database and populating the ListView
    private void ShowSQLiteDBdata() {

        // The table name in the query below must match TABLE_NAME.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        // Try block to check for exceptions
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM Geology", null);

            // The display lists are cleared so that repeated calls (on resume, and after the
            // inserts) do not duplicate rows.
            ID_Array.clear();
            NAME_Array.clear();

            Designation_Array.clear();

            Cell_Array.clear();

            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // An empty table adds nothing, and the adapter is built over empty lists.
            if (cursor.moveToFirst()) {
                do {
                    // Adding IDs to the ListView
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));

                    // Adding Item names to the ListView
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));

                    // Adding Designations to the ListView
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));

                    // Adding Cell nos to the ListView
                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    // Adding Email to the ListView
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));

                    // Adding Item names to the ListView
                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));

                    // Adding Designations to the ListView
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));

                    // Adding Cell nos to the ListView
                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));

                    // Adding Email to the ListView
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));
                } while (cursor.moveToNext());
            }

            // Setting up the ListAdapter
            listAdapter = new ListAdapter(DeptOfGeology.this,

                    ID_Array,

                    NAME_Array,

                    Designation_Array,

                    Cell_Array,

                    Email_Array
            );

            listView.setAdapter(listAdapter);

            cursor.close();
        } catch (Exception exception) {
            // This is reached, for example, when the table was never created because the app has
            // not yet been online.
            exception.printStackTrace();
            // Display the error message
            Toast.makeText(DeptOfGeology.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Task to parse the downloaded JSON data,
     * executed in the background thread
     **/
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {
        JSONObject jObject;

        // Doing the parsing of JSON data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
            List<HashMap<String, Object>> teacherList = new ArrayList<HashMap<String, Object>>();

            try {
                teacherList = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Keys used in Hashmap
            String[] from = {"name", "img"};

            // Ids of views in teacher_listview_row_data
            int[] to = {R.id.rd_textview, R.id.rd_imageview};

            // Instantiating an adapter to store each items
            // R.layout.teacher_listview_row_data defines the layout of each item
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teacherList, R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        /**
         * Invoked on the UI thread after "doInBackground"
         **/
        @Override
        protected void onPostExecute(SimpleAdapter adapter) {

            // Setting adapter for the listview
            teacherListView.setAdapter(adapter);

            // One image download is started per row. The row index is stored in the adapter's own
            // row map, so each result can be matched back to its row.
            for (int i = 0; i < adapter.getCount(); i++) {

                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);

                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                hmap.put("position", i);

                // Starting ImageLoaderTask to download and populate image in the listview
                imageLoaderTask.execute(hmap);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Getting selected item data
                    HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);

                    String name = (String) hmap.get("name");
                    String img_url = (String) hmap.get("img_path");
                    String designation = (String) hmap.get("designation");
                    String cell = (String) hmap.get("cell");
                    String email = (String) hmap.get("email");


                    // Start Details activity
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    intent.putExtra("name", name);
                    intent.putExtra("image", img_url);
                    intent.putExtra("designation", designation);
                    intent.putExtra("cell", cell);
                    intent.putExtra("email", email);

                    startActivity(intent);

                }
            });
        }
    }

    /**
     * AsyncTask to download image
     **/
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        /**
         * Downloads the image and saves it as a PNG in the cache directory
         **/
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmaps) {
            String imgUrl = (String) hmaps[0].get("img_path");
            // The position names the cache file, so row 3 writes wpta_3.png. Each row gets its own
            // file, and a reload overwrites it.
            int position = (Integer) hmaps[0].get("position");
            URL myFileUrl = null;

            try {
                myFileUrl = new URL(imgUrl);

                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();

                conn.connect();
                InputStream is = conn.getInputStream();

                File filePath = getBaseContext().getCacheDir();
                File fileWithinMyDir = new File(filePath.getPath() + "/wpta_" + position + ".png");

                FileOutputStream fos = new FileOutputStream(fileWithinMyDir);

                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();
                is.close();
                conn.disconnect();

                HashMap<String, Object> hmap = new HashMap<String, Object>();
                hmap.put("img", fileWithinMyDir.getPath());
                hmap.put("position", position);

                return hmap;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any failure returns null, and onPostExecute then leaves the row without an image.
            return null;
        }

        /**
         * Puts the saved image path into the list item
         **/
        @Override
        protected void onPostExecute(HashMap<String, Object> hmap) {
            // The download failed, keep the item without image
            if (hmap == null) {
                return;
            }
            String img_url = (String) hmap.get("img");
            int position = (Integer) hmap.get("position");

            // The adapter is read when the download finishes. The position refers to the items of
            // whichever adapter is set at that moment.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();
            HashMap<String, Object> picHmap = (HashMap<String, Object>) adapter.getItem(position);

            picHmap.put("img", img_url);
            // The list redraws so the new "img" path is shown.
            adapter.notifyDataSetChanged();
        }
    }

    public void SQLiteDataBaseBuild() {
        // Uses the same file name as SQLiteHelper, so this handle and the helper's handle see the
        // same table.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    // Creating SQLite table if dont exists.
    public void SQLiteTableBuild() {
        // IF NOT EXISTS keeps an existing table and its rows. The id is assigned by SQLite.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");
    }

    // Delete previous saved data from table for update data.
    public void DeletePreviousData() {
        // Clears every row so the coming inserts form a complete fresh copy.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + TABLE_NAME);
    }

    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String FinalJSonResult;

        public StoreJSonDataInToSQLiteClass(Context context) {

            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpServiceClass httpServiceClass;

            httpServiceClass = new HttpServiceClass(strUrl);

            try {
                httpServiceClass.ExecutePostRequest();

                // Only a 200 response stores rows. Any other code leaves the stored rows as they
                // were.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {
                        try {
                            // Strip the wrapping object to get the bare array
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");

                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject;
                                jsonObject = jsonArray.getJSONObject(i);

                                // getString throws if a key is missing. The catch below then stops
                                // the loop, and rows inserted before that one stay in the table.
                                String name = jsonObject.getString("name");
                                String designation = jsonObject.getString("designation");
                                String cell = jsonObject.getString("cell");
                                String email = jsonObject.getString("email");

                                String InsertSQLITEQuery = "INSERT INTO " + TABLE_NAME + " ('"

                                        + Table_Column_1 + "','"

                                        + Table_Column_2 + "','"

                                        + Table_Column_3 + "','"

                                        + Table_Column_4 + "') VALUES(?, ?, ?, ?);";

                                // Executing insert query with bound values
                                sqLiteDatabaseForSavingData.execSQL(InsertSQLITEQuery, new Object[]{name, designation, cell, email});

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A toast is shown from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes this handle after the inserts, then reloads the list through the helper's own
            // connection.
            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
