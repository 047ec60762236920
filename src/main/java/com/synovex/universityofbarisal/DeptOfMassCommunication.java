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

/**
 * Shows the department's teacher list. When online it downloads the list into SQLite and into an
 * image list with per-row pictures. When offline it shows the rows stored on the last online run.
 */
public class DeptOfMassCommunication extends AppCompatActivity{

    /**
     * These names are shared by the CREATE, INSERT and cursor reads. CREATE TABLE IF NOT EXISTS
     * never alters a table that already exists, so renaming a column here does not change tables
     * already stored on a device.
     */
    public static final String TABLE_NAME = "MassCommunication";

    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    String strUrl;
    private  ProgressBar progressBar;

    ListView listView;

    SQLiteHelper sqLiteHelper;
    SQLiteDatabase sqLiteDatabaseForSavingData;
    SQLiteDatabase sqLiteDatabaseForShowingData;
    Cursor cursor;

    ArrayList<String> ID_Array = new ArrayList<>();
    ArrayList<String> NAME_Array = new ArrayList<>();
    ArrayList<String> Designation_Array = new ArrayList<>();
    ArrayList<String> Cell_Array = new ArrayList<>();
    ArrayList<String> Email_Array = new ArrayList<>();
    ArrayList<String> ListViewClickItemName = new ArrayList<>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<>();

    ListAdapter listAdapter;

