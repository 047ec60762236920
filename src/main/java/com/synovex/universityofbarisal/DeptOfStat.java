/*
 * Displays a list of teachers (name, designation, cell and email) and keeps a SQLite copy of it
 * for offline use. When a network is reported, onCreate prepares the Stat table and starts two
 * background fetches of the same JSON address. StoreJSonDataInToSQLiteClass replaces the cached
 * rows and then redraws the cached list. DownloadTask hands the text to ListViewLoaderTask, which
 * fills the online list and starts one ImageLoaderTask per row to cache and show each photo.
 * Without a network only the cached list is used, and ShowSQLiteDBdata reloads it on every resume;
 * tapping a row opens TeacherProfile with that teacher's details as extras.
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

public class DeptOfStat extends AppCompatActivity {

    /**
     * Address of the JSON list, built in onCreate from the base string resource plus "Stat.json";
     * both network tasks read it, so it must be set before either one starts.
     */
    String strUrl;
    SQLiteHelper sqLiteHelper;
    /**
     * Read handle, taken again from SQLiteHelper each time ShowSQLiteDBdata runs.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData;
    /**
     * Write handle opened by SQLiteDataBaseBuild on the database name from SQLiteHelper;
     * StoreJSonDataInToSQLiteClass closes it when it finishes, so a second refresh in the same
     * instance would need SQLiteDataBaseBuild again.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;

    /**
     * Table and column names shared by the CREATE, DELETE and column lookups below; the INSERT and
     * SELECT statements spell "Stat" and the column names out literally, so a rename must change
     * them too.
     */
    public static final String TABLE_NAME = "Stat" ;

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";

    /**
     * Parallel lists filled by ShowSQLiteDBdata, where index i in every list belongs to the same
     * table row: the first five feed ListAdapter, and the ListViewClickItem lists feed the offline
     * click handler by list position.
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

    Cursor cursor;
    ListAdapter listAdapter ;
    /**
     * Shows the cached SQLite rows, while teachersListView shows the freshly downloaded list.
     */
    ListView listView;
    ListView teachersListView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_stat);
        // Lets the window lay out beyond the screen decor limits, for example behind the status
        // bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        //code to close activity
        Button closebtn = findViewById(R.id.close_icon);
        closebtn.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        }));


        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        // Offline path: only cached rows exist, so the cached list is shown and wired for clicks;
        // it is filled later by ShowSQLiteDBdata in onResume.
        if (!isNetworkAvailable()) {
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);
            // The clicked position indexes straight into the ListViewClickItem lists, which
            // ShowSQLiteDBdata fills in the same row order as the adapter's data.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Send single item click data to TeacherProfile
                  Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // Pass name
                    intent.putExtra("name",ListViewClickItemName.get(position).toString());
                    // Pass designation
                    intent.putExtra("designation",ListViewClickItemDesignation.get(position).toString());
                    // Pass cell
                    intent.putExtra("cell",
                            ListViewClickItemCell.get(position).toString());
                    // Pass email
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    // Start TeacherProfile
                    startActivity(intent);
                }
            });
            // The indefinite snackbar stays until Retry is tapped; Retry finishes this instance
            // and starts a new one, so onCreate checks the network again.
            Snackbar.make(relativeLayout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mIntent = new Intent(getApplicationContext(), DeptOfStat.class);
                            finish();
                            startActivity(mIntent);
                        }
                    }).show();
        } else {


        // The order matters: open the database and make sure the table exists before the
        // background task empties it, once the new list has parsed, and inserts fresh rows.
        SQLiteDataBaseBuild();

        SQLiteTableBuild();

            strUrl = getString(R.string.base)+"Stat.json";
        // Refreshes the cache in the background; its onPostExecute closes the write handle and
        // redraws the cached list from the new rows.
        new StoreJSonDataInToSQLiteClass(DeptOfStat.this).execute();

        // Must exist before onResume runs, which happens after onCreate returns, because
        // ShowSQLiteDBdata reads through this helper.
        sqLiteHelper = new SQLiteHelper(this);

            teachersListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            // The spinner stays visible until DownloadTask finishes, whether the download succeeds
            // or fails.
            progressBar.setVisibility(View.VISIBLE);
            // Downloading data from below url
            new DownloadTask().execute(strUrl);
    }

}
    // Downloading data from web server
    private String downloadUrl(String strUrl) throws IOException {
        // Returns the whole response body with the line breaks dropped, because readLine strips
        // them and nothing is added between lines; for example "[\n{...}\n]" becomes "[{...}]". A
        // failure while connecting or reading is logged and gives null, which DownloadTask reports
        // as an error. Only a failure while closing the stream in finally escapes as an
        // IOException.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader( new InputStreamReader(iStream));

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
    // Create DownloadTask class which downloads JSON data in background (Class implementation)
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Looked up when the task object is built, so the task must be created on the UI thread
         * after setContentView; it is the snackbar's parent view.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);

        String data = null;
        // Executed in background thread
        @Override
        protected String doInBackground(String... url) {

            try{
                // Any exception leaves data null, and onPostExecute then reports it as an error.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }
        // Executed after the complete execution of doInBackground( ) method
        @Override
        protected void onPostExecute(String result){
            // Creating ListViewLoaderTask object
            if(result!=null)
            {
            // Parsing moves to a second background task, and the spinner hides at once, before the
            // rows appear.
            ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
            // Starting ListViewLoaderTask for parsing JSON data and loading listview
            listViewLoaderTask.execute(result);
            progressBar.setVisibility(View.GONE);
            }else{
                // On failure the cached list is shown in place of the online one, and Retry
                // restarts the activity.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent mIntent = new Intent(getApplicationContext(), DeptOfStat.class);
                                finish();
                                startActivity(mIntent);
                            }
                        }).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    // Parsing the JSON data to create and load the ListView in the main layout
    // AsyncTask<TypeOfVarArgParams , ProgressValue , ResultValue>
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{

        JSONObject jObject;
        // Doing the parsing of json data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }
            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
            // If parse throws, teachers keeps this empty default, so an empty list is shown
            // instead of the task failing.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();
            try{
                teachers = teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }

            // SimpleAdapter copies each map's "name" into the text view and "img" into the image
            // view; ImageLoaderTask later replaces "img" with the cached file path.
            String[] from = { "name","img" };
            int[] to = { R.id.rd_textview, R.id.rd_imageview };

            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);
            return adapter;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            // Setting adapter for the listview
            teachersListView.setAdapter(adapter);

            // Each row's own map is passed to an ImageLoaderTask after its index is stored under
            // "position", so the result can be written back to the same row. AsyncTask.execute
            // runs tasks one after another by default, so the photos load in turn.
            for (int i = 0; i < adapter.getCount(); i++) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(i);

                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                teacher.put("position", i);

                imageLoaderTask.execute(teacher);
            }


            // Reads the tapped row's map; "img_path" is passed on as "image", which is the remote
            // address and not the cached file.
            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Getting a reference to the selected item of the ListView
                    HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(position);

                    // Fetching the details of the selected teacher
                    String name = (String) teacher.get("name");
                    String image = (String) teacher.get("img_path");
                    String designation = (String) teacher.get("designation");
                    String cell = (String) teacher.get("cell");
                    String email = (String) teacher.get("email");

                    // Opening the teacher's profile
                    Intent intent = new Intent(getApplicationContext(),
                            TeacherProfile.class);
                    intent.putExtra("name", name);
                    intent.putExtra("image", image);
                    intent.putExtra("designation", designation);
                    intent.putExtra("cell", cell);
                    intent.putExtra("email", email);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    protected void onResume() {

        // Reloads the cached rows on every resume, so the cached list matches the table after
        // returning from TeacherProfile; onCreate sets sqLiteHelper on both paths before this
        // runs.
        ShowSQLiteDBdata() ;

        super.onResume();
    }



    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmDown) {
            // The remote address and list index that ListViewLoaderTask stored in the row map.
            String imgUrl = (String) hmDown[0].get("img_path");
            int position = (Integer) hmDown[0].get("position");

            try {
                HttpURLConnection urlConnc = (HttpURLConnection)((new URL(imgUrl).openConnection()));
                urlConnc.connect();
                InputStream in = urlConnc.getInputStream();
                File cache_dir = getBaseContext().getCacheDir();
                // The file is named by list index, so position 3 becomes wpta_3.png in the app
                // cache directory, and a later load for the same index writes over it.
                File cache_image = new File(cache_dir.getPath() + "/wpta_" + position + ".png");
                FileOutputStream fos = new FileOutputStream(cache_image);
                // decodeStream returns null for data it cannot decode; compress then throws, and
                // the catch returns null, so that row gets no photo.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                in.close();
                urlConnc.disconnect();

                // Returning the cached image path with its position
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();
                hmBitmap.put("img", cache_image.getPath());
                hmBitmap.put("position", position);

                return hmBitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Image could not be downloaded
            if (result == null) {
                // Null means the download or the decode failed, and the row keeps whatever "img"
                // value the parser gave it.
                return;
            }
            String imgPath = (String) result.get("img");
            int position = (Integer) result.get("position");

            // Takes the adapter that is on the list now rather than keeping a reference, then
            // updates that row's map in place.
            SimpleAdapter adapter = (SimpleAdapter) teachersListView.getAdapter();

            // Getting a reference to the map object of the corresponding
            // teacher in the listview
            HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(position);
            // Storing the cached image path
            teacher.put("img", imgPath);

            // SimpleAdapter binds a String to an ImageView by trying it first as a resource id and
            // then as a URI, so the plain file path loads from the cache; notifyDataSetChanged
            // rebinds the visible rows so they pick it up.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Reloads both sets of parallel lists from the Stat table and gives the cached list a new
     * ListAdapter. Clearing the lists first stops repeat calls, on each resume and after each
     * refresh, from adding duplicates. If the query fails, for example because the Stat table has
     * not been created, the toast asks the user to connect once.
     */
    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM Stat", null);
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // moveToFirst is false for an empty table, so the lists stay empty and an empty
            // adapter is still set.
            if (cursor.moveToFirst()) {
                do{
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
            listAdapter = new ListAdapter(this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array
            );

            listView.setAdapter(listAdapter);

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Opens the named database file for writing, creating it if needed; this must run before
     * SQLiteTableBuild and DeletePreviousData.
     */
    public void SQLiteDataBaseBuild(){

        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    public void SQLiteTableBuild(){

        // IF NOT EXISTS turns this into a no-op when the table already exists, so cached rows
        // survive until a refresh replaces them.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
                "("
                + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Table_Column_1 + " VARCHAR, "
                + Table_Column_2 + " VARCHAR, "
                + Table_Column_3 + " VARCHAR, "
                + Table_Column_4 + " VARCHAR);"
        );

    }

    public void DeletePreviousData(){

        // Empties the table without dropping it; it is called only after a new response has parsed
        // as a JSON array, so a bad response keeps the old rows.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);

    }


    //check interent connection
    private boolean isNetworkAvailable() {
        // Treats any reported active network as available, and does not check whether it is
        // actually connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    //This class will store JSon Online data into SQLite
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        /**
         * Used only as the context for the error Toast.
         */
        public Context context;

        String FinalJSonResult;

        //Passing context on Constructor.
        public StoreJSonDataInToSQLiteClass(Context context) {

            this.context = context;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Fetches the same address as DownloadTask, but goes through HttpServiceClass.
            HttpServiceClass httpServiceClassObject = new HttpServiceClass(strUrl);

            try {
                httpServiceClassObject.ExecutePostRequest();

                // Only an HTTP 200 response gets stored; any other code shows HttpServiceClass's
                // error message instead.
                if (httpServiceClassObject.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClassObject.getResponse();

                    if (FinalJSonResult != null) {

                        try {
                            // Removes the wrapping "teachers" key so the text begins with the "["
                            // of the array; replaceAll removes every occurrence, not only the
                            // first.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");
                            JSONArray jsonArray = null;

                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            JSONObject jsonObject;

                            String Name,Designation,Cell,Email;

                            // Each object must have all four keys. getString throws JSONException
                            // when one is missing, which ends the loop with only the earlier rows
                            // stored, because the old rows were already deleted.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);

                                // Reading the teacher's name.
                                Name = jsonObject.getString("name");

                                // Reading the designation.
                                Designation = jsonObject.getString("designation");

                                // Reading the cell number.
                                Cell = jsonObject.getString("cell");

                                // Reading the email.
                                Email = jsonObject.getString("email");

                                // The ? placeholders bind the four values, so quotes inside a name
                                // or email cannot break the statement.
                                String sqLiteQuery = "INSERT INTO Stat ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);";

                                // Executing query with bound values
                                sqLiteDatabaseForSavingData.execSQL(sqLiteQuery, new Object[]{Name, Designation, Cell, Email});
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
                            Toast.makeText(context, httpServiceClassObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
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

            //Closing SQLite database object.
            sqLiteDatabaseForSavingData.close();

            ShowSQLiteDBdata();
        }
    }

}
