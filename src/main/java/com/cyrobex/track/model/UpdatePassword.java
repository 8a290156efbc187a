/*
 * Gathers the old, new and confirmation passwords through setters only; nothing here checks that
 * the new and confirmation values match.
 */
package com.cyrobex.track.model;

/**
 * Body of the change password request.
 */
public class UpdatePassword {

    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
