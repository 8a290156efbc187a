/*
 * Read-only leave request: leave type, from and to strings, apply type, hint, comment, two status
 * strings, name, id, duration, slot and day count. LeaveType is nested inside and carries a name
 * and an id.
 */
package com.cyrobex.track.model;

public class EmployeeLeave {
    private LeaveType leaveType;
    private String fromS, applyType, hint, comment, toS, enumStatus, status, name, id;
    private float duration;
    /**
     * Boxed Integer, so getSlot may return null, whereas noOfDays is a primitive int that defaults
     * to 0.
     */
    private Integer slot;
    private int noOfDays;

    public String getApplyType() {
        return applyType;
    }

    public String getHint() {
        return hint;
    }

    public float getDuration() {
        return duration;
    }

    public Integer getSlot() {
        return slot;
    }

    public String getName() {
        return name;
    }

    public LeaveType getLeaveType() {
        return leaveType;
    }

    public String getId() {
        return id;
    }

    public String getFromS() {
        return fromS;
    }

    public String getToS() {
        return toS;
    }

    public String getComment() {
        return comment;
    }

    public String getStatus() {
        return status;
    }

    public String getEnumStatus() {
        return enumStatus;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    /**
     * An inner class, not a static one, so building an instance directly needs an enclosing
     * EmployeeLeave. Its fields are public, so the getters are not the only way to reach them.
     */
    public class LeaveType {
        public String name, id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
