package com.synovex.universityofbarisal;

// Staff list of the Biochemistry and Biotechnology department, from its own table and file.
public class DeptOfBiochemistry extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Biochemistry";
    }

    @Override
    protected String jsonFile() {
        return "Biochemistry.json";
    }
}
