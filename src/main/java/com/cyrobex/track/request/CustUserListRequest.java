/*
 * Wraps a single Pagination object, which has a setter and no getter.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.Pagination;

public class CustUserListRequest {
    private Pagination pagination;

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

}
