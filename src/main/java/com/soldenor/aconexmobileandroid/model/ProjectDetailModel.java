/*
 * Holds the details of one project as plain Strings, filled through setters and read back through
 * getters with no conversion, validation or defaults, so any field left unset reads as null. The
 * postal fields sit apart from description, country, city and addressLine, and nothing copies one
 * group into the other.
 */
package com.soldenor.aconexmobileandroid.model;

/**
 * Does not implement Serializable, unlike MailSearchModel, so an instance cannot be passed where a
 * Serializable is required.
 */
public class ProjectDetailModel {
    private String description, country , city , addressLine ;
    private String postalState , postalCode , postalCounry , postalCity , postalAddressLine;
    /**
     * active is a String, not a boolean, so callers decide how its text maps to true or false; the
     * getter returns exactly what was set.
     */
    private String active , shortName;
    /**
     * hidden, grantMobileAppAccess and mdmRequired are also kept as text, and id and ownerOrgId as
     * Strings, so any comparison on them is a String comparison, not a numeric or boolean one.
     */
    private String id, disconnectionStatus, hidden, ownerOrgId, grantMobileAppAccess,
            mdmRequired;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getPostalState() {
        return postalState;
    }

    public void setPostalState(String postalState) {
        this.postalState = postalState;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCounry() {
        return postalCounry;
    }

    public void setPostalCounry(String postalCounry) {
        this.postalCounry = postalCounry;
    }

    public String getPostalCity() {
        return postalCity;
    }

    public void setPostalCity(String postalCity) {
        this.postalCity = postalCity;
    }

    public String getPostalAddressLine() {
        return postalAddressLine;
    }

    public void setPostalAddressLine(String postalAddressLine) {
        this.postalAddressLine = postalAddressLine;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Returns the id exactly as set; a null or empty id is not rejected here.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisconnectionStatus() {
        return disconnectionStatus;
    }

    public void setDisconnectionStatus(String disconnectionStatus) {
        this.disconnectionStatus = disconnectionStatus;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getOwnerOrgId() {
        return ownerOrgId;
    }

    public void setOwnerOrgId(String ownerOrgId) {
        this.ownerOrgId = ownerOrgId;
    }

    public String getGrantMobileAppAccess() {
        return grantMobileAppAccess;
    }

    public void setGrantMobileAppAccess(String grantMobileAppAccess) {
        this.grantMobileAppAccess = grantMobileAppAccess;
    }

    public String getMdmRequired() {
        return mdmRequired;
    }

    public void setMdmRequired(String mdmRequired) {
        this.mdmRequired = mdmRequired;
    }
}
