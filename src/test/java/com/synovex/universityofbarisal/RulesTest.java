/*
 * Tests, outside any Activity, of how TeacherJSONParser turns a teachers array into maps and how
 * HttpServiceClass reports a POST that is not answered with 200.
 */
package com.synovex.universityofbarisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The rules that the staff screens rest on, outside any screen. */
public class RulesTest {

    @Test
    public void parserKeepsOrderAndGivesAnEmptyMapForAnIncompleteEntry() throws Exception {
        // Entry B has only a name. It must come out as an empty map, and C after it must still be
        // parsed, so one incomplete entry neither stops parsing nor shifts positions.
        List<HashMap<String, Object>> teachers = new TeacherJSONParser().parse(new JSONObject("{\"teachers\":["
                + "{\"name\":\"A\",\"img\":\"https://app.campus.example/a.png\",\"designation\":\"Professor\",\"cell\":\"1\",\"email\":\"a@x\"},"
                + "{\"name\":\"B\"},"
                + "{\"name\":\"C\",\"img\":\"c.png\",\"designation\":\"Lecturer\",\"cell\":\"\",\"email\":\"c@x\"}]}"));
        assertEquals(3, teachers.size());
        HashMap<String, Object> first = teachers.get(0);
        assertEquals("A", first.get("name"));
        // img holds the local logo drawable id, while the address from the JSON goes to img_path.
        assertEquals(R.drawable.bu_face_logo, first.get("img"));
        assertEquals("https://app.campus.example/a.png", first.get("img_path"));
        assertEquals("Professor", first.get("designation"));
        assertEquals("1", first.get("cell"));
        assertEquals("a@x", first.get("email"));
        assertTrue(teachers.get(1).isEmpty());
        // C has an empty cell string yet is still parsed, so an empty value counts as present.
        assertEquals("C", teachers.get(2).get("name"));
    }

    @Test
    public void postToAMissingFileKeepsTheCodeAndMessage() throws Exception {
        HttpServiceClass service = new HttpServiceClass("https://app.campus.example/app/admin/missing.json");
        // The call throws only if the connection fails. A 404 returns normally with the code and
        // the server's reason phrase stored, and response stays null.
        service.ExecutePostRequest();
        assertEquals(404, service.getResponseCode());
        assertEquals("Not Found", service.getErrorMessage());
        assertNull(service.getResponse());
    }
}
