/*
 * Holds a profile update: first and last name, plus either a class name or a request to clear it.
 */
package com.cyrobex.track.request;

/**
 * Body of a profile update.
 */
public class ProfileRequest {

    private String firstName;
    private String lastName;
    private String className;
    /**
     * True clears the class name.
     */
    private Boolean classNameR;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Boxes into a Boolean, so classNameR stays null until this is called.
     */
    public void setClassNameR(boolean classNameR) {
        this.classNameR = classNameR;
    }
}
