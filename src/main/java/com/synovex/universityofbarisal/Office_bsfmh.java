package com.synovex.universityofbarisal;

// Staff list of Bangamata Sheikh Fazilatunnesa Mujib Hall, from its own table and file.
public class Office_bsfmh extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeBSFMH";
    }

    @Override
    protected String jsonFile() {
        return "bsfmh.json";
    }
}
