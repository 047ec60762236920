/*
 * Shows a contact list of names, designations, cell numbers and emails loaded from a remote JSON
 * file, and keeps a copy in a local SQLite table for use without a network. With a network,
 * onCreate makes sure the table exists and starts two tasks on the same URL. One replaces the
 * table's rows and redraws the cached list. The other parses the body with TeacherJSONParser into
 * an adapter for a second list and then fetches each row's image into the cache directory. Without
 * a network, no task starts: onResume fills the cached list from the table, and a snackbar offers
 * a retry that restarts the activity. Clicking a row opens TeacherProfile with that entry's fields
 * as extras.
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

/**
 * Each AsyncTask below is an inner class, so it reads strUrl, the list views and the database
 * handles directly through these fields.
 */
public class Office_registrar extends AppCompatActivity {

    /**
     * Set in the online path before either network task starts, and read by both of them.
     */
    String strUrl;
    /**
     * Cursor of the last table read; ShowSQLiteDBdata closes it once its rows are copied.
     */
    Cursor cursor;
    /**
     * Created in both branches of onCreate, before onResume needs it in ShowSQLiteDBdata.
     */
    SQLiteHelper sqLiteHelper;
    /**
     * The saving handle is opened directly by name and closed when the store task finishes; the
     * showing handle comes from sqLiteHelper under the same database name.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData,sqLiteDatabaseForShowingData;
    /**
     * Shows the rows cached in SQLite, while teacherListView shows the freshly downloaded rows.
     */
    ListView listView;
    ListAdapter listAdapter ;
    /**
     * Parallel lists: index i of each holds one column of the i-th table row, and all of them go
     * together to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>() ;
    ArrayList<String> NAME_Array = new ArrayList<String>() ;
    ArrayList<String> Designation_Array = new ArrayList<String>() ;
    ArrayList<String> Cell_Array = new ArrayList<String>() ;
    ArrayList<String> Email_Array = new ArrayList<String>() ;


    /**
     * Filled row by row in cursor order, so a click at position i of the cached list reads index i
     * here.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    /**
     * Must match the table name written out literally in the CREATE, DELETE and INSERT statements.
     */
    public static final String TABLE_NAME = "OfficeRegistrar";

    /**
     * Used as keys when reading the cursor; the CREATE statement builds its columns from the same
     * constants.
     */
    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";


    /**
     * List showing the entries loaded from the remote JSON
     */
    ListView teacherListView;


    /**
     * Visible from the start of the download until DownloadTask finishes, whether it succeeds or
     * fails.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_registrar);
        // Lets the window extend past the screen edges, so the layout can draw under the system
        // bars.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        listView = findViewById(R.id.list_view);

        Button closeBtn = findViewById(R.id.close_icon);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Anchor view for the snackbar.
        final RelativeLayout view=findViewById(R.id.relativeLayout);

        if (!isNetworkAvailable()) { // no active network: show the data stored in SQLite
            listView.setVisibility(View.VISIBLE);
            // Must exist before onResume, which runs right after onCreate and fills listView from
            // the cache.
            sqLiteHelper = new SQLiteHelper(this);
            // Offline rows are looked up by index in the ListViewClickItem lists, which
            // ShowSQLiteDBdata fills in the same order as the adapter rows.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Intent intent = new Intent(Office_registrar.this.getApplicationContext(), TeacherProfile.class);

                    // Sending the selected entry to next activity
                    intent.putExtra("name",ListViewClickItemName.get(i).toString());
                    intent.putExtra("designation",ListViewClickItemDesignation.get(i).toString());



                    intent.putExtra("cell",ListViewClickItemCell.get(i).toString());
                    intent.putExtra("email",ListViewClickItemEmail.get(i).toString());
                    // Starting new activity
                    startActivity(intent);

                }
            });


            // Stays until the user acts; Retry finishes this instance and starts a new one, so
            // onCreate checks the network again.
            Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Office_registrar.this.getApplicationContext(),  Office_registrar.class);
                            finish();
                            startActivity(intent);
                        }
                    }).show();

        }
        else {
            // Online path. The SQLite table is rebuilt, and the store task empties and refills it
            // once the new download has parsed, so the cache only ever holds the latest download.
            SQLiteDataBaseBuild();

            //Creating Empty Table on SQLite Database.
            SQLiteTableBuild();

            // The store task and DownloadTask both use this URL, one to fill the cache and the
            // other for the live list.
            strUrl = getString(R.string.base_admin) + "resistrar.json" ;
            //Storing parsed JSon result into SQLite Database.
             new StoreJSonDataInToSQLiteClass(this).execute();

            // Created after the store task is queued; it only has to exist before onResume calls
            // ShowSQLiteDBdata.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView  = findViewById(R.id.lv_teachers);

            progressBar = findViewById(R.id.progressBar);
            // DownloadTask.onPostExecute hides it again on both success and failure.
            progressBar.setVisibility(View.VISIBLE);

            // With AsyncTask's default serial executor, this download starts only after the store
            // task's background work ends.
            new  DownloadTask().execute(strUrl);
        }



    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        // Failures inside the try are only logged, so the caller gets null instead of an exception.
        // Lines are joined without separators, which does not matter for JSON.
        String data = "";
        // Declared outside the try so the finally block can close the stream; close() can still
        // throw IOException, which is why the method declares it.
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // Decodes with the default charset, which is UTF-8 on Android.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception downloading", e.toString());
            data = null;
        }finally{
            if (iStream != null) iStream.close();
        }
        return data;
    }
    /** AsyncTask to download json data */
    private class DownloadTask extends AsyncTask<String, Integer, String>{
        /**
         * Stays null when downloadUrl throws, so onPostExecute sees a failure either way.
         */
        String data = null;
        /**
         * Looked up when onCreate constructs the task, after setContentView, to anchor the error
         * snackbar.
         */
        final RelativeLayout view=findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try{
                // Only the first URL is used.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                // downloadUrl catches its own failures, so this mostly handles an IOException from
                // closing the stream; data then keeps its null.
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            // result is null when the download failed. An empty body still goes to the parser.
            if (result!=null) {
                // Parsing runs in a further background task, and the progress bar is hidden
                // without waiting for it.
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                progressBar.setVisibility(View.GONE);
            } else {
                // Makes the cached list visible so the rows from SQLite show beneath the error.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Office_registrar.this.getApplicationContext(), Office_registrar.class);
                                finish();
                                startActivity(intent);
                            }
                        }).show();

