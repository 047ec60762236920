package com.synovex.universityofbarisal;

// Staff list of the Office of Examinations Controller, from its own table and file.
public class Office_examcontroller extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeExamController";
    }

    @Override
    protected String jsonFile() {
        return "examcontroller.json";
    }
}
