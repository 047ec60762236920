package com.synovex.universityofbarisal;

// Staff list of the Research Cell, from its own table and file.
public class Office_research_cell extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeResearchCell";
    }

    @Override
    protected String jsonFile() {
        return "research_cell.json";
    }
}
