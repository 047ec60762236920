package com.synovex.universityofbarisal;

// Staff list of Bangabandhu Hall, from its own table and file.
public class Office_bbh extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeBBH";
    }

    @Override
    protected String jsonFile() {
        return "bbh.json";
    }
}
