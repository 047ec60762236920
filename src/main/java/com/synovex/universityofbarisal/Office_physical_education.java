package com.synovex.universityofbarisal;

// Staff list of the Office of Physical Education, from its own table and file.
public class Office_physical_education extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficePhysicalEducation";
    }

    @Override
    protected String jsonFile() {
        return "physical_education.json";
    }
}
