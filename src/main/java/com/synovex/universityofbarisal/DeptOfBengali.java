/*
 * Shows the teacher list for one department, live from a JSON file on the server or from a local
 * SQLite copy when no network is reported. With a network, onCreate opens the database and table,
 * starts a task that downloads the JSON, replaces the table's rows and redraws the stored list,
 * and then downloads the JSON again to build a live list whose images are fetched by one task per
 * row into the cache. Without a network, only the stored rows are shown, through ShowSQLiteDBdata,
 * which onResume calls on every resume. Tapping a row in the offline list or the live list opens
 * TeacherProfile with that teacher's details as extras. Both error paths offer a Retry that
 * restarts the activity.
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

public class DeptOfBengali extends AppCompatActivity {

    /**
     * Live list filled from the downloaded JSON; it is looked up only in the online path, so it
     * stays null offline.
     */
    ListView teacherListView;

    /**
     * Looked up only in the online path and shown until the download task finishes.
     */
    private ProgressBar progressBar;

    /**
     * Server address of the JSON file, set only in the online path and read by both the store task
     * and the download task.
     */
    String strUrl;
    /**
     * Bound to the rows stored in SQLite; onResume and the store task rebind it, so it shows the
     * stored copy in both paths.
     */
    ListView listView;

    /**
     * These names are shared by the create, insert and select statements; because of CREATE TABLE
     * IF NOT EXISTS, a table already made under an older name or schema is not altered.
     */
    public static final String TABLE_NAME = "Bengali";

    public static final String Table_Column_ID = "id";

    public static final String Table_Column_1 = "Name";

    public static final String Table_Column_2 = "Designation";

    public static final String Table_Column_3 = "Cell";

    public static final String Table_Column_4 = "Email";

    /**
     * Must be assigned in onCreate before onResume runs, since ShowSQLiteDBdata opens the database
     * through it; both branches assign it.
     */
    SQLiteHelper sqLiteHelper;
    /**
     * Opened by SQLiteDataBaseBuild and closed in the store task's onPostExecute, so the delete
     * and inserts must happen before then.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteDatabase sqLiteDatabaseForShowingData;
    Cursor cursor;

    /**
     * The five display lists are parallel: index i in each holds one column of the same row, and
     * all five go to ListAdapter together.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();

    /**
     * Read by position in the offline click listener; they stay aligned with the shown rows
     * because ShowSQLiteDBdata fills them in the same pass as the display lists.
     */
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    ListAdapter listAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_bengali);

        //Letting the window extend beyond the screen decorations
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button btn_close = findViewById(R.id.close_icon);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final RelativeLayout layout = findViewById(R.id.relativeLayout);
        //Creating snackbar to show no internet connection
        if (!isNetworkAvailable()) {

            listView.setVisibility(View.VISIBLE);

            // Assigned here because onResume follows onCreate and reads the stored table through
            // this helper.
            sqLiteHelper = new SQLiteHelper(DeptOfBengali.this);

            // The position is the row index in listView, which matches the index in the
            // ListViewClickItem lists.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    // No image extra is sent from the stored list, since the table has no image
                    // column.
                    intent.putExtra("name",ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);

                }
            });

            // The Snackbar stays until Retry is pressed; Retry finishes this instance and starts a
            // fresh one, which checks the network again in onCreate.
            Snackbar.make(layout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(getApplicationContext(), DeptOfBengali.class);
                            finish();
                            startActivity(intent);
                        }
                    })
                    .show();
        }

        else { //Loading data if internet is available

            // Order matters here. The saving handle must be open and the table must exist before
            // the store task clears the old rows, once the new list has parsed, and inserts.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();

            // The store task and the download task each make their own request to this same URL.
            strUrl = getString(R.string.base) + "Bengali.json"; //Data file URL in server

            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(DeptOfBengali.this);

            // By default, AsyncTask.execute runs tasks one after another on a shared background
            // thread, so this task's background work comes before the download task's.
            storeJSonDataInToSQLiteClass.execute();

            // onResume runs ShowSQLiteDBdata right after onCreate, so the previously stored rows
            // appear while both tasks are still running.
            sqLiteHelper = new SQLiteHelper(DeptOfBengali.this);



            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(strUrl);

        }
    }

    /**
     * Reads the whole response as text, joining lines with no separator, so line breaks are
     * dropped. Callers treat a null result as a failed download. Only closing the stream in
     * finally can still throw an IOException out of this method.
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Set to null when connecting or reading fails inside the try block.
        String data = "";
        InputStream inputStream = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            //Initializing stream
            inputStream = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            bufferedReader.close();
        } catch (Exception e) {
            Log.d("Exception downloading", e.toString());
            data = null;
        } finally {
            // Closing here also covers the failure path, where the reader is never closed.
            if (inputStream != null) inputStream.close();
        }

        return data;
    }

    //Downloading data from URL asynchronously
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * This stays null when the download fails.
         */
        String data = null;

        /**
         * Looked up when the task object is created in onCreate, after setContentView, so the view
         * already exists.
         */
        RelativeLayout layout = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try {
                // An IOException from closing the stream lands in this catch and leaves data null.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {


            // Any non-null result, even an empty string, goes on to the parser task; only null
            // counts as a failed download.
            if (result != null) {
                ListViewLoaderTask teacherTask = new ListViewLoaderTask();
                teacherTask.execute(result);
                progressBar.setVisibility(View.GONE);
            } else {
                // listView, which already shows the stored rows via onResume, stays visible as the
                // fallback while the Snackbar offers a retry.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(layout, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent(getApplicationContext(), DeptOfBengali.class);
                                finish();
                                startActivity(intent);
                            }
                        })
                        .show();
                progressBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Parses the downloaded text and builds the adapter off the main thread; onPostExecute then
     * binds the adapter and starts one image task per row.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter> {


        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            try {
                // If the text is not a JSON object, jObject stays null and the second parse call
                // receives null.
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();

                teacherJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.d("JSON Exception1", e.toString());
            }

            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
            List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            // If this parse throws, data stays an empty list, so the adapter is still built and
            // shows no rows.
            try {
                data = teacherJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }


            // Each row binds the map's name to the text view and its img value to the image view;
            // ImageLoaderTask later replaces img with a cached file path.
            String[] fields = {"name", "img"};

            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), data, R.layout.teacher_listview_row_data, fields, new int[]{R.id.rd_textview, R.id.rd_imageview});

            return adapter;
        }


        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {


            teacherListView.setAdapter(adapter);

            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, Object> hmap = (HashMap<String, Object>) adapter.getItem(i);
                ImageLoaderTask imageLoader = new ImageLoaderTask();

                // Stores the row index in the map so the image task can find its row again when it
                // finishes; for example, the third row gets 2.
                hmap.put("position", i);

                imageLoader.execute(hmap);
            }


            // Values are read straight from the tapped row's map; a key missing from the map gives
            // a null extra rather than an error.
            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, Object> hashMapforintent = (HashMap<String, Object>) adapter.getItem(position);
                    String teachername = (String)hashMapforintent.get("name");


                    String imgPath = (String)hashMapforintent.get("img_path");
                    String designation = (String) hashMapforintent.get("designation");
                    String cell = (String) hashMapforintent.get("cell");
                    String email = (String) hashMapforintent.get("email");
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    intent.putExtra("name",teachername);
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
     * Downloads one row's image, saves it in the cache directory, and returns the file path
     * together with the row position; any exception makes it return null.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmap) {
            String imgurl = (String) hmap[0].get("img_path");
            int position = (Integer) hmap[0].get("position");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(imgurl).openConnection();

                conn.connect();
                InputStream input = conn.getInputStream();
                File temp = getBaseContext().getCacheDir();
                // Files are named by position, so the third row writes wpta_2.png, and reopening
                // the screen overwrites the same file for the same row.
                File path = new File(temp.getPath() + "/wpta_" + position + ".png");
                FileOutputStream output = new FileOutputStream(path);
                // decodeStream returns null when the data can't be decoded; the compress call then
                // throws, and the catch returns null.
                Bitmap bmp = BitmapFactory.decodeStream(input);

                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();
                input.close();
                conn.disconnect();

                HashMap<String, Object> hmapout = new HashMap<String, Object>();

                hmapout.put("img", path.getPath());
                hmapout.put("position", position);

                return hmapout;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> hmap) {
            //Image could not be loaded
            if (hmap == null) {
                // The row keeps its original img value.
                return;
            }
            String img = (String) hmap.get("img");
            int position = (Integer) hmap.get("position");

            // The adapter is fetched when the task finishes, so the update goes to whichever
            // adapter is bound at that time.
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();

            HashMap<String, Object> replaceHmap = (HashMap<String, Object>) adapter.getItem(position);

            // SimpleAdapter binds a String to an ImageView by trying it as a resource id and
            // otherwise as a URI, so the file path is shown directly.
            replaceHmap.put("img", img);
            adapter.notifyDataSetChanged();

        }
    }


    @Override
    protected void onResume() {
        // This runs on every resume. In the online path the list shows the rows stored before
        // until the store task reloads it.
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * Reloads every row of the table into the parallel lists and rebinds listView with a new
     * ListAdapter; it runs on each resume and again after the store task finishes.
     */
    private void ShowSQLiteDBdata() {
        //Opening Database
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM "+TABLE_NAME, null);


            // Clearing first keeps repeated calls from appending the same rows again; without it,
            // each resume would duplicate the list.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            //Moving row/item to a string array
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

            //Sending data to adapter to display as listview
            listAdapter = new ListAdapter(DeptOfBengali.this, ID_Array, NAME_Array, Designation_Array, Cell_Array, Email_Array);

            listView.setAdapter(listAdapter);

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, for example a query on a table that has not been created yet, ends in
            // this toast, and listView keeps its previous adapter.
            Toast.makeText(DeptOfBengali.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens, or creates, the database file named by SQLiteHelper.DATABASE_NAME in private mode;
     * ShowSQLiteDBdata reads through sqLiteHelper, so both handles must reach this same file.
     */
    public void SQLiteDataBaseBuild() {

        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public void SQLiteTableBuild() {

        // IF NOT EXISTS keeps rows from earlier starts, so the stored list survives until the
        // store task replaces it.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" + Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " + Table_Column_4 + " VARCHAR);");
    }

    public void DeletePreviousData() {


        // Called only after the new array has parsed, so a response that fails to parse leaves the
        // old rows in place.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);

    }

    //Saving data from JSON to SQLite database
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {
        /**
         * Used only as the context for the error toast.
         */
        public Context context;
        String FinalJSonResult;

        public StoreJSonDataInToSQLiteClass(Context context1) {

            context = context1;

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

                // Only an HTTP 200 response is stored; any other code shows the client's error
                // message and leaves the table unchanged.
                if (httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    FinalJSonResult = httpServiceClass.getResponse();

                    if (FinalJSonResult != null) {

                        try {
                            // Strips the wrapping key so the text starts at the array:
                            // {"teachers":[...]} becomes [...]}, which is then read as a
                            // JSONArray.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");
                            JSONArray jsonArray = null;

                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            JSONObject jsonObject;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);

                                // getString throws when a key is missing, which ends the loop in
                                // the catch below; rows inserted before that point stay, and the
                                // rest are skipped.
                                String Name = jsonObject.getString("name");
                                String Designation = jsonObject.getString("designation");
                                String Cell = jsonObject.getString("cell");
                                String Email = jsonObject.getString("email");


                                // Values are bound through the ? placeholders, so quotes in names
                                // or emails need no escaping; only the constant column names are
                                // spliced into the text.
                                String InsertQuery = "INSERT INTO "+TABLE_NAME+" (" +
                                        "'" + Table_Column_1 + "'," +
                                        "'" + Table_Column_2 + "'," +
                                        "'" + Table_Column_3 + "'," +
                                        "'" + Table_Column_4 + "'" +
                                        ") VALUES(?, ?, ?, ?);";

                                sqLiteDatabaseForSavingData.execSQL(InsertQuery, new Object[]{Name, Designation, Cell, Email});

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
            // This runs on the main thread after the background work has finished; once the handle
            // is closed, saving again needs SQLiteDataBaseBuild first.
            sqLiteDatabaseForSavingData.close();
            // Rebinds listView with the rows just stored, replacing what onResume showed.
            ShowSQLiteDBdata();

        }


    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when the system reports no active network, which sends
        // onCreate down the offline path.
        return activeNetworkInfo != null;
    }
}
