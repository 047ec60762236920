/*
 * Lists a department's teachers in two ways, picked by whether the device has an active network.
 * With no network, it shows rows cached in a local SQLite table in listView, and tapping a row
 * opens TeacherProfile with that row's fields. With a network, StoreJSonDataInToSQLiteClass
 * fetches the JSON, replaces the table's rows and refreshes listView. DownloadTask fetches the
 * same URL again, and ListViewLoaderTask turns it into a SimpleAdapter for teacherListView. One
 * ImageLoaderTask per row then saves that teacher's picture to the cache directory and points the
 * row at the file. onResume shows the cached rows straight away, before any fetch ends.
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
 * Every view update and list refresh runs on the main thread. Only the tasks' doInBackground
 * methods run on worker threads.
 */
public class DeptOfEnglish extends AppCompatActivity {

    /**
     * Opened by SQLiteDataBaseBuild only in the online branch, so it stays null offline. The store
     * task writes through it from a worker thread and closes it in onPostExecute.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;
    /**
     * Read handle from sqLiteHelper, reopened on each ShowSQLiteDBdata call, so it does not depend
     * on the saving handle being open.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData;
    Cursor cursor;
    ListAdapter listAdapter;
    SQLiteHelper sqLiteHelper;
    ListView listView;
    private ProgressBar progressBar;
    ListView teacherListView;

    /**
     * Set only in the online branch. Both network tasks read it.
     */
    String strUrl;

