package com.synovex.universityofbarisal;

// Staff list of the Office of Chief Engineer, from its own table and file.
public class Office_chief_engineer extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeChiefEngineer";
    }

    @Override
    protected String jsonFile() {
        return "chief_engineer.json";
    }
}
