package com.synovex.universityofbarisal;

// Staff list of the Botany department, from its own table and file.
public class DeptOfBotany extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Botany";
    }

    @Override
    protected String jsonFile() {
        return "Botany.json";
    }
}
