package com.valtefen.reporting.model;

public class PersonList  {

    private final String Name;
    private final String Code;
    private final String ID;

    public String getCode() {
        return  "";
    }

    public String getName() {
        return  "";
    }

    /**
     * All three fields are final and fixed to empty strings here.
     */
    public PersonList() {
        Name = "";
        Code = "";
        ID ="";
    }
}
