package com.synovex.universityofbarisal;

/**
 * Lists the Law faculty's departments, the way BusinessStudiesActivity lists its own.
 */
public class LawActivity extends BusinessStudiesActivity {
    {
        listviewitem = new String[]{"Law"};
        listviewimage = new int[]{R.drawable.ic_law};
        departments = new Class<?>[]{DeptOfLaw.class};
    }
}
