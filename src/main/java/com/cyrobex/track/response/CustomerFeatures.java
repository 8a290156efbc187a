/*
 * Holds a customer's feature switches as booleans. Ten of them start true (places through
 * vehiclesFilter), schoolUser is explicitly false and the other ten default to false, so a fresh
 * instance enables only the first group. Only assetGroup, trips, immobilizer, places, geoTag,
 * traffic and cluster have setters; the rest are read-only through is-getters.
 */
package com.cyrobex.track.response;

public class CustomerFeatures {

    /**
     * True by default, so the features object an Account creates with new CustomerFeatures reports
     * these ten as enabled until they are changed.
     */
    private boolean places = true;

    private boolean geoTag = true;

    private boolean immobilizer = true;

    private boolean trips = true;

    private boolean assetGroup = true;

    private boolean assetShare = true;

    private boolean assetFilter = true;

    private boolean alertFilter = true;

    private boolean feedsFilter  = true;

    private boolean vehiclesFilter = true;

    /**
     * Explicitly false, the same value an uninitialised boolean gets, so removing the initialiser
     * would change nothing.
     */
    private boolean schoolUser = false;

    /**
     * These ten have no initialiser and read false on a fresh instance; among them, only traffic
     * and cluster can be changed through setters.
     */
    private boolean traffic;

    private boolean cluster;

    private boolean employeeOrder;

    private boolean employeeTrack;

    private boolean employee;

    private boolean routes;

    private boolean employeeDocumentType;

    private boolean employeeServiceRequest;

    private boolean employeeTaskReminder;

    private boolean employeeCustomerApp;

    public boolean isEmployeeTaskReminder() {
        return employeeTaskReminder;
    }

    public boolean isEmployeeDocumentType() {
        return employeeDocumentType;
    }

    public boolean isEmployee() {
        return employee;
    }

    public boolean isEmployeeServiceRequest() {
        return employeeServiceRequest;
    }

    public boolean isEmployeeCustomerApp() {
        return employeeCustomerApp;
    }

    public boolean isSchoolUser() {
        return schoolUser;
    }

    public boolean isEmployeeOrder() {
        return employeeOrder;
    }

    public boolean isEmployeeTrack() {
        return employeeTrack;
    }

    public boolean isVehiclesFilter() {
        return vehiclesFilter;
    }

    public boolean isRoutes() {
        return routes;
    }

    public boolean isAssetFilter() {
        return assetFilter;
    }

    public boolean isAlertFilter() {
        return alertFilter;
    }

    public boolean isFeedsFilter() {
        return feedsFilter;
    }

    public boolean isAssetShare() {
        return assetShare;
    }

    public boolean isAssetGroup() {
        return assetGroup;
    }

    /**
     * Setters store the value directly with no checks; there is no setter for assetShare or the
     * filter flags, so those stay true unless changed by other means.
     */
    public void setAssetGroup(boolean assetGroup) {
        this.assetGroup = assetGroup;
    }

    public boolean isTrips() {
        return trips;
    }

    public void setTrips(boolean trips) {
        this.trips = trips;
    }

    public boolean isImmobilizer() {
        return immobilizer;
    }

    public void setImmobilizer(boolean immobilizer) {
        this.immobilizer = immobilizer;
    }

    public boolean isPlaces() {
        return places;
    }

    public void setPlaces(boolean places) {
        this.places = places;
    }

    public boolean isGeoTag() {
        return geoTag;
    }

    public void setGeoTag(boolean geoTag) {
        this.geoTag = geoTag;
    }

    public boolean isTraffic() {
        return traffic;
    }

    public void setTraffic(boolean traffic) {
        this.traffic = traffic;
    }

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }
}
