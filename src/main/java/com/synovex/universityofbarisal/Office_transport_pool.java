package com.synovex.universityofbarisal;

// Staff list of the Transport Pool, from its own table and file.
public class Office_transport_pool extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeTransportPool";
    }

    @Override
    protected String jsonFile() {
        return "transport.json";
    }
}
