/*
 * Shows a department's teacher list, either from a local SQLite copy when no network is reported
 * or from a JSON file downloaded from the base URL plus "PoliticalScience.json". When online,
 * onCreate opens the database and makes sure the table exists. It then starts a store task that
 * fetches the same URL through HttpServiceClass, replaces the table's rows and redraws the cached
 * list. A download task fetches the JSON again and hands it to a loader task, which parses it into
 * row maps for a SimpleAdapter on a second list view. That task then starts one image task per
 * row, which saves the row's photo to a cache file and points the row at it. onResume and the
 * store task's completion both refill the cached list from the table, and tapping a row in either
 * list opens TeacherProfile with that row's details.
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

public class DeptOfPoliticalScience extends AppCompatActivity {

    /**
     * Table and column names shared by the CREATE statement and the cursor reads below. The insert
     * statement spells the four data columns out as literals, so renaming a constant here means
     * editing that string too.
     */
    public static final String TABLE_NAME = "PoliticalScience";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    /**
     * Parallel lists: index i in each one is the same table row. They are cleared and refilled
     * together in ShowSQLiteDBdata, and the first five are handed to ListAdapter.
     */
    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();
    //Store ListView Items Name
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    //Store ListView Items Designation
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    //Store ListView Items Cell
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    //Store ListView Items Email
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    ListView listView;

    SQLiteHelper sqLiteHelper;

    /**
     * Cursor from the latest ShowSQLiteDBdata query, closed at the end of that method when no
     * exception is thrown.
     */
    Cursor cursor;
    ListAdapter listAdapter;
    ListView teachersListView;
    /**
     * The saving handle comes from openOrCreateDatabase and is set only on the online path, where
     * the store task writes through it and then closes it. The showing handle comes from
     * sqLiteHelper and is used only for reads.
     */
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteDatabase sqLiteDatabaseForShowingData;

    String strUrl;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_political_science);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);
        Button button = findViewById(R.id.close_icon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout view = findViewById(R.id.relativeLayout);
        // Offline path. sqLiteHelper must be created here, as well as on the online path, because
        // onResume runs right after onCreate and queries through it.
        if(!isNetworkAvailable()){
            listView.setVisibility(View.VISIBLE);
            sqLiteHelper = new SQLiteHelper(DeptOfPoliticalScience.this);

            // Position i indexes the ListViewClickItem lists directly; this works because they are
            // filled in the same loop and order as the adapter's rows.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Sending teacher details to TeacherProfile
                    intent.putExtra("name", ListViewClickItemName.get(i).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(i).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(i).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(i).toString());

                    // Starting new intent
                    startActivity(intent);
                }
            });
            // Retry finishes this instance and starts a fresh one, so the network check in
            // onCreate runs again.
            Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), DeptOfPoliticalScience.class);
                    finish();
                    startActivity(intent);
                }
            }).show();
        }else{
            // Order matters here: the database must be open and the table must exist before the
            // store task deletes the old rows, once the fresh download has parsed, and inserts it,
            // so the table holds only one copy of the list.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // Both the store task and DownloadTask read this field, so it must be set before
            // either is started.
            strUrl = getString(R.string.base) + "PoliticalScience.json";
            // With the default AsyncTask executor, tasks started with execute() run one at a time
            // in the background, so this store task's request finishes before DownloadTask's
            // request begins.
            new StoreJSonDataInToSQLiteClass(DeptOfPoliticalScience.this).execute();

            sqLiteHelper = new SQLiteHelper(this);
            // teachersListView shows the live downloaded list, while listView shows the rows from
            // the database.
            teachersListView = findViewById(R.id.lv_teachers);

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            new DownloadTask().execute(strUrl);
        }
    }
    //Getting data by using url and returning those data as a string
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        try {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb  = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so the body is joined without them; for JSON this only
            // removes whitespace between tokens.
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
        // A failure inside the try is only logged, so the caller gets null rather than an
        // exception.
        return data;
    }

    @Override
    protected void onResume() {
        ShowSQLiteDBdata();
        super.onResume();
    }

    /**
     * Reads every row of the table into the parallel lists and sets a new ListAdapter on listView.
     * If the table has never been created, for example on a first launch without network, rawQuery
     * throws and the catch shows the connect-once toast. An empty table gives an adapter with no
     * rows.
     */
    private void ShowSQLiteDBdata() {

        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try {
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            // Clearing is needed because this runs from both onResume and the store task's
            // onPostExecute; without it, each call would append a second copy of every row.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();
            // Adding ListView Items to array list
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
            listAdapter = new ListAdapter(DeptOfPoliticalScience.this,
                    ID_Array,
                    NAME_Array,
                    Designation_Array,
                    Cell_Array,
                    Email_Array
            );

            listView.setAdapter(listAdapter);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DeptOfPoliticalScience.this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uses the same database name as SQLiteHelper, so this handle and the helper's handle see the
     * same table.
     */
    public void SQLiteDataBaseBuild(){
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }
    // Table Create Method.
    public void SQLiteTableBuild() {
        // IF NOT EXISTS keeps rows saved on earlier launches. The id column is filled by SQLite,
        // so inserts name only the four data columns.
        sqLiteDatabaseForSavingData.execSQL(
                "CREATE TABLE IF NOT EXISTS " +
                        TABLE_NAME + "(" +
                        Table_Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        Table_Column_1 + " VARCHAR, " +
                        Table_Column_2 + " VARCHAR, " +
                        Table_Column_3 + " VARCHAR, " +
                        Table_Column_4 + " VARCHAR" +
                        ");");

    }

    // Delete old data before storing new data in to SQLite database.
    public void DeletePreviousData(){

        // Removes every row. Because the id column uses AUTOINCREMENT, SQLite does not reuse old
        // ids, so the new rows' ids continue past the previous highest one.
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);
    }
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void,Void,Void> {

        String FinalJSonResult;
        public Context context;

        public StoreJSonDataInToSQLiteClass(Context context){

            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only a response code of HTTP_OK leads to parsing. Any other code shows the service's
            // error message, and the table is left untouched.
            HttpServiceClass httpService = new HttpServiceClass(strUrl);

            try {

                httpService.ExecutePostRequest();

                if(httpService.getResponseCode() == HttpURLConnection.HTTP_OK)
                {

                    FinalJSonResult = httpService.getResponse();

                    if(FinalJSonResult != null)
                    {

                        try {
                            // Removes the leading "teachers" key and its brace so that the text
                            // begins at the array and can be read by the JSONArray constructor.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");
                            JSONArray jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            JSONObject jsonObject;
                            String Designation;
                            String Name;
                            String Cell;
                            String Email;
                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                jsonObject = jsonArray.getJSONObject(i);

                                // Storing  JSON item values into variables.
                                Name = jsonObject.getString("name");
                                Designation = jsonObject.getString("designation");
                                Cell = jsonObject.getString("cell");
                                Email = jsonObject.getString("email");

                                // Creating SQLite insert query with bound JSON values and predefined table name.
                                String InsertQuery = "INSERT INTO "+TABLE_NAME +" ('Name','Designation','Cell','Email') VALUES(?, ?, ?, ?);" ;

                                // Executing query.
                                sqLiteDatabaseForSavingData.execSQL(InsertQuery, new Object[]{Name, Designation, Cell, Email});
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
                            Toast.makeText(context, httpService.getErrorMessage(), Toast.LENGTH_SHORT).show();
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

            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }


    }

    /**
     * Tests only whether Android reports an active network, not whether the server can be reached.
     * A false result sends onCreate down the offline path.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }


    /**
     * The Snackbar anchor view is looked up when the task is constructed, which happens on the
     * main thread inside onCreate.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        String data = null;
        RelativeLayout view = findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url) {
            try{
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task" , e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is null when the download fails. An empty string still goes on to the
            // loader.
            if(result != null){
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                // The progress bar is hidden as soon as parsing starts, not when the list is
                // filled.
                progressBar.setVisibility(View.GONE);

            } else {
                // On a failed download the stored list is shown instead, with a Retry action that
                // restarts the activity.
                listView.setVisibility(View.VISIBLE);
                Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE).setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), DeptOfPoliticalScience.class);
                        finish();
                        startActivity(intent);
                    }
                }).show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Parses the downloaded text into a list of row maps and builds the adapter off the main
     * thread. If the text is not a JSON object, jObject stays null, the second parse throws inside
     * its try, and teachers stays empty, so the adapter has no rows.
     */
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter > {

        JSONObject jObject;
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
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();

            try{
                teachers = teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }

            // Maps each row's "name" value to the text view and its "img" value to the image view.
            // SimpleAdapter loads an image from a String either as a resource id or as a URI, so a
            // file path set later by ImageLoaderTask displays directly.
            String[] from = new String[] { "name", "img"};
            int[] to = new int[] { R.id.rd_textview, R.id.rd_imageview};
            return new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);
        }

        @Override
        protected void onPostExecute(final SimpleAdapter adapter) {
            teachersListView.setAdapter(adapter);
            // Starts one image task per row and writes the row index into that row's own map, so
            // each result can find its row again.
            for(int i=0 ; i<adapter.getCount() ; i++){
                HashMap<String,Object> teacher = (HashMap<String,Object>)adapter.getItem(i);

                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();

                teacher.put("position", i);
                imageLoaderTask.execute(teacher);
            }

            teachersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row map is the one the parser built. A key missing from it is sent as a
                    // null extra.
                    HashMap<String, Object> clickedTeacher = (HashMap<String, Object>) adapter.getItem(i);

                    String name = (String) clickedTeacher.get("name");
                    String image = (String) clickedTeacher.get("img_path");
                    String designation = (String) clickedTeacher.get("designation");
                    String cell = (String) clickedTeacher.get("cell");
                    String email = (String) clickedTeacher.get("email");
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);

                    // Sending teacher details to TeacherProfile
                    intent.putExtra("name", name);
                    intent.putExtra("image", image);
                    intent.putExtra("designation", designation);
                    intent.putExtra("cell", cell);
                    intent.putExtra("email", email);

                    // Starting new intent
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Downloads the row's img_path, decodes it and saves it as a PNG in the cache directory named
     * by row position; for example, row 3 becomes cacheDir/wpta_3.png. Each load overwrites the
     * same files. It returns a new map with the path and position, or null on any failure.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>{

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... teacherInfo) {
            String imgUrl = (String)teacherInfo[0].get("img_path");
            int position = (int)teacherInfo[0].get("position");

            URL url;
            HttpURLConnection connection = null;
            try {
                url = new URL(imgUrl);
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();

                InputStream is = connection.getInputStream();
                File file = getBaseContext().getCacheDir();

                File temp = new File(file.getPath()+"/wpta_"+position+".png");

                FileOutputStream output = new FileOutputStream(temp);
                // decodeStream returns null for data it cannot decode. The next line then throws,
                // and the catch makes the task return null.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,100, output);
                output.flush();
                output.close();
                is.close();
                connection.disconnect();

                HashMap<String, Object> teacher = new HashMap<String, Object>();
                teacher.put("img", temp.getPath());
                teacher.put("position", position);
                return teacher;
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // Image could not be loaded
            if (result == null) {
                // The row keeps whatever image value it had before.
                return;
            }
            String imgPath = (String)result.get("img");
            int position = (int)result.get("position");

            SimpleAdapter adapter = (SimpleAdapter)teachersListView.getAdapter();
            // getItem returns the map held in the adapter's list itself, so changing "img" in it
            // and calling notifyDataSetChanged redraws that row with the cached file.
            HashMap<String, Object> teacher = (HashMap<String, Object>)adapter.getItem(position);
            teacher.put("img", imgPath);
            adapter.notifyDataSetChanged();
        }
    }
}
