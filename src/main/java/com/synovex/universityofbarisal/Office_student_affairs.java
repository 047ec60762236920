package com.synovex.universityofbarisal;

// Staff list of the Office of Student Affairs, from its own table and file.
public class Office_student_affairs extends Office_public_relations {

    @Override
    protected String tableName() {
        return "OfficeStudentAffairs";
    }

    @Override
    protected String jsonFile() {
        return "student_affairs.json";
    }
}
