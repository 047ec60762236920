package com.synovex.universityofbarisal;

// Staff list of the Office of Networking and IT, from its own table and file.
public class Office_networkingIT extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeNetworkingIT";
    }

    @Override
    protected String jsonFile() {
        return "networking.json";
    }
}
