/*
 * Collects the criteria of a mail search in one mutable object that can be serialized as a whole,
 * because its fields are only Strings, a boolean, ArrayLists and HashMaps. Callers fill it through
 * setters and read it back through getters. No method validates, copies or combines values, so a
 * field left unset stays null, apart from myMailOnly, which the constructor starts as true. Most
 * single String criteria have a lbl field of matching name beside them. Each side of a pair is set
 * and read on its own, so keeping a pair consistent is left to the caller.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements Serializable with no custom hooks and no transient fields, so default serialization
 * writes every field below, including the lists and maps they point to.
 */
public class MailSearchModel implements Serializable {

    /**
     * Multi-valued criteria, one ArrayList of Strings each. Each is null until a setter supplies a
     * list, and the stored list is the caller's own instance, so later changes to it show up here.
     */
    private ArrayList<String> attribute1, attribute2, attribute3, attribute4, mailTypeList,
            mailStatusList, reasonForIssueList;
    /**
     * Single-valued criteria kept as plain Strings. The date fields get no parsing or format check
     * in this class, so whatever text is set is exactly what the getter returns.
     */
    private String mailNo, mailFrom, mailTo , superSearchText,
            subject, body, fromOrganizationName, toOrganizationName, mailDueDate,
            mailSentDate, mailCloseOutDate , mailTypeId , mailStatusId , reasonForIssueId;
    /**
     * Primitive, so it can never be null; its starting value comes from the constructor rather
     * than the Java default of false.
     */
    private boolean myMailOnly;
    /**
     * Each list entry is a String-to-String map. This class never looks inside the maps, so their
     * keys are whatever the code that fills them chooses.
     */
    private ArrayList<HashMap<String, String>> customFields , arrRestrictedFields;
    /**
     * Paired by name with criteria above, including the four attribute lists. There is no lbl
     * field for superSearchText, myMailOnly, mailTypeList, mailStatusList or reasonForIssueList,
     * so code that walks the pairs must handle those separately.
     */
    private String lblMailNo, lblMailFrom, lblMailTo,
            lblSubject, lblBody, lblFromOrganizationName, lblToOrganizationName,
            lblMailDueDate,
            lblMailSentDate, lblMailCloseOutDate , lblMailTypeId , lblAttribute1 , lblAttribute2
            ,lblAttribute3 ,lblAttribute4, lblMailStatusId , lblReasonForIssueId;

