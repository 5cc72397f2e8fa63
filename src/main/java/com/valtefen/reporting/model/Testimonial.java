/*
 * Holds one testimonial's name, photo, detail and message as final strings set once by the
 * constructor and only read afterwards. The constructor makes no check, so any of them may be
 * null.
 */
package com.valtefen.reporting.model;

public class Testimonial {
    private final String name;
    private final String photo;
    private final String  detail;
    private final String message;
    public Testimonial(String name, String photo, String detail, String message) {
        this.name = name;
        this.photo = photo;
        this.detail = detail;
        this.message = message;
    }
    public String getName() {
        return this.name;
    }

    public String getPhoto() {
        return this.photo;
    }
    public String getDetail() {
        return this.detail;
    }
    public String getMessage() {
        return this.message;
    }
}