    ListView teacherListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_of_mass_communication);
        // Lets the window lay out beyond the screen bounds, including behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        //ListView code
        listView = findViewById(R.id.list_view);

        //button code for finishing the activity
        Button cancel = findViewById(R.id.close_icon);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final RelativeLayout view = findViewById(R.id.relativeLayout);

        //checks the internet connection of the device. If internet is not found
        // the teachers data are loaded from device memory
        if (!isNetworkAvailable()){
            listView.setVisibility(View.VISIBLE);

            sqLiteHelper = new SQLiteHelper(this);

            // Position indexes the ListViewClickItem lists that ShowSQLiteDBdata fills in cursor
            // order.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent myIntent2 = new Intent(getApplicationContext(), TeacherProfile.class);
                    myIntent2.putExtra("name", ListViewClickItemName.get(position).toString());
                    myIntent2.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    myIntent2.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    myIntent2.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(myIntent2);
                }
            });

            final Snackbar snackbar  = Snackbar.make(view, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry finishes this instance and starts a new one, so onCreate
                            // checks the network again from scratch.
                            Intent intent = new Intent(getApplicationContext(), DeptOfMassCommunication.class);
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.show();
        }
        else {
            // The order matters. The database is opened and the table is created if it is
            // missing; the store task empties it once the new list has parsed and refills it. The
            // table therefore holds only the latest download, and keeps its rows if that fails.
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // JSON Data URL
            strUrl = getString(R.string.base) + "Mass.json";
            StoreJSonDataInToSQLiteClass storeJSonDataInToSQLiteClass = new StoreJSonDataInToSQLiteClass(this);
            storeJSonDataInToSQLiteClass.execute();

            sqLiteHelper = new SQLiteHelper(this);

            // Get reference of widgets from XML layout
            teacherListView = findViewById(R.id.lv_teachers);


            this.progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            // The same URL feeds both the SQLite store task and this image list, so the JSON is
            // fetched twice.
            new DownloadTask().execute(strUrl);
        }
    }

    //inner class need to download the json file from server url
    private class DownloadTask extends AsyncTask<String,Integer,String> {
        String data = null;
        RelativeLayout view = findViewById(R.id.relativeLayout);
        @Override
        protected String doInBackground(String... url) {
            try{
                data = downloadUrl(url[0]);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            // data is null when the download fails. An empty body comes back as an empty string
            // and goes on to parsing.
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            // The parsing of the json data is done in a non-ui thread
            if (result != null) {
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                // The bar is hidden once parsing is queued, not when the images arrive.
                progressBar.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                Snackbar snackbar  = Snackbar.make(view, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Restarting the activity repeats the table reset and both downloads.
                            Intent intent = new Intent(getApplicationContext(), DeptOfMassCommunication.class);
                            finish();
                            startActivity(intent);
                        }
                    });
                snackbar.show();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    //this method downloads the json file from the given url
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        try{
            URL url = new URL(strUrl);
            // Creating an http connection to communicate with url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting to url
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine drops line breaks, so the body is joined into one line. This does not
            // matter for JSON.
            while( ( line = br.readLine()) != null){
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
        return data;
    }

    //inner class needed to parse the teachers data downloaded from internet
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter >{
        JSONObject jObject;

        // Doing the parsing of json data in a non-ui thread
        @Override
        protected SimpleAdapter doInBackground(String... strJson) {
            List<HashMap<String, Object>> teachers = new ArrayList<HashMap<String, Object>>();
            try{
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
                teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("JSON Exception1",e.toString());
            }
            // Instantiating json parser class
            TeacherJSONParser teacherJsonParser = new TeacherJSONParser();
            try{
                // Getting the parsed data as a List construct
                teachers = teacherJsonParser.parse(jObject);
            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            // Keys used in Hashmap
            String[] from = { "name","img"};
            // Ids of views in teacher_listview_row_data
            int[] to = { R.id.rd_textview, R.id.rd_imageview};
            // Instantiating an adapter to store each items
            // R.layout.teacher_listview_row_data defines the layout of each item
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), teachers, R.layout.teacher_listview_row_data, from, to);
            return adapter;
        }

        // Invoked by the Android system on "doInBackground" is executed completely
        @Override
        protected void onPostExecute(SimpleAdapter listViewAdapter ){
            // Setting adapter for the listview
            teacherListView.setAdapter(listViewAdapter);
            // One ImageLoaderTask is started per row. Each carries its row position so the result
            // updates the right map.
            for(int i=0; i< listViewAdapter.getCount(); i++){
                HashMap<String, Object> teacher = (HashMap<String, Object>) listViewAdapter.getItem(i);
                ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                // The position is stored in the same map the adapter holds, so ImageLoaderTask can
                // find the row again.
                teacher.put("position", i);
                imageLoaderTask.execute(teacher);
            }
            // Click event for single list row
            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    HashMap<String, Object> teacher = (HashMap<String, Object>) listViewAdapter.getItem(position);
                    String name = (String) teacher.get("name");
                    String img_path = (String) teacher.get("img_path");
                    String designation = (String) teacher.get("designation");
                    String cell = (String) teacher.get("cell");
                    String email = (String) teacher.get("email");

                    Intent myIntent = new Intent(getApplicationContext(), TeacherProfile.class);
                    myIntent.putExtra("name", name); //Optional parameters
                    myIntent.putExtra("image",img_path);
                    myIntent.putExtra("designation",designation);
                    myIntent.putExtra("cell",cell);
                    myIntent.putExtra("email",email);
                    startActivity(myIntent);
                }
            });
        }
    }

    private class ImageLoaderTask extends AsyncTask<HashMap<String,Object>, Void, HashMap<String,Object>>{
        @Override
        protected HashMap<String,Object> doInBackground(HashMap<String, Object>... hmDownload) {
            // Getting file url
            String fileUrl = (String) hmDownload[0].get("img_path");
            // Position of the item in the list
            int position = (Integer) hmDownload[0].get("position");

            try{
                // Creating an url object out of given string
                URL url = new URL(fileUrl);
                // An HttpURLConnection object
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                // Connecting to the given URL
                httpUrlConnection.connect();
                // Getting input stream using Http Url Connection
                InputStream iStream = httpUrlConnection.getInputStream();
                // Getting application's cache directory
                File cacheDirectory = getBaseContext().getCacheDir();
                // Creating a file named after the item position in cache directory
                File filePath = new File(cacheDirectory.getPath() + "/wpta_"+position+".png");
                // An OutputStream to write the bytes into the file
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                Bitmap b = BitmapFactory.decodeStream(iStream);
                // PNG is lossless, so the quality argument of 100 is ignored for this format.
                b.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);
                // Flushing output and closing it
                fileOutputStream.flush();
                fileOutputStream.close();
                iStream.close();
                httpUrlConnection.disconnect();
                HashMap<String,Object> hmBitmap = new HashMap<String,Object>();
                hmBitmap.put("img", filePath.getPath());
                hmBitmap.put("position",position);
                return hmBitmap;
            }catch(Exception e){
                e.printStackTrace();
            }
            // Any failure yields null, and onPostExecute then leaves that row's image as it was.
            return null;
        }
        @Override
        protected void onPostExecute(HashMap<String,Object> result){
            // Image could not be loaded
            if (result == null) {
                return;
            }
            // Getting the path of the downloaded image
            String path = (String) result.get("img");
            // Getting listview's adapter
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();
            // Getting the position of the image to be replaced
            int position= (Integer) result.get("position");
            // Getting the teacher instance from the adapter
            HashMap<String, Object> teacher = (HashMap<String, Object>) adapter.getItem(position);
            // Set path of the image to the 'img' parameter of the teacher instance.
            teacher.put("img", path);
            // Notifying the adapter for the changes made to the teacher instance
            adapter.notifyDataSetChanged();
        }
    }

    //Whenever the activity is resumed ShowSQLiteDBData() method will be executed
    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the table is read before the store task has
        // finished. That task's onPostExecute reads it again once the inserts are done.
        ShowSQLiteDBdata();
        super.onResume();
    }

    //load the teacher info from device memory and show data in listview
    private void ShowSQLiteDBdata() {

        // The helper opens the database in writable mode even though only a SELECT runs here.
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        try{
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM "+TABLE_NAME ,null);
            // The four display lists are cleared first so that repeated onResume calls rebuild
            // them instead of appending duplicates.
            ID_Array.clear();
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();
            if (cursor.moveToFirst() )
            {
                do
                {
                    // Columns are looked up by name, so the SELECT * column order does not matter.
                    // Row order follows the cursor, and list positions map to it.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_1)));
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_2)));
                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_3)));
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_4)));

                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_1)));
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_2)));
                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_3)));
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(DeptOfMassCommunication.Table_Column_4)));

                } while (cursor.moveToNext());
            }

            listAdapter = new ListAdapter(
                    DeptOfMassCommunication.this,
                    ID_Array, NAME_Array,
                    Designation_Array, Cell_Array,
                    Email_Array
            );
            listView.setAdapter(listAdapter);
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
            // This is reached, for example, when the table was never created because the app has
            // not yet been online on this device.
            Toast.makeText(DeptOfMassCommunication.this,"Please Connect Once to Internet",Toast.LENGTH_SHORT).show();
        }

    }

    //used to create SQLite database
    public void SQLiteDataBaseBuild(){
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE , null);
    }
    //used  to build empty SQLite table
    public void SQLiteTableBuild(){
        // The id column is an autoincrementing key. The four data columns hold text from the JSON.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+Table_Column_ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+ Table_Column_1+" VARCHAR, "+ Table_Column_2+" VARCHAR, "+ Table_Column_3+" VARCHAR, "+ Table_Column_4+" VARCHAR);");
    }
    //deletes the previously stored teachers data
    public void DeletePreviousData(){
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM "+TABLE_NAME);
    }

    //inner class which is needed to store teachers data from the json file in sqlite database
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void> {

        String FinalJSonResult;
        public Context context;
        public StoreJSonDataInToSQLiteClass(Context context){
            this.context=context;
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
                // Rows are stored only on HTTP 200. Any other code leaves the stored rows as they
                // were.
                if(httpServiceClass.getResponseCode() == HttpURLConnection.HTTP_OK){
                    FinalJSonResult = httpServiceClass.getResponse();
                    if (FinalJSonResult != null){
                        JSONArray jsonArray = null;
                        try {
                            // Removes the leading {"teachers": wrapper so the remaining text
                            // starts with the array itself. For example, {"teachers":[{...}]}
                            // becomes [{...}]}, which the JSONArray constructor then reads.
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":","");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]","]");
                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();

                            JSONObject jsonObject;
                            String Name,Designation,Cell,Email;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                jsonObject = jsonArray.getJSONObject(i);
                                Name = jsonObject.getString("name");
                                Designation = jsonObject.getString("designation");
                                Cell = jsonObject.getString("cell");
                                Email = jsonObject.getString("email");
                                // Values are bound through the ? placeholders, so quotes or commas
                                // inside a name or email cannot break the statement. The id column
                                // is left to AUTOINCREMENT.
                                String INSERT_JSON_QUERY_INTO_TABLE_SQL = "INSERT INTO "+TABLE_NAME+"('"+Table_Column_1+"','"+Table_Column_2+"','"+Table_Column_3+"','"+Table_Column_4+"') VALUES(?, ?, ?, ?);";
                                sqLiteDatabaseForSavingData.execSQL(INSERT_JSON_QUERY_INTO_TABLE_SQL, new Object[]{Name, Designation, Cell, Email});

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // A toast is shown from the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,httpServiceClass.getErrorMessage(),Toast.LENGTH_SHORT).show();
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
            // Closes the handle opened by SQLiteDataBaseBuild before ShowSQLiteDBdata opens the
            // same database file again through SQLiteHelper.
            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only checks that an active network is reported. No request is made to confirm the server
        // can be reached.
        return activeNetworkInfo != null;
    }

}
