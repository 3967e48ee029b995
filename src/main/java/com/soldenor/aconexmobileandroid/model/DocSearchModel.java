/*
 * Holds the state of one document search: free search text, a content-search flag, single-value
 * criteria or result values such as number, title, revision, status and dates, list values for
 * attributes, contract and work package, custom field maps, and a matching set of display labels.
 * Every member is a plain field behind a getter and setter with no validation, conversion or
 * cross-field logic, so callers may fill and read it in any order. On a new instance every field
 * is null except contentSearch, which is false.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field type is String, boolean, ArrayList or HashMap, and each of these is serializable, so
 * an instance serializes in full; a new field of a non-serializable type would make serialization
 * throw NotSerializableException once that field holds a value. No serialVersionUID is declared,
 * so the runtime derives one from the class structure, and adding, removing or retyping a field
 * makes earlier serialized instances unreadable.
 */
public class DocSearchModel implements Serializable {

    /**
     * Returns null until setLblFileName is called; the label and fileName are set separately, so
     * either can be present without the other.
     */
    public String getLblFileName() {
        return lblFileName;
    }

    public void setLblFileName(String lblFileName) {
        this.lblFileName = lblFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @fileName - item file name original
     */
    private String fileName;

    /**
     * @lblFileName - label text of file name
     */
    private String lblFileName;

    /**
     * @contentSearch - content search flag
     */
    private boolean contentSearch = false;

    /**
     * Only this field has a value on a new instance, false, and a primitive boolean cannot be
     * null, so callers can read it before any setter runs.
     */
    public boolean isContentSearch() {
        return contentSearch;
    }

    public void setContentSearch(boolean contentSearch) {
        this.contentSearch = contentSearch;
    }



    /**
     * @lblDateUploaded - label for attribute value Date Uploaded
     */
    private String lblDateUploaded;

    /**
     * @lblDateModified - label for attribute value Date Modified
     */
    private String lblDateModified;

    /**
     * @customFields - custom field entries
     */
    private ArrayList<HashMap<String, String>> customFields;

    /**
     * @superSearchText - search input text
     */
    private String superSearchText;

    /**
     * @lbldocNo - Label DocNo
     */
    private String lbldocNo;

    /**
     * The accessor keeps the field's lowercase d, so bean-style tools see the property as lbldocNo
     * rather than lblDocNo, unlike the other label accessors.
     */
    public String getLbldocNo() {
        return lbldocNo;
    }

    public void setLbldocNo(String lbldocNo) {
        this.lbldocNo = lbldocNo;
    }

    /**
     * Labels are stored and returned exactly as given; nothing here formats them or links them to
     * the value fields.
     */
    public String getLblDocRevision() {
        return lblDocRevision;
    }

    public void setLblDocRevision(String lblDocRevision) {
        this.lblDocRevision = lblDocRevision;
    }

    public String getLblDocTitle() {
        return lblDocTitle;
    }

    public void setLblDocTitle(String lblDocTitle) {
        this.lblDocTitle = lblDocTitle;
    }

    public String getLblDocCreatedBy() {
        return lblDocCreatedBy;
    }

    public void setLblDocCreatedBy(String lblDocCreatedBy) {
        this.lblDocCreatedBy = lblDocCreatedBy;
    }

    public String getLblVendorDocNo() {
        return lblVendorDocNo;
    }

    public void setLblVendorDocNo(String lblVendorDocNo) {
        this.lblVendorDocNo = lblVendorDocNo;
    }

    public String getLblContractorDocNo() {
        return lblContractorDocNo;
    }

    public void setLblContractorDocNo(String lblContractorDocNo) {
        this.lblContractorDocNo = lblContractorDocNo;
    }

    public String getLblContractorRevision() {
        return lblContractorRevision;
    }

    public void setLblContractorRevision(String lblContractorRevision) {
        this.lblContractorRevision = lblContractorRevision;
    }

    /**
     * There is one label field for the document type, while the value side has both docTypeID and
     * docType, each with its own accessor.
     */
    public String getLblDocTypeID() {
        return lblDocTypeID;
    }

    public void setLblDocTypeID(String lblDocTypeID) {
        this.lblDocTypeID = lblDocTypeID;
    }

    public String getLblDocDiscipline() {
        return lblDocDiscipline;
    }

    public void setLblDocDiscipline(String lblDocDiscipline) {
        this.lblDocDiscipline = lblDocDiscipline;
    }

    /**
     * As with the type, one label covers both docStatusID and docStatus.
     */
    public String getLblDocStatusID() {
        return lblDocStatusID;
    }

    public void setLblDocStatusID(String lblDocStatusID) {
        this.lblDocStatusID = lblDocStatusID;
    }

    /**
     * One label also covers both reviewStatusID and reviewStatus.
     */
    public String getLblReviewStatusID() {
        return lblReviewStatusID;
    }

    public void setLblReviewStatusID(String lblReviewStatusID) {
        this.lblReviewStatusID = lblReviewStatusID;
    }

    public String getLblVdrCode() {
        return lblVdrCode;
    }

    public void setLblVdrCode(String lblVdrCode) {
        this.lblVdrCode = lblVdrCode;
    }

    public String getLblDocCategory() {
        return lblDocCategory;
    }

    public void setLblDocCategory(String lblDocCategory) {
        this.lblDocCategory = lblDocCategory;
    }

    public String getLblRevisionDate() {
        return lblRevisionDate;
    }

    public void setLblRevisionDate(String lblRevisionDate) {
        this.lblRevisionDate = lblRevisionDate;
    }

    /**
     * The date labels hold text only; the matching date values are separate String fields further
     * down.
     */
    public String getLblDateModified() {
        return lblDateModified;
    }

    public void setLblDateModified(String lblDateModified) {
        this.lblDateModified = lblDateModified;
    }

    public String getLblDateUploaded() {
        return lblDateUploaded;
    }

    public void setLblDateUploaded(String lblDateUploaded) {
        this.lblDateUploaded = lblDateUploaded;
    }

    /**
     * The label is a single String, while attribute1 holds a list, so one label describes every
     * selected value.
     */
    public String getLblAttribute1() {
        return lblAttribute1;
    }

    public void setLblAttribute1(String lblAttribute1) {
        this.lblAttribute1 = lblAttribute1;
    }

    public String getLblAttribute2() {
        return lblAttribute2;
    }

    public void setLblAttribute2(String lblAttribute2) {
        this.lblAttribute2 = lblAttribute2;
    }

    public String getLblAttribute3() {
        return lblAttribute3;
    }

    public void setLblAttribute3(String lblAttribute3) {
        this.lblAttribute3 = lblAttribute3;
    }

    public String getLblAttribute4() {
        return lblAttribute4;
    }

    public void setLblAttribute4(String lblAttribute4) {
        this.lblAttribute4 = lblAttribute4;
    }

    /**
     * A single label describes the whole contractNo list.
     */
    public String getLblContractNo() {
        return lblContractNo;
    }

    public void setLblContractNo(String lblContractNo) {
        this.lblContractNo = lblContractNo;
    }

    public String getLblWorkPackageNo() {
        return lblWorkPackageNo;
    }

    public void setLblWorkPackageNo(String lblWorkPackageNo) {
        this.lblWorkPackageNo = lblWorkPackageNo;
    }

    /**
     * @lblDocRevision - label Doc Revision
     */

    private String lblDocRevision;

    /**
     * @lblDocTitle - label Doc Title
     */
    private String lblDocTitle;

    /**
     * @lblDocCreatedBy - label Doc Created By
     */
    private String lblDocCreatedBy;

    /**
     * @docTitle - Doc Title
     */
    private String docTitle;

    /**
     * @docCreatedBy - Doc Created By
     */
    private String docCreatedBy;

    /**
     * @docNo - Doc No.
     */
    private String docNo;

    /**
     * @docRevision - Doc Revision
     */
    private String docRevision;

    /**
     * @lblVendorDocNo - label for Vendor Doc No
     */
    private String lblVendorDocNo;


    /**
     * Set and read independently of lblDocCreatedBy; null until a caller sets it.
     */
    public String getDocCreatedBy() {
        return docCreatedBy;
    }

    public void setDocCreatedBy(String docCreatedBy) {
        this.docCreatedBy = docCreatedBy;
    }

    /**
     * @vendorDocNo - Vendor DocNo.
     */
    private String vendorDocNo;

    /**
     * Vendor number value; its label lives in lblVendorDocNo.
     */
    public String getVendorDocNo() {
        return vendorDocNo;
    }

    public void setVendorDocNo(String vendorDocNo) {
        this.vendorDocNo = vendorDocNo;
    }

    /**
     * @lblContractorDocNo - label contractor Doc No
     */
    private String lblContractorDocNo;

    /**
     * @lblContractorRevision - label contractor Revision
     */
    private String lblContractorRevision;

    /**
     * @lblDocTypeID - label of Doc Type
     */
    private String lblDocTypeID;

    /**
     * @lblDocDiscipline - label of Doc Discipline
     */
    private String lblDocDiscipline;

    /**
     * @lblDocStatusID - Label of Doc Status
     */
    private String lblDocStatusID;

    /**
     * @lblReviewStatusID -label of review status
     */
    private String lblReviewStatusID;

    /**
     * @lblVdrCode - label of Vdr Code
     */
    private String lblVdrCode;

    /**
     * @lblDocCategory - label of doc category
     */
    private String lblDocCategory;

    /**
     * @lblRevisionDate - label of Revision Date
     */
    private String lblRevisionDate;



    /**
     * @docStatusID - Doc Status ID
     */
    private String docStatusID;

    /**
     * @docTypeID - Type ID
     */
    private String docTypeID;

    /**
     * @docType - Actual Doc Type
     */
    private String docType;

    /**
     * @docStatus - Actual Doc Status
     */
    private String docStatus;

    /**
     * @reviewStatus = Actual Review Status
     */
    private String reviewStatus;


    /**
     * @reviewStatusID - Review Status ID
     */
    private String reviewStatusID;



    /**
     * @contractNo - Contract No
     */
    private ArrayList<String> contractNo;


    /**
     * @workPackageNo - Work Package No
     */
    private ArrayList<String> workPackageNo;


    /**
     * @attribute1 - Attribute 1 single or multi selection could be possible
     */
    private ArrayList<String> attribute1;


    /**
     * @attribute2 - Attribute 2 single or multi selection could be possible
     */
    private ArrayList<String> attribute2;

    /**
     * @attribute3 - Attribute 3 single or multi selection could be possible
     */
    private ArrayList<String> attribute3;

    /**
     * @attribute4 - Attribute 4 could be multi selection
     */
    private ArrayList<String> attribute4;


    /**
     * @docDiscipline - Doc Discipline
     */
    private String docDiscipline;

    /**
     * @vdrCode - Vdr Code
     */
    private String vdrCode;


    /**
     * @docCategory - Doc Category
     */
    private String docCategory;

    /**
     * @lblAttribute2 -> Attribute 2
     */
    private String lblAttribute2;

    /**
     * @lblAttribute3 -> Attribute 3
     */
    private String lblAttribute3;

    /**
     * @lblAttribute4 -> Attribute 4
     */
    private String lblAttribute4;

    /**
     * @lblContractNo - Contract Number Label
     */
    private String lblContractNo;

    /**
     * @lblWorkPackageNo - Workpackage label
     */
    private String lblWorkPackageNo;


    /**
     * @contractorDocNo - Contractor Doc No
     */
    private String contractorDocNo;

    /**
     * @contractorRevision - Contractor Revision
     */
    private String contractorRevision;


    /**
     * @revisionDate - revision Date
     *
     *
     * */
    private String revisionDate;

    /**
     * @dateModified - date of Modification
     */
    private String dateModified;

    /**
     * @dateUploaded - date of Upload
     */
    private String dateUploaded;


    /**
     * @lblAttribute1 -> Label Attribute 1
     */
    private String lblAttribute1;

    /**
     * Returned exactly as set, with no trimming or case folding, so an empty string and null stay
     * distinct and callers reading it have to handle both.
     */
    public String getSuperSearchText() {
        return superSearchText;
    }

    public void setSuperSearchText(String superSearchText) {
        this.superSearchText = superSearchText;
    }

    /**
     * The document number is a String, so leading zeros or separators are kept exactly as entered.
     */
    public String getDocNo() {
        return docNo;
    }

    public void setDocNo(String docNo) {
        this.docNo = docNo;
    }

    public String getDocRevision() {
        return docRevision;
    }

    public void setDocRevision(String docRevision) {
        this.docRevision = docRevision;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getContractorDocNo() {
        return contractorDocNo;
    }

    public void setContractorDocNo(String contractorDocNo) {
        this.contractorDocNo = contractorDocNo;
    }

    public String getContractorRevision() {
        return contractorRevision;
    }

    public void setContractorRevision(String contractorRevision) {
        this.contractorRevision = contractorRevision;
    }

    public String getDocDiscipline() {
        return docDiscipline;
    }

    public void setDocDiscipline(String docDiscipline) {
        this.docDiscipline = docDiscipline;
    }

    public String getVdrCode() {
        return vdrCode;
    }

    public void setVdrCode(String vdrCode) {
        this.vdrCode = vdrCode;
    }

    public String getDocCategory() {
        return docCategory;
    }

    public void setDocCategory(String docCategory) {
        this.docCategory = docCategory;
    }

    /**
     * Dates are kept as Strings with no parsing here, so the format is whatever the caller used,
     * and any comparison of them is by text order, not by date.
     */
    public String getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }

    public void setDateUploaded(String dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * model's state.
     */
    public ArrayList<String> getAttribute1() {
        return attribute1;
    }

    /**
     * Stores the caller's list reference directly; later changes the caller makes to that list
     * show through here, and null is accepted, which clears the selection.
     */
    public void setAttribute1(ArrayList<String> attribute1) {
        this.attribute1 = attribute1;
    }

    public ArrayList<String> getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(ArrayList<String> attribute2) {
        this.attribute2 = attribute2;
    }

    public ArrayList<String> getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(ArrayList<String> attribute3) {
        this.attribute3 = attribute3;
    }

    /**
     * Like the other attribute lists, this one is null on a new instance rather than empty, so
     * callers check for null before iterating.
     */
    public ArrayList<String> getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(ArrayList<String> attribute4) {
        this.attribute4 = attribute4;
    }

    /**
     * Same sharing rules as the attribute lists: the live list is returned, and it is null until
     * set.
     */
    public ArrayList<String> getContractNo() {
        return contractNo;
    }

    public void setContractNo(ArrayList<String> contractNo) {
        this.contractNo = contractNo;
    }

    /**
     * Returns the live workPackageNo list, which is null until set.
     */
    public ArrayList<String> getWorkPackageNo() {
        return workPackageNo;
    }

    public void setWorkPackageNo(ArrayList<String> workPackageNo) {
        this.workPackageNo = workPackageNo;
    }

    /**
     * The ID and the display value are separate fields; setting one never updates the other, so
     * callers keep docTypeID and docType in step themselves.
     */
    public String getDocTypeID() {
        return docTypeID;
    }

    public void setDocTypeID(String docTypeID) {
        this.docTypeID = docTypeID;
    }

    public String getDocStatusID() {
        return docStatusID;
    }

    public void setDocStatusID(String docStatusID) {
        this.docStatusID = docStatusID;
    }

    public String getReviewStatusID() {
        return reviewStatusID;
    }

    public void setReviewStatusID(String reviewStatusID) {
        this.reviewStatusID = reviewStatusID;
    }

    /**
     * The readable counterpart of docTypeID; null until set, even when the ID is filled.
     */
    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    /**
     * Returns the live outer list, whose entries are the live maps, each mapping String keys to
     * String values; null until set, so edits through the result reach the model.
     */
    public ArrayList<HashMap<String, String>> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the list reference without copying the list or its maps; an entry left as null makes
     * no difference to serialization, because ArrayList serializes null elements.
     */
    public void setCustomFields(ArrayList<HashMap<String, String>> customFields) {
        this.customFields = customFields;
    }
}
