package com.synovex.universityofbarisal;

// Staff list of the Economics department, from its own table and file.
public class DeptOfEconomics extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Economics";
    }

    @Override
    protected String jsonFile() {
        return "Economics.json";
    }
}
