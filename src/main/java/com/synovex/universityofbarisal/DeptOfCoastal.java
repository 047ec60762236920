/*
 * Shows one department's teacher list, fetched as JSON from a URL built from the base string
 * resource and "Coastal.json". When a network is reported, one background task downloads the list
 * and rewrites a local SQLite table. A second task downloads it again to fill another list view
 * with names and cached photos. With no network, only the rows stored by an earlier run are shown.
 * onResume and the store task's completion both refill the stored-row list through
 * ShowSQLiteDBdata, which needs sqLiteHelper to be set in onCreate first.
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

public class DeptOfCoastal extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Set in onCreate before the store task starts, because that task reads it from its background
     * thread.
     */
    String strUrl;
    /**
     * Filled from the live download with names and photos.
     */
    ListView teacherListView;
    /**
     * Created in both branches of onCreate; ShowSQLiteDBdata reads through it, so it must be set
     * before onResume runs.
     */
    SQLiteHelper sqLiteHelper;
    /**
     * Shows rows read back from SQLite; it is made visible offline or when the download fails.
     */
    ListView listView;
    ListAdapter listAdapter;
    /**
     * Opened in onCreate for the table build, the delete and the inserts, and closed when the
     * store task finishes.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteDatabase sqLiteDatabaseForShowingData;
    Cursor cursor;
    /**
     * Parallel lists, one entry per stored row in cursor order, handed to ListAdapter and rebuilt
     * on every ShowSQLiteDBdata call.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();
    /**
     * Hold the same values as the adapter lists, indexed by list position for the offline click
     * handler.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    /**
     * Table and column names are shared by the create, delete, select and insert statements; the
     * insert spells the four column names out literally, so renaming a constant also needs the
     * insert changed.
     */
    public static final String TABLE_NAME = "Coastal";

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_coastal);

        //letting the window extend beyond the screen bounds
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);
        Button close_icon = findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // Anchor view for both retry Snackbars.
        final RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        // isNetworkAvailable only reports whether an active network exists, so this branch shows
        // whatever an earlier run stored.
        if(!isNetworkAvailable()) {
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // The position indexes the ListViewClickItem lists, which ShowSQLiteDBdata
                    // fills in the same order as the adapter rows.
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);
                }
            });
            // LENGTH_INDEFINITE keeps the bar up until the user acts, so Retry stays available.
            final Snackbar snackbar = Snackbar.make(relativeLayout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finishing and starting a fresh instance reruns onCreate, which
                            // checks the network again.
                            Intent intent = new Intent(getApplicationContext(), DeptOfCoastal.class);
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.show();

        }else {
            // Opens the database and makes sure the table exists before the store task deletes
            // from it and inserts into it.
            SQLiteDataBaseBuild();

            SQLiteTableBuild();

            // The store task empties the table once the new list has parsed, before it inserts,
            // so it holds only the latest list and a failed download keeps the stored rows.

            strUrl = getString(R.string.base) + "Coastal" + ".json" ;

            // execute queues on AsyncTask's default serial executor, so this fetch runs before
            // DownloadTask's fetch, one after the other.
            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(DeptOfCoastal.this);

            storeJSonDataInToSQLiteClass.execute();

            // Assigned after the store task starts; the task's onPostExecute, which needs it, runs
            // on the main thread only after onCreate returns.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // fetching the data from web sync
            new DownloadTask().execute(strUrl);
        }
    }
    /**
     * Reads the whole response body into one string with the line breaks dropped, since readLine
     * strips them. Any failure while connecting or reading is logged and yields null. Only an
     * IOException from closing the stream reaches the caller.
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
            if (iStream != null) iStream.close();
        }
        return data;
    }
    @Override
    protected void onResume() {

        // Reloads the stored rows each time the activity comes to the front, so returning from
        // TeacherProfile shows the current table.
        ShowSQLiteDBdata();

        super.onResume();
    }
    /**
     * Rebuilds listView from every row of the table. All nine lists are cleared first, so repeated
     * calls from onResume and from the store task don't append duplicates. If anything throws,
     * such as the query failing because the table was never created, the lists and adapter stay as
     * they were and a toast asks the user to connect once.
     */
    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + DeptOfCoastal.TABLE_NAME, null);

            // Clearing ListView before each Data Submit.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // Cursor moved to First Record using moveToFirst function.
            if (cursor.moveToFirst()) {

                do {
                    // Column indexes are looked up by name, so the column order of SELECT * does
                    // not matter.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_ID)));

                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_1)));
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_2)));
                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_3)));
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_4)));

                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_1)));
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_2)));
                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_3)));
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfCoastal.Table_Column_4)));
                }
                while (cursor.moveToNext());

            }

            // ListAdapter gets the ID list and the four value lists; the click lists are kept
            // apart for the click handler.
            listAdapter = new ListAdapter(DeptOfCoastal.this,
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
            Toast.makeText(DeptOfCoastal.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }
    public void SQLiteDataBaseBuild(){
        // Opens the database name that SQLiteHelper uses, in private mode, and creates the file
        // when it is absent.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }
    // Creating SQLite table if dose n't exists.
    public void SQLiteTableBuild(){

        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + DeptOfCoastal.TABLE_NAME + "(" +
                DeptOfCoastal.Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                DeptOfCoastal.Table_Column_1 +" VARCHAR, "+
                DeptOfCoastal.Table_Column_2 +" VARCHAR, "+
                DeptOfCoastal.Table_Column_3 +" VARCHAR, "+
                DeptOfCoastal.Table_Column_4 +" VARCHAR" +
                ");");
    }
    // Method to Delete Previous Saved JSON Data From SQLite Table.
    public void DeletePreviousData(){

        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + DeptOfCoastal.TABLE_NAME);

    }
    /**
     * Downloads the list through HttpServiceClass and replaces the table's contents on a
     * background thread, then refreshes the stored-row list on the main thread.
     */
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String FinalJSonResult ;

        public StoreJSonDataInToSQLiteClass(Context context1) {
            context = context1;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpServiceClass httpServiceObject = new HttpServiceClass(strUrl);

            try {
                // The outcome is read afterwards from getResponseCode, getResponse and
                // getErrorMessage.
                httpServiceObject.ExecutePostRequest();

                if(httpServiceObject.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    FinalJSonResult = httpServiceObject.getResponse();

                    if(FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;
                        try {

                            // Removes the teachers key prefix so the text begins at the array.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");
                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();
                            JSONObject jsonObject;

                            for(int i=0; i < jsonArray.length(); i++)
                            {
                                jsonObject = jsonArray.getJSONObject(i);

                                // getString throws JSONException when a key is missing, which ends
                                // the loop; rows inserted before it stay because the table was
                                // already cleared. For example, if the fifth object lacks email,
                                // four rows are stored.
                                String NAME = jsonObject.getString("name");
                                String Designation = jsonObject.getString("designation");
                                String Cell = jsonObject.getString("cell");
                                String Email = jsonObject.getString("email");

                                // values are bound as arguments so quotes in the data cannot break the statement
                                String InsertTableQuery = "INSERT INTO "+ DeptOfCoastal.TABLE_NAME +" ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);";
                                sqLiteDatabaseForSavingData.execSQL(InsertTableQuery, new Object[]{NAME, Designation, Cell, Email});
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                    // A toast is shown from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, httpServiceObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

            } catch (Exception e) {
                // Other failures are only printed; the task still returns and onPostExecute still
                // runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The display reads through sqLiteHelper's own handle, so closing the saving handle
            // first does not affect it.
            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }
    }
    /**
     * Downloads one teacher photo, saves it as a PNG in the cache directory under the row's
     * position, and points that row's "img" value at the file. Each map must carry "img_path" and
     * "position". Any failure, including a body that does not decode to a bitmap, returns null and
     * leaves the row unchanged.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {

            String path = (String)params[0].get("img_path");
            int location = (Integer)params[0].get("position");

            try{
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                InputStream in = conn.getInputStream();

                File dir = getBaseContext().getCacheDir();
                // Example: position 3 writes wpta_3.png, and a later run overwrites the file for
                // the same position.
                File file = new File(dir.getPath()+"/wpta_"+location+".png");

                FileOutputStream fos = new FileOutputStream(file);

                Bitmap bitmap = BitmapFactory.decodeStream(in);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                in.close();
                conn.disconnect();

                HashMap<String, Object> temp = new HashMap<String, Object>();
                temp.put("img", file.getPath());
                temp.put("position", location);

                return temp;
            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // the image could not be loaded
            if (result == null) {
                return;
            }

            String path = (String)result.get("img");
            int location = (Integer)result.get("position");

            // The map is the adapter's own row item, so changing it and notifying makes
            // SimpleAdapter rebind that row's image view from the file path.
            SimpleAdapter adapter = (SimpleAdapter)teacherListView.getAdapter();
            HashMap<String,Object> hashMap = (HashMap<String,Object>)adapter.getItem(location);
            hashMap.put("img", path);

            adapter.notifyDataSetChanged();
        }

    }
    /** AsyncTask to parse json data and load ListView */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{

        /**
         * Stays null if the text does not parse as a JSON object.
         */
        JSONObject jObject;
        // Doing the Parsing of json data in Background Thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser jsonParser = new TeacherJSONParser();
                jsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }
            TeacherJSONParser jsonParser = new TeacherJSONParser();
            // Starting with an empty list means a parse failure gives an empty adapter rather than
            // null.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();
            try{

                teachers = jsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            // "img" is later replaced by ImageLoaderTask with the cached file path once each photo
            // is saved.
            String[] from = new String[] { "name", "img"};

            // Keys used in Hashmap

            int[] to = new int[] { R.id.rd_textview, R.id.rd_imageview};

            // Instantiating an adapter to store each items

            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        // Invoked by the Android system on "doInBackground" is executed completely
        // This will be executed in ui thread

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {

            teacherListView.setAdapter(adapter); // Setting the adapter data into the listView

            // calling an ImageLoaderTask to perform background operation of downloading image and caching it
            for(int i=0;i<adapter.getCount();i++){
                // The map is the adapter's own item, so the position added here is stored in the
                // row too.
                HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter.getItem(i);

                // Each row gets its own task; on the default serial executor the photos download
                // one after another, in row order.
                ImageLoaderTask imageLoader = new ImageLoaderTask();

                hmItem.put("position", i);

                // Starting ImageLoaderTask to download and populate image in the listview
                imageLoader.execute(hmItem);
            }
            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String,Object> itemClicked = (HashMap<String,Object>)adapter.getItem(position);

                    String name = (String)itemClicked.get("name");
                    // Passes the remote img_path, not the cached file, as the image extra.
                    String imgPath = (String)itemClicked.get("img_path");
                    String designation = (String)itemClicked.get("designation");
                    String cell = (String)itemClicked.get("cell");
                    String email = (String)itemClicked.get("email");

                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    intent.putExtra("name", name);
                    intent.putExtra("image", imgPath);
                    intent.putExtra("designation", designation);
                    intent.putExtra("cell", cell);
                    intent.putExtra("email", email);
                    startActivity(intent);

                }
            });
        }
    }

    /**
     * Fetches the JSON text off the main thread and either hands it to ListViewLoaderTask or shows
     * a retry prompt.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        String data = null;
        /**
         * Looked up when the task is created in onCreate, after setContentView, so the layout is
         * already inflated.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);
        // Invoked by execute() method of this object
        @Override
        protected String doInBackground(String... url) {
            try{
                // If closing the stream throws, data keeps its null start value, which sends
                // onPostExecute to the error branch.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(String result){
            // The result is null when the download failed; an empty response is still handed to
            // ListViewLoaderTask.
            if(result != null){
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                progressBar.setVisibility(View.GONE);
            }else {
                // Falls back to the stored-row list, which ShowSQLiteDBdata fills from whatever
                // the table holds.
                listView.setVisibility(View.VISIBLE);
                final Snackbar snackbar = Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), DeptOfCoastal.class);
                                finish();
                                startActivity(intent);
                            }
                        });
                snackbar.show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Returns true whenever the system reports an active network, without checking that it is
     * connected or can reach the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
