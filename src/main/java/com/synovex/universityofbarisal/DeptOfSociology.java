/*
 * Shows the Sociology teacher list, fetched as JSON from a URL built from the base string
 * resource, and keeps a SQLite copy of it for offline use. With a network present, onCreate starts
 * two background jobs on the same URL: one replaces the stored rows, and the other parses the JSON
 * into a SimpleAdapter for teachersListView and then starts one image download per row. Each image
 * download that succeeds caches a PNG and updates its row. Without a network, or when the live
 * download fails, listView is made visible and shows the stored rows, which ShowSQLiteDBdata
 * reloads on every resume and after each store. Tapping a row in either list opens TeacherProfile
 * with that teacher's fields as extras.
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

public class DeptOfSociology extends AppCompatActivity {
    /**
     * Parallel lists filled row by row from the stored table; index i in each list belongs to the
     * same teacher, and these five are handed to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();
    /**
     * Second copies of the name, designation, cell and email values, kept in the same order as the
     * adapter rows so the offline click handler can look them up by position.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();
    ListView listView;
    String strUrl;
    ListAdapter listAdapter ;
    private ProgressBar progressBar;

    /**
     * The saving handle comes from openOrCreateDatabase and runs the create, delete and insert
     * statements; the showing handle comes from sqLiteHelper and is only read.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData,sqLiteDatabaseForShowingData;
    SQLiteHelper sqLiteHelper;
    Cursor cursor;
    /**
     * Column names shared by the CREATE TABLE statement, the INSERT in the store task and the
     * cursor lookups in ShowSQLiteDBdata, so a rename here reaches all three.
     */
    public static final String Table_Column_ID = "id";
    ListView teachersListView;

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";
    /**
     * Used in the create, delete and insert statements, while the read query in ShowSQLiteDBdata
     * names the table literally, so the two must stay equal.
     */
    public static final String TABLE_NAME = "Sociology";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_sociology);
        // Lets the window extend past the screen decorations such as the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        listView = findViewById(R.id.list_view);

        Button close_button = findViewById(R.id.close_icon);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Snackbars in both the offline path and the failed-download path anchor to this layout.
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        if (!isNetworkAvailable()) { // loading offline data from SQLite
            listView.setVisibility(View.VISIBLE);
            // Created in both branches because onResume calls ShowSQLiteDBdata, which needs the
            // helper.
            sqLiteHelper = new SQLiteHelper(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the click lists filled by ShowSQLiteDBdata; position maps directly
                    // because those lists and the adapter rows are built in the same cursor order.
                    Intent intent = new Intent(getApplicationContext(),TeacherProfile.class);
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);
                }
            });
            Snackbar.make(relativeLayout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry finishes this activity and starts a fresh one, so onCreate
                            // checks connectivity again from the start.
                            Intent intent_refresh = new Intent(getApplicationContext(),DeptOfSociology.class);
                            finish();
                            startActivity(intent_refresh);
                        }
                    }).show();
        }
        else {
            /**************   Creating SQLite Data Base and deleting previous data,
             *then the downloaded JSON data is inserted into the SQLite database */
            SQLiteDataBaseBuild();
            // SQLiteDataBaseBuild just above must open the saving database first; this call then
            // makes sure the table exists before the store task inserts into it.
            SQLiteTableBuild();
            // The store task clears the cached rows once the new data has parsed, so the offline
            // list shows only the most recent successful download.
            strUrl = getString(R.string.base) + "Sociology.json";
            // strUrl is set before this because the store task reads it in doInBackground. The
            // same URL is fetched twice: this task writes SQLite, while DownloadTask below feeds
            // the live list.
            StoreJSonDataInToSQLiteClass StoreJSonDataInToSQLite = new StoreJSonDataInToSQLiteClass(this);
            StoreJSonDataInToSQLite.execute();

            // Assigned before onResume runs, so ShowSQLiteDBdata first shows whatever rows an
            // earlier visit stored, and shows them again after the store task finishes.
            sqLiteHelper = new SQLiteHelper(this);
            teachersListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);

            progressBar.setVisibility(ProgressBar.VISIBLE);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(strUrl);
        }
    }

    /**
     * Returns the whole response with line breaks removed. It returns null if connecting or
     * reading fails.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        try{
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();

            iStream = urlConnection.getInputStream();
            BufferedReader brReader = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line="";
            while( ( line = brReader.readLine()) != null)
            {
                sb.append(line);
            }
            data = sb.toString();
            brReader.close();
        }catch(Exception e){
            Log.d("Exception downloading", e.toString());
            data = null;
        }finally {
            // Runs on both the success and the failure path; if close itself throws, the
            // IOException reaches DownloadTask, whose catch leaves data null.
            if (iStream != null) iStream.close();
        }
        return data;
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        /**
         * Looked up when the task is constructed, which happens on the UI thread in onCreate after
         * setContentView.
         */
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);
        @Override
        protected String doInBackground(String... url) {
            try{
                // If downloadUrl throws, data keeps its initial null and onPostExecute takes the
                // error path.
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }
        protected void onPostExecute(String result){
            // result is null when the download failed, before or after the stream was opened.
            if (result != null){ // successfully received data
                // Parsing runs in its own task, and the progress bar is hidden right away rather
                // than after parsing ends.
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                progressBar.setVisibility(ProgressBar.GONE);

            }
            else {
                // The offline list becomes the fallback, showing the stored rows loaded by
                // ShowSQLiteDBdata.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(relativeLayout, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent_refresh = new Intent(getApplicationContext(),DeptOfSociology.class);
                                finish();
                                startActivity(intent_refresh);
                            }
                        }).show();
                progressBar.setVisibility(ProgressBar.GONE);
            }
        }
    }

    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>{
        JSONObject  jObject;
        // Parsing the downloaded JSON in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }
            TeacherJSONParser teacherJSONParser = new TeacherJSONParser();

            // If parsing throws, teachers stays this empty list, so the adapter is built with zero
            // rows and no image tasks start.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();
            try{
                teachers = teacherJSONParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            // "name" binds to the row text and "img" to the row image; "img" is later replaced by
            // the cached file path from ImageLoaderTask.
            String[] from = { "name","img"};
            int[] to = { R.id.rd_textview,R.id.rd_imageview};
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);
            return adapter;
        }
        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {
            teachersListView.setAdapter(adapter);
            // One image task per row, so three teachers start three tasks carrying positions 0, 1
            // and 2.
            for(int i=0;i<adapter.getCount();i++){
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                // The row's own map from the adapter gets its row index, and that same map is
                // handed to the image task. The index tells onPostExecute which row to update.
                hmap.put("position", i);
                imageLoaderTask.execute(hmap);
            }

            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override

                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(position);
                    String name = (String) hmap.get("name");
                    // Sends the img_path value from the JSON, not the cached file the list shows.
                    String image_location = (String) hmap.get("img_path");
                    String designation = (String) hmap.get("designation");
                    String Cell = (String) hmap.get("cell");
                    String email = (String) hmap.get("email");

                    Intent intent = new Intent(getApplicationContext(),TeacherProfile.class);

                    intent.putExtra("name", name);
                    intent.putExtra("image", image_location);

                    intent.putExtra("designation", designation);
                    intent.putExtra("cell", Cell);
                    intent.putExtra("email", email);

                    startActivity(intent);
                }
            });
        }

    }

    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>{

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmap) {
            String urlImage = (String)hmap[0].get("img_path");
            // position must be put in the map before execute, because it is read and unboxed here,
            // outside the try block.
            int position = (Integer)hmap[0].get("position");
            URL url;
            HashMap<String, Object> hmapWithImage = null;
            try {
                url = new URL(urlImage);
                HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
                httpConn.connect();
                InputStream inputStream = httpConn.getInputStream();
                File cachePath = getBaseContext().getCacheDir();
                // Each row writes its own cache file keyed by position; row 2, for example, writes
                // wpta_2.png, and a later run overwrites the same file.
                File file = new File(cachePath.getPath()+"/wpta_"+position+".png");
                FileOutputStream fos = new FileOutputStream(file);
                // If the stream does not decode, decodeStream returns null and compress throws, so
                // the catch returns null and onPostExecute leaves the row unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                inputStream.close();
                httpConn.disconnect();
                hmapWithImage = new HashMap<String, Object>();
                hmapWithImage.put("img", file.getPath());
                hmapWithImage.put("position", position);
            } catch (Exception e) {
                e.printStackTrace();
                return hmapWithImage;
            }

            return hmapWithImage;
        }
        @Override
        protected void onPostExecute(HashMap<String, Object> hmapWithImage) {
            // The image could not be loaded
            if (hmapWithImage == null) {
                return;
            }
            String pathToImage  = (String)hmapWithImage.get("img");
            int position = (Integer)hmapWithImage.get("position");

            // The row is found by the position carried through the task, and notifyDataSetChanged
            // makes the list rebind so the new image path is shown.
            SimpleAdapter adapter = (SimpleAdapter) teachersListView.getAdapter();
            HashMap<String, Object> hmap_element = (HashMap<String, Object>) adapter.getItem(position);

            hmap_element.put("img",pathToImage);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first after onCreate, so the offline list is
        // reloaded when the user returns from TeacherProfile.
        ShowSQLiteDBdata() ;
        super.onResume();
    }


    private void ShowSQLiteDBdata() {
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try{
            // If the table does not exist yet, for example on a first launch without a network,
            // rawQuery throws and the catch shows the connect-once toast.
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM Sociology",null);
            // Cleared first so repeated calls, on each resume and after each store, replace the
            // lists instead of appending duplicates.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();
// Moving to first record
            if (cursor.moveToFirst())
            {
                do {
                    // Each row adds to both sets of lists in the same order, keeping index i
                    // aligned across all nine lists.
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
            // Built even when the cursor had no rows, which gives an empty list.
            listAdapter = new ListAdapter(DeptOfSociology.this,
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
    public void SQLiteDataBaseBuild(){

        // Opens or creates the database file named by SQLiteHelper.DATABASE_NAME, private to this
        // app.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    public void SQLiteTableBuild(){

        // IF NOT EXISTS lets this run on every online launch without failing once the table
        // exists; the id column autoincrements, so inserts supply only the four text columns.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+Table_Column_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+Table_Column_1+" VARCHAR, "+Table_Column_2+" VARCHAR, "+Table_Column_3+" VARCHAR, "+Table_Column_4+" VARCHAR);");

    }
    public void DeletePreviousData(){

        // Removes every stored row; the store task calls this only after the new text has parsed
        // as a JSON array.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);

    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some network is active, not that the server answers, which is why
        // DownloadTask handles a failed download separately.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Fetches the same JSON through HttpServiceClass, rewrites the stored table from it, and then
     * reloads the offline list on the UI thread.
     */
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {
        public Context context;
        String FinalJSonResult;

        public StoreJSonDataInToSQLiteClass(Context context){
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
                // An exception thrown here skips both the store branch and the toast branch and
                // reaches the outer catch.
                httpServiceClass.ExecutePostRequest();
                // Rows are stored only for a 200 response. Any other code leaves the stored rows as
                // they were.
                if(httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    FinalJSonResult = httpServiceClass.getResponse();
                    if(FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;
                        try {
                            // Strips the literal {"teachers": prefix wherever it occurs, so
                            // {"teachers":[{...}]} becomes [{...}]} and the text begins with the
                            // array.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","").replaceAll("\\]","]");
                            //Converting to JsonArray format
                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();
                            JSONObject jsonObject;
                            // If an item lacks one of the four keys, getString throws, the loop
                            // stops, and the rows inserted before it stay in the emptied table.
                            for(int i=0; i<jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // Storing Data into SQLite database.
                                String sql = "INSERT INTO "+TABLE_NAME+" ('"+Table_Column_1+"','"+Table_Column_2+"','"+Table_Column_3+"','"+Table_Column_4+"') VALUES(?, ?, ?, ?);";
                                // The values bind to the ? placeholders, so a quote inside a name
                                // does not break the statement.
                                sqLiteDatabaseForSavingData.execSQL(sql, new Object[]{
                                        jsonObject.getString("name"),
                                        jsonObject.getString("designation"),
                                        jsonObject.getString("cell"),
                                        jsonObject.getString("email")});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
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
            // The writes are done, so the saving handle is closed; ShowSQLiteDBdata reads through
            // sqLiteHelper's own connection instead.
            sqLiteDatabaseForSavingData.close();
            // After done storing SQLite data, load it from there.
            ShowSQLiteDBdata();
        }
    }
}
