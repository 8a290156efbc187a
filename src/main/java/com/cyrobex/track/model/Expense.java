/*
 * One expense claim with its display strings, a numeric dateTime, edit and comment flags, and
 * three lists: action strings, ExpenseComment entries and AddFormField form data. All lists start
 * empty, and their getters return the live lists.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Expense {
    /**
     * The claimed and approved amounts are held as strings, and no arithmetic or parsing is done
     * on them here.
     */
    private String id, group, formTitle, title, claimed, currency, approved, status, last, empName, expFormId, thumb, desc, empColor, statusColor;
    /**
     * Primitive long, so a missing value reads as 0.
     */
    private long dateTime;
    /**
     * Both flags default to false when they are not set.
     */
    private boolean edit, canComment;

    private List<String> action = new ArrayList<>();

    private List<ExpenseComment> comment = new ArrayList<>();
    /**
     * The form fields of this expense as AddFormField entries; the list is never null unless it is
     * replaced from outside.
     */
    private List<AddFormField> data = new ArrayList<>();

    public String getGroup() {
        return group;
    }

    public boolean isCanComment() {
        return canComment;
    }

    public List<String> getAction() {
        return action;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClaimed() {
        return claimed;
    }

    public String getCurrency() {
        return currency;
    }

    public String getApproved() {
        return approved;
    }

    public String getExpFormId() {
        return expFormId;
    }

    public String getStatus() {
        return status;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getLast() {
        return last;
    }

    public List<ExpenseComment> getComment() {
        return comment;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpColor() {
        return empColor;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public List<AddFormField> getData() {
        return data;
    }

    public boolean isEdit() {
        return edit;
    }
}
