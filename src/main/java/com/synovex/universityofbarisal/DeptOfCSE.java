package com.synovex.universityofbarisal;

// Staff list of the Computer Science and Engineering department, from its own table and file.
public class DeptOfCSE extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "CSE";
    }

    @Override
    protected String jsonFile() {
        return "CSE.json";
    }
}
