/*
 * Shows a list of office proctor contacts, taking one of two paths depending on whether a network
 * is reported. With a network, it fetches the same JSON file twice. One fetch replaces the rows of
 * the local OfficeProctor table, and the other builds a picture list in teacherListView whose
 * images are downloaded one per row into the cache directory. Without a network, or when the
 * picture-list download fails, listView shows the rows stored on an earlier online visit. onResume
 * and the end of the store task both refill listView from the table, and tapping a row in either
 * list opens TeacherProfile with that row's fields.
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

public class Office_proctor extends AppCompatActivity {
    ListView teacherListView;
    private ProgressBar progressBar;
    String strUrl;
    /**
     * Two handles on the stored data: the showing one comes from sqLiteHelper for reads, and the
     * saving one is opened in SQLiteDataBaseBuild and closed when the store task ends.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData, sqLiteDatabaseForSavingData;
    SQLiteHelper sqLiteHelper;
    Cursor cursor;
    ListAdapter listAdapter ;

    ListView listView; //view for offline (listview will load when ListViewLoaderTask is fail to response json)

    /**
     * The table and column names are used both in the CREATE and INSERT statements and in the
     * cursor reads, so renaming one changes all of them.
     */
    public static final String TABLE_NAME = "OfficeProctor";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4= "Email";

    /**
     * These lists are filled in step, one entry per table row in cursor order, so index i in each
     * list describes the same person.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();

    //array for click event on listview

    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_proctor);
        // FLAG_LAYOUT_NO_LIMITS lets the window layout extend past the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button button = findViewById(R.id.close_icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout view = findViewById(R.id.relativeLayout);

        //check Internet connection
        if (!isNetworkAvailable()) { //when no Internet connection will show offline data saved in SQLite database
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Get the selected item text from ListView
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // position indexes the ListViewClickItem lists, which ShowSQLiteDBdata fills
                    // in the same order as the ListAdapter rows; offline rows carry no image
                    // extra.
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);
                }
            });
            Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts the activity so that onCreate runs the network check again.
                    Intent i = new Intent(getApplicationContext(), Office_proctor.class);
                    finish();
                    startActivity(i);
                }
            }).show();
        }
        else{ //when internet is available
            //call this method to call local variable of SQLiteOpenHelper (DATABASE_NAME) to check if Database is created or not
            //if DATABASE_NAME is not created then will create database
            SQLiteDataBaseBuild();

            //call this method to create database table
            SQLiteTableBuild();

            //the store task deletes all data from the table once the new list has parsed

            strUrl = getString(R.string.base_admin)+"proctor.json";
            // store JSON data in to SQLite database
            new StoreJSonDataInToSQLiteClass(Office_proctor.this).execute();

            //show the saved data in listview
            sqLiteHelper = new SQLiteHelper(this);

            // teacherListView and progressBar are only looked up in this branch, which is the only
            // place the tasks that use them are started.
            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // Both tasks run on AsyncTask's default serial executor, so the store task's
            // background work runs before this download starts.
            new DownloadTask().execute(strUrl);
        }
    }
    //send url for json downloading
    private String downloadUrl(String strUrl) throws IOException {

        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // put download url in to the urlConnection
            urlConnection = (HttpURLConnection) url.openConnection();

            // connected to download data from url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            // Lines are joined without their line breaks, which JSON parsing does not need.
            StringBuffer sb  = new StringBuffer();

            String line = "";
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception downloading", e.toString());
            // A null result is how DownloadTask tells a failed download from an empty body.
            data = null;
        }finally{
            if (iStream != null) iStream.close();
        }

        return data;
    }

    //load json and showing listview by ListViewLoaderTask
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        /**
         * Looked up when the task is constructed on the main thread, so the Snackbar has a parent
         * view in onPostExecute.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);
        @Override
        protected String doInBackground(String... url) {
            try{
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            // downloadUrl returns null when connecting or reading fails, so a null result here
            // means the download failed.
            if (result != null) {
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                // The spinner is hidden as soon as parsing is queued, before the list is filled.
                progressBar.setVisibility(View.GONE);
            } else {
                // On failure the stored rows are shown instead, since onResume has already loaded
                // them into listView.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), Office_proctor.class);
                        finish();
                        startActivity(i);
                    }
                }).show();
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    //create list view by response json

    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {
        JSONObject jObject;

        protected SimpleAdapter doInBackground(String... strJson) {
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            List<HashMap<String , Object>> teachers = new ArrayList<HashMap<String , Object>>();
            try{
                // If parsing throws, teachers stays the empty list, so the adapter has no rows and
                // onPostExecute starts no image tasks.
                teachers = teacherJsonParser.parse(jObject);
            }
            catch(Exception e){
                Log.d("Exception",e.toString());
            }
            // SimpleAdapter binds "name" to the text view and "img" to the image view. A String
            // bound to an ImageView is taken as a resource id or URI, so the cache file path
            // stored later by ImageLoaderTask shows the downloaded picture.
            String[] from = new String[] {"name","img"};
            int[] to = new int[] {R.id.rd_textview,R.id.rd_imageview};
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);
            return adapter;
        }
        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            teacherListView.setAdapter(adapter);
            for(int i=0; i<adapter.getCount(); i++){
                // getItem returns the same map objects held in teachers, so the "position" put
                // here is added to the adapter's own data.
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                // The position travels with the map so ImageLoaderTask can find the row again and
                // name its cache file.
                hmap.put("position", i);
                imageLoaderTask.execute(hmap);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Get the selected item text from ListView
                    HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(position);
                    String name = (String) teacher.get("name");
                    // The profile receives the remote img_path rather than the cached file stored
                    // under "img".
                    String imgPath = (String) teacher.get("img_path");
                    String designation = (String) teacher.get("designation");
                    String cell = (String) teacher.get("cell");
                    String email = (String) teacher.get("email");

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

    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @SuppressWarnings("unchecked")
        @Override
        protected HashMap<String, Object> doInBackground( HashMap<String, Object>... hmap) {
            // img_path is the remote image URL from the parsed JSON, and position is the row index
            // added in onPostExecute.
            String imgPath = (String) hmap[0].get("img_path");
            int position = (Integer) hmap[0].get("position");

            URL url;
            HttpURLConnection urlConnection;
            try {
                url = new URL(imgPath);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();

                File dir = getBaseContext().getCacheDir();
                // For position 3 the file is the cache directory plus "/wpta_3.png"; a later load
                // writes the same names again, replacing earlier files row by row.
                File imgFile = new File(dir.getPath() + "/wpta_" + position + ".png");

                FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
                // decodeStream returns null for data it cannot decode, so compress then throws and
                // the catch returns null.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                urlConnection.disconnect();

                HashMap<String, Object> hmap2 = new HashMap<String, Object>();
                hmap2.put("img", imgFile.getPath());
                hmap2.put("position", position);
                return hmap2;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        protected void onPostExecute(HashMap<String, Object> hmap) {
            // image download failed
            if (hmap == null) {
                // A failed download leaves the row with whatever "img" value the parser gave it.
                return;
            }
            String imgPath = (String) hmap.get("img");
            int position = (Integer) hmap.get("position");
            // The adapter is read at completion time, so position must still index the same list
            // that ListViewLoaderTask set.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();
            HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
            map.put("img", imgPath);
            adapter.notifyDataSetChanged();
        }
    }

    //load SQLite database table data and show them on listview
    @Override
    protected void onResume() {
        // Runs on every resume, also before the background store finishes, so the first pass can
        // show the rows stored before; onPostExecute of the store task loads it again. sqLiteHelper
        // must already be set, which both onCreate branches do.
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * Rebuilds listView from every row of OfficeProctor. It is called from onResume and again
     * after the store task finishes, so the lists are cleared first to keep repeated calls from
     * adding duplicate rows.
     */
    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM OfficeProctor", null);

            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            //array for listView click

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

            listAdapter = new ListAdapter(Office_proctor.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array

            );

            // The adapter receives the display lists, while the click handler reads the
            // ListViewClickItem lists, which hold the same values in the same order.
            listView.setAdapter(listAdapter);

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
            // Any failure in the query or the row reads lands here with a toast, and the cursor
            // opened before the failure is not closed.
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    //create database
    public void SQLiteDataBaseBuild(){

        // Opened by SQLiteHelper.DATABASE_NAME in private mode, which creates the database file if
        // it does not exist yet; the handle is closed again in the store task's onPostExecute.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    //create database table
    public void SQLiteTableBuild() {

        // IF NOT EXISTS lets every online launch run this without failing once the table exists.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Table_Column_1 + " VARCHAR, "
                + Table_Column_2 + " VARCHAR, "
                + Table_Column_3 + " VARCHAR, "
                + Table_Column_4 + " VARCHAR);"
        );
    }

    //every time delete data to store new data
    public void DeletePreviousData(){

        // Removes all rows but keeps the AUTOINCREMENT counter, so new rows get ids above every id
        // used before.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + TABLE_NAME);

    }

    //store JSON data in to SQLite database
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        /**
         * The context is used only for the toast shown when the server answers with a code other
         * than 200.
         */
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

            // Posts to the same URL that DownloadTask fetches, so the table and the picture list
            // come from one file.
            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);

            try {
                httpServiceClass.ExecutePostRequest();

                // Rows are stored only on HTTP 200; any other code leaves the stored rows as they
                // were.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;

                        try {
                            // Removing the leading {"teachers": wrapper makes the text start with
                            // the array, so that it can be handed to JSONArray.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "").replaceAll("\\]", "]");

                            jsonArray = new JSONArray(FinalJSonResult);
                            // Old rows are deleted only after the array has parsed, so an
                            // unparsable response keeps the previous rows. A key missing later
                            // makes getString throw, leaving only the objects before it stored.
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for(int i=0; i<jsonArray.length(); i++)
                            {

                                jsonObject = jsonArray.getJSONObject(i);

                                //get parsed json data and store into variable

                                String _name = jsonObject.getString("name").toString();
                                String _designation = jsonObject.getString("designation").toString();
                                String _cell = jsonObject.getString("cell").toString();
                                String _email = jsonObject.getString("email").toString();

                                // Values are bound through the ? placeholders, so quotes inside a
                                // name or email are stored as text and do not break the statement.
                                String sqlInsertJsonDataQuery = ("INSERT INTO "
                                        +TABLE_NAME
                                        +" ('"+Table_Column_1+"','"+Table_Column_2+"','"+Table_Column_3+"','"+Table_Column_4+"') VALUES"
                                        + "(?, ?, ?, ?);"
                                );
                                // saved the parsed json data from online json file in to database table
                                sqLiteDatabaseForSavingData.execSQL(sqlInsertJsonDataQuery,
                                        new Object[]{_name, _designation, _cell, _email});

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
                            // Toasts must be shown on the main thread, and doInBackground runs on
                            // a worker thread.
                            Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
            catch (Exception e)
            {

                e.printStackTrace();

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // The saving handle is closed here, and only SQLiteDataBaseBuild in onCreate opens it
            // again.
            sqLiteDatabaseForSavingData.close();

            // Reloads listView now that the table holds the newly stored rows.
            ShowSQLiteDBdata();

        }

    }

    //check if Internet is available or not
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever the system reports an active network, without checking whether
        // that network is connected.
        return activeNetworkInfo != null;
    }
}
