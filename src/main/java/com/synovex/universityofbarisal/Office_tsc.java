package com.synovex.universityofbarisal;

// Staff list of the Office of TSC, from its own table and file.
public class Office_tsc extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeTSC";
    }

    @Override
    protected String jsonFile() {
        return "tsc.json";
    }
}
