/*
 * Callback passing one CompanyData entry for the listener to add.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.visitor.CompanyData;

public interface OnCompanyAddListener {
    void addCompany(CompanyData companyData);
}
