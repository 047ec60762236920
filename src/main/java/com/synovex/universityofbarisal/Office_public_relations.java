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
 * The offline branch shows rows cached in SQLite in listView. The online branch refreshes that
 * cache and shows the downloaded list with images in teacherListView.
 */
public class Office_public_relations extends AppCompatActivity
{
    SQLiteDatabase sqLiteDatabaseForSavingData, sqLiteDatabaseForShowingData;
    SQLiteHelper sqLiteHelper;

    Cursor cursor;

    ListView listView;
    ListView teacherListView;
    ListAdapter listAdapter;
    private ProgressBar progressBar;
    String strUrl;


    ArrayList<String> ID_Array = new ArrayList<String>();
    ArrayList<String> NAME_Array = new ArrayList<String>();
    ArrayList<String> Designation_Array = new ArrayList<String>();
    ArrayList<String> Cell_Array = new ArrayList<String>();
    ArrayList<String> Email_Array = new ArrayList<String>();

    ArrayList<String> ListViewClickItemName = new ArrayList<String>();
    ArrayList<String> ListViewClickItemDesignation = new ArrayList<String>();
    ArrayList<String> ListViewClickItemCell = new ArrayList<String>();
    ArrayList<String> ListViewClickItemEmail = new ArrayList<String>();


    public static final String TABLE_NAME = "OfficePublicRelations";
    public static final String Table_Column_ID = "id";
    public static final String Table_Column_1 = "Name";
    public static final String Table_Column_2 = "Designation";
    public static final String Table_Column_3 = "Cell";
    public static final String Table_Column_4 = "Email";

    // The screens of the other offices extend this one and name their own table and file.
    protected String tableName()
    {
        return TABLE_NAME;
    }

    protected String jsonFile()
    {
        return "pr.json";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_public_relations);
        // Lets the window extend past the screen edges, so the layout can draw under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        listView = findViewById(R.id.list_view);

        Button closeIcon = findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        final RelativeLayout layout= findViewById(R.id.relativeLayout);

