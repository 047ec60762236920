/*
 * Shows the soil department's teacher list in two lists: an online list with photos and an offline
 * list read from a local SQLite table. With a network, onCreate creates the table and starts two
 * fetches of the same JSON URL. StoreJSonDataInToSQLiteClass replaces the table rows with the
 * fetched ones. DownloadTask passes the body to ListViewLoaderTask, which builds the online list,
 * and each row's photo is then loaded by its own ImageLoaderTask. Without a network only the
 * offline list and a retry Snackbar appear. onResume and the store task both rebuild the offline
 * list through ShowSQLiteDBdata, and tapping a row in either list opens TeacherProfile with that
 * teacher's details as extras.
 */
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

public class DeptOfSoil extends AppCompatActivity {

    /**
     * Set only on the network branch of onCreate and read by both fetch tasks; it stays null on
     * the offline branch.
     */
    String strUrl;
    private ProgressBar progressBar;
    /**
     * The online list (lv_teachers), filled from the downloaded JSON; it is assigned only on the
     * network branch, while listView holds the table-backed list.
     */
    ListView teachersListView;

    ListView listView;
    /**
     * These table and column names are shared by the CREATE, INSERT, DELETE and SELECT statements
     * below, so a rename must stay consistent across all of them.
     */
    public static final String TABLE_NAME = "Soil";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    /**
     * The helper is used for reading, while sqLiteDatabaseForSavingData is opened by name with
     * openOrCreateDatabase for creating, clearing and inserting.
     */
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteDatabase sqLiteDatabaseForShowingData;
    Cursor cursor;
    ListAdapter listAdapter;
    /**
     * Parallel arrays: index i in each of the five lists holds column values from the i-th cursor
     * row, and all five are passed to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    /**
     * These hold the same values as the adapter arrays, so a click position in listView indexes
     * straight into them.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_soil);

        // Lets the window draw beyond the screen's decor bounds, such as under the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        listView = findViewById(R.id.list_view);
        Button btnCloseThisActivityAB = findViewById(R.id.close_icon);
        btnCloseThisActivityAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        // The offline branch fetches nothing; the list shows whatever an earlier online launch
        // stored, and onResume fills it.
        if (!isNetworkAvailable()) {

            //-------------------for already savd DB-----------------------------
            listView.setVisibility(View.VISIBLE);
            // This must be set before onResume, which runs right after onCreate and calls
            // ShowSQLiteDBdata through this helper.
            sqLiteHelper = new SQLiteHelper(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                    Intent objIntent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // The offline path sends no "image" extra, since the table stores no photo
                    // path.
                    objIntent.putExtra("name", ListViewClickItemName.get(position).toString());
                    objIntent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    objIntent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    objIntent.putExtra("email", ListViewClickItemEmail.get(position).toString());

                    startActivity(objIntent);

                }
            });

            Snackbar.make(relativeLayout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Retry closes this instance and starts a new one, so onCreate checks
                            // the network again from the start.
                            Intent intent = new Intent(getApplicationContext(), DeptOfSoil.class);
                            finish();
                            startActivity(intent);
                        }
                    })
                    .show();

        } else {

            //Creating SQLite database if dose not exists
            SQLiteDataBaseBuild();

            //Creating SQLite table if dose not exists.
            SQLiteTableBuild();

            //The store task deletes the previous data once the new list has parsed.

            strUrl = getString(R.string.base) + "Soil.json";
            //Adding JSON items to the table.
            new StoreJSonDataInToSQLiteClass(DeptOfSoil.this).execute();

            //-------------------for already savd DB-----------------------------
            sqLiteHelper = new SQLiteHelper(this);

            // The online list is built only from DownloadTask's copy of the response; the stored
            // copy feeds listView, so the two lists can briefly differ.
            teachersListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(strUrl);
        }

    }

    /**
     * Reads the whole body line by line and joins the lines without separators, which leaves JSON
     * valid because newlines are only whitespace there. Any failure while connecting or reading
     * gives null, and only a failing close can throw out of this method.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            data = null;
        } finally {
            // Closing in finally runs on both the success and the failure path.
            if (iStream != null) iStream.close();
        }
        return data;
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        /**
         * This field is initialised when the task is constructed, which happens on the main thread
         * after setContentView, so the lookup succeeds.
         */
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                // An IOException thrown from close in downloadUrl lands here, and data then keeps
                // its earlier value.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            // Null when the download fails; an empty body still goes to the parser.
            if (result != null) {
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                // The spinner is hidden as soon as parsing starts, not when the list is filled.
                progressBar.setVisibility(View.GONE);

            } else {

                // On failure the table-backed list is made visible instead.
                listView.setVisibility(View.VISIBLE);

                Snackbar.make(relativeLayout, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getApplicationContext(), DeptOfSoil.class);
                                finish();
                                startActivity(intent);
                            }
                        })
                        .show();

                progressBar.setVisibility(View.GONE);

            }


        }
    }

    /**
     * Turns the JSON text into a list of maps in the background and wraps it in a SimpleAdapter
     * that binds "name" to the row text and "img" to the row image.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {

        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                // If the text is not valid JSON, jObject stays null, and if the parse below then
                // throws, teachers stays the empty list and the adapter has zero rows.
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try {
                teachers = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // SimpleAdapter binds each key in from to the view id at the same index in to; for an
            // ImageView, a String value is tried as a resource id and then as an image URI.
            String[] from = {"name", "img"};
            int[] to = {R.id.rd_textview, R.id.rd_imageview};

            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {

            teachersListView.setAdapter(adapter);

            // Each row gets its own ImageLoaderTask, and the "position" key lets the result find
            // its row again; with the default serial executor the images load one after another.
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                hmap.put("position", i);
                imageLoaderTask.execute(hmap);
            }

            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(position);

                    String name = (String) hmap.get("name");
                    // "img_path" is the remote photo URL sent on as the "image" extra, while "img"
                    // holds only the local cache path once that row's photo has loaded.
                    String strImageURL = (String) hmap.get("img_path");
                    String designation = (String) hmap.get("designation");
                    String cell = (String) hmap.get("cell");
                    String email = (String) hmap.get("email");

                    Intent objIntent = new Intent(getApplicationContext(), TeacherProfile.class);
                    objIntent.putExtra("name", name);
                    objIntent.putExtra("image", strImageURL);
                    objIntent.putExtra("designation", designation);
                    objIntent.putExtra("cell", cell);
                    objIntent.putExtra("email", email);

                    startActivity(objIntent);
                }
            });
        }
    }

    /**
     * Downloads one row's photo, re-encodes it as PNG in the app cache, and returns the file path
     * with the row position, or null on any failure.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmap) {

            String imgURL = (String) hmap[0].get("img_path");
            int position = (Integer) hmap[0].get("position");

            URL imgUrl = null;

            HashMap<String, Object> hmapBitmap = new HashMap<String, Object>();

            try {
                imgUrl = new URL(imgURL);
                HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                File cacheDirectory = getBaseContext().getCacheDir();
                // The file is named by row position, so row 3 becomes wpta_3.png, and a later load
                // of the same row overwrites it.
                File tmpFile = new File(cacheDirectory.getPath() + "/wpta_" + position + ".png");
                FileOutputStream fOutStream = new FileOutputStream(tmpFile);
                // decodeStream returns null for data it cannot decode; compress then throws, and
                // the catch turns that into a null result.
                Bitmap b = BitmapFactory.decodeStream(inputStream);
                // PNG is lossless, so the quality argument of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fOutStream);
                fOutStream.flush();
                fOutStream.close();
                inputStream.close();
                connection.disconnect();
                hmapBitmap.put("img", tmpFile.getPath());
                hmapBitmap.put("position", position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return hmapBitmap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> hmapBitmap) {
            // Image download failed, keep the row without an image
            if (hmapBitmap == null) {
                return;
            }
            String tmpImgPath = (String) hmapBitmap.get("img");
            int position = (Integer) hmapBitmap.get("position");
            // The adapter is read when the task finishes, so it is the one currently attached to
            // the online list.
            SimpleAdapter adapter = (SimpleAdapter) teachersListView.getAdapter();
            HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(position);
            // This changes the map held in the adapter's own data, and notifyDataSetChanged makes
            // the row rebind and show the cached file.
            hmap.put("img", tmpImgPath);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        // This runs on both branches after onCreate, so at first the offline list shows the table
        // as stored before this launch's store task finishes.
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * The adapter arrays and the click lists are cleared before each read.
     */
    private void ShowSQLiteDBdata() {

        // If nothing was ever stored, the Soil table does not exist and the query throws, which
        // the catch below turns into the toast.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + TABLE_NAME, null);

            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // When the table is empty, moveToFirst returns false, every list stays empty, and the
            // adapter shows no rows.
            if (cursor.moveToFirst()) {
                do {
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));
                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));
                } while (cursor.moveToNext());
            }
            listAdapter = new ListAdapter(this, ID_Array, NAME_Array, Designation_Array, Cell_Array, Email_Array);
            listView.setAdapter(listAdapter);
            // The cursor is closed only when every step above succeeded.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * This handle is used for creating the table, deleting rows and inserting, and the store
     * task's onPostExecute closes it.
     */
    public void SQLiteDataBaseBuild() {
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild() {
        // IF NOT EXISTS keeps earlier rows, and AUTOINCREMENT never reuses ids even after DELETE,
        // so storing 10 rows, clearing them and storing 10 more gives ids 11 to 20.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");
    }

    public void DeletePreviousData() {
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * Fetches the list through HttpServiceClass on a background thread and replaces the table rows
     * with it; onPostExecute then closes the saving handle and refreshes listView.
     */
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

            JSONObject jsonObject;
            JSONArray jsonArray;

            HttpServiceClass httpServiceObject = new HttpServiceClass(strUrl);
            try {
                httpServiceObject.ExecutePostRequest();

                // Only a 200 response is stored; any other code leaves the table untouched and
                // shows the helper's error message.
                if (httpServiceObject.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceObject.getResponse();

                    if (FinalJSonResult != null) {

                        try {
                            // Removes the wrapping key so the text begins with the array, for
                            // example {"teachers":[{...}]} becomes [{...}]}.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");
                            jsonArray = new JSONArray(FinalJSonResult);
                            // Rows are cleared only after the array has parsed, so unparseable
                            // text keeps the old rows; a row missing one of the four keys throws
                            // JSONException, which stops the loop with only the earlier rows
                            // stored.
                            DeletePreviousData();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // The four values are bound to the ? placeholders, so quotes
                                // inside a name or email are stored as they are.
                                String InsertSQLite_sqLiteQuery = "INSERT INTO " + TABLE_NAME + " ('" + Table_Column_1 + "','" + Table_Column_2 + "','" + Table_Column_3 + "','" + Table_Column_4 + "') VALUES(?, ?, ?, ?);";
                                sqLiteDatabaseForSavingData.execSQL(InsertSQLite_sqLiteQuery, new Object[]{jsonObject.getString("name"), jsonObject.getString("designation"), jsonObject.getString("cell"), jsonObject.getString("email")});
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
                            // context is the activity passed to the constructor.
                            Toast.makeText(context, httpServiceObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
            // Reading afterwards goes through sqLiteHelper, so it does not depend on this closed
            // handle.
            sqLiteDatabaseForSavingData.close();
            // Refreshes the offline list once the new rows are in; until then onResume may have
            // shown the old table.
            ShowSQLiteDBdata();
        }

    }

    /**
     * Reports true whenever the system has an active network, even if that network cannot reach
     * the server; the download paths handle that case.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

// If there is no network connection, the active network is null.

        NetworkInfo activeNet = cm.getActiveNetworkInfo();

        return activeNet != null;
    }
}
