/*
 * Represents one option for a selection list, holding an int key, an alternative string key,
 * display text and a reference number.
 */
package com.valtefen.reporting.model;

public class SpinnerItem {
    private int Key;
    private String Value;
    private int Reference;
    private String StringKey;

    /**
     * Builds the placeholder entry: key 0 with the text "- Select -".
     */
    public SpinnerItem() {
        Key = 0;
        Value = "- Select -";
        Reference = 0;
        StringKey = "";
    }

    public SpinnerItem(String s) {
        Key = 0;
        Value = s;
        Reference = 0;
        StringKey = "";
    }

    public SpinnerItem(int Key, String Value) {
        this.Key = Key;
        this.Value = Value;
        this.Reference = 0;
        this.StringKey = "";
    }

    /**
     * Keeps the numeric key at 0, so items built this way are told apart only by StringKey.
     */
    public SpinnerItem(String StringKey, String Value) {
        this.Key = 0;
        this.Reference = 0;
        this.Value = Value;
        this.StringKey = StringKey;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    /**
     * Returns the int field boxed as Integer. The setters below unbox their argument, so passing
     * null throws NullPointerException.
     */
    public Integer getReference() {
        return Reference;
    }

    public void setReference(Integer Reference) {
        this.Reference = Reference;
    }

    public Integer getKey() {
        return Key;
    }

    public void setKey(Integer Key) {
        this.Key = Key;
    }

    public String getStringKey() {
        return StringKey;
    }

    public void setStringKey(String StringKey) {
        this.StringKey = StringKey;
    }

}