    /**
     * Parallel lists in which one index is one table row. ShowSQLiteDBdata rebuilds them and hands
     * them to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    /**
     * Same rows and order as the lists above. Only the offline item-click listener reads them, by
     * list position.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();

    /**
     * These names must match the columns created in SQLiteTableBuild and the literal table name
     * used in the raw SQL strings.
     */
    public static final String TABLE_NAME = "English";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_english);
        // Lets the window draw outside the normal screen limits, behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button backButton = findViewById(R.id.close_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        // isNetworkAvailable only checks that some network is active, not that the server is
        // reachable.
        if (!isNetworkAvailable()) {
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(this);

            // The position i indexes the ListViewClickItem lists, which ShowSQLiteDBdata fills in
            // the same order as the adapter's arrays.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent listViewClickInfoToProfile = new Intent(getApplicationContext(), TeacherProfile.class);

                    listViewClickInfoToProfile.putExtra("name", ListViewClickItemName.get(i).toString());
                    listViewClickInfoToProfile.putExtra("designation", ListViewClickItemDesignation.get(i).toString());
                    listViewClickInfoToProfile.putExtra("cell", ListViewClickItemCell.get(i).toString());
                    listViewClickInfoToProfile.putExtra("email", ListViewClickItemEmail.get(i).toString());

                    startActivity(listViewClickInfoToProfile);
                }
            });

            Snackbar snackbar = Snackbar
                    .make(relativeLayout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry finishes this instance and starts a fresh one, so onCreate
                            // checks the network again.
                            Intent retry = new Intent(getApplicationContext(), DeptOfEnglish.class);

                            finish();
                            startActivity(retry);
                        }
                    });

            snackbar.show();
        } else {

            // Order matters: open the database and create the table before the fetch starts. The
            // store task empties it once the fetched list has parsed, so the table holds only rows
            // from this fetch. If the fetch fails, the stored rows stay.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();

            // Both tasks below fetch this same URL, built from the base string resource plus the
            // file name.
            strUrl = getResources().getString(R.string.base) + "English.json";

            // Creating the task that fetches the JSON data from the server and stores it in SQLite.
            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(DeptOfEnglish.this);

            // Executing the task created above.
            storeJSonDataInToSQLiteClass.execute();

            // ShowSQLiteDBdata needs this helper. Both onResume and the store task's onPostExecute
            // run on the main thread after onCreate returns, so it is set before either uses it.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            // AsyncTask.execute runs tasks one after another on a single background thread. This
            // download therefore starts after the store task's doInBackground has finished.
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(strUrl);
        }

    }

    /**
     * Reads every row of the table, rebuilds all nine lists and sets a new ListAdapter on
     * listView. When the table does not exist yet (offline and never online), rawQuery throws and
     * the catch shows a toast.
     */
    private void ShowSQLiteDBdata() {
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM English", null);

            // Clearing first is needed because this runs twice in the online branch. Without it,
            // five stored rows would show as ten on the second call.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            // On an empty table moveToFirst is false, so the lists stay empty and listView shows
            // no rows.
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

            listAdapter = new ListAdapter(DeptOfEnglish.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array
            );

            listView.setAdapter(listAdapter);

            cursor.close();
        } catch (Exception e) {
            // Any failure, including a missing table, lands here with the message asking the user
            // to go online once.
            e.printStackTrace();

            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Fetches the list through HttpServiceClass and rewrites the table with it. The data is only
     * in SQLite; the lists are refreshed by the ShowSQLiteDBdata call in onPostExecute.
     */
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        public Context context;

        /**
         * Raw response body, then the same text with the wrapper key stripped.
         */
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

            HttpServiceClass httpServiceClassObject = new HttpServiceClass(strUrl);

            try {
                httpServiceClassObject.ExecutePostRequest();

                // Anything but 200 skips storing and shows the helper's error message instead. The
                // stored rows stay as they were.
                if (httpServiceClassObject.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClassObject.getResponse();

                    if (FinalJSonResult != null) {

                        try {

                            // Strips the wrapper key so the text begins with the array:
                            // {"teachers":[...]} becomes [...]}.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");

                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            // Deleting only after the array has parsed means a response that is
                            // not an array leaves the old rows in place.
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                // Bound ? placeholders carry the values, and SQLite fills the id
                                // column by AUTOINCREMENT.
                                String SQLiteQuery = "INSERT INTO English ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);";

                                // getString throws JSONException when a key is missing, which
                                // stops the loop at that object.
                                sqLiteDatabaseForSavingData.execSQL(SQLiteQuery, new Object[]{
                                        jsonObject.getString("name"),
                                        jsonObject.getString("designation"),
                                        jsonObject.getString("cell"),
                                        jsonObject.getString("email")
                                });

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

            // Runs whether or not the fetch succeeded. The display then rereads the table through
            // the helper's own handle.
            sqLiteDatabaseForSavingData.close();

            ShowSQLiteDBdata();
        }
    }

    /**
     * Opens the file named SQLiteHelper.DATABASE_NAME, the same file the helper opens, so rows
     * written here are seen by ShowSQLiteDBdata.
     */
    public void SQLiteDataBaseBuild() {

        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild() {

        // IF NOT EXISTS lets repeat launches keep the existing table and its rows.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS English(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Name VARCHAR, Designation VARCHAR, Cell VARCHAR, Email VARCHAR);");

    }

    /**
     * Empties the table but leaves the AUTOINCREMENT counter, so new ids continue upward.
     */
    public void DeletePreviousData() {

        sqLiteDatabaseForSavingData.execSQL("DELETE FROM English");
    }

    @Override
    protected void onResume() {
        // In the online branch this runs right after onCreate, before the fetch finishes, so it
        // shows the rows stored before; StoreJSonDataInToSQLiteClass.onPostExecute calls it again
        // once the rows are stored.
        ShowSQLiteDBdata();

        super.onResume();
    }

    /**
     * Joins the body lines without newlines, which leaves JSON content intact. An exception inside
     * the try is logged, and null is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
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
            Log.d("Exception downloading", e.toString());
            data = null;
        } finally {
            // Runs on success and failure. An IOException from close escapes to the caller, which
            // is why the method declares it.
            if (iStream != null) iStream.close();
        }
        return data;
    }

    /**
     * Fetches the raw JSON text, then starts the parse task on success or offers a retry on
     * failure.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        /**
         * Looked up when the task is constructed in onCreate, after setContentView, so the layout
         * is already inflated.
         */
        RelativeLayout view = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                // downloadUrl returns null for its own failures. This catch sees only an
                // IOException from closing the stream.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // null means the download failed. An empty string still goes on to parsing.
            if (result != null) {
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();

                listViewLoaderTask.execute(result);

                // The spinner is hidden once parsing has been started, not when the list appears.
                progressBar.setVisibility(View.GONE);
            } else {
                // On failure, the cached list is made visible under the snackbar.
                listView.setVisibility(View.VISIBLE);
                Snackbar snackbar = Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent refresh = new Intent(getApplicationContext(), DeptOfEnglish.class);
                                finish();
                                startActivity(refresh);
                            }
                        });

                snackbar.show();

                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the JSON with TeacherJSONParser and builds the SimpleAdapter on a worker thread. Only
     * attaching it happens on the main thread.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {

        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }
            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            // Starts empty, so if parsing throws, the adapter is built on an empty list and
            // teacherListView shows nothing.
            List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

            try {
                list = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }


            // Each row map's "name" fills rd_textview and "img" fills rd_imageview. For an
            // ImageView, SimpleAdapter reads a String value as a resource id or a URI, which is
            // how the cached file path shown later is loaded.
            String[] teacherFrom = {"name", "img"};
            int[] teacherTo = {R.id.rd_textview, R.id.rd_imageview};

            return new SimpleAdapter(getBaseContext(), list, R.layout.teacher_listview_row_data, teacherFrom, teacherTo);
        }

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {
            teacherListView.setAdapter(adapter);

            // Each row gets its own image task. The index stored as "position" is how the result
            // finds its row again.
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);

                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                // Written into the adapter's own map, so the row keeps its index.
                hmap.put("position", i);

                imageLoaderTask.execute(hmap);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads from the same maps the adapter shows. The "image" extra is the remote
                    // img_path, not the cached file.
                    HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);

                    String teacherName = (String) hmap.get("name");

                    String pathToImage = (String) hmap.get("img_path");

                    String teacherDesignation = (String) hmap.get("designation");

                    String teacherCell = (String) hmap.get("cell");

                    String teacherEmail = (String) hmap.get("email");

                    Intent profileIntentTeacher = new Intent(getApplicationContext(), TeacherProfile.class);

                    profileIntentTeacher.putExtra("name", teacherName);
                    profileIntentTeacher.putExtra("image", pathToImage);
                    profileIntentTeacher.putExtra("designation", teacherDesignation);
                    profileIntentTeacher.putExtra("cell", teacherCell);
                    profileIntentTeacher.putExtra("email", teacherEmail);

                    startActivity(profileIntentTeacher);
                }
            });
        }
    }

    /**
     * Downloads one row's picture, writes it as a PNG into the cache directory and returns the
     * file path together with the row position.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmap) {

            String imgUrl = (String) hmap[0].get("img_path");
            int position = (Integer) hmap[0].get("position");

            URL myFileUrl = null;
            Bitmap bmImg = null;

            try {
                myFileUrl = new URL(imgUrl);

                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();

                File cacheDirectory = getBaseContext().getCacheDir();
                // Named by row position, so row 3 becomes cacheDir/wpta_3.png. A later run
                // overwrites the same files.
                File tmpFile = new File(cacheDirectory.getPath() + "/wpta_" + position + ".png");
                FileOutputStream fos = new FileOutputStream(tmpFile);

                // decodeStream returns null for data it cannot decode. compress then throws, the
                // catch handles it, and null is returned.
                bmImg = BitmapFactory.decodeStream(is);

                bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();
                is.close();
                conn.disconnect();

                // A new map is returned instead of changing the row map here, so the adapter's
                // data is only changed on the main thread in onPostExecute.
                HashMap<String, Object> hmapTmp = new HashMap<String, Object>();
                hmapTmp.put("img", tmpFile.getPath());
                hmapTmp.put("position", position);

                return hmapTmp;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // The image could not be loaded; keep the row without it.
            if (result == null) {
                return;
            }

            String imgPath = (String) result.get("img");
            int position = (Integer) result.get("position");

            // Fetched when the task finishes. The row is looked up by the position carried in the
            // result.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();

            HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(position);
            // Replaces "img" with the local file path, and notifyDataSetChanged redraws the list
            // so the row shows the picture.
            map.put("img", imgPath);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True when any network is active, whether or not it can reach the server.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
