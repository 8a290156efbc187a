/*
 * Extends GenericResponse with a user's account data: names, email, role id and title, status,
 * type, a thumb string, boolean flags, and two string maps of assets and geo targets. Only first
 * name, last name, email, id, last login, type and the getAPI flag have setters; every other field
 * is read-only from outside and keeps its Java default unless it is populated by other means.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.HashMap;

public class UserResponse extends GenericResponse {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String role;
    private String lastLogin;
    /**
     * lastLogin is a String while lastL is a nullable Long, and start and end are nullable Longs
     * too.
     */
    private Long lastL;
    private String type;
    private String status;
    private Long start;
    private Long end;
    private String name;
    private String className;
    private String thumb;
    /**
     * The boolean flags delete, getAPI and dar default to false; getAPI's accessor is named
     * isGetAPI because the field name already begins with get.
     */
    private boolean delete;
    private String roleId;
    private String roleTitle;
    private boolean getAPI;
    private boolean dar;
    /**
     * Both maps start empty, and getAssets and getGeoTargets return the live HashMap instances, so
     * a caller's puts change this response directly.
     */
    private HashMap<String, String> assets = new HashMap<>();
    private HashMap<String, String> geoTargets = new HashMap<>();

    public boolean isDar() {
        return dar;
    }

    public String getClassName() {
        return className;
    }

    public boolean isDelete() {
        return delete;
    }

    public Long getLastL() {
        return lastL;
    }

    public String getRole() {
        return role;
    }

    public String getThumb() {
        return thumb;
    }

    public boolean isGetAPI() {
        return getAPI;
    }

    public void setGetAPI(boolean getAPI) {
        this.getAPI = getAPI;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleTitle() {
        return roleTitle;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Long getEnd() {
        return end;
    }

    public Long getStart() {
        return start;
    }

    public HashMap<String, String> getGeoTargets() {
        return geoTargets;
    }

    public HashMap<String, String> getAssets() {
        return assets;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
