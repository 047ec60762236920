package com.synovex.universityofbarisal;

// Staff list of Sheikh Hasina Hall, from its own table and file.
public class Office_shh extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeSHH";
    }

    @Override
    protected String jsonFile() {
        return "shh.json";
    }
}
