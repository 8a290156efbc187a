package com.cyrobex.track.model.visitor;

/**
 * A visitor type as listed and chosen at entry: the fields of VisitorTypes plus status, create time and the otp and photo flags.
 */
public class VisitorType extends VisitorTypes {

    private String status;
    private Long createTime;
    private boolean otp;
    private boolean thumb;

    public String getStatus() {
        return status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public boolean isOtp() {
        return otp;
    }

    public boolean isThumb() {
        return thumb;
    }
}
