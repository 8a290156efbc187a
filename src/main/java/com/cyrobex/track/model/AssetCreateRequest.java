/*
 * Builds the body of an asset create-or-edit request: the caller fills the top-level fields and
 * one or more of the three specification objects through setters, then hands the whole object on.
 * The specification classes are inner classes, not static, so each is created from a request
 * instance, as in request.new VehicleSpecification(), and keeps a reference to it. Nothing here
 * links type to the specification that is filled in or clears the others. Several fields, such as
 * type and the employee dates, have setters but no getters.
 */
package com.cyrobex.track.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Body of the request that creates or edits an asset; specification holds the fields of its type.
 */
public class AssetCreateRequest {

    private String id;
    private String name;
    private String number;
    private String assetGroupId;
    /**
     * An enum, so only VEHICLE, EMPLOYEE or ASSET can be set; null while setType is never called.
     */
    private AssetType type;
    /**
     * Holds a VehicleSpecification despite its general name; the other two kinds have their own
     * fields.
     */
    private VehicleSpecification specification;
    private AssetSpecification assetSpecification;
    private EmployeeSpecification employeeSpecification;
    /**
     * Each employee date is held twice at this level, as text in empDobS and empDojS and as a
     * number in empDob and empDoj; the setters are independent, so keeping each pair in step is up
     * to the caller.
     */
    private String empDobS;
    private String empDojS;
    /**
     * Primitive long: a date never set reads as 0, while EmployeeSpecification.dob and doj are
     * Long and stay null.
     */
    private long empDob;
    private long empDoj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAssetGroupId() {
        return assetGroupId;
    }

    public void setAssetGroupId(String assetGroupId) {
        this.assetGroupId = assetGroupId;
    }

    /**
     * No getter matches this setter; the value is only stored.
     */
    public void setType(AssetType type) {
        this.type = type;
    }

    public VehicleSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(VehicleSpecification specification) {
        this.specification = specification;
    }

    public AssetSpecification getAssetSpecification() {
        return assetSpecification;
    }

    public void setAssetSpecification(AssetSpecification assetSpecification) {
        this.assetSpecification = assetSpecification;
    }

    public EmployeeSpecification getEmployeeSpecification() {
        return employeeSpecification;
    }

    public void setEmployeeSpecification(EmployeeSpecification employeeSpecification) {
        this.employeeSpecification = employeeSpecification;
    }

    public void setEmpDobS(String empDobS) {
        this.empDobS = empDobS;
    }

    public void setEmpDojS(String empDojS) {
        this.empDojS = empDojS;
    }

    public void setEmpDob(long empDob) {
        this.empDob = empDob;
    }

    public void setEmpDoj(long empDoj) {
        this.empDoj = empDoj;
    }

    /** The kind of asset created. */
    public enum AssetType {
        /**
         * The constant names are fixed values: renaming one changes what name() returns and what
         * any serializer writing enum names sends.
         */
        VEHICLE, EMPLOYEE, ASSET
    }

    /** Specification of a vehicle. */
    public class VehicleSpecification {
        private String type;
        private String color;
        private String model;
        private String manufacture;
        private String year;
        private String fuelType;
        /**
         * Primitive float, so a vehicle whose mileage is never set holds 0.
         */
        private float mileage;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getManufacture() {
            return manufacture;
        }

        public void setManufacture(String manufacture) {
            this.manufacture = manufacture;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getFuelType() {
            return fuelType;
        }

        public void setFuelType(String fuelType) {
            this.fuelType = fuelType;
        }

        public float getMileage() {
            return mileage;
        }

        public void setMileage(float mileage) {
            this.mileage = mileage;
        }
    }

    /** Specification of an asset that is neither a vehicle nor an employee. */
    public class AssetSpecification {
        /**
         * Only type and color; an asset of the third kind carries no other details in this
         * request.
         */
        private String type;
        private String color;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /** App settings of an employee; controlTrack lets the employee switch tracking. */
    public class AppSettings {
        /**
         * Primitive, so an AppSettings that exists always carries a value, false unless set;
         * leaving appSettings null on the employee is the only way to carry none.
         */
        private boolean controlTrack;

