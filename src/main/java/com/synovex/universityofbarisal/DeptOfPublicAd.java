package com.synovex.universityofbarisal;

// Staff list of the Public Administration department, from its own table and file.
public class DeptOfPublicAd extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "PublicAd";
    }

    @Override
    protected String jsonFile() {
        return "PublicAd.json";
    }
}
