/*
 * Holds one batch's allotment record as immutable values read through getters. The class has no
 * setters, so whatever the constructor assigns is what every getter returns for the object's
 * lifetime.
 */
package com.valtefen.reporting.model;

public class Batch {
    private final int BatchAllotID;
    private final String BatchName;
    private final String SubjectName;
    private final int PeriodID;
    private final int CourseDurationAllotID;
    private final int CrsDurationSubjAllotID;
    private final String CasualID;
    private final int CasualPeriodID;
    private final int CasualPeriodAllotID;
    private final String TimeFrom;
    private final String TimeTo;
    private final String AttendancePeriodDayScheduledTimingID;
    private final String CrsSubjAllotCode;

    public String getSessEduCntrAllotID() {
        return SessEduCntrAllotID;
    }

    /**
     * Declared below its getter but final like the others, so the constructor must assign it; it
     * starts as an empty string.
     */
    private final String SessEduCntrAllotID;

    /**
     * Package-private, so only code in this package can create a Batch. It keeps just the given
     * key and fills every other field with an empty string or zero.
     */
    Batch(int key){
        BatchAllotID = key;
        BatchName = "";
        SubjectName = "";
        PeriodID = 0;
        CourseDurationAllotID = 0;
        CrsDurationSubjAllotID = 0;
        // Unlike the other text fields, this ID and the scheduled-timing ID default to the string
        // "0" rather than "", so an emptiness check will not detect the default.
        CasualID = "0";
        CasualPeriodID = 0;
        CasualPeriodAllotID = 0;
        TimeFrom = "";
        TimeTo = "";
        AttendancePeriodDayScheduledTimingID = "0";
        CrsSubjAllotCode = "";
        SessEduCntrAllotID = "";

    }

    public String getCrsSubjAllotCode() {
        return CrsSubjAllotCode;
    }

    public int getCasualPeriodAllotID() {
        return CasualPeriodAllotID;
    }

    public String getAttendancePeriodDayScheduledTimingID() {
        return AttendancePeriodDayScheduledTimingID;
    }

    public String getTimeFrom() {
        return TimeFrom;
    }

    public String getTimeTo() {
        return TimeTo;
    }

    public int getCrsDurationSubjAllotID() {
        return CrsDurationSubjAllotID;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public String getBatchName() {
        return BatchName;
    }

    public int getBatchAllotID() {
        return BatchAllotID;
    }

    public int getPeriodID() {
        return PeriodID;
    }

    public int getCourseDurationAllotID() {
        return CourseDurationAllotID;
    }

    public String getCasualID() {
        return CasualID;
    }

    public int getCasualPeriodID() {
        return CasualPeriodID;
    }

}
