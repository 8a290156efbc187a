/*
 * A request body filled field by field through setters; the class has no getters and no explicit
 * constructor, so every field starts null.
 */
package com.cyrobex.track.model;

/**
 * Body of the request that creates a login for a customer of an employee.
 */
public class EmpCustCreateUser {

    private String id;
    private String name;
    private String email;
    private String password;
    /**
     * empCustomerId links the new login to the employee's customer record, apart from the login's
     * own id.
     */
    private String empCustomerId;
    private String roleId;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
