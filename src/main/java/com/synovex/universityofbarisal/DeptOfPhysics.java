package com.synovex.universityofbarisal;

// Staff list of the Physics department, from its own table and file.
public class DeptOfPhysics extends DeptOfAccounting {

    @Override
    protected String tableName() {
        return "Physics";
    }

    @Override
    protected String jsonFile() {
        return "Physics.json";
    }
}
