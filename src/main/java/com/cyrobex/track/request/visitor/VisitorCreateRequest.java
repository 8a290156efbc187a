/*
 * Holds the fields a visitor-creation request carries, as eight independent strings with a plain
 * getter and setter for each. Nothing is validated or defaulted, so every field stays null until
 * its setter is called, and callers must fill whatever the receiver needs before sending.
 */
package com.cyrobex.track.request.visitor;

public class VisitorCreateRequest {

    /**
     * Kept as a String like every other field; the class does no format checks, so any value,
     * empty or null, is stored exactly as given.
     */
    private String otp;

    private String thumb;

    private String typeId;

    private String empCustomerId;

    private String name;

    private String contact;

    private String iden;

    private String companyId;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setIden(String iden) {
        this.iden = iden;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getEmpCustomerId() {
        return empCustomerId;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getIden() {
        return iden;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getThumb() {
        return thumb;
    }
}
