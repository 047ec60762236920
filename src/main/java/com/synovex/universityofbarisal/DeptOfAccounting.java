/*
 * Shows the teacher list for one department, either live from a JSON file on the server or from a
 * local SQLite copy when no network is active. With a network, onCreate opens the database, makes
 * sure the table exists and starts two tasks on the same URL: one replaces the table's rows with
 * the downloaded list, the other downloads the JSON again, fills the image list through a
 * SimpleAdapter and starts one image task per row. Without a network, onResume reads the stored
 * rows into parallel lists that back both the list adapter and the row clicks. Each path opens
 * TeacherProfile with the chosen teacher's fields.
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

import com.google.android.material.snackbar.BaseTransientBottomBar;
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

public class DeptOfAccounting extends AppCompatActivity {

    /**
     * Base URL from the string resources plus jsonFile(), built in onCreate and read by both the
     * store task and the download task, so it must be set before either is executed.
     */
    String strUrl;
    private ProgressBar progressBar;
    ListView teachersListView;
    /**
     * The five display lists are parallel: index i in each holds the same table row, in cursor
     * order, and they are handed together to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    /**
     * A second set of parallel lists holding the same values as the display lists, looked up by
     * click position in the offline branch's item listener.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    Cursor cursor;

    ListAdapter listAdapter;

    ListView listView;

    SQLiteHelper sqLiteHelper;
    /**
     * Two handles on the database: the saving one is opened directly with openOrCreateDatabase and
     * closed by the store task, while the showing one comes from the helper and stays open for
     * reads.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData, sqLiteDatabaseForShowingData;

    public static final String TABLE_NAME = "Accounting";
    /**
     * Column names are static, so every department table shares the same five columns; only the
     * table name and JSON file change per screen.
     */
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    // The screens of the other departments extend this one and name their own table and file.
    protected String tableName() {
        return TABLE_NAME;
    }

    /**
     * JSON file name appended to the base URL; a department screen overriding tableName() would
     * override this too so its rows and its download match.
     */
    protected String jsonFile() {
        return "Accounting.json";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_accounting);

        // Lets the window draw outside the normal screen limits, under the status and navigation
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);
        Button closeIcon = findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final RelativeLayout layout = findViewById(R.id.relativeLayout);
        // Only the presence of an active network is checked here, so a connected network without
        // internet access still takes the download branch and relies on the error Snackbar there.
        if (!isNetworkAvailable()){
            // The offline branch shows listView, which onResume fills from whatever rows an
            // earlier online visit stored.
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(DeptOfAccounting.this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Position indexes the click lists, which ShowSQLiteDBdata fills in the same
                    // order as the adapter lists, so the clicked row and the extras always match.
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);

                }
            });
            Snackbar.make(layout, "No Internet connection !", BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getClass() rather than a fixed class lets a department subclass
                            // restart as itself; finishing first drops the current instance so
                            // retry does not stack screens.
                            Intent intent=new Intent(DeptOfAccounting.this,DeptOfAccounting.this.getClass());
                            finish();
                            startActivity(intent);
                        }
                    })
                    .show();
        }else{
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // The store task empties the table only once the new list has parsed, so a failed
            // download keeps the stored rows. The table must already exist, which is why the two
            // build calls come first.
            //string variable to hold the API url
            strUrl = getString(R.string.base);
            strUrl += jsonFile();
            // Receive data from server and store this on sqlite
            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(DeptOfAccounting.this);
            storeJSonDataInToSQLiteClass.execute();
            // The helper must exist before onResume, which reads through it immediately after
            // onCreate returns.
            sqLiteHelper = new SQLiteHelper(DeptOfAccounting.this);
            teachersListView = findViewById(R.id.lv_teachers);

            //get reference to the progressBar
            progressBar = findViewById(R.id.progressBar);
            //set progressbar visible
            progressBar.setVisibility(View.VISIBLE);

            //task to download the json data and show the list
            DownloadTask downloadTask = new DownloadTask();
            // Both tasks use the default execute(), which runs AsyncTasks one after another on a
            // single background thread, so this download starts after the store task's background
            // work ends.
            downloadTask.execute(strUrl);
        }


    }

    /**
     * Fetches the URL with a plain connection and returns the whole body with line breaks dropped,
     * which is harmless for JSON. Any failure while connecting or reading is logged and turns into
     * a null result, which DownloadTask treats as the error case; only an error while closing the
     * stream is thrown to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            iStream = urlConnection.getInputStream();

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
            // The stream is closed whether or not reading succeeded; the reader closed above wraps
            // the same stream, so a second close is the normal case on success.
            if (iStream != null) iStream.close();
        }
        return data;
    }


    // set data on resume to list view
    @Override
    protected void onResume() {
        // Runs on every return to the screen, not just the first, so the list is rebuilt from the
        // table each time and picks up rows the store task wrote meanwhile.
        ShowSQLiteDBdata() ;
        super.onResume();
    }
    private void ShowSQLiteDBdata() {

        // If the table has never been created, the SELECT fails and the catch shows the
        // connect-once message; that is how a first offline launch ends up with an empty list.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + tableName(), null);
            // All nine lists are cleared before refilling, because onResume and the store task
            // both call this method and the rows would otherwise be added twice.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // An empty table skips the loop and sets an adapter over empty lists, giving an empty
            // list rather than an error.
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

            listAdapter = new ListAdapter(DeptOfAccounting.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array
            );

            // The adapter is set on listView in both branches; in the online branch that list
            // stays as it is unless the download fails and DownloadTask makes it visible.
            listView.setAdapter(listAdapter);

            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
            Toast.makeText(DeptOfAccounting.this,"Please Connect Once to Internet",Toast.LENGTH_SHORT).show();
        }
    }
    // SQLite database build
    public void SQLiteDataBaseBuild() {
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }
    // SQLite table build
    public void SQLiteTableBuild() {
        // With AUTOINCREMENT, ids are not reused after DeletePreviousData: three rows with ids 1
        // to 3, deleted and reloaded, come back as ids 4 to 6.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + tableName() + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");
    }
    public void DeletePreviousData() {

        // Removes every row so the next insert loop leaves exactly the downloaded list in the
        // table.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + tableName());

    }


    // Async Function is to receive data from server and store this in to SQLite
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

            // The request and its response are handled by HttpServiceClass; only its response
            // code, body and error message are used here.
            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);

            try {
                httpServiceClass.ExecutePostRequest();

                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {
                        try {
                            // strip the leading '{"teachers":' wrapper from the json file
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");

                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            // Deletion happens after the array parsed, so an unparsable body
                            // leaves the old rows in place.
                            DeletePreviousData();
                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                String SQLiteDataBaseQueryHolder = "INSERT INTO "+tableName()+" ('"+Table_Column_1+"','"+Table_Column_2+"','"+Table_Column_3+"','"+Table_Column_4+"') VALUES" +
                                        "(?, ?, ?, ?);";

                                // Values go in as bound parameters, so quotes or commas in a name
                                // or email are stored as text. A missing key makes getString
                                // throw, the inner catch ends the loop, and the rows inserted
                                // before that point stay in the emptied table.
                                sqLiteDatabaseForSavingData.execSQL(SQLiteDataBaseQueryHolder, new Object[]{
                                        jsonObject.getString("name"),
                                        jsonObject.getString("designation"),
                                        jsonObject.getString("cell"),
                                        jsonObject.getString("email")});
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
                            // context is the activity passed to the constructor, and the toast is
                            // posted to the main thread because doInBackground runs on a worker
                            // thread.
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

            // Closing the saving handle before reading ends the direct handle's use once its
            // inserts are done; ShowSQLiteDBdata then reads through the helper's own handle.
            sqLiteDatabaseForSavingData.close();

            // Runs even when the download or parse failed, so the list shows whatever the table
            // now holds, old rows or new.
            ShowSQLiteDBdata();

        }
    }


    // check netWork connection
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts, whether or not it can reach the server.
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    /**
     * Downloads one teacher's picture, saves it in the cache directory as a PNG named by list
     * position, and writes the file path back into that row's adapter map.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>{
        @Override
        protected  HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
            //get the image URL address and the index position of the view that displays the image.
            HashMap<String, Object> hmap = params[0];
            String urlAddress = (String)hmap.get("img_path");
            // position is put into the row map by ListViewLoaderTask just before this task starts,
            // so it is present for every row it launches.
            int position = (Integer)hmap.get("position");

            InputStream inputStream = null;
            try {
                URL url = new URL(urlAddress);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                inputStream = conn.getInputStream();

                //get the location and the name of the application's cache directory
                File cacheDir = getBaseContext().getCacheDir();
                //save the bitmap to the directory
                File f = new File(cacheDir.getPath() + "/wpta_" + position + ".png");
                FileOutputStream fos = new FileOutputStream(f);
                //migrate the input stream to a bitmap
                Bitmap bm = BitmapFactory.decodeStream(inputStream);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                inputStream.close();
                conn.disconnect();

                HashMap<String,Object> hmap2 = new HashMap<>();
                hmap2.put("img", f.getPath());
                hmap2.put("position",position);
                //pass the image file address and the index of the list view to the onPostExecute() function via return.
                return hmap2;
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> hmap){
            // the image could not be loaded
            if (hmap == null) {
                return;
            }
            String imgPath = (String)hmap.get("img");
            int position = (Integer)hmap.get("position");

//Access the view that display the image
            SimpleAdapter adapter = (SimpleAdapter) teachersListView.getAdapter();
            // getItem returns the adapter's own row map, so changing it here changes what the row
            // binds.
            HashMap<String,Object> hmap2 = (HashMap<String,Object>)adapter.getItem(position);
//Refresh the picture
            hmap2.put("img", imgPath);
            adapter.notifyDataSetChanged();
        }
    }


    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{

        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser parser = new TeacherJSONParser();
                // Parses once and discards the result; the list is built from the second parse
                // below, and this call only serves to build jObject. If the string is not a JSON
                // object, jObject stays null and the second parse runs on null.
                parser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }

            TeacherJSONParser parser = new TeacherJSONParser();
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();


            try{
                // If parsing fails, teachers stays empty and the list shows no rows.
                teachers = parser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            // from and to are paired by index: the name goes to rd_textview and img to
            // rd_imageview in each row layout.
            String[] from = {"name", "img"};
            int[] to = { R.id.rd_textview, R.id.rd_imageview};

            //use SimpleAdapter
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            //pass it to the variable teachers received by onPostExecute and return to adapter
            return adapter;
        }

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {
            teachersListView.setAdapter(adapter);

            //loop through all the items in the ListView to get the image path and specify the ImageTask for each view asynchronously
            for(int i=0;i<adapter.getCount();i++){
                // Each row map gets its position before its image task starts; the task uses it
                // both in the cache file name and to find the row again in onPostExecute.
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoader = new ImageLoaderTask();
                hmap.put("position", i);
                // With the default serial execute, images download one at a time in row order
                // after this method returns.
                imageLoader.execute(hmap);
            }

            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {
                    // The clicked map is the live adapter row, so it includes any keys other tasks
                    // added, but the listener reads only the parser's fields.
                    HashMap<String,Object> hm = (HashMap<String,Object>) adapter.getItem(position);
                    // getting teacher information
                    String name = (String)hm.get("name");
                    // The extra passes the remote image address from img_path, not the cached file
                    // path stored under img.
                    String imgPath = (String)hm.get("img_path");
                    String designation = (String)hm.get("designation");
                    String cell = (String)hm.get("cell");
                    String email = (String)hm.get("email");


                    Intent intent = new Intent(getApplicationContext(),TeacherProfile.class);


                    intent.putExtra("name",name);
                    intent.putExtra("image",imgPath);
                    intent.putExtra("designation",designation);
                    intent.putExtra("cell",cell);
                    intent.putExtra("email",email);
                    startActivity(intent) ;
                }
            });
        }
    }


    private class DownloadTask extends AsyncTask<String, Integer, String>{

        String data = null;
        @Override
        protected String doInBackground(String... url) {
            try{
                // A null from downloadUrl, or an exception from it, leaves data null, which
                // onPostExecute takes as the failure signal.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            //If result object is null, display the error. otherwise, call ListViewLoaderTask to parse JSON data and display the items
            if(result!=null){
                // The JSON is parsed on another background task, and the progress bar is hidden at
                // once rather than when that parse finishes.
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                //hide the progressbar
                progressBar.setVisibility(View.GONE);
            }
            else {
                // On failure, the offline list, filled from the table in onResume and again after
                // the store task, is shown instead of the empty download list.
                listView.setVisibility(View.VISIBLE);
                final RelativeLayout view = findViewById(R.id.relativeLayout);
                Snackbar.make(view, "Error while receiving data", BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with the offline retry, getClass() restarts whichever
                                // department screen is running.
                                Intent intent=new Intent(getApplicationContext(),DeptOfAccounting.this.getClass());
                                finish();
                                startActivity(intent);
                            }
                        })
                        .show();
                progressBar.setVisibility(View.GONE);
            }

        }

    }


}
