package com.synovex.universityofbarisal;

// Staff list of the History and Civilization department, from its own table and file.
public class DeptOfHistory extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "History";
    }

    @Override
    protected String jsonFile() {
        return "History.json";
    }
}
