package com.synovex.universityofbarisal;

// Staff list of the Office of Chief Medical Officer, from its own table and file.
public class Office_chief_medical_officer extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeChiefMedicalOfficer";
    }

    @Override
    protected String jsonFile() {
        return "medical.json";
    }
}
