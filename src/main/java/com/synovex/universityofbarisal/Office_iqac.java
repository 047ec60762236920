package com.synovex.universityofbarisal;

// Staff list of the Institutional Quality Assurance Cell, from its own table and file.
public class Office_iqac extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeIQAC";
    }

    @Override
    protected String jsonFile() {
        return "iqac.json";
    }
}