        public boolean isControlTrack() {
            return controlTrack;
        }

        public void setControlTrack(boolean controlTrack) {
            this.controlTrack = controlTrack;
        }
    }

    /** Specification of an employee; dob and doj are epoch milliseconds. */
    public class EmployeeSpecification {
        private String email;
        private String password;
        private String role;
        private String label;
        private String addr;
        private String gender;
        private String bgrp;
        private String thumb;
        private String parentId;
        /**
         * Shift and leave profile go in as ids, while Asset returns them as KeyValue objects
         * through getEmpShift and getLeaveProfile.
         */
        private String empShiftId;
        private String leaveProfileId;
        /**
         * Set only through setHomeLocation; there is no getter, unlike Asset.getHomeLocation on
         * the read side.
         */
        private GeoData homeLocation;
        private boolean track;
        private boolean autoPunchOutDisable;
        /**
         * Boolean object, so null, false and true are three distinct values, unlike track and
         * autoPunchOutDisable, which read false when unset.
         */
        private Boolean manpower;
        /**
         * Long objects, null until set; unboxing an unset one into a long throws
         * NullPointerException.
         */
        private Long dob;
        private Long doj;
        private AppSettings appSettings;
        /**
         * Same map type as Asset.getFilter, so a fetched asset's map can be set here unchanged;
         * setFilter keeps the reference it is given, not a copy.
         */
        private Map<String, List<BroadcastFilter>> filter;
        /**
         * LinkedHashMap keeps insertion order, so iterating it returns tags in the order they were
         * put.
         */
        private LinkedHashMap<String, String> tags;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getBgrp() {
            return bgrp;
        }

        public void setBgrp(String bgrp) {
            this.bgrp = bgrp;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getEmpShiftId() {
            return empShiftId;
        }

        public void setEmpShiftId(String empShiftId) {
            this.empShiftId = empShiftId;
        }

        public String getLeaveProfileId() {
            return leaveProfileId;
        }

        public void setLeaveProfileId(String leaveProfileId) {
            this.leaveProfileId = leaveProfileId;
        }

        public void setHomeLocation(GeoData homeLocation) {
            this.homeLocation = homeLocation;
        }

        public boolean isTrack() {
            return track;
        }

        public void setTrack(boolean track) {
            this.track = track;
        }

        public boolean isAutoPunchOutDisable() {
            return autoPunchOutDisable;
        }

        public void setAutoPunchOutDisable(boolean autoPunchOutDisable) {
            this.autoPunchOutDisable = autoPunchOutDisable;
        }

        public Boolean getManpower() {
            return manpower;
        }

        public void setManpower(Boolean manpower) {
            this.manpower = manpower;
        }

        public Long getDob() {
            return dob;
        }

        public void setDob(Long dob) {
            this.dob = dob;
        }

        public Long getDoj() {
            return doj;
        }

        public void setDoj(Long doj) {
            this.doj = doj;
        }

        public AppSettings getAppSettings() {
            return appSettings;
        }

        /**
         * The AppSettings passed in must itself be created from a request instance, as with every
         * inner class here.
         */
        public void setAppSettings(AppSettings appSettings) {
            this.appSettings = appSettings;
        }

        public Map<String, List<BroadcastFilter>> getFilter() {
            return filter;
        }

        public void setFilter(Map<String, List<BroadcastFilter>> filter) {
            this.filter = filter;
        }

        public LinkedHashMap<String, String> getTags() {
            return tags;
        }

        /**
         * Takes a LinkedHashMap, not any Map, so a caller holding another Map type must copy it
         * into one first.
         */
        public void setTags(LinkedHashMap<String, String> tags) {
            this.tags = tags;
        }
    }
}
