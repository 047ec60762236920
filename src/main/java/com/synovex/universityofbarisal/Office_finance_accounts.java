package com.synovex.universityofbarisal;

// Staff list of the Office of Finance and Accounts, from its own table and file.
public class Office_finance_accounts extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeFinanceAccounts";
    }

    @Override
    protected String jsonFile() {
        return "finance.json";
    }
}
