package com.cyrobex.track.response;

import com.cyrobex.track.model.UserRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Roles a customer user can be given.
 */
public class UserRoleResponse extends GenericResponse {

    private List<UserRole> data = new ArrayList<>();

    public List<UserRole> getData() {
        return data;
    }
}
