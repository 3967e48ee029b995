/*
 * Holds the text fields and boolean flags of one list row, each stored and returned by plain
 * setters and getters with no checks. Text fields start as null and flags as false, so a row built
 * without any calls is unselected, not a favorite, not confidential, and has no id.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;

/**
 * One document row of a document list.
 */
public class DocsListModel implements Serializable {

    /**
     * All text, including fileSize and versionNo, so numeric order needs parsing first: as strings
     * "10" sorts before "9".
     */
    private String documentId, documentNo, title, discipline, fileName, documentStatus,
            documentType, revision, revisionDate, author, fileSize, reviewStatus, versionNo;
    /**
     * The four flags are independent: setting selected never changes checkBoxSelected, or the
     * reverse, so code that keeps them in step must set both. None is transient, so all four are
     * written when the row is serialized.
     */
    private boolean favorite, confidential, selected, checkBoxSelected;

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the flag on this object changes; no other row is cleared, so keeping to a single
     * selected row is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCheckBoxSelected() {
        return checkBoxSelected;
    }

    public void setCheckBoxSelected(boolean checkBoxSelected) {
        this.checkBoxSelected = checkBoxSelected;
    }
}
