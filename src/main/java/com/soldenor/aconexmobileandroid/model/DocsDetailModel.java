/*
 * Holds every metadata value of one document as a separate String field, plus a HashMap of further
 * String pairs, each reached through its own getter and setter. Nothing is parsed, defaulted or
 * checked: a setter stores the reference it is given and a getter hands back that same reference,
 * so dates, flags, counts and percentages all stay as text and any conversion falls to the reader.
 * Because the class is Serializable, default Java serialization writes the whole object, map
 * included, which needs every field value to be serializable; String, and a HashMap holding only
 * Strings, are.
 */
package com.soldenor.aconexmobileandroid.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The metadata of one document as the document detail service returns it; confidential is the
 * text "true" or "false", fileSize a byte count as text, response the raw XML. Serializable only.
 */
public class DocsDetailModel implements Serializable {

    /**
     * All start as null. With no serialVersionUID declared, Java computes one from the class
     * shape, so adding, removing or renaming a field here changes that value and copies serialized
     * before the change can no longer be read back.
     */
    private String docId, documentNumber, title, revision, revisionDate, documentStatus,
            documentType, discipline, vdrcode, category, selectList1, selectList2, selectList3,
            selectList4, selectList5, selectList6, selectList7, selectList8, selectList9,
            selectList10, attribute1, attribute2, attribute3, attribute4, author, authorisedBy,
            confidential, comments, comments2, contractDeliverable, contractNo,
            contractorDocumentNumber, contractorRevision, date1, date2, dateApproved, dateCreated,
            dateForReview, dateModified, dateReviewed, milestoneDate, plannedSubmissionDate,
            toClientDate, percentComplete, printSize, projectField1, projectField2, projectField3,
            reference, reviewSource, reviewStatus, scale, tagNumber, vendorDocumentNumber,
            vendorRevision, asBuiltRequired, check1, check2, packageNumber, fileName, fileSize,
            fileType, filePath, response;
    /**
     * Starts as null rather than an empty map, so callers must check before iterating; its entries
     * are written along with the rest of the object when it is serialized.
     */
    private HashMap<String, String> hashMap;

