/*
 * Turns a JSON object with a "teachers" array into a list of maps, one map per teacher. parse
 * pulls out the array. If that fails, the exception is logged and an empty array is used, so the
 * result is an empty list rather than null. getTeachers walks the array and builds each map
 * through getTeacher. getTeacher copies five string fields and adds a fixed drawable id under
 * "img", while the photo path from the JSON goes under "img_path".
 */
package com.synovex.universityofbarisal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherJSONParser {
    public List<HashMap<String,Object>> parse(JSONObject jsonObject) {

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = jsonObject.getJSONArray("teachers");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getTeachers(jsonArray);
    }
    private List<HashMap<String, Object>> getTeachers(JSONArray jsonArray){
        int teacherCount = jsonArray.length();
        List<HashMap<String,Object>> teacherList = new ArrayList<HashMap<String,Object>>();
        HashMap<String,Object> teacher = null;
        // The list keeps the array's order, and every element handed back by getTeacher is added,
        // even an empty map.
        for(int i=0; i<teacherCount;i++){
            try {
                teacher = getTeacher((JSONObject) jsonArray.get(i));
                teacherList.add(teacher);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return teacherList;
    }
    private HashMap<String,Object> getTeacher(JSONObject jsonObject){

        HashMap<String,Object> teacher = new HashMap<String,Object>();
        String name = "";
        String imgPath = "";
        String designation = "";
        String cell = "";
        String email = "";

        // All five getString calls run before any put. So if any key is missing, for example an
        // object with "name" and "img" but no "designation", nothing is stored and the teacher is
        // returned as an empty map.
        try {
            name = jsonObject.getString("name");
            imgPath = jsonObject.getString("img");
            designation = jsonObject.getString("designation");
            cell = jsonObject.getString("cell");
            email = jsonObject.getString("email");

            teacher.put("name",name);
            // "img" holds a local drawable resource id, not the JSON value; the JSON "img" string
            // is stored under "img_path".
            teacher.put("img",R.drawable.bu_face_logo);
            teacher.put("img_path",imgPath);
            teacher.put("designation",designation);
            teacher.put("cell",cell);
            teacher.put("email",email);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teacher;
    }
}