        // With no active network, only the cached rows are shown, and listView is filled by
        // ShowSQLiteDBdata from onResume.
        if (!isNetworkAvailable())
        {
            listView.setVisibility(View.VISIBLE);
            // Both branches must set sqLiteHelper here, because onResume calls ShowSQLiteDBdata
            // right after onCreate and dereferences it.
            sqLiteHelper = new SQLiteHelper(this);

            //implement clickListener
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The position indexes the ListViewClickItem lists, which ShowSQLiteDBdata
                    // appends to in cursor order.
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
                    intent.putExtra("name", ListViewClickItemName.get(position).toString());
                    intent.putExtra("designation", ListViewClickItemDesignation.get(position).toString());
                    intent.putExtra("cell", ListViewClickItemCell.get(position).toString());
                    intent.putExtra("email", ListViewClickItemEmail.get(position).toString());
                    startActivity(intent);
                }
            });

            //show internet connection unavailable message
            final Snackbar snackbar = Snackbar.make(layout, "No Internet connection !", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // Finishes and relaunches this screen so onCreate checks the network
                            // again from scratch.
                            Intent intent = new Intent(getApplicationContext(), Office_public_relations.this.getClass());
                            finish();
                            startActivity(intent);
                        }
                    });
            snackbar.show();
        }
        else
        {
            SQLiteDataBaseBuild();
            SQLiteTableBuild();
            // The insert task empties the table once this download has parsed, so the table ends
            // up holding only rows from it. If that download fails, the stored rows stay.
            strUrl = getString(R.string.base_admin) + jsonFile();
            new StoreJSonDataInToSQLiteClass(this).execute();
            sqLiteHelper = new SQLiteHelper(this);

            teacherListView = findViewById(R.id.lv_teachers);
            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);

            new DownloadTask().execute(strUrl);
        }
    }

    // Check Device's Internet connection state
    private boolean isNetworkAvailable()
    {
        // Any active network counts as available; its connected state is not checked.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null; // Internet Connection
        return isConnected;
    }// End isNetworkAvailable

    // AsyncTask to download Teacher data from Web Service
    private class DownloadTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Stays null when the download fails, which onPostExecute reports as a receive error.
         */
        String data = null;
        RelativeLayout layout= findViewById(R.id.relativeLayout);

        @Override
        protected String doInBackground(String... url)
        {
            try
            {
                data = downloadUrl(url[0]);
            }
            catch (Exception e)
            {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A failed download gives null. An empty string still passes this check and goes on to
            // the parser.
            if(result != null)
            {
                ListViewLoaderTask listViewLoaderTask = new ListViewLoaderTask();
                listViewLoaderTask.execute(result);
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                listView.setVisibility(View.VISIBLE);
                //show data receiving error message
                final Snackbar snackbar = Snackbar.make(layout, "Error while receiving data", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Intent intent = new Intent(getApplicationContext(), Office_public_relations.this.getClass());
                                finish();
                                startActivity(intent);
                            }
                        });
                snackbar.show();
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    // A method to download json data from url
    private String downloadUrl(String strUrl) throws IOException
    {
        // Set to null when connecting or reading fails.
        String data = "";
        InputStream iStream = null;

        try
        {
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null)
            {
                // readLine drops line breaks, so the lines are joined with no separator; JSON does
                // not depend on them.
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }
        catch (Exception e)
        {
            Log.d("Exception downloading", e.toString());
            data = null;
        }
        finally
        {
            if (iStream != null) iStream.close();
        }
        return data;
    }

    // AsyncTask to parse json data and load ListView
    private class ListViewLoaderTask extends AsyncTask<String, Void, SimpleAdapter>
    {
        JSONObject jObject;

        @Override
        protected SimpleAdapter doInBackground(String... strJson)
        {
            try
            {
                jObject = new JSONObject(strJson[0]);
                TeacherJSONParser teacherJSONParser = new TeacherJSONParser();
                teacherJSONParser.parse(jObject);

            }
            catch (Exception e)
            {
                Log.d("JSON Exception1", e.toString());
            }
            TeacherJSONParser parser = new TeacherJSONParser();
            List<HashMap<String, Object>> contacts = new ArrayList<HashMap<String, Object>>();


            try
            {
                contacts = parser.parse(jObject);
            }
            catch (Exception e)
            {
                Log.d("Exception", e.toString());
            }

            // Keys in HashMap and the row views (TextView rd_textview, ImageView rd_imageview) they are bound to
            String[] from = { "name", "img" };
            // "img" is bound to the row ImageView. ImageLoaderTask later replaces it with a cached
            // file path, which SimpleAdapter binds as a resource id or, failing that, a URI.
            int[] to = { R.id.rd_textview, R.id.rd_imageview};

            //Instantiating an adapter to store each HashMap object
            SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), contacts, R.layout.teacher_listview_row_data, from, to);
            return adapter;
        }

        @Override
        protected void onPostExecute(SimpleAdapter adapter)
        {
            // setting the view adapter to the listView
            teacherListView.setAdapter(adapter);


            // Starts one image download per row and passes its position, so the result can be
            // written back into the same row map.
            for(int i=0; i<adapter.getCount(); i++)
            {
                HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter.getItem(i);

                // Call Asynchronous task to download imgage from url
                ImageLoaderTask imageLoader = new ImageLoaderTask();

                hmItem.put("position", i);

                // Starting ImageLoaderTask
                imageLoader.execute(hmItem);
            }

            teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    //getting listView click name to handover to new activity
                    HashMap<String, Object> hmItem = (HashMap<String, Object>) adapter.getItem(position);
                    final String name  = (String) hmItem.get("name");

                    //getting listView click image to handover to new activity
                    String image  = (String) hmItem.get("img_path");

                    //getting listView click designation to handover to new activity
                    final String designation  = (String) hmItem.get("designation");

                    //getting listView click cell to handover to new activity
                    final String cell  = (String) hmItem.get("cell");

                    //getting listView click email to handover to new activity
                    final String email  = (String) hmItem.get("email");

                    //handover listView click item to new activity
                    Intent intent = new Intent(getApplicationContext(), TeacherProfile.class);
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

    /**
     * Downloads one row image into the cache dir and returns its file path with the row position.
     * It returns null on any failure, and that row keeps its current image.
     */
    private class ImageLoaderTask extends AsyncTask<HashMap<String, Object>, Void, HashMap<String, Object>>
    {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, Object>... hmDownload)
        {
            // Getting downloaded img_path from calling activity
            String img_url = (String) hmDownload[0].get("img_path");

            // to return the bitmap and the position
            int pos = (Integer) hmDownload[0].get("position");

            try
            {
                // download new image, start
                URL newurl = new URL(img_url);
                HttpURLConnection conn = (HttpURLConnection) newurl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                File cacheDir = getBaseContext().getCacheDir();

                //download new image, end
                File f = new File(cacheDir.getPath() + "/wpta_" + pos+".png");
                FileOutputStream fos = new FileOutputStream(f);
                // decodeStream returns null for data it cannot decode; the following compress then
                // throws, and the catch below returns null.
                Bitmap b = BitmapFactory.decodeStream(is);
                // PNG is lossless, so the quality value 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
                fos.close();
                is.close();
                conn.disconnect();

                //Returning result
                HashMap<String, Object> hmResult = new HashMap<String, Object>();
                hmResult.put("img", f.getPath());
                hmResult.put("position", pos);

                return hmResult;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> hmResult)
        {
            // Image download failed
            if (hmResult == null)
            {
                // The row keeps whatever "img" value it already had.
                return;
            }

            // Path of the downloaded image
            String imgPath = (String) hmResult.get("img");

            //Downloaded Position
            int position = (Integer) hmResult.get("position");

            // Getting the adapter of the listView
            SimpleAdapter adapter = (SimpleAdapter) teacherListView.getAdapter();

            // Getting HashMap element which registered at position
            HashMap<String, Object> hm = (HashMap<String, Object>) adapter.getItem(position);

            // Updating "img" key with the downloaded image path
            hm.put("img", imgPath);

            // Notify changes
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onResume()
    {
        // Runs on every resume, so the cached list is re-read each time the screen returns.
        ShowSQLiteDBdata();
        super.onResume();
    }

    //Start SQLite Data operation
    private void ShowSQLiteDBdata()
    {
        //Opening SQLite database write permission
        sqLiteDatabaseForShowingData = sqLiteHelper.getWritableDatabase();
        // Any failure here, for example when the query throws, shows the toast instead of a list.
        // The cursor is closed only on the success path.
        try
        {
            // Reading all rows of the table into the cursor
            cursor = sqLiteDatabaseForShowingData.rawQuery("SELECT * FROM " + tableName() + "", null);

            //Clearing array list
            ID_Array.clear();
            // These lists are cleared on each call so the adapter reflects only the current rows.
            NAME_Array.clear();
            Designation_Array.clear();
            Cell_Array.clear();
            Email_Array.clear();
            ListViewClickItemName.clear();
            ListViewClickItemDesignation.clear();
            ListViewClickItemCell.clear();
            ListViewClickItemEmail.clear();

            /*
            moveToFirst() points the cursor at the first record;
            it returns false if the cursor is empty.
            */
            if (cursor.moveToFirst())
            {
                do
                {
                    // Column names must match the ones used by SQLiteTableBuild; getColumnIndex
                    // returns -1 for a name that is not there.
                    ID_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_ID)));
                    ListViewClickItemName.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    ListViewClickItemDesignation.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    ListViewClickItemCell.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));
                    ListViewClickItemEmail.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));
                    NAME_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_1)));
                    Designation_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_2)));
                    Cell_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_3)));
                    Email_Array.add(cursor.getString(cursor.getColumnIndex(Table_Column_4)));

                }
                while (cursor.moveToNext());
                /*
                Move the cursor to the next row.
                This method will return false if the cursor is already past the last entry in the result set.
                */
            }
            // Setting up Array adapter to call ListView adapter class.
            listAdapter = new ListAdapter(Office_public_relations.this, ID_Array, NAME_Array, Designation_Array, Cell_Array, Email_Array);
            listView.setAdapter(listAdapter);
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Please Connect Once to Internet", Toast.LENGTH_SHORT).show();
        }
    }
    //End SQLite Data operation


    public void SQLiteDataBaseBuild()
    {
        // Opens the same database file as SQLiteHelper, which is looked up by DATABASE_NAME.
        sqLiteDatabaseForSavingData = openOrCreateDatabase(SQLiteHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    //Start SQLite Table Create
    public void SQLiteTableBuild()
    {
        // IF NOT EXISTS keeps existing rows on later launches. DeletePreviousData is the step that
        // clears them.
        sqLiteDatabaseForSavingData.execSQL("CREATE TABLE IF NOT EXISTS " + tableName() + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + Table_Column_1 + " VARCHAR, " + Table_Column_2 + " VARCHAR, " + Table_Column_3 + " VARCHAR, " +Table_Column_4+ " VARCHAR);");
    }
    //End SQLite Table Create

    //Start SQLite Table data To Delete Previous Data
    public void DeletePreviousData()
    {
        sqLiteDatabaseForSavingData.execSQL("DELETE FROM " + tableName() + "");
    }
    //End SQLite Table data To Delete Previous Data

    //Start Class to Store JSon Parsed Data in SQLite Database Table Building
    private class StoreJSonDataInToSQLiteClass extends AsyncTask<Void, Void, Void>
    {
        public Context context;
        String FinalJSonResult;

        public StoreJSonDataInToSQLiteClass(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            HttpServiceClass httpServiceClassObject = new HttpServiceClass(strUrl);
            try
            {
                httpServiceClassObject.ExecutePostRequest();

                // For any other status code nothing is deleted or inserted, and the stored rows
                // stay.
                if (httpServiceClassObject.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    FinalJSonResult = httpServiceClassObject.getResponse();

                    if (FinalJSonResult != null)
                    {
                        JSONArray jsonArray = null;
                        try
                        {
                            //Stripping the "teachers" key so the data starts with the array
                            FinalJSonResult = FinalJSonResult.replaceAll("\\{\"teachers\":", "");
                            FinalJSonResult = FinalJSonResult.replaceAll("\\]", "]");

                            jsonArray = new JSONArray(FinalJSonResult);
                            DeletePreviousData();
                            JSONObject jsonObject;
                            String PARSE_1, PARSE_2, PARSE_3, PARSE_4;
                            String SQLiteDataBaseQueryHolder;

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                jsonObject = jsonArray.getJSONObject(i);
                                PARSE_1 = "name";
                                PARSE_2 = "designation";
                                PARSE_3 = "cell";
                                PARSE_4 = "email";

                                String val1, val2, val3, val4;

                                // getString throws when a key is missing. The catch below then
                                // stops the loop, and rows inserted before that one stay.
                                val1 = jsonObject.getString(PARSE_1);
                                val2 = jsonObject.getString(PARSE_2);
                                val3 = jsonObject.getString(PARSE_3);
                                val4 = jsonObject.getString(PARSE_4);

                                // Preparing the sql query in a string variable
                                SQLiteDataBaseQueryHolder = "INSERT INTO "+ tableName() + "" +
                                        " ('"+ Table_Column_1 +"','"+ Table_Column_2 +"','"+ Table_Column_3 +"','"+ Table_Column_4 +"') VALUES" +
                                        "(?, ?, ?, ?);";

                                //Execute our sql query to store the parsed data in Database
                                sqLiteDatabaseForSavingData.execSQL(SQLiteDataBaseQueryHolder, new Object[]{val1, val2, val3, val4});
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }


                }
                else
                {
                    // A toast is shown from the main thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(context, httpServiceClassObject.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
        protected void onPostExecute(Void result)
        {
            //Closing SQLite database
            sqLiteDatabaseForSavingData.close();
            ShowSQLiteDBdata();
        }
    }
    //End Class to Store JSon Parsed Data in SQLite Database Table Building
}
