package com.synovex.universityofbarisal;

// Staff list of Shere Bangla Hall, from its own table and file.
public class Office_sbh extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeSBH";
    }

    @Override
    protected String jsonFile() {
        return "sbh.json";
    }
}
