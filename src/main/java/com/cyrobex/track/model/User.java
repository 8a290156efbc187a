/*
 * Copies a customer reply into a user with identity fields, accounts, support queries and a chosen
 * current account. First name, last name, class name, customer id and account can later be
 * replaced through setters.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;

import java.util.List;
import java.util.Map;

/**
 * The signed-in user, built from the customer reply of login or config and kept in the preferences.
 */
public class User {

    private String id;
    private String email;
    private String accountId;
    private String appSessionId;
    private String className;
    private String firstName;
    private String lastName;
    private String customerId;
    private Account account;
    private List<Account> accounts;
    private List<String> supportQuery;
    private Map<String, String> localeData;

    /** Copies the customer's identity and accounts; the account is the one of the customer id, else the first. */
    public User(CustomerResponse customer) {
        // customer must not be null, since every field is read from it before any check.
        this.id = customer.getId();
        this.firstName = customer.getFirstName();
        this.lastName = customer.getLastName();
        this.email = customer.getEmail();
        this.className = customer.getClassName();
        this.customerId = customer.getCustomerId();
        this.accountId = customer.getAccountId();
        this.appSessionId = customer.getAppSessionId();
        this.accounts = customer.getAccounts();
        this.supportQuery = customer.getSupportQuery();
        // With a null or empty account list, account stays null. Otherwise the first account is
        // the default, and the loop replaces it with the first one whose customer id equals this
        // user's; accounts with a null customer id are skipped. Example: accounts A (customer c1)
        // and B (customer c2) with customerId c2 give B; with customerId null no equals call
        // matches, so A is kept.
        if (accounts != null && !accounts.isEmpty()) {
            account = accounts.get(0);
            for (Account a : accounts) {
                if (a.getCustomerId() != null && a.getCustomerId().equals(customerId)) {
                    account = a;
                    break;
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Replaces only the current account; customerId and accounts are left as they are.
     */
    public void setAccount(Account account) {
        this.account = account;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public List<String> getSupportQuery() {
        return supportQuery;
    }

    public Map<String, String> getLocaleData() {
        return localeData;
    }
}
