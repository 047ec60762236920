package com.synovex.universityofbarisal;

// Staff list of the Chemistry department, from its own table and file.
public class DeptOfChemistry extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Chemistry";
    }

    @Override
    protected String jsonFile() {
        return "Chemistry.json";
    }
}
