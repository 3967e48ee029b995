/*
 * Holds five free-text search fields, one getter and one setter each, with no validation, trimming
 * or defaults, so each caller decides how null and empty values differ.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;

/**
 * Refine-search criteria of the directory, handed between screens as a Serializable extra.
 */
public class DirectorySearchModel implements Serializable {

    /**
     * All five are Strings and none is transient, so default serialization carries every one of
     * them; a new field of a non-Serializable type would make serializing the object fail.
     */
    private String organizationName, groupName, familyName, division, jobTitle;

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }
}
