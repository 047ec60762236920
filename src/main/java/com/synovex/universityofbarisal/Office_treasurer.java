/*
 * Shows the treasurer office staff list, both from a local SQLite copy and, when a network is
 * present, from a freshly downloaded JSON list with photos. Offline, onCreate wires clicks on the
 * cached list and offers a Retry that restarts the activity, and onResume fills that list from the
 * OfficeTreasurer table. Online, onCreate opens the database and table and starts
 * StoreJSonDataInToSQLiteClass, which replaces the stored rows with the server list and redraws
 * them. It also runs DownloadTask, which hands the body to ListViewLoaderTask, which starts one
 * ImageLoaderTask per row. The tasks share the activity's fields, and a tap on a cached row
 * offline or on a downloaded row opens TeacherProfile with the person's details as extras.
 */
package com.synovex.universityofbarisal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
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

public class Office_treasurer extends AppCompatActivity {

    /**
     * These names are used by the CREATE statement and the cursor column lookups, but the SELECT
     * and INSERT statements spell the same names literally, so a rename must change those strings
     * too.
     */
    public static final String TABLE_NAME = "OfficeTreasurer";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    /**
     * Adapter lists for the cached list; ShowSQLiteDBdata clears and refills all five together, so
     * index i in each holds row i of the query result.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    /**
     * Hold the same rows as NAME_Array and its siblings and are read by the offline click handler
     * by list position, so they must keep the same length and order as the adapter lists.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    /**
     * listView shows the rows stored in SQLite, while teacherListView shows the rows parsed from
     * the live download with their photos.
     */
    ListView listView;
    ListView teacherListView;
    private ProgressBar progressBar;
    String strUrl;
    ListAdapter listAdapter;
    SQLiteHelper sqLiteHelper;
    /**
     * Two connections to the same database file: the saving one comes from openOrCreateDatabase
     * and is closed when the store task ends, and the showing one comes from SQLiteHelper.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData, sqLiteDatabaseForShowingData;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_treasurer);
        // FLAG_LAYOUT_NO_LIMITS lets the window's layout extend past the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button btnClose = findViewById(R.id.close_icon);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /****************************************
         * check internet connection
         */

        final RelativeLayout view = findViewById(R.id.relativeLayout);

