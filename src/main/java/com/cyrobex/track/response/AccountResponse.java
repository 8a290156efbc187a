/*
 * Wraps the account list in the common response fields; data starts as an empty list, not null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AccountList;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts the user can switch to.
 */
public class AccountResponse extends GenericResponse {

    private List<AccountList> data = new ArrayList<>();

    public List<AccountList> getData() {
        return data;
    }
}
