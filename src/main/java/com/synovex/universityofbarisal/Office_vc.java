/*
 * Shows the staff list of one office in two lists: one read from a local SQLite table, and one
 * with photos built from a JSON file whose address comes from the base_admin string resource. When
 * a network is reported, one background task fetches the JSON, replaces the table's rows on a 200
 * response and then reloads the stored list. A second chain downloads the same JSON, parses it
 * into a SimpleAdapter for the other list, and starts one image task per row that caches the photo
 * as a PNG and swaps its path into that row. With no network only the stored rows are shown, with
 * a Snackbar that restarts the activity, and a tapped row opens TeacherProfile with its name,
 * designation, cell and email.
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

public class Office_vc extends AppCompatActivity {
    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabaseForShowingData, sqLiteDatabaseForSavingData;
    Cursor cursor;
    /**
     * ID_Array through Email_Array are parallel lists, one entry per stored row in query order,
     * handed to ListAdapter; ShowSQLiteDBdata clears and refills them together so index i always
     * refers to the same row.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();
    ListAdapter listAdapter;
    ListView listView;
    /**
     * Table and column names used to create, fill and read the stored table; the read query in
     * ShowSQLiteDBdata spells the table name out literally, so renaming TABLE_NAME also needs that
     * query changed.
     */
    public static final String TABLE_NAME = "OfficeVC";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";
    /**
     * Parallel copies of the row values that the offline click listener indexes by list position;
     * they must keep the same length and order as the adapter's lists, or a tap opens the wrong
     * profile or throws IndexOutOfBoundsException.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    private ProgressBar progressBar;
    /**
     * Set in onCreate to the base_admin string plus vc.json; the storing task and DownloadTask
     * both fetch this same address.
     */
    String strUrl;
    /**
     * The lv_teachers list that shows the downloaded entries with photos, separate from listView,
     * which shows the stored rows.
     */
    ListView teachersListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_vc);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button close_btn = findViewById(R.id.close_icon);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final RelativeLayout view = findViewById(R.id.relativeLayout);

        // The offline branch never opens sqLiteDatabaseForSavingData or starts a task, so the list
        // comes only from rows saved on an earlier online visit, which onResume loads.
        if (!isNetworkAvailable()){
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(Office_vc.this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // position indexes the ListViewClickItem lists, which ShowSQLiteDBdata fills from
                // the same cursor as the adapter, so row n on screen maps to entry n.
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent ListViewClickIntent;
                    ListViewClickIntent = new Intent(getApplicationContext(), TeacherProfile.class);
                    ListViewClickIntent.putExtra("name", ListViewClickItemName.get(position).toString() );
                    ListViewClickIntent.putExtra("designation", ListViewClickItemDesignation.get(position).toString() );
                    ListViewClickIntent.putExtra("cell", ListViewClickItemCell.get(position).toString() );
                    ListViewClickIntent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(ListViewClickIntent);
                }
            });

            // Retry finishes this instance and starts a new one, so onCreate checks the network
            // again from the start.
            Snackbar.make(view,"No Internet connection !", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Office_vc.class);
                    finish();
                    startActivity(intent);
                }
            }).show();
        }else {
            // The order matters: open the database and make sure the table exists before the
            // background task empties it, once the new list has parsed, and inserts fresh rows.
            // Without the delete, every online visit would append another copy of each entry.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            strUrl  = getString(R.string.base_admin) +"vc.json";

            // execute() queues tasks on AsyncTask's shared serial executor, so this store task's
            // background work runs before DownloadTask's, which is queued after it.
            new StoreJSonDataInToSQLiteClass(this).execute();

            // The helper is set in both branches because onResume, which runs after onCreate,
            // reads through it.
            sqLiteHelper = new SQLiteHelper(Office_vc.this);

            teachersListView =  findViewById(R.id.lv_teachers);
            // show a progressbar
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // Download the content using AsyncTask
            new DownloadTask().execute(strUrl);


        }
    }

    /**
     * Reads the whole response body into one string, joining lines with no separator, which is
     * harmless for JSON. Any failure while connecting or reading is logged and yields null instead
     * of throwing; only closing the stream in finally can throw IOException.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));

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

        // Runs on every resume, including right after onCreate, so the stored list appears before
        // the network tasks finish and is reloaded when returning from TeacherProfile.
        ShowSQLiteDBdata();

        super.onResume();
    }

    /**
     * Rebuilds listView from every row of the stored table. All nine lists are cleared first, so
     * repeated calls from onResume and from the storing task's onPostExecute replace the contents
     * rather than append. If the query or reading throws, for example when the table does not
     * exist yet, the toast asks the user to connect once.
     */
    private void ShowSQLiteDBdata() {
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM OfficeVC", null);
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // moveToFirst returns false for an empty table, so the loop is skipped and an adapter
            // over empty lists is still set.
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so their order in the table does not matter.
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

            listAdapter = new ListAdapter(Office_vc.this,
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
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens or creates the private database file named by SQLiteHelper.DATABASE_NAME; it must run
     * before SQLiteTableBuild and before the storing task writes.
     */
    public void SQLiteDataBaseBuild(){
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild(){
        // IF NOT EXISTS makes this a no-op on later visits, so stored rows survive until the
        // storing task replaces them; AUTOINCREMENT keeps ids from being reused after deletes.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +"("+Table_Column_ID +" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+Table_Column_1 +" VARCHAR, "+Table_Column_2 +" VARCHAR, "+Table_Column_3 +" VARCHAR, "+Table_Column_4 +" VARCHAR);");
    }

    /**
     * Removes every row; the storing task calls it only after the new JSON array has parsed, so
     * text that fails to parse never empties the table.
     */
    public void DeletePreviousData(){
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + TABLE_NAME);
    }

    /**
     * Fetches the JSON through HttpServiceClass on a background thread and replaces the stored
     * rows with its entries, then closes the saving database and reloads listView on the main
     * thread.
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

            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);

            try {
                httpServiceClass.ExecutePostRequest();

                // Only a 200 response is stored. Any other code leaves the stored rows as they
                // were.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {
                        JSONArray jsonArray;

                        try {
                            // Stripping the leading {"teachers": wrapper puts the array first, so
                            // the text can be parsed as a JSONArray instead of an object.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");

                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            // If an entry lacks one of the four keys, getString throws
                            // JSONException and the loop stops; the old rows are already deleted,
                            // so only the entries before it remain, e.g. a failure at index 2
                            // leaves two rows.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject;

                                jsonObject = jsonArray.getJSONObject(i);


                                // Values are bound as parameters so quotes in the data cannot break the statement
                                String QUERY = "INSERT INTO " + TABLE_NAME + " ('" + Table_Column_1 + "','" + Table_Column_2 + "','" + Table_Column_3 + "','" + Table_Column_4 + "') VALUES(?, ?, ?, ?);";

                                sqLiteDatabaseForSavingData.execSQL(QUERY, new Object[]{
                                        jsonObject.getString("name"),
                                        jsonObject.getString("designation"),
                                        jsonObject.getString("cell"),
                                        jsonObject.getString("email")});

                            } // End of for loop

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                    } // End of if FinalJSonResult != null condition

                } else {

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
            // onPostExecute runs even when the request or parsing failed, so the saving database
            // is closed and the list reloaded in every case.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Closing here ends this instance's use of the saving database; ShowSQLiteDBdata then
            // reads the new rows through sqLiteHelper instead.
            sqLiteDatabaseForSavingData.close();

            ShowSQLiteDBdata();

        } // End of onPostExecute method.

    }

    /**
     * Downloads the raw JSON with downloadUrl, then either hands it to ListViewLoaderTask or, on
     * failure, reveals the stored list and offers Retry.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        String data = null;
        /**
         * Looked up when the task is constructed in onCreate, after setContentView, so the
         * Snackbar has a parent view.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // result is null when the download failed. An empty body is not null and still goes
            // on to parsing.
            if (result != null) {
                // start the data parsing
                new ListViewLoaderTask().execute(result);
                // The spinner is hidden as soon as parsing is queued, before the parsed list
                // appears.
                progressBar.setVisibility(View.GONE);
            }else {
                // On failure the stored-rows list is made visible, so whatever ShowSQLiteDBdata
                // loaded stays usable.
                listView.setVisibility(View.VISIBLE);
                Snackbar snackbar =  Snackbar.make(view,"Error while receiving data", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), Office_vc.class);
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
     * Parses the downloaded text into a list of maps with TeacherJSONParser and wraps it in a
     * SimpleAdapter for teachersListView; onPostExecute then starts one image download per row.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {

        JSONObject jObject;
        // Doing the parsing of JSON File in a Background Thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
            // If building the JSONObject or parsing throws, teachers stays this empty list, so the
            // adapter shows no rows rather than failing.
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();
            try {
                teachers = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Keys used in Hashmap
            String[] keys = { "name","img"};

            // Ids of views in teacher_listview_row_data
            int[] ids = { R.id.rd_textview,R.id.rd_imageview };

            // Instantiating an adapter to store each items
            // R.layout.teacher_listview_row_data defines the layout of each item
            SimpleAdapter listViewAdapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, keys, ids);

            // Each row binds the map's name to rd_textview and its img value to rd_imageview; for
            // an ImageView, SimpleAdapter treats a String as a resource id or else as a URI, so
            // the cached file path later stored under img shows as the photo.
            return listViewAdapter;
        }

        /** Invoked by the Android system on the main thread after doInBackground method finishes */
        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {

            // Setting adapter for the listview
            teachersListView.setAdapter(adapter);

            // Each map gets its index under position before its task starts, because
            // ImageLoaderTask reads it to name the cache file and to find the row to update.
            for(int i=0;i<adapter.getCount();i++){
                final HashMap<String, Object> hmDataMap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                hmDataMap.put("position", i);
                // Starting ImageLoaderTask to download and populate image in the listview
                imageLoaderTask.execute(hmDataMap);
            }

            // ListItemClickListener
            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Getting data selected
                    @SuppressWarnings("unchecked")
                    HashMap<String,Object> hmDataMap = (HashMap<String,Object>) adapter.getItem(position);

                    // Reading the selected item's data
                    String name = (String) hmDataMap.get("name");

                    // img_path holds the remote image address that ImageLoaderTask downloads, not
                    // the cached file, so TeacherProfile receives the URL.
                    String img = (String) hmDataMap.get("img_path");

                    String designation = (String) hmDataMap.get("designation");

                    String cell = (String) hmDataMap.get("cell");

                    String email = (String) hmDataMap.get("email");



                    // Building intent which has string and image info
                    Intent sendIntent = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Put string information and the image path in intent
                    sendIntent.putExtra("name",name);
                    sendIntent.putExtra("image",img);
                    sendIntent.putExtra("designation",designation);
                    sendIntent.putExtra("cell",cell);
                    sendIntent.putExtra("email",email);

                    // Starting TeacherProfile activity
                    startActivity(sendIntent);
                }
            });

        }
    }

    /**
     * Downloads one row's image, saves it as a PNG in the app cache and returns the file path with
     * the row index; onPostExecute writes that path into the adapter's map for the row and
     * refreshes the list.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        /** Invoked by the Android on "doInBackground" is executed */
        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hm) {

            InputStream iStream = null;
            String imgPath = (String) hm[0].get("img_path");

            // position names the cache file: row 3 is stored as wpta_3.png, replacing whatever an
            // earlier visit wrote for row 3.
            int position = (Integer) hm[0].get("position");
            try {
                // Any failure here, including a bad URL or a stream BitmapFactory cannot decode
                // (it returns null, so compress throws), goes to the catch and returns null, and
                // the row keeps its original img value.
                URL url = new URL(imgPath);

                // Creating an http connection to communicate with url
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                // Connecting to url
                urlConnection.connect();

                // Reading data from url
                iStream = urlConnection.getInputStream();

                // Creating a bitmap from the stream returned from the url
                Bitmap bitmap = BitmapFactory.decodeStream(iStream);

                // Creating an instance for file to store the downloaded image
                File file = new File(getBaseContext().getCacheDir() + "/" + "wpta_" + position+".png");
                // Creating an output stream to store image onto the file created
                FileOutputStream out = new FileOutputStream(file);

                // Compressing the image to png format and writing it onto
                // an output stream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                // Flushing output stream
                out.flush();

                // Closing the output stream
                out.close();
                iStream.close();
                urlConnection.disconnect();

                // A new map carries only the result back; the adapter's own map for the row is
                // changed in onPostExecute on the main thread, not from this background thread.
                HashMap<String, Object> hmm = new HashMap<String, Object>();
                hmm.put("img",file.getPath());
                hmm.put("position",position);
                return hmm;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** Invoked by the Android system on the main thread after doInBackground method finishes */
        @Override
        protected void onPostExecute(HashMap<String, Object> hm) {

            // The image could not be loaded
            if (hm == null) {
                return;
            }

            String imgPath = (String) hm.get("img");
            // position is the index set in ListViewLoaderTask.onPostExecute, so getItem(position)
            // returns that row's map on the adapter currently set.
            int position = (int) hm.get("position");

            // Getting a reference to the SimpleAdapter of the ListView
            SimpleAdapter adapter = (SimpleAdapter) teachersListView.getAdapter();

            // Getting HashMap at every position of the ListView
            HashMap<String,Object> data = (HashMap<String,Object>) adapter.getItem(position);
            data.put("img",imgPath);

            // Makes the list rebind its visible rows, which picks up the new img path.
            adapter.notifyDataSetChanged();

        }
    }


    /**
     * Returns true when the system reports any active network; whether that network is connected
     * is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
