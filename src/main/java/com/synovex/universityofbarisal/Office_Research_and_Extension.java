package com.synovex.universityofbarisal;

// Staff list of the Office of Research and Extension, from its own table and file.
public class Office_Research_and_Extension extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeResearchAndExtension";
    }

    @Override
    protected String jsonFile() {
        return "research_extension.json";
    }
}