        // Only checks that an active network exists; a network that cannot reach the server still
        // takes the online branch and ends in DownloadTask's error Snackbar.
        if(! isNetworkAvailable()) {
            ////////////////////////
            listView.setVisibility(View.VISIBLE);
            // Set in both branches because onResume, which runs after onCreate, reads the table
            // through this helper.
            sqLiteHelper = new SQLiteHelper(this);

            // In this branch no network task starts, so teacherListView and progressBar stay unset
            // and only listView is used.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView Clicked item value
                    String itemName = ListViewClickItemName.get(position).toString();
                    // position indexes the click lists, which ShowSQLiteDBdata fills in the same
                    // order as the adapter rows.
                    String itemDesignation = ListViewClickItemDesignation.get(position).toString();
                    String itemCell = ListViewClickItemCell.get(position).toString();
                    String itemEmail = ListViewClickItemEmail.get(position).toString();

                    // Send single item click data to the profile screen
                    Intent profileIntent = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Pass name
                    profileIntent.putExtra("name", itemName);
                    // Pass designation
                    profileIntent.putExtra("designation", itemDesignation);
                    // Pass cell
                    profileIntent.putExtra("cell", itemCell);
                    // Pass email
                    profileIntent.putExtra("email", itemEmail);
                    startActivity(profileIntent);
                }
            });
            // Retry finishes this instance and starts a fresh one, so onCreate checks connectivity
            // again; LENGTH_INDEFINITE keeps the bar up until it is acted on or dismissed.
            Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Office_treasurer.class);
                    Office_treasurer.this.finish();
                    startActivity(intent);
                }
            }).show();
            ////////////////////////

        }
        else {

            // Order matters: the connection must be open before the table is created, and the
            // table must exist before StoreJSonDataInToSQLiteClass runs the DELETE, once the new
            // list has parsed, and calls ShowSQLiteDBdata again.
            SQLiteDataBaseBuild();

            // CREATE TABLE IF NOT EXISTS keeps rows from earlier runs, which the store task later
            // replaces.
            SQLiteTableBuild();

            // Download JSON data from URL
            strUrl = getString(R.string.base_admin)+"treasur.json";

            // The store task and DownloadTask both fetch strUrl, so it must be assigned before
            // either is started.
            new StoreJSonDataInToSQLiteClass(Office_treasurer.this).execute();

            // The store task's onPostExecute calls ShowSQLiteDBdata on the main thread after
            // onCreate returns, so assigning the helper after execute is still in time.
            sqLiteHelper = new SQLiteHelper(this);

            //////////////////////////
            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);

            // DownloadTask.onPostExecute hides it again on both success and failure.
            progressBar.setVisibility(View.VISIBLE);

            new DownloadTask().execute(strUrl);

            //////////////////////////


        }

    }

    /**
     * Returns the whole response body as one string, or null when an exception inside the try is
     * caught.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.connect();

            iStream = urlConnection.getInputStream();

            // InputStreamReader without a charset uses the platform default, which is UTF-8 on
            // Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine drops the line breaks, so a multi-line body is joined into one string; JSON
            // parsing does not need them.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            // A null result makes DownloadTask show the error Snackbar instead of parsing.
            data = null;
        } finally {
            // Closing the stream can itself throw IOException, which leaves this method and is
            // caught in DownloadTask.
            if (iStream != null) iStream.close();
        }
        return data;
    }

    /**
     * Parses the body off the main thread and builds the adapter for teacherListView;
     * onPostExecute attaches it and starts the image downloads.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> { //Async Task to parse JSON data and load

        JSONObject jObject;

        //Doing the parsing of JSON data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                // If the body is not a JSON object this throws, and jObject is still null when it
                // is parsed again below.
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser alJsonParser = new TeacherJSONParser();
                alJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            // The adapter data comes from this parse; alData stays empty if it throws.
            TeacherJSONParser alJsonParser = new TeacherJSONParser();

            List<HashMap<String, Object>> alData = new ArrayList<HashMap<String, Object>>();

            try {
                alData = alJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Only name and img are bound to views; the other keys such as img_path, designation,
            // cell and email stay in each row map for the image task and the click handler.
            String[] strFrom = {"name", "img"};

            int[] iTo = {R.id.rd_textview, R.id.rd_imageview};

            // Maps the "name" and "img" values of each row to the row layout's views
            return new SimpleAdapter(getBaseContext(), alData, R.layout.teacher_listview_row_data, strFrom, iTo);
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {

            // onPostExecute runs on the main thread, so the adapter can be attached to the view
            // here.
            teacherListView.setAdapter(adapter);

            // Load each row's image in the background
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, Object> hmBitmapData = (HashMap<String, Object>) adapter.getItem(i);

                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                // Written into the adapter's own row map; the image task carries it back so its
                // onPostExecute knows which row to update.
                hmBitmapData.put("position", i);

                // Each row gets its own task, and a row whose download fails keeps its original
                // img value.
                imageLoaderTask.execute(hmBitmapData);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position matches the adapter row, so this map holds that person's fields
                    // from the parser.
                    HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(position);

                    // Getting name, designation, cell, email of the person using hashmap key
                    String name = (String) hm.get("name");

                    // Getting image path
                    String imgPath = (String) hm.get("img_path");

                    // Getting designation
                    String designation = (String) hm.get("designation");

                    // Getting cell
                    String cell = (String) hm.get("cell");

                    // Getting email
                    String email = (String) hm.get("email");

                    // Starting TeacherProfile
                    Intent in = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Pass name
                    in.putExtra("name", name);
                    // Pass image
                    in.putExtra("image", imgPath);
                    // Pass designation
                    in.putExtra("designation", designation);
                    // Pass cell
                    in.putExtra("cell", cell);
                    // Pass email
                    in.putExtra("email", email);

                    startActivity(in);
                }
            });
        }
    }
    ////////////////////////////////////////////

    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> { //Async task to download  image in a background

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmBitmapData) { //non ui thread
            // img_path must hold a full URL; a missing or malformed value throws inside the try
            // and the task returns null.
            String img_path = (String) hmBitmapData[0].get("img_path");
            int position = (Integer) hmBitmapData[0].get("position");

            URL url = null;
            try {
                url = new URL(img_path);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.connect();
                InputStream is = httpCon.getInputStream();

                //Decode image to get bitmap
                Bitmap bitmapUrl = BitmapFactory.decodeStream(is);

                //Create a new file and store bitmap retrieved from the URL
                File cacheDir = getBaseContext().getCacheDir();
                // Named by row position, so row 3 is written to wpta_3.png in the cache directory
                // and each reload overwrites the same files.
                File temp = new File(cacheDir.getPath() +  "/wpta_" + position + ".png");
                FileOutputStream fos = new FileOutputStream(temp);
                // decodeStream returns null when the bytes are not an image; compress then throws,
                // the catch below returns null and the row keeps its old image.
                bitmapUrl.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                is.close();
                httpCon.disconnect();


                // A new map rather than the row map, carrying only the file path and the row index
                // back to the main thread.
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();
                hmBitmap.put("img", temp.getPath());
                hmBitmap.put("position", position);

                return hmBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(HashMap<String, Object> hmFile) {
            // The download failed, keep the row without an image
            if (hmFile == null) {
                return;
            }

            String img_uri = (String) hmFile.get("img");
            int position = (Integer) hmFile.get("position");

            // Reads the adapter from the view, so the update goes to whatever adapter is attached
            // when the task finishes.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();

            HashMap<String, Object> data = (HashMap<String, Object>) adapter.getItem(position);

            // Replaces img with the local PNG path, and notifyDataSetChanged makes the list
            // re-bind its rows so the picture appears.
            data.put("img", img_uri);

            adapter.notifyDataSetChanged();
        }
    }
    //////////////////////////////////////////
    private class DownloadTask extends AsyncTask<String, Integer, String> { //Async task to download json data

        /**
         * data stays null when downloadUrl throws, and onPostExecute treats null as a failure.
         */
        String data = null;
        RelativeLayout view;

        public DownloadTask() {
            // Looked up in the constructor, which runs on the main thread where the task is
            // created.
            view = findViewById(R.id.relativeLayout);
        }

        protected String doInBackground(String... url) {

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        protected void onPostExecute(String result) {
            // Null when the download failed; an empty body still goes on to the parser.
            if (result != null) {
                new ListViewLoaderTask().execute(result);
                // The bar is hidden as soon as parsing starts, not when the list appears.
                progressBar.setVisibility(View.GONE);
            } else {
                // On failure the cached list is shown in place of the live list.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Office_treasurer.class);
                        Office_treasurer.this.finish();
                        startActivity(intent);
                    }
                }).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    ////SQLite

    @Override
    protected void onResume() {

        // Runs after onCreate and on every return to this screen, so the cached list is redrawn
        // each time, for example after coming back from TeacherProfile.
        ShowSQLiteDBdata();
        super.onResume();
    }

    private void ShowSQLiteDBdata() {

        // Uses the helper's own connection, separate from the saving connection that the store
        // task closes.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try{
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM OfficeTreasurer", null);
            // Cleared first so that repeated calls from onResume and the store task rebuild the
            // lists instead of appending duplicate rows.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // An empty table skips the loop, and the adapter is set with empty lists.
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
            // A new adapter is built on every call from the freshly filled lists.
            listAdapter = new ListAdapter(Office_treasurer.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array
            );
            listView.setAdapter(listAdapter);
            cursor.close();


        }catch (Exception e){
            e.printStackTrace();
            // Any failure in the query or while reading rows shows this hint instead of a list.
            Toast.makeText(this,"Please Connect Once to Internet",Toast.LENGTH_SHORT).show();
        }
    }

    public void SQLiteDataBaseBuild(){
        // Opens or creates, in the app's private storage, the file named by
        // SQLiteHelper.DATABASE_NAME, so rows written here are read back through the helper.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild(){
        // SQLite assigns id, so the inserts name only the four text columns.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");
    }

    public void DeletePreviousData(){
        // Removes every row; it runs only after the new list has parsed as a JSON array.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);
    }

    /**
     * The annotation silences the lint warning about a non-static inner AsyncTask holding the
     * activity.
     */
    @SuppressLint("StaticFieldLeak")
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

            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);

            try {
                // An exception from the request is caught at the end of this method before any
                // delete, so the table keeps its old rows.
                httpServiceClass.ExecutePostRequest();
                // Only a 200 response is stored; any other code leaves the stored rows as they
                // were.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {
                        try {

                            // Removes the {"teachers": prefix so that the text begins with the
                            // bare array that JSONArray expects.
                            FinalJSonResult= FinalJSonResult.replaceAll("\\{\"teachers\":","").replaceAll("\\]","]");
                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            // Because the delete comes after the parse, a body that is not an
                            // array keeps the old rows; a missing key in a later element throws
                            // after the delete, leaving only the rows inserted before it.
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                String sqLiteQuery = "INSERT INTO OfficeTreasurer ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);";

                                // Values are passed as bound arguments, so quotes in a name or
                                // email cannot break the statement.
                                sqLiteDatabaseForSavingData.execSQL(sqLiteQuery, new Object[]{jsonObject.getString("name"), jsonObject.getString("designation"), jsonObject.getString("cell"), jsonObject.getString("email")});


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {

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

            // Runs on the main thread after doInBackground even when the request or the parse
            // failed, so the list is always redrawn from whatever the table holds.
            sqLiteDatabaseForSavingData.close();

            ShowSQLiteDBdata();
        }
    }
    private boolean isNetworkAvailable(){

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // if network is not available the active network info is null
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