                progressBar.setVisibility(View.GONE);

            }

        }
    }

    /** AsyncTask to parse json data and load ListView */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{


        /**
         * Kept as a field so the second parse below reuses the object built here.
         */
        JSONObject jObject;
        // Doing the parsing of json data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                // A body that is not a JSON object throws here; an empty string, for example,
                // fails with an end-of-input error.
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                // The list returned by this call is not kept; only the second parse feeds the
                // adapter.
                teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }

            // The list comes from this second parse. If jObject failed to build above, teachers
            // stays empty.
            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            // Starts empty so the adapter still gets a list when parsing fails.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try{
                /** Getting the parsed data as a List construct */
                teachers = teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }

            /** Keys used in Hashmap */
            String[] from = { "name","img"};

            /** Ids of views in teacher_listview_row_data */
            int[] to = { R.id.rd_textview, R.id.rd_imageview};

            /** Instantiating an adapter to store each items
             *  R.layout.teacher_listview_row_data defines the layout of each item
             */
            final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        /** Invoked by the Android system on "doInBackground" is executed completely */
        @Override
        protected void onPostExecute(SimpleAdapter adapter) {

            /** Setting adapter for the listview */
            teacherListView.setAdapter(adapter);

            // Each row map gets its own index under "position" before its image task starts, so
            // the task can find that row again when it finishes.
            for(int i=0;i<adapter.getCount();i++){
                // SimpleAdapter.getItem returns the map held in its list, so the put below changes
                // the adapter's own data.
                HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                teacher.put("position", i);
                // Starting ImageLoaderTask to download and populate image in the listview
                imageLoaderTask.execute(teacher);
            }

            /** Click event for single list row */
            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // The extras are read by key from the parsed row map, and a key absent from
                    // the map gives null.
                    HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(position);

                    String name = (String) teacher.get("name");
                    String imgUrl = (String) teacher.get("img_path");
                    String designation = (String) teacher.get("designation");

                    String cell = (String) teacher.get("cell");
                    String email = (String) teacher.get("email");




                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                    //Sending the selected entry to TeacherProfile

                    intent.putExtra("name", name);
                    // Only this online click passes an image; the offline click sends no "image"
                    // extra.
                    intent.putExtra("image", imgUrl);
                    intent.putExtra("designation",designation);

                    intent.putExtra("cell",cell);
                    intent.putExtra("email",email);
                    // Starting activity
                    startActivity(intent);
                }
            });
        }
    }

    /** AsyncTask to download and cache images and populate in the ListView */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>{

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object> ...teachers) {

            // The input map comes from ListViewLoaderTask, and its "img_path" value is used as the
            // image URL.
            String imgUrl = (String) teachers[0].get("img_path");
            // Set by ListViewLoaderTask just before the task starts; it names both the cache file
            // and the row to update.
            int position = ((Integer) teachers[0].get("position")).intValue();

            try{
                URL url = new URL(imgUrl);

                // Creating an http connection to communcate with url
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                InputStream iStream = urlConnection.getInputStream();

                /** Getting the app cache dir.*/
                File cacheDir = getBaseContext().getCacheDir();

                // Named by row position: row 3, for example, writes wpta_3.png in the cache
                // directory, and a later load of the same row overwrites that file.
                File file = new File(cacheDir.getPath() + "/wpta_" + position + ".png");

                /** Decoding the image from the url and storing it as PNG.*/
                FileOutputStream outstream = new FileOutputStream(file);
                // PNG is lossless, so quality 100 is ignored; if the stream cannot be decoded,
                // decodeStream returns null and the compress call throws into the catch below.
                BitmapFactory.decodeStream(iStream).compress(Bitmap.CompressFormat.PNG, 100, outstream);

                outstream.flush();
                outstream.close();
                iStream.close();
                urlConnection.disconnect();
                // A new map is returned instead of the input; onPostExecute uses its position to
                // find the row map in the attached adapter.
                HashMap<String, Object> photos = new HashMap<String, Object>();
                photos.put("img", file.getPath());
                photos.put("position", position);
                return photos;

            }catch(Exception e){
                e.printStackTrace();
            }

            // Null tells onPostExecute to leave the row's image unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Image download failed
            if (result == null) {
                return;
            }
            String  imgName = (String) result.get("img");
            int index = ((Integer)result.get("position")).intValue();

            // Read back from the list view, so the result goes to whichever adapter is attached
            // when the task finishes.
            SimpleAdapter adapter = (SimpleAdapter)teacherListView.getAdapter();
            HashMap<String, Object> data = (HashMap<String, Object>) adapter.getItem(index);

            // The cached file path replaces the "img" value, and notifyDataSetChanged makes
            // SimpleAdapter rebind rd_imageview from it.
            data.put("img", imgName);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on each return to the screen, so the cached list shows the table
        // as it is at that moment; in the online path the store task redraws it again when done.
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * Copies every row of the table into the parallel lists and gives listView a new adapter. It
     * is called from onResume and after the store task, so it can run several times, and it clears
     * the lists before filling them.
     */
    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {

            // Throws if the table does not exist yet; the catch then shows the toast, and the
            // lists keep their earlier contents because the clears below are skipped.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM "+TABLE_NAME, null);

            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();


            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // moveToFirst is false for an empty table, so the adapter is then built from empty
            // lists.
            if (cursor.moveToFirst()) {
                do {

                    // getColumnIndex returns -1 for an unknown name, so these names must match the
                    // created columns.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    // These lists are cleared above and appended to in cursor order.
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex("Name")));
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex("Designation")));



                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex("Cell")));
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex("Email")));

                    // Same columns as the click lists above, since the constants hold the same
                    // names.
                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));

                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));
                } while (cursor.moveToNext());
            }

            // A new adapter on each call, built from these same list objects.
            listAdapter = new ListAdapter(Office_registrar.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array);

            listView.setAdapter(listAdapter);

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();

            // Shown for any failure while reading the table.
            Toast.makeText(this,"Please Connect Once to Internet", Toast.LENGTH_SHORT).show();

        }
    }


    public void SQLiteDataBaseBuild(){

        // Opens or creates the app-private database file under the helper's name; only table setup
        // and the store task use this handle.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    public void SQLiteTableBuild(){

        // IF NOT EXISTS keeps any earlier cached rows, and SQLite fills the id column on each
        // insert.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS OfficeRegistrar(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+Table_Column_1+" VARCHAR, "+Table_Column_2+" VARCHAR, "+Table_Column_3+" VARCHAR, "+Table_Column_4+" VARCHAR);");

    }

    public void DeletePreviousData(){

        // Runs in the store task once the new download has parsed, before its inserts, so that
        // rows from an earlier download are not duplicated.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM OfficeRegistrar");

    }

    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        /**
         * Used only for the error toast.
         */
        public Context context;
        public StoreJSonDataInToSQLiteClass(Context context){
            this.context = context;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * Holds the raw body at first, then the text left after the prefix is stripped.
         */
        String FinalJSonResult;

        @Override
        protected Void doInBackground(Void... params) {

            // Built with the shared URL; its response code, body and error message are read only
            // after ExecutePostRequest.
            HttpServiceClass httpServiceObject = new HttpServiceClass(strUrl);

            try{

                httpServiceObject.ExecutePostRequest();

                // Only an HTTP 200 response is parsed. Any other code leaves the stored rows as
                // they were.
                if(httpServiceObject.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceObject.getResponse();

                    if (FinalJSonResult != null) {

                        try {
                            // Removes the literal {"teachers": text so the remainder starts with
                            // the array; {"teachers":[{...}]}, for example, becomes [{...}]}.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");
                            JSONArray jsonArray = null;

                            // A malformed body throws here, before any delete, so the cached rows
                            // stay intact.
                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);

                                // Adding Names, designations, cells and emails to SQLite Database.
                                String statement="INSERT INTO OfficeRegistrar ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);";
                                 // Values are bound instead of concatenated. getString throws
                                 // JSONException on a missing key, which ends the loop with only
                                 // the rows inserted since the delete.
                                 sqLiteDatabaseForSavingData.execSQL(statement, new Object[]{jsonObject.getString("name"), jsonObject.getString("designation"), jsonObject.getString("cell"), jsonObject.getString("email")});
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
                            Toast.makeText(context,httpServiceObject.getErrorMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            return null;
        }



        /**
         * Runs on the main thread whether or not the request succeeded. It closes the saving
         * handle, then redraws listView from the table through sqLiteHelper.
         */
        @Override
        protected void onPostExecute(Void result) {

            // Closing SQLite database object.
            sqLiteDatabaseForSavingData.close();

            // Calling method to fill data into ListView.
            ShowSQLiteDBdata();

        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only that some network is active, not that it reaches the server; DownloadTask
        // handles a failed download separately.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

}
