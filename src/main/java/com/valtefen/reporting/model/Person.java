/*
 * Keeps one signed-in user's account details in a Serializable bean that can be written and read
 * as a whole through Java serialization. Every field is initialised inline to an empty string,
 * zero, false or a blank char. A freshly built Person therefore returns no nulls until a setter is
 * given null.
 */
package com.valtefen.reporting.model;

import java.io.Serializable;

public class Person implements Serializable{

    /**
     * Text fields default to "" rather than null, so callers can compare or concatenate them on a
     * new object without a null check.
     */
    private String LastAccountActivityID = "";
    private String ApiKey = "";
    private String LoginCode = "";
    private String LoginCodeCaption ="";
    /**
     * Numeric IDs start at 0 until the setters assign real values.
     */
    private int PersonID = 0;
    private int DeviceID = 0;

    private String UserName = "";
    /**
     * Starts as a space character rather than '\0', so an unset login type compares equal to ' '.
     */
    private char LoginType = ' ';
    private boolean Status = false;
    private boolean ASPEnable = false;
    private String LastLoginTime = "";
    private String Password = "";
    private String Image = "";
    private String PrimaryContact = "";


    public boolean isASPEnable() {
        return ASPEnable;
    }

    public void setASPEnable(boolean ASPEnable) {
        this.ASPEnable = ASPEnable;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    public String getPrimaryContact() {
        return PrimaryContact;
    }

    public void setPrimaryContact(String primaryContact) {
        PrimaryContact = primaryContact;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int deviceID) {
        DeviceID = deviceID;
    }

    public String getLoginCode() {
        return LoginCode;
    }

    public void setLoginCode(String loginCode) {
        LoginCode = loginCode;
    }

    public String getLoginCodeCaption() {
        return LoginCodeCaption;
    }

    public void setLoginCodeCaption(String loginCodeCaption) {
        LoginCodeCaption = loginCodeCaption;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public char getLoginType() {
        return LoginType;
    }

    public void setLoginType(char loginType) {
        LoginType = loginType;
    }

    public boolean getStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }

    public int getPersonID() {
        return PersonID;
    }

    public void setPersonID(int personID) {
        PersonID = personID;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getLastLoginTime() {
        return LastLoginTime;
    }

    /**
     * The parameter name differs from the field, but it writes LastLoginTime; the value is kept as
     * text in whatever form the caller supplies.
     */
    public void setLastLoginTime(String loginTime) {
        this.LastLoginTime = loginTime;
    }

    public String getLastAccountActivityID() {
        return LastAccountActivityID;
    }

    public void setLastAccountActivityID(String lastAccountActivityID) {
        LastAccountActivityID = lastAccountActivityID;
    }
}
