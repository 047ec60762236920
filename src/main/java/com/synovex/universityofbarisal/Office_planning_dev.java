/*
 * Shows a staff list in two ways: a live list parsed from a JSON file on the server, with a photo
 * downloaded for each row, and a cached list read from a local SQLite table that is refreshed from
 * the same URL. When a network is present, onCreate builds the table, starts a task that replaces
 * the table's rows with the downloaded array, and starts a second download whose JSON becomes a
 * SimpleAdapter and then one image task per row. Without a network only the cached table is shown,
 * through onResume. Both lists open TeacherProfile with the chosen entry's fields as extras, and
 * each Retry action restarts the activity.
 */
package com.synovex.universityofbarisal;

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

public class Office_planning_dev extends AppCompatActivity {
    SQLiteHelper sqLiteHelper;
    /**
     * Reused by each ShowSQLiteDBdata call.
     */
    Cursor cursor;

    private ProgressBar progressBar;
    ListView teacherListView,listView;
    /**
     * Set in onCreate before either task starts; StoreJSonDataInToSQLiteClass reads it from its
     * background thread.
     */
    String strUrl;

    ListAdapter listAdapter;

    /**
     * All nine lists are filled from the same cursor rows, so index i in each one is row i of the
     * table. The first five feed ListAdapter, and the ListViewClickItem lists feed the offline
     * click handler.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    /**
     * The saving handle is opened by SQLiteDataBaseBuild, used by the insert task and closed in
     * that task's onPostExecute. The showing handle comes from sqLiteHelper.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData, sqLiteDatabaseForShowingData;

    /**
     * The SELECT in ShowSQLiteDBdata spells this name out instead of using the constant, so a
     * rename must change both.
     */
    public static final String TABLE_NAME = "OfficePlanningDev";

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_office_planning_dev);

        // Lets the window lay out beyond the screen's system bar limits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button closeIcon=findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Office_planning_dev.this.finish();
            }
        });

        final RelativeLayout view=findViewById(R.id.relativeLayout);
        // Only a missing active network picks this branch; the cached rows are shown later by
        // onResume.
        if(!isNetworkAvailable()){
            listView.setVisibility(View.VISIBLE);

            // Created here because onResume, which runs after onCreate, reads through it.
            sqLiteHelper = new SQLiteHelper(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Open the profile of the selected entry from the cached data
                    Intent new_intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // position indexes the ListViewClickItem lists, which ShowSQLiteDBdata fills
                    // in the same order as the adapter rows.
                    new_intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    new_intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    new_intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    new_intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(new_intent);
                }
            });

            Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Finishing and then starting a fresh copy runs onCreate again, so the
                            // network check is repeated.
                            Intent new_intent = new Intent(getApplicationContext(),Office_planning_dev.class);
                            finish();
                            startActivity(new_intent);
                        }
                    }).show();
        }
        else {
            // The order matters here: open the database and make sure the table exists, and only
            // then start the background insert, which clears the old rows once the new list has
            // parsed. Without the clear, each online visit would append a duplicate copy of every
            // row.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // url to download json data
            strUrl = getString(R.string.base_admin) + "planning.json";
            // AsyncTask.execute runs background work one task at a time, so the DownloadTask
            // started below begins its download only after this task's doInBackground has
            // returned.
            new StoreJSonDataInToSQLiteClass(Office_planning_dev.this).execute();

            // Assigned after the insert task starts but still before onResume, which needs it.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            DownloadTask downloadTask = new DownloadTask();

            // Do the downloading in separate thread
            downloadTask.execute(strUrl);
        }
    }

    // A method to download json data from url
    private String downloadUrl(String strUrl) throws IOException {
        // If the try block fails, the exception is logged and null is returned.
        String strData = "";
        InputStream iStream = null;

        try {
            URL oUrl = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) oUrl.openConnection();
            // An HTTP error status makes getInputStream throw, and the catch turns that into a
            // null result.
            urlConnection.connect();

            // Reading data from the fetched url
            iStream = urlConnection.getInputStream();
            BufferedReader oBufferReader = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer oStringBuffer = new StringBuffer();

            String strLine="";
            // readLine drops line breaks, so the lines are joined with no separators; JSON does
            // not need them.
            while( (strLine = oBufferReader.readLine()) != null){
                oStringBuffer.append(strLine);
            }

            // Get the whole string data
            strData = oStringBuffer.toString();

            // Close the buffer
            oBufferReader.close();
        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            strData = null;
        } finally {
            // Closing can itself throw an IOException, which is why the method declares it.
            if (iStream != null) iStream.close();
        }
        return strData;
    }

    // An AsyncTask to download json data
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Looked up when the task is created on the UI thread in onCreate, after setContentView.
         */
        RelativeLayout view=findViewById(R.id.relativeLayout);
        String data = null;

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {
            try {
                // Fetching the data from web service url
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            // A null result means the download failed. An empty body still goes on to parsing.
            if(result!=null){
                // Parsing runs in a separate task so the JSON work stays off the UI thread.
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();

                // Start parsing json data
                listViewLoaderTask.execute(result);

                progressBar.setVisibility(View.GONE);
            }else{
                // Makes the cached list visible as a fallback beneath the error Snackbar.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent new_intent = new Intent(getApplicationContext(), Office_planning_dev.class);
                                finish();
                                startActivity(new_intent);
                            }
                        }).show();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs after onCreate in both branches, so while online the old cached rows appear before the
     * insert task finishes.
     */
    @Override
    protected void onResume() {

        // Show all data in the database when onResume is called.
        ShowSQLiteDBdata();

        super.onResume();
    }

    // Method to show current record Current SQLite Data is in DataBase Table
    private void ShowSQLiteDBdata() {

        // Opening Database.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            // Reading all rows of the table.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM OfficePlanningDev" , null);

            // Clearing the lists shown in the ListView.
            ID_Array.clear();

            // Clearing first lets this method run repeatedly, in onResume and again after the
            // insert task, without duplicating rows.
            NAME_Array.clear();

            Designation_Array.clear();

            Cell_Array.clear();

            Email_Array.clear();

            // The click lists are cleared along with the others, so their positions keep matching
            // the adapter's rows after a second call.
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // moveToFirst is false for an empty table, so the lists stay empty and the adapter
            // shows no rows.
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

            // A new adapter is built on every call over the refilled lists.
            listAdapter = new ListAdapter(Office_planning_dev.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array);

            listView.setAdapter(listAdapter);

            // Closing cursor.
            cursor.close();
        } catch (Exception e){
            // Any failure ends here with a hint to connect, for example when the table has not
            // been created yet because the device has never fetched data online.
            e.printStackTrace();
            Toast.makeText(Office_planning_dev.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before SQLiteTableBuild, DeletePreviousData and the insert task, which all use the
     * handle it opens.
     */
    public void SQLiteDataBaseBuild(){

        // Opens, with app-private access, the database file named by SQLiteHelper.DATABASE_NAME,
        // creating it if it does not exist.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild(){

        // IF NOT EXISTS lets this run on every online visit without error. SQLite generates id, so
        // inserts list only the four text columns.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
                ""+Table_Column_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                ""+Table_Column_1+" VARCHAR, " +
                ""+Table_Column_2+" VARCHAR, " +
                ""+Table_Column_3+" VARCHAR, " +
                ""+Table_Column_4+" VARCHAR" +
                ");");
    }

    public void DeletePreviousData(){

        // Empties the table but keeps its structure. AUTOINCREMENT keeps counting, so new ids
        // continue past the deleted ones.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME+"");
    }

    // Creating Async Task class for get data on server using HttpServices class.
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        /**
         * Used only to show the error toast.
         */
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
        protected Void doInBackground(Void... arg0) {

            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);

            try {
                httpServiceClass.ExecutePostRequest();

                // Any status other than 200 skips the cache update and shows the service's error
                // message instead.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {

                        JSONArray jsonArray = null;
                        try {

                            // Strips the leading teachers wrapper key so that the text begins at
                            // the array, which JSONArray then parses.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","");

                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");

                            jsonArray = new JSONArray(FinalJSonResult);
                            // Runs only after the array parses, so a malformed response leaves the
                            // old cache in place.
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);

                                // Insert the parsed values through bound arguments.
                                String InsertQuery = "INSERT INTO " + TABLE_NAME + " ('" +
                                        Table_Column_1 + "','" +Table_Column_2 + "','" +Table_Column_3 + "','" +Table_Column_4 + "')" +
                                        " VALUES(?, ?, ?, ?);";

                                // getString throws if an entry lacks one of the four keys. The
                                // loop then stops with the earlier rows already saved, so three
                                // entries with the second one missing email leave one row.
                                sqLiteDatabaseForSavingData.execSQL(InsertQuery, new Object[]{
                                        jsonObject.getString("name"),
                                        jsonObject.getString("designation"),
                                        jsonObject.getString("cell"),
                                        jsonObject.getString("email")});
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    }

                }else{
                    // A toast is shown from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {
                // Network and database errors are only printed; onPostExecute still runs and shows
                // whatever the table holds.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Closing SQLite database object after JSON data insertion is done.
            sqLiteDatabaseForSavingData.close();

            // Rebuilds listView from the table now that the insert has finished.
            ShowSQLiteDBdata();
        }
    }

    /**
     * Turns the downloaded JSON into a SimpleAdapter off the UI thread, then binds it and queues
     * one ImageLoaderTask for each row.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{

        JSONObject jObject;

        // Doing the parsing of json data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                // The result of this first parse is discarded; only jObject is kept for the parse
                // below. If the JSON is invalid, jObject stays null, the second parse throws and
                // teachers stays empty.
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            // Starts empty so that the adapter still gets a list when parsing fails.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try{
                // Start parsing json data
                teachers = teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception", e.toString());
            }

            // Keys used in Hashmap
            String[] from = { "name", "img" };

            // Ids of views in the row layout
            int[] to = { R.id.rd_textview, R.id.rd_imageview};

            // Instantiating an adapter to store each items
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            // The adapter wraps the teachers list itself, so later changes to its maps show up
            // after notifyDataSetChanged. "name" fills the text view and "img" the image view.
            return adapter;
        }

        // Executed in UI thread, after the parsing process
        @Override
        protected void onPostExecute(SimpleAdapter adapter) {

            // Setting the adapter containing the parsed data
            teacherListView.setAdapter(adapter);

            // getItem returns the row map held by the adapter, so the position put into it travels
            // with the map to ImageLoaderTask.
            for(int i=0;i<adapter.getCount();i++){
                HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter.getItem(i);

                // Image Loader Asynchronous class
                ImageLoaderTask imageLoader = new ImageLoaderTask();

                // The image task uses position to pick both the row to update and the cache file
                // name.
                hmItem.put("position", i);

                // ImageLoader asynchronous class
                imageLoader.execute(hmItem);
            }

            // The extras are read from keys in each row map; a key that is absent gives a null
            // extra.
            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter.getItem(position);
                    String name = (String) hmItem.get("name");
                    String img_path = (String) hmItem.get("img_path");
                    String designation = (String) hmItem.get("designation");
                    String cell = (String) hmItem.get("cell");
                    String email = (String) hmItem.get("email");

                    Intent new_intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    new_intent.putExtra("name", name);
                    new_intent.putExtra("image", img_path);
                    new_intent.putExtra("designation", designation);
                    new_intent.putExtra("cell", cell);
                    new_intent.putExtra("email", email);
                    startActivity(new_intent);
                }
            });
        }
    }

    /**
     * Downloads one row's picture, saves it as a PNG in the cache directory and points that row's
     * "img" value at the saved file.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>{

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmItem) {

            String img_path = (String) hmItem[0].get("img_path");

            int position = (Integer) hmItem[0].get("position");

            URL my_url;

            try {
                my_url = new URL(img_path);
                HttpURLConnection connection = (HttpURLConnection) my_url.openConnection();

                connection.connect();
                InputStream inputStream = connection.getInputStream();

                File cacheDir = getBaseContext().getCacheDir();
                // Files are named by row position, so row 2 becomes wpta_2.png and a later run
                // overwrites the same file.
                File image = new File(cacheDir.getPath() + "/wpta_"+position+".png");

                FileOutputStream fOut = new FileOutputStream(image);
                // decodeStream returns null for data it cannot decode; calling compress on that
                // throws into the catch below, and the row is left unchanged. PNG is lossless, so
                // the quality value of 100 has no effect.
                BitmapFactory.decodeStream(inputStream).compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                inputStream.close();
                connection.disconnect();

                // put into the map the information to put in adapter
                HashMap<String, Object> result = new HashMap<>();
                // A fresh map carries only the file path and the position back to the UI thread.
                result.put("img", image.getPath());
                result.put("position", position);
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Executes in UI thread, after the execution of doInBackground()
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {

            // Image could not be loaded
            if (result == null) {
                return;
            }

            String img_path = (String)result.get("img");

            int position = (Integer) result.get("position");

            // SimpleAdapter treats a String bound to an ImageView as an image URI, so storing the
            // file path under "img" makes the row show the saved picture once the adapter is
            // notified.
            SimpleAdapter adapter = (SimpleAdapter)teacherListView.getAdapter();

            // Getting the row item whose image was loaded
            HashMap<String, Object> hmItem = (HashMap<String,Object>) adapter.getItem(position);

            // Re-setting of the changed value
            hmItem.put("img",img_path);

            // re-adapt the adapter
            adapter.notifyDataSetChanged();
        }
    }

    // Method to check Network Connectivity availability.
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some default network exists; it does not test whether the server can be
        // reached.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

}