    /**
     * Returns null when the setter was never called; nothing here falls back to documentNumber or
     * any other field.
     */
    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * revision and revisionDate are set separately, and updating one leaves the other as it was,
     * so a caller replacing a revision has to set both.
     */
    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(String documentStatus) {
        this.documentStatus = documentStatus;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getVdrcode() {
        return vdrcode;
    }

    public void setVdrcode(String vdrcode) {
        this.vdrcode = vdrcode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The ten selectList fields are independent slots: none is derived from another, and a value
     * stored in one is never copied to the rest.
     */
    public String getSelectList1() {
        return selectList1;
    }

    public void setSelectList1(String selectList1) {
        this.selectList1 = selectList1;
    }

    public String getSelectList2() {
        return selectList2;
    }

    public void setSelectList2(String selectList2) {
        this.selectList2 = selectList2;
    }

    public String getSelectList3() {
        return selectList3;
    }

    public void setSelectList3(String selectList3) {
        this.selectList3 = selectList3;
    }

    public String getSelectList4() {
        return selectList4;
    }

    public void setSelectList4(String selectList4) {
        this.selectList4 = selectList4;
    }

    public String getSelectList5() {
        return selectList5;
    }

    public void setSelectList5(String selectList5) {
        this.selectList5 = selectList5;
    }

    public String getSelectList6() {
        return selectList6;
    }

    public void setSelectList6(String selectList6) {
        this.selectList6 = selectList6;
    }

    public String getSelectList7() {
        return selectList7;
    }

    public void setSelectList7(String selectList7) {
        this.selectList7 = selectList7;
    }

    public String getSelectList8() {
        return selectList8;
    }

    public void setSelectList8(String selectList8) {
        this.selectList8 = selectList8;
    }

    public String getSelectList9() {
        return selectList9;
    }

    public void setSelectList9(String selectList9) {
        this.selectList9 = selectList9;
    }

    public String getSelectList10() {
        return selectList10;
    }

    public void setSelectList10(String selectList10) {
        this.selectList10 = selectList10;
    }

    /**
     * The same holds for the four attribute fields, each setter touching only its own slot.
     */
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorisedBy() {
        return authorisedBy;
    }

    public void setAuthorisedBy(String authorisedBy) {
        this.authorisedBy = authorisedBy;
    }

    /**
     * To get a boolean, Boolean.parseBoolean gives true only for "true" in any letter case, so
     * "false", null and any other text all read as false; comparing with == instead of equals can
     * fail even when the text matches.
     */
    public String getConfidential() {
        return confidential;
    }

    /**
     * Accepts any text; nothing limits the value to the two documented forms, so a call with "yes"
     * is stored as it is and later reads as false through Boolean.parseBoolean.
     */
    public void setConfidential(String confidential) {
        this.confidential = confidential;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments2() {
        return comments2;
    }

    public void setComments2(String comments2) {
        this.comments2 = comments2;
    }

    public String getContractDeliverable() {
        return contractDeliverable;
    }

    public void setContractDeliverable(String contractDeliverable) {
        this.contractDeliverable = contractDeliverable;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractorDocumentNumber() {
        return contractorDocumentNumber;
    }

    public void setContractorDocumentNumber(String contractorDocumentNumber) {
        this.contractorDocumentNumber = contractorDocumentNumber;
    }

    public String getContractorRevision() {
        return contractorRevision;
    }

    public void setContractorRevision(String contractorRevision) {
        this.contractorRevision = contractorRevision;
    }

    /**
     * Every date field comes back as the exact text stored, with no parsing or time zone handling
     * here, so a caller that compares or sorts dates must parse them first; comparing the raw
     * strings orders them by characters, not by time.
     */
    public String getDate1() {
        return date1;
    }

    public void setDate1(String date1) {
        this.date1 = date1;
    }

    public String getDate2() {
        return date2;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    public String getDateApproved() {
        return dateApproved;
    }

    public void setDateApproved(String dateApproved) {
        this.dateApproved = dateApproved;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateForReview() {
        return dateForReview;
    }

    public void setDateForReview(String dateForReview) {
        this.dateForReview = dateForReview;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getDateReviewed() {
        return dateReviewed;
    }

    public void setDateReviewed(String dateReviewed) {
        this.dateReviewed = dateReviewed;
    }

    public String getMilestoneDate() {
        return milestoneDate;
    }

    public void setMilestoneDate(String milestoneDate) {
        this.milestoneDate = milestoneDate;
    }

    public String getPlannedSubmissionDate() {
        return plannedSubmissionDate;
    }

    public void setPlannedSubmissionDate(String plannedSubmissionDate) {
        this.plannedSubmissionDate = plannedSubmissionDate;
    }

    public String getToClientDate() {
        return toClientDate;
    }

    public void setToClientDate(String toClientDate) {
        this.toClientDate = toClientDate;
    }

    /**
     * Text, not a number: "75" and "75.0" are different strings, so equality checks on this value
     * compare spelling, not amount.
     */
    public String getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(String percentComplete) {
        this.percentComplete = percentComplete;
    }

    public String getPrintSize() {
        return printSize;
    }

    public void setPrintSize(String printSize) {
        this.printSize = printSize;
    }

    public String getProjectField1() {
        return projectField1;
    }

    public void setProjectField1(String projectField1) {
        this.projectField1 = projectField1;
    }

    public String getProjectField2() {
        return projectField2;
    }

    public void setProjectField2(String projectField2) {
        this.projectField2 = projectField2;
    }

    public String getProjectField3() {
        return projectField3;
    }

    public void setProjectField3(String projectField3) {
        this.projectField3 = projectField3;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReviewSource() {
        return reviewSource;
    }

    public void setReviewSource(String reviewSource) {
        this.reviewSource = reviewSource;
    }

    public String getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(String reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public String getVendorDocumentNumber() {
        return vendorDocumentNumber;
    }

    public void setVendorDocumentNumber(String vendorDocumentNumber) {
        this.vendorDocumentNumber = vendorDocumentNumber;
    }

    public String getVendorRevision() {
        return vendorRevision;
    }

    public void setVendorRevision(String vendorRevision) {
        this.vendorRevision = vendorRevision;
    }

    public String getAsBuiltRequired() {
        return asBuiltRequired;
    }

    public void setAsBuiltRequired(String asBuiltRequired) {
        this.asBuiltRequired = asBuiltRequired;
    }

    public String getCheck1() {
        return check1;
    }

    public void setCheck1(String check1) {
        this.check1 = check1;
    }

    public String getCheck2() {
        return check2;
    }

    public void setCheck2(String check2) {
        this.check2 = check2;
    }

    public String getPackageNumber() {
        return packageNumber;
    }

    public void setPackageNumber(String packageNumber) {
        this.packageNumber = packageNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Long.parseLong turns "2048" into 2048 bytes, which integer division by 1024 makes 2
     * kilobytes; a null or empty value throws NumberFormatException, so a caller must guard before
     * parsing.
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * Stores the text unchanged, so a size written with grouping, such as "2,048", is kept and
     * only fails later when Long.parseLong reads it.
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Only text; nothing checks that the path exists or that its last segment matches fileName.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the whole response text held by this object; since that text is part of every
     * serialized copy, its length adds directly to the size of the serialized object.
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Returns the stored map itself, not a copy, so a put or remove by the caller changes this
     * model's state and is seen by the next call.
     */
    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    /**
     * Keeps a reference to the caller's map rather than copying it, so changes the caller makes
     * afterwards show up here; passing null returns the field to its unset state.
     */
    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }
}
