package com.synovex.universityofbarisal;

// Staff list of the Rover Scout, from its own table and file.
public class Office_scout extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeScout";
    }

    @Override
    protected String jsonFile() {
        return "scout.json";
    }
}
