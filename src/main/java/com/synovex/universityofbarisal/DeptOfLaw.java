package com.synovex.universityofbarisal;

// Staff list of the Law department, from its own table and file.
public class DeptOfLaw extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Law";
    }

    @Override
    protected String jsonFile() {
        return "Law.json";
    }
}
