/*
 * Holds one mail entry with sender, recipient and status fields, plus selection flags that other
 * code sets and reads. Most accessors just store and return values. The two name getters, however,
 * rewrite their own field on every call. leadingTitle finds a leading "Mrs ", "Mr " or "Ms "
 * prefix, the getter cuts it off and trims, and the shortened name replaces the stored one.
 * Reading a name therefore changes state, and the text originally set is not kept.
 */
package com.soldenor.aconexmobileandroid.model;

import android.text.TextUtils;

public class TaskListMailModel {
    /**
     * attachmentFileSize starts as the text "0", so its getter yields "0" rather than null before
     * any size is set; the other Strings here start null.
     */
    private String fromUserOrganizationId, fromUserOrganizationName, fromUserName, fromUserUserId,
            sentDate, status, subject, toUserOrganizationId, toUserOrganizationName, toUserStatus,
            toUserName, toUserUserId, mailNo,
            response, correspondenceType, attachmentFileSize = "0", mailId,
            toUserDistributionType;
    /**
     * Plain int, so favoriteStatus and totalAttachment both read 0 until set.
     */
    private int favoriteStatus;
    /**
     * The explicit false values match the Java default for booleans, so confidential, selected and
     * checkBoxSelected all start false.
     */
    private boolean confidential, selected = false, checkBoxSelected = false;
    private int totalAttachment;


    public int getTotalAttachment() {
        return totalAttachment;
    }

    public void setTotalAttachment(int totalAttachment) {
        this.totalAttachment = totalAttachment;
    }

    public boolean isCheckBoxSelected() {
        return checkBoxSelected;
    }

    public void setCheckBoxSelected(boolean checkBoxSelected) {
        this.checkBoxSelected = checkBoxSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getFavoriteStatus() {
        return favoriteStatus;
    }

    public void setFavoriteStatus(int favoriteStatus) {
        this.favoriteStatus = favoriteStatus;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getAttachmentFileSize() {
        return attachmentFileSize;
    }

    public void setAttachmentFileSize(String attachmentFileSize) {
        this.attachmentFileSize = attachmentFileSize;
    }

    public String getCorrespondenceType() {
        return correspondenceType;
    }

    public void setCorrespondenceType(String correspondenceType) {
        this.correspondenceType = correspondenceType;
    }

    public String getToUserOrganizationId() {
        return toUserOrganizationId;
    }

    public void setToUserOrganizationId(String toUserOrganizationId) {
        this.toUserOrganizationId = toUserOrganizationId;
    }

    public String getToUserOrganizationName() {
        return toUserOrganizationName;
    }

    public void setToUserOrganizationName(String toUserOrganizationName) {
        this.toUserOrganizationName = toUserOrganizationName;
    }

    public String getToUserStatus() {
        return toUserStatus;
    }

    public void setToUserStatus(String toUserStatus) {
        this.toUserStatus = toUserStatus;
    }

    public String getToUserDistributionType() {
        return toUserDistributionType;
    }

    public void setToUserDistributionType(String toUserDistributionType) {
        this.toUserDistributionType = toUserDistributionType;
    }

    /**
     * Returns null for a null name and an empty String for an empty one, unlike getFromUserName,
     * which turns both into an empty String.
     */
    public String getToUserName() {
        if (toUserName != null && toUserName.length() > 0) {
            // Drops a leading title followed by a space, and stores the result
            String title = leadingTitle(toUserName);
            // The trim after the cut also removes extra spaces, so "Mr  John" becomes "John", not
            // " John".
            if (title != null) {
                // Example: "Mr John Smith" becomes "John Smith".
                toUserName = toUserName.substring(title.length()).trim();
            }
            // Trims even when no title was found, so "  John  " comes back as "John", and a name
            // of only spaces becomes an empty String.
            toUserName = toUserName.trim();
        }
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToUserUserId() {
        return toUserUserId;
    }

    public void setToUserUserId(String toUserUserId) {
        this.toUserUserId = toUserUserId;
    }

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getFromUserOrganizationId() {
        return fromUserOrganizationId;
    }

    public void setFromUserOrganizationId(String fromUserOrganizationId) {
        this.fromUserOrganizationId = fromUserOrganizationId;
    }

    public String getFromUserOrganizationName() {
        return fromUserOrganizationName;
    }

    public void setFromUserOrganizationName(String fromUserOrganizationName) {
        this.fromUserOrganizationName = fromUserOrganizationName;
    }

    public String getFromUserName() {
        // TextUtils.isEmpty is true for null and for a zero-length String, so both cases take the
        // else branch.
        if (!TextUtils.isEmpty(fromUserName)) {
            // Drops a leading title followed by a space, and stores the result
            String title = leadingTitle(fromUserName);
            if (title != null) {
                // Same cut and trim as in getToUserName, so "Ms Jane Doe" is stored and returned
                // as "Jane Doe".
                fromUserName = fromUserName.substring(title.length()).trim();
            }
            fromUserName = fromUserName.trim();
            return fromUserName;
        } else {
            // Returns a new empty String but leaves the field as it was, so a null field stays
            // null.
            return "";
        }
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * Returns the matching prefix with its space, or null. The match is case-sensitive and needs
     * the space, so "MR John" and "Mr.John" are left whole. "Mrs " and "Mr " can never both match,
     * so the order of the array does not change the result. Returning the matched text lets
     * callers cut exactly title.length() characters.
     */
    private static String leadingTitle(String name) {
        for (String title : new String[]{"Mrs ", "Mr ", "Ms "}) {
            if (name.startsWith(title)) {
                return title;
            }
        }
        return null;
    }

    public String getFromUserUserId() {
        return fromUserUserId;
    }

    public void setFromUserUserId(String fromUserUserId) {
        this.fromUserUserId = fromUserUserId;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
