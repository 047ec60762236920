/*
 * Shows a list of teachers in two ways. When a network is reported, it downloads a JSON file and
 * copies every teacher into a local SQLite table. It also fetches the same file a second time for
 * a list whose photos are downloaded into the cache directory, one task per row. With no network
 * it only shows the rows stored by an earlier run. The background work is chained: DownloadTask
 * hands the text to ListViewLoaderTask, which starts one ImageLoaderTask per item, while
 * StoreJSonDataInToSQLiteClass refills the table and then calls ShowSQLiteDBdata. Both lists open
 * TeacherProfile with the tapped row's fields as extras, and onCreate sets sqLiteHelper on both
 * paths before onResume reads the table through it.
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

public class DeptOfMath extends AppCompatActivity {

    // listview is used for show the DEPT_NAME information after downloading
    ListView teacherListView;
    private ProgressBar progressBar;

    // String for json data download URL
    String strUrl;

    /**
     * Used by the create, delete and insert statements; the select in ShowSQLiteDBdata spells the
     * same name literally, so the two must change together.
     */
    public static final String TABLE_NAME = "Math";

    /**
     * Column names shared by the create, insert and read code; id is assigned by SQLite on insert
     * and reaches ListAdapter as its first list.
     */
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    /**
     * Opens the database that ShowSQLiteDBdata reads; assigned in both branches of onCreate,
     * because onResume calls ShowSQLiteDBdata right after onCreate.
     */
    SQLiteHelper sqLiteHelper;
    Cursor cursor;
    ListAdapter listAdapter ;

    /**
     * The saving handle comes from openOrCreateDatabase on the online path only and is closed when
     * the store task ends; DeletePreviousData and the inserts need it open. The showing handle
     * comes from sqLiteHelper.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData, sqLiteDatabaseForShowingData;

    /**
     * This list and the four below are parallel: index i in each holds a field of the same table
     * row, and all five go to ListAdapter together. They are cleared before every refill, so
     * repeated calls do not stack duplicate rows.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();

    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    /**
     * A second set of the same columns, read by the offline click listener with the tapped
     * position; the indexes line up because both sets are filled in one loop.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_math);
        // Lets the window lay out beyond the usual screen and system-bar limits.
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

        // Anchor for the offline snackbar.
        RelativeLayout layout = findViewById(R.id.relativeLayout);
        // Only a missing active network counts as offline. In this branch nothing is downloaded
        // and no table is created; onResume shows whatever rows an earlier online run stored.
        if (!isNetworkAvailable()){
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);
            // Position i indexes the ListViewClickItem lists that ShowSQLiteDBdata fills, so a
            // tapped row opens the matching profile.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                    intent.putExtra("name",ListViewClickItemName.get(i).toString());

                    intent.putExtra("designation",ListViewClickItemDesignation.get(i).toString());

                    intent.putExtra("cell",ListViewClickItemCell.get(i).toString());

                    intent.putExtra("email",ListViewClickItemEmail.get(i).toString());

                    startActivity(intent);
                }
            });
            // Indefinite, so it stays until Retry is pressed; Retry finishes this instance and
            // starts a fresh one, so onCreate checks the network again.
            Snackbar snackbar = Snackbar
                    .make(layout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(DeptOfMath.this,DeptOfMath.class);
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.show();
        }else{
            // Order matters: open the database and create the table if it is missing. The
            // background insert empties it once the new list has parsed, so it replaces the cached
            // rows instead of adding to them.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();

            // json url

            strUrl = this.getString(R.string.base)
                    + "Math.json";

            // The store task reads strUrl in the background, so strUrl is set before execute; it
            // fetches the same URL separately from DownloadTask.
            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(this);
            storeJSonDataInToSQLiteClass.execute();
            // Assigned after the task starts but before it can finish. The task's onPostExecute
            // runs on the main thread, which is still busy in onCreate, and ShowSQLiteDBdata needs
            // this helper.
            sqLiteHelper = new SQLiteHelper(this);

            // Holds the downloaded list with photos, separate from listView, which shows the
            // stored rows.
            teacherListView = this.findViewById(R.id.lv_teachers);

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(strUrl);
        }
    }

    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        // Lines are joined without line breaks, which JSON tolerates because breaks between tokens
        // are only whitespace. An IOException from the close in finally is the one error that
        // still reaches the caller.
        try {
            URL url = new URL(strUrl);

            urlConnection = (HttpURLConnection) url.openConnection();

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
            // Errors while connecting or reading are logged here, and null is returned.
            Log.d("Exception downloading", e.toString());
            data = null;
        } finally {
            if (iStream != null) iStream.close();

        }
        return data;
    }
    @Override
    protected void onResume() {
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * Rebuilds both sets of lists from every row of the table and installs a new ListAdapter on
     * listView. It runs from onResume and after the store task, so coming back to the activity or
     * finishing a store refreshes the rows.
     */
    private void ShowSQLiteDBdata() {
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try{
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM Math", null);
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // For an empty table moveToFirst is false, the lists stay empty, and the adapter shows
            // no rows.
            if (cursor.moveToFirst()) {
                do {

                    ID_Array.add(cursor.getString(cursor.getColumnIndex("id")));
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
        }  catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Opens, creating it if needed, the database file that SQLiteHelper names, so rows written
     * through this handle are the rows the helper's handle reads.
     */
    public void SQLiteDataBaseBuild(){

        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    public void SQLiteTableBuild(){

        // IF NOT EXISTS turns this into a no-op on every run after the first.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + "(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");

    }

    public void DeletePreviousData(){
        // Called only after the new JSON array has parsed, so a bad download keeps the previous
        // rows.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);
    }

    /**
     * Downloads the teacher list a second time and writes it into the table; context is used only
     * for the error toast.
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
        protected Void doInBackground(Void... arg0) {
            HttpServiceClass httpServiceObject = new HttpServiceClass(strUrl);

            try {

                httpServiceObject.ExecutePostRequest();

                // Only an HTTP 200 response is stored; any other code shows the service object's
                // error message instead.
                if (httpServiceObject.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    FinalJSonResult = httpServiceObject.getResponse();

                    if (FinalJSonResult != null) {
                        try {
                            // Strips the wrapper key so the text starts at the teachers array; for
                            // example {"teachers":[{...},{...}]} becomes [{...},{...}]}.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");
                            JSONArray jsonArray;

                            jsonArray = new JSONArray(FinalJSonResult);
                            // If the text does not parse as an array, the JSONException skips this
                            // delete and every insert, and the old rows stay.
                            DeletePreviousData();

                            JSONObject jsonObject;
                            String NameHolder, DesignationHolder, CellHolder, EmailHolder;
                            String SQLiteQuery;

                            // Each insert runs as its own statement, and getString throws when a
                            // key is missing. If item 3 lacks "email", items 0 to 2 stay stored
                            // and the loop stops there.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                NameHolder = jsonObject.getString("name");
                                DesignationHolder = jsonObject.getString("designation");
                                CellHolder = jsonObject.getString("cell");
                                EmailHolder = jsonObject.getString("email");

                                // values are bound as parameters so quotes in the data cannot break the statement
                                SQLiteQuery = "INSERT INTO "
                                        + TABLE_NAME
                                        + " ("
                                        + "'"+Table_Column_1+"',"
                                        + "'"+Table_Column_2+"',"
                                        + "'"+Table_Column_3+"',"
                                        + "'"+Table_Column_4+"'"
                                        + ") VALUES(?, ?, ?, ?);";



                                sqLiteDatabaseForSavingData.execSQL(SQLiteQuery,
                                        new Object[]{NameHolder, DesignationHolder, CellHolder, EmailHolder});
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
                            Toast.makeText(context, httpServiceObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Failures here are printed and the task still completes, so onPostExecute closes
                // the handle and shows whatever the table holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This handle is not used again in this instance; a new onCreate reopens it. Reloading
            // afterwards shows the freshly stored rows.
            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }
    }


    // DownloadTask is a subclass of AsyncTask
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        String data = null;

        /**
         * Looked up when the task is constructed on the main thread in onCreate.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);

        @Override
        // Downloading data in non-ui thread
        protected String doInBackground(String... url) {

            try {
                // If downloadUrl throws, which only its stream close can do, data keeps its
                // initial null and counts as a failed download.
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
            // Instantiating json parse tasks to
            // parse json data and prepare listview

            if (result != null) {
                ListViewLoaderTask jsonParse = new ListViewLoaderTask();
                jsonParse.execute(result);
                // Hidden as soon as parsing starts, not when the list is filled.
                progressBar.setVisibility(View.GONE);
            } else {
                 // Made visible so the stored rows still show when the download fails.
                 listView.setVisibility(View.VISIBLE);
                final Snackbar snackbar = Snackbar.make(view,"Error while receiving data", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DeptOfMath.this,DeptOfMath.class);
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
     * Parses the JSON object with TeacherJSONParser into one map per teacher and binds "name" to
     * each row's text view and "img" to its image view.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {


        JSONObject jObject;

        // Doing the parsing of json data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            // If the text was not a valid object, jObject stays null, this parse fails, and
            // teachers stays the empty list, so the list shows no rows instead of crashing.
            TeacherJSONParser teachersJsonParser = new TeacherJSONParser();

            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try {

                teachers = teachersJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Keys used in Hashmap
            String[] from = {"name", "img"};

            // Ids of views in the row layout
            int[] to = {R.id.rd_textview, R.id.rd_imageview};

            // Instantiating an adapter to store each items
            // R.layout.teacher_listview_row_data defines the layout of each item
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers,
                    R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter) {
            teacherListView.setAdapter(adapter);

            // Runs on the main thread once the adapter is set, starting one image download per
            // row.
            for (int index = 0; index < adapter.getCount(); index++) {

                HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter
                        .getItem(index);

                ImageLoaderTask imageLoader = new ImageLoaderTask();

                // the adapter's own item is handed to the loader
                hmItem.put("position", index);

                // The loader reads "img_path" and "position" from this map in the background. The
                // position comes back with the result, so the right row is updated even when
                // downloads finish out of order.
                imageLoader.execute(hmItem);
            }

            // Adding click event to listview
            teacherListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v,
                                                int pos, long id) {

                            // Reads the adapter's map at the tapped position; the "image" extra
                            // carries the remote img_path, not the cached file.
                            HashMap<String, Object> hm = (HashMap<String, Object>) adapter
                                    .getItem(pos);

                            String name = (String) hm.get("name");
                            String photo = (String) hm.get("img_path");
                            String designation = (String) hm.get("designation");
                            String cell = (String) hm.get("cell");
                            String email = (String) hm.get("email");

                            Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                            intent.putExtra("name", name);

                            intent.putExtra("image", photo);

                            intent.putExtra("designation", designation);

                            intent.putExtra("cell", cell);

                            intent.putExtra("email", email);

                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Downloads one photo, re-encodes it as PNG into the cache directory, and returns the file
     * path with the row's position. On any failure it returns null, and the row keeps its original
     * img value.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmDownload) {
            HttpURLConnection con = null;
            String path = (String) hmDownload[0].get("img_path");
            int position = (Integer) hmDownload[0].get("position");
            try {
                URL url = new URL(path);
                con = (HttpURLConnection) url.openConnection();
                con.connect();

                InputStream is = con.getInputStream();

                File outFile = getBaseContext().getCacheDir();
                // The file is named by position, so row 4 always writes wpta_4.png and a later run
                // overwrites the file instead of adding a new one.
                String newFilePath = outFile.getPath() + "/wpta_" + position
                        + ".png";
                outFile = new File(newFilePath);

                FileOutputStream fos = new FileOutputStream(outFile);

                // decodeStream gives null for data it cannot decode; the compress call then throws
                // into the catch below, and that row gets no image.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                is.close();
                con.disconnect();

                // A fresh map carries the result; the adapter's own map is changed only in
                // onPostExecute on the main thread.
                HashMap<String, Object> hmBitmap = new HashMap<String, Object>();

                hmBitmap.put("img", outFile.getPath());
                hmBitmap.put("position", position);

                return hmBitmap;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> hmBitmap) {
            if (hmBitmap == null) {
                return;
            }
            String path = (String) hmBitmap.get("img");
            int position = (Integer) hmBitmap.get("position");
            // Takes the adapter currently set on teacherListView, so the position indexes this
            // list's rows.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();
            HashMap<String, Object> hmAdd = (HashMap<String, Object>) adapter.getItem(position);
            hmAdd.put("img", path);
            // Without this call the list keeps drawing the row's old image.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only checks that the system reports an active network. Whether the server can be reached is
     * found out by the downloads, whose failure shows the Retry snackbar.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null ) {
            isAvailable = true;
        }

        return isAvailable;
    }
}
