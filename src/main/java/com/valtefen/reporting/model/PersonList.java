package com.valtefen.reporting.model;

public class PersonList  {

    private final String Name;
    private final String Code;
    private final String ID;

    public String getCode() {
        return  Code;
    }

    public String getName() {
        return  Name;
    }

    /**
     * All three fields start as empty strings; Gson fills them from the reply.
     */
    public PersonList() {
        Name = "";
        Code = "";
        ID ="";
    }
}
