/*
 * Holds one mail's fields as plain values, each with its own getter and setter, plus six lists
 * that are created with the object. No method here replaces those lists; they are only handed out.
 * Setters store what they are given without checking or converting it, so ids, dates and status
 * stay in whatever text form the caller supplied. Callers that fill or read attachments,
 * recipients and field values work on the live lists the getters return. The model and every
 * holder of one of those lists therefore share a single copy.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One mail as the mail detail service returns it. Serializable for intent extras and stored as
 * Gson JSON for drafts. The lists start empty because callers add to them directly.
 */
public class MailDetailModel implements Serializable {

    /**
     * Every text field starts as null and stays null until its setter runs, so a getter returns
     * null for anything the caller never filled and readers must check before use. Dates are kept
     * as text, so no parsing or time zone applies at this level.
     */
    private String mailId, mailNo, mailSubject, mailType, mailStatus, mailSentDate, mailBody,
            mailFrom, mailFromUserId, mailFromOrganizationId, mailFromOrganizationName, threadId,
            response, responseRequiredDate, responseRequiredMessage, attribute1, attribute2,
            attribute3, attribute4, approvalStatus;
    /**
     * Defaults to false until setConfidential is called.
     */
    private boolean confidential;
    /**
     * A long, so totals beyond the int range fit. It is stored as given and never computed from
     * the attachment lists.
     */
    private long totalAttachmentFileSize;
    /**
     * Plain string entries with no duplicate or null check, so adding the same entry twice keeps
     * both.
     */
    private ArrayList<String> localFileAttachment = new ArrayList<>();
    private ArrayList<String> mailAttachment = new ArrayList<>();
    /**
     * Each entry is a string-to-string map. Which keys a map holds is decided by whoever fills the
     * list, not by this class.
     */
    private ArrayList<Map<String, String>> registeredDocumentAttachment = new ArrayList<>();
    /**
     * Recipients are kept in list order; nothing here sorts them or removes duplicates.
     */
    private ArrayList<Map<String, String>> toUserList = new ArrayList<>();
    private ArrayList<Map<String, String>> customFieldsList = new ArrayList<>();
    private ArrayList<Map<String, String>> restrictedFieldsList = new ArrayList<>();

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailType() {
        return mailType;
    }

    public void setMailType(String mailType) {
        this.mailType = mailType;
    }

    public String getMailStatus() {
        return mailStatus;
    }

    public void setMailStatus(String mailStatus) {
        this.mailStatus = mailStatus;
    }

    public String getMailSentDate() {
        return mailSentDate;
    }

    public void setMailSentDate(String mailSentDate) {
        this.mailSentDate = mailSentDate;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public String getMailFrom() {
        return mailFrom;
    }

    public void setMailFrom(String mailFrom) {
        this.mailFrom = mailFrom;
    }

    public String getMailFromUserId() {
        return mailFromUserId;
    }

    public void setMailFromUserId(String mailFromUserId) {
        this.mailFromUserId = mailFromUserId;
    }

    public String getMailFromOrganizationId() {
        return mailFromOrganizationId;
    }

    public void setMailFromOrganizationId(String mailFromOrganizationId) {
        this.mailFromOrganizationId = mailFromOrganizationId;
    }

    public String getMailFromOrganizationName() {
        return mailFromOrganizationName;
    }

    public void setMailFromOrganizationName(String mailFromOrganizationName) {
        this.mailFromOrganizationName = mailFromOrganizationName;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseRequiredDate() {
        return responseRequiredDate;
    }

    public void setResponseRequiredDate(String responseRequiredDate) {
        this.responseRequiredDate = responseRequiredDate;
    }

    public String getResponseRequiredMessage() {
        return responseRequiredMessage;
    }

    public void setResponseRequiredMessage(String responseRequiredMessage) {
        this.responseRequiredMessage = responseRequiredMessage;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = attribute3;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = attribute4;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public long getTotalAttachmentFileSize() {
        return totalAttachmentFileSize;
    }

    public void setTotalAttachmentFileSize(long totalAttachmentFileSize) {
        this.totalAttachmentFileSize = totalAttachmentFileSize;
    }

    /**
     * Returns the live list, not a copy: adding to or clearing it through this reference changes
     * this model and anything that serializes it afterwards.
     */
    public ArrayList<String> getLocalFileAttachment() {
        return localFileAttachment;
    }

    public ArrayList<String> getMailAttachment() {
        return mailAttachment;
    }

    public ArrayList<Map<String, String>> getRegisteredDocumentAttachment() {
        return registeredDocumentAttachment;
    }

    public ArrayList<Map<String, String>> getToUserList() {
        return toUserList;
    }

    public ArrayList<Map<String, String>> getCustomFieldsList() {
        return customFieldsList;
    }

    public ArrayList<Map<String, String>> getRestrictedFieldsList() {
        return restrictedFieldsList;
    }
}
