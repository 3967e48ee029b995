/*
 * Carries the fields of one directory result as plain Strings, filled one by one through setters
 * and read back through the matching getters, with no checks, defaults or derived values. Unlike
 * the other models here it implements neither Serializable nor Parcelable, so an
 * ObjectOutputStream rejects it and it cannot go into an Intent or Bundle as it stands.
 */
package com.soldenor.aconexmobileandroid.model;

/**
 * One directory entry: a user, or a group when userId is null.
 */
public class DirectoryUserModel {

    /**
     * Every field starts as null and changes only through its setter; the setters store the given
     * reference with no check, so an empty string stays distinct from null for any caller that
     * tests userId for null.
     */
    private String userId, userName, groupId, groupName, organizationId, organizationName,
            divisionName, jobTitle, projectPhone, projectFax, projectAddress, searchResultType;

    public String getUserId() {
        return userId;
    }

    /**
     * Stores the reference as given, null included, so passing null is how userId is cleared on an
     * object that is reused.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getProjectPhone() {
        return projectPhone;
    }

    public void setProjectPhone(String projectPhone) {
        this.projectPhone = projectPhone;
    }

    public String getProjectFax() {
        return projectFax;
    }

    public void setProjectFax(String projectFax) {
        this.projectFax = projectFax;
    }

    public String getProjectAddress() {
        return projectAddress;
    }

    public void setProjectAddress(String projectAddress) {
        this.projectAddress = projectAddress;
    }

    public String getSearchResultType() {
        return searchResultType;
    }

    public void setSearchResultType(String searchResultType) {
        this.searchResultType = searchResultType;
    }
}