    /**
     * A fresh object reports isMyMailOnly() as true until setMyMailOnly(false) is called; all
     * other fields stay null.
     */
    public MailSearchModel() {
        this.myMailOnly = true;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the returned list change
     * this object's state; returns null if the list was never set.
     */
    public ArrayList<HashMap<String, String>> getCustomFields() {
        return customFields;
    }

    /**
     * Stores the reference as given; passing null puts the custom fields back in the unset state.
     */
    public void setCustomFields(ArrayList<HashMap<String, String>> customFields) {
        this.customFields = customFields;
    }

    /**
     * Same sharing as getCustomFields: the caller gets the live list, or null if none was set.
     */
    public ArrayList<HashMap<String, String>> getArrRestrictedFields() {
        return arrRestrictedFields;
    }

    public void setArrRestrictedFields(ArrayList<HashMap<String, String>> arrRestrictedFields) {
        this.arrRestrictedFields = arrRestrictedFields;
    }

    public boolean isMyMailOnly() {
        return myMailOnly;
    }

    public void setMyMailOnly(boolean myMailOnly) {
        this.myMailOnly = myMailOnly;
    }

    /**
     * Unlike most single criteria, this value has no lbl companion field.
     */
    public String getSuperSearchText() {
        return superSearchText;
    }

    public void setSuperSearchText(String superSearchText) {
        this.superSearchText = superSearchText;
    }

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public void setMailFrom(String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public String getMailTo() {
        return mailTo;
    }

    public void setMailTo(String mailTo) {
        this.mailTo = mailTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFromOrganizationName() {
        return fromOrganizationName;
    }

    public void setFromOrganizationName(String fromOrganizationName) {
        this.fromOrganizationName = fromOrganizationName;
    }

    public String getToOrganizationName() {
        return toOrganizationName;
    }

    public void setToOrganizationName(String toOrganizationName) {
        this.toOrganizationName = toOrganizationName;
    }

    public String getMailDueDate() {
        return mailDueDate;
    }

    public void setMailDueDate(String mailDueDate) {
        this.mailDueDate = mailDueDate;
    }

    public String getMailSentDate() {
        return mailSentDate;
    }

    public void setMailSentDate(String mailSentDate) {
        this.mailSentDate = mailSentDate;
    }

    public String getMailCloseOutDate() {
        return mailCloseOutDate;
    }

    public void setMailCloseOutDate(String mailCloseOutDate) {
        this.mailCloseOutDate = mailCloseOutDate;
    }

    public String getMailTypeId() {
        return mailTypeId;
    }

    public void setMailTypeId(String mailTypeId) {
        this.mailTypeId = mailTypeId;
    }

    /**
     * attribute1 to attribute4 all follow this pattern: the getter hands out the stored list and
     * the setter keeps the caller's instance, so both sides share one list.
     */
    public ArrayList<String> getAttribute1() {
        return attribute1;
    }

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

    public ArrayList<String> getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(ArrayList<String> attribute4) {
        this.attribute4 = attribute4;
    }

    /**
     * Holds several values while mailTypeId holds one. The class keeps the two apart and never
     * fills one from the other; the same is true of the status and reason-for-issue pairs.
     */
    public ArrayList<String> getMailTypeList() {
        return mailTypeList;
    }

    public void setMailTypeList(ArrayList<String> mailTypeList) {
        this.mailTypeList = mailTypeList;
    }

    public ArrayList<String> getMailStatusList() {
        return mailStatusList;
    }

    public void setMailStatusList(ArrayList<String> mailStatusList) {
        this.mailStatusList = mailStatusList;
    }

    public ArrayList<String> getReasonForIssueList() {
        return reasonForIssueList;
    }

    public void setReasonForIssueList(ArrayList<String> reasonForIssueList) {
        this.reasonForIssueList = reasonForIssueList;
    }

    public String getMailStatusId() {
        return mailStatusId;
    }

    public void setMailStatusId(String mailStatusId) {
        this.mailStatusId = mailStatusId;
    }

    public String getReasonForIssueId() {
        return reasonForIssueId;
    }

    public void setReasonForIssueId(String reasonForIssueId) {
        this.reasonForIssueId = reasonForIssueId;
    }

    /**
     * lbl getters return only what their own setter stored. They are not derived from mailNo or
     * any other criterion, so each must be set on its own.
     */
    public String getLblMailNo() {
        return lblMailNo;
    }

    public void setLblMailNo(String lblMailNo) {
        this.lblMailNo = lblMailNo;
    }

    public String getLblMailFrom() {
        return lblMailFrom;
    }

    public void setLblMailFrom(String lblMailFrom) {
        this.lblMailFrom = lblMailFrom;
    }

    public String getLblMailTo() {
        return lblMailTo;
    }

    public void setLblMailTo(String lblMailTo) {
        this.lblMailTo = lblMailTo;
    }

    public String getLblSubject() {
        return lblSubject;
    }

    public void setLblSubject(String lblSubject) {
        this.lblSubject = lblSubject;
    }

    public String getLblBody() {
        return lblBody;
    }

    public void setLblBody(String lblBody) {
        this.lblBody = lblBody;
    }

    public String getLblFromOrganizationName() {
        return lblFromOrganizationName;
    }

    public void setLblFromOrganizationName(String lblFromOrganizationName) {
        this.lblFromOrganizationName = lblFromOrganizationName;
    }

    public String getLblToOrganizationName() {
        return lblToOrganizationName;
    }

    public void setLblToOrganizationName(String lblToOrganizationName) {
        this.lblToOrganizationName = lblToOrganizationName;
    }

    public String getLblMailDueDate() {
        return lblMailDueDate;
    }

    public void setLblMailDueDate(String lblMailDueDate) {
        this.lblMailDueDate = lblMailDueDate;
    }

    public String getLblMailSentDate() {
        return lblMailSentDate;
    }

    public void setLblMailSentDate(String lblMailSentDate) {
        this.lblMailSentDate = lblMailSentDate;
    }

    public String getLblMailCloseOutDate() {
        return lblMailCloseOutDate;
    }

    public void setLblMailCloseOutDate(String lblMailCloseOutDate) {
        this.lblMailCloseOutDate = lblMailCloseOutDate;
    }

    public String getLblMailTypeId() {
        return lblMailTypeId;
    }

    public void setLblMailTypeId(String lblMailTypeId) {
        this.lblMailTypeId = lblMailTypeId;
    }

    /**
     * Paired by name with the attribute1 list, but held as a single String rather than a list.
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

    public String getLblMailStatusId() {
        return lblMailStatusId;
    }

    public void setLblMailStatusId(String lblMailStatusId) {
        this.lblMailStatusId = lblMailStatusId;
    }

    public String getLblReasonForIssueId() {
        return lblReasonForIssueId;
    }

    public void setLblReasonForIssueId(String lblReasonForIssueId) {
        this.lblReasonForIssueId = lblReasonForIssueId;
    }

}
