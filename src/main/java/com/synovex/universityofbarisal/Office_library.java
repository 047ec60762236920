/*
 * Shows the library office's staff list in two ways: online, it downloads a JSON document into a
 * SQLite table and also builds an image list from it; offline, it shows only the stored rows.
 * onCreate picks the path with isNetworkAvailable. The online path opens the database, creates the
 * table and starts StoreJSonDataInToSQLiteClass, which clears and refills the table and then calls
 * ShowSQLiteDBdata. DownloadTask then fetches the same URL for ListViewLoaderTask, which starts
 * one ImageLoaderTask per row. onResume and the store task both rebuild the SQLite list, and a
 * Retry action restarts the activity.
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

public class Office_library extends AppCompatActivity {

    /**
     * Set only on the online path; read by the store task and passed to DownloadTask.
     */
    String strUrl;
    /**
     * Holds the SimpleAdapter rows parsed from the download; listView below holds the rows read
     * from SQLite.
     */
    ListView teacherListView;
    private ProgressBar progressBar;
    ListView listView;

    SQLiteHelper sqLiteHelper;
    Cursor cursor;
    /**
     * Opened by SQLiteDataBaseBuild and closed in the store task's onPostExecute, so it is open
     * only while an online launch is storing data.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;
    /**
     * Reopened from the helper on each ShowSQLiteDBdata call, including every onResume.
     */
    SQLiteDatabase sqLiteDatabaseForShowingData;
    ListAdapter listAdapter;
    /**
     * These five lists run in parallel, one entry per table row in cursor order, and are cleared
     * and refilled by each ShowSQLiteDBdata call before being handed to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList <String> Cell_Array = new ArrayList<String>();
    ArrayList <String> Email_Array = new ArrayList<String>();
    /**
     * These four lists hold the same values again and are read by the offline click listener, with
     * the clicked position used as the index.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    /**
     * Table and column names shared by the CREATE, INSERT, DELETE and SELECT statements, so a
     * rename here changes all of them together.
     */
    public static final String TABLE_NAME = "OfficeLibrary";

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_library);
        // Lets the window lay out beyond the screen bounds, so content can draw under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);
        Button closeBtn = findViewById(R.id.close_icon);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        // Offline, no table is created and nothing is downloaded; the list comes only from rows
        // stored on an earlier online launch.
        if(!isNetworkAvailable()) {
            listView.setVisibility(View.VISIBLE);
            // Must exist before onResume runs, because ShowSQLiteDBdata reads through this helper.
            sqLiteHelper = new SQLiteHelper(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Sending name, designation, cell number and email using intent.
                    Intent intent = new Intent(Office_library.this.getApplicationContext(), TeacherProfile.class);

                    // i indexes the lists that ShowSQLiteDBdata filled in cursor order, so a click
                    // before any rows load has no entry to read.
                    intent.putExtra("name", ListViewClickItemName.get(i).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(i).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(i).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(i).toString());

                    startActivity(intent);

                }
            });

            // The bar stays until dismissed; Retry finishes this instance and starts a fresh one,
            // which checks the network again in onCreate.
            Snackbar.make(relativeLayout, "No Internet connection !",
                    Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Office_library.class);
                    finish();
                    startActivity(intent);
                }
            }).show();
        }else {

            // Order matters: open the database and make sure the table exists, and only then
            // start the task that clears and inserts into it through sqLiteDatabaseForSavingData.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();

            // The base_admin string resource is joined directly to "library.json", with no
            // separator added.
            strUrl=getString(R.string.base_admin)+"library.json";

            // AsyncTask.execute queues tasks on one shared serial executor, so this task's
            // background work runs before DownloadTask's.
            new StoreJSonDataInToSQLiteClass(this).execute();

            // Created after the store task is queued but before onResume, which needs it.
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);

            //Initializing views
            progressBar = findViewById(R.id.progressBar);
            // Stays visible until DownloadTask's onPostExecute hides it on either outcome.
            progressBar.setVisibility(View.VISIBLE);

            DownloadTask DownTask = new DownloadTask();
            DownTask.execute(strUrl);
        }



    }

    //Download JSON file from server
    //We will run this function in background.
    private String downloadUrl(String strUrl) throws IOException {
        // Fetches the whole response body as one string on a background thread. A caught error
        // sets data to null.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            //Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            //Connecting to url
            urlConnection.connect();

            //Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so the lines are joined without them; a JSON body still
            // parses this way.
            while ((line = br.readLine()) != null) {

                sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            // null tells DownloadTask the fetch failed, whereas an empty body still returns an
            // empty string.
            data = null;
        } finally {
            // An IOException from close is thrown to DownloadTask, which catches it and returns
            // its own data field, still null.
            if (iStream != null) iStream.close();
        }
        return data;
    }

    @Override
    protected void onResume() {

        // Reloads the list from the local table whenever the activity comes to the front. On an
        // online launch the list shows the rows stored before until the store task finishes and
        // calls this again.
        ShowSQLiteDBdata();
        super.onResume();
    }

    // Starting Background Asynchronous Task.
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
        protected Void doInBackground(Void... params) {

            // Creating HttpServiceClass object and pass queried url into it.
            HttpServiceClass httpServiceClass = new HttpServiceClass(strUrl);
            try {
                // Execute http URL.
                httpServiceClass.ExecutePostRequest();

                // Storing response code on variable.
                int ResponseCode = httpServiceClass.getResponseCode();

                // On any status other than 200, nothing is deleted or inserted, so the stored rows
                // stay.
                if (ResponseCode == HttpURLConnection.HTTP_OK) {

                    // If response get succeed then store JSON response in FinalJSonResult string variable.
                    FinalJSonResult = httpServiceClass.getResponse();

                    // If JSON get response successfully then parse storing JSON in SQLite DBdata base.
                    if (FinalJSonResult != null) {

                        try {
                            // Removes every occurrence of the text {"teachers": so that a body
                            // shaped like {"teachers":[...]} begins with the array.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");

                            // Creating JSONArray from parsed string to store each entry individually in JSONObject.
                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            // Runs only after the JSONArray has been built, so text that does not
                            // parse as an array leaves the old rows. If entry k lacks one of the
                            // four keys, getString throws and ends the loop after the delete; with
                            // 5 entries and the third missing "email", the table keeps 2 rows.
                            DeletePreviousData();

                            // Creating JSONObject by using JSONArray.
                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Getting JObject from JArray.
                                jsonObject = jsonArray.getJSONObject(i);

                                // Reading each JSON item's values.
                                String name = jsonObject.getString("name");
                                String designation = jsonObject.getString("designation");
                                String cell = jsonObject.getString("cell");
                                String email = jsonObject.getString("email");


                                // Inserting received data into SQLite DBdata.
                                String query = "INSERT INTO "+TABLE_NAME+" ('" +
                                        Table_Column_1 + "','" +
                                        Table_Column_2 + "','" +
                                        Table_Column_3 + "','" +
                                        Table_Column_4 + "') VALUES(?, ?, ?, ?);";
                                // The four values are bound as arguments rather than joined into
                                // the SQL text, so quotes in a name or email do not change the
                                // statement.
                                sqLiteDatabaseForSavingData.execSQL(query, new Object[]{name, designation, cell, email});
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
                            // Toast must be shown on the UI thread, not from doInBackground.
                            Toast.makeText(context, httpServiceClass.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            } catch (Exception e) {

                // Any other failure is only printed; the table stays as it was unless the failure
                // comes after DeletePreviousData.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // After closing the save handle, ShowSQLiteDBdata reads the new rows through the
            // helper's own handle.
            sqLiteDatabaseForSavingData.close();

            ShowSQLiteDBdata();

        }

    }

    //データベースからデータを取得
    private void ShowSQLiteDBdata() {

        // A writable handle is used even though the method only reads.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        try {
            // The cursor is read by column name through getColumnIndex, so column order in the
            // table does not matter.
            cursor = sqLiteDatabaseForShowingData.rawQuery(selectQuery, null);

            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();
            //カーソルが0の場合はデータなし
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

            // An empty table still gets an adapter, built from the emptied lists, so the list view
            // shows no rows.
            listAdapter = new ListAdapter(this,
                    ID_Array,
                    NAME_Array,

                    Designation_Array,

                    Cell_Array,

                    Email_Array

            );

            listView.setAdapter(listAdapter);

            // Closed only on success; the catch below does not close it.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the query or the read, such as the table not existing yet, ends up
            // here, and the list keeps whatever adapter it had before.
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }

    }

    //データベースの作成
    public void SQLiteDataBaseBuild() {

        // Opens, or creates, the private database file named by SQLiteHelper.DATABASE_NAME in the
        // app's own storage.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);

    }

    //Creating SQLite table if dont exists.
    public void SQLiteTableBuild() {

        // IF NOT EXISTS lets this run on every online launch without error and keeps existing
        // rows; id is assigned by SQLite on each INSERT.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + "(" + Table_Column_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + Table_Column_1 + " VARCHAR, "
                + Table_Column_2 + " VARCHAR, "
                + Table_Column_3 + " VARCHAR, "
                + Table_Column_4 + " VARCHAR);");
    }

    //Delete previous data from SQLite table.
    public void DeletePreviousData() {

        // The store task empties the table once a new download has parsed, right before it
        // inserts. If the download or parse fails, the cached rows stay.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + TABLE_NAME);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
        // Returns true whenever any active network is reported, without checking whether it is
        // connected.
        return networkInfo != null;
    }



    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hashMapImage) {
            HttpURLConnection urlConnection = null;
            // The map is the adapter's own row map, which ListViewLoaderTask filled with
            // "img_path" and "position".
            HashMap<String, Object> imgDisplayer = hashMapImage[0];

            String imgPath = (String) imgDisplayer.get("img_path");
            int position = (int) imgDisplayer.get("position");

            try {
                URL url = new URL(imgPath);

                //コネクションを構築
                urlConnection = (HttpURLConnection) url.openConnection();

                //画像データをダウンロード
                urlConnection.connect();

                InputStream in = urlConnection.getInputStream();

                //キャッシュを使うためにbaseContextを使う
                //ファイルを取得
                File cacheDir = getBaseContext().getCacheDir();
                // The file name comes from the row position, so row 3 writes cacheDir/wpta_3.png,
                // and a later load of the same position overwrites it.
                File file = new File(cacheDir.getPath() + "/wpta_" + position + ".png");

                //InputStreamからbitmap作成
                FileOutputStream outStream = new FileOutputStream(file);
                // decodeStream returns null for data it cannot decode; the resulting exception is
                // caught and the task returns null.
                BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.PNG, 100, outStream);

                //後処理
                outStream.flush();
                outStream.close();
                in.close();
                urlConnection.disconnect();

                HashMap<String, Object> result = new HashMap<>();
                // The stored value is a local file path that replaces the row's "img" value once
                // the task finishes.
                result.put("img", file.getPath());
                result.put("position", position);

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            if (result == null) {
                // A failed download leaves that row's "img" value unchanged.
                return;
            }
            String path = (String) result.get("img");
            int position = (int) result.get("position");

            //アダプターを取得してデータを更新
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();
            // getItem returns the map held in the adapter's list, so this put changes the row in
            // place and notifyDataSetChanged rebinds it; SimpleAdapter sets a String image value
            // as a URI, and a file path works that way.
            HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position);
            item.put("img", path);
            adapter.notifyDataSetChanged();
        }

    }

    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {

        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                // The result of this first parse is discarded; it only logs a failure, including a
                // JSONObject constructor failure that leaves jObject null.
                teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }
            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try {
                // If parsing throws, teachers stays the empty list, so the adapter has no rows and
                // no images load.
                teachers = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }

            // Only the "name" and "img" keys are bound to the row layout; the other keys are read
            // by the click listener.
            String[] from = {"name", "img"};
            int[] to = {R.id.rd_textview, R.id.rd_imageview};

            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);

            return adapter;
        }

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {

            teacherListView.setAdapter(adapter);

            // One ImageLoaderTask per row, queued on the serial executor so images download one at
            // a time.
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, Object> imgHashMap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                // Adds the index to the row map itself, which the image task reads back to find
                // its row and name its cache file.
                imgHashMap.put("position", i);

                //実際にダウンロードするのはここ
                imageLoaderTask.execute(imgHashMap);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Getting listview clicked item value.
                    HashMap<String, Object> itemAtPos = (HashMap<String, Object>) adapter.getItem(i);

                    String name = (String) itemAtPos.get("name");
                    // Sends the remote "img_path", not the cached file path that replaces "img".
                    String image = (String) itemAtPos.get("img_path");
                    String designation = (String) itemAtPos.get("designation");
                    String cell = (String) itemAtPos.get("cell");
                    String email = (String) itemAtPos.get("email");

                    // Sending name, image, designation, cell number and email using intent.
                    Intent intent = new Intent(Office_library.this.getApplicationContext(), TeacherProfile.class);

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

    private class DownloadTask extends AsyncTask<String, Integer, String> {
        String data = null;
        /**
         * Looked up when the task object is created, which happens after setContentView in
         * onCreate.
         */
        RelativeLayout relativeLayout = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                // If downloadUrl throws, data keeps its initial null and the failure path below
                // runs.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result reaches here when the download fails. In that case the cached list is
            // shown with a retry bar.
            if (result != null) {
                // The progress bar is hidden as soon as parsing starts, not when the image list is
                // ready.
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                //Starting ListViewLoaderTask
                listViewLoaderTask.execute(result);
                progressBar.setVisibility(View.GONE);

            } else  {
                // Makes the SQLite list visible so the rows already stored stay readable under the
                // Retry bar.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(relativeLayout, "Error while receiving data",
                        Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), Office_library.class);
                        finish();
                        startActivity(intent);
                    }
                }).show();
                progressBar.setVisibility(View.GONE);

            }
        }
    }

}
