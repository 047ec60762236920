package com.synovex.universityofbarisal;

// Staff list of the Philosophy department, from its own table and file.
public class DeptOfPhilosophy extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Philosophy";
    }

    @Override
    protected String jsonFile() {
        return "Philosophy.json";
    }
}
