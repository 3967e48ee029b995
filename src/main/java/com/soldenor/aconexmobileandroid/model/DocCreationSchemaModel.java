package com.soldenor.aconexmobileandroid.model;

/**
 * Schema entry for one document field used when creating a document. It only stores values: every
 * field is a string except projectId, and nothing is parsed or checked.
 */
public class DocCreationSchemaModel {

    /**
     * @fieldName - field name for attribute
     */
    private String fieldName;

    /**
     * @identifier - field identifier like Attribute1, DocNo etc
     */
    private String identifier;

    /**
     * dataType - data type to use for value entry
     */
    private String dataType;

    /**
     * @mandatoryStatus - mandatory status for field
     */
    private String mandatoryStatus;

    /**
     * @schemaValues - schema values of the field
     */
    private String schemaValues;

    /**
     * @valueSchemaField - meta data associated with attribute
     */
    private String valueSchemaField;

    /**
     * @projectId - current project id of context
     */
    private int projectId;

    /**
     * projectId is an int, so it reads 0 until set.
     */
    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Mandatory status is a string, not a boolean, and this class does not interpret it.
     */
    public String getMandatoryStatus() {
        return mandatoryStatus;
    }

    public void setMandatoryStatus(String mandatoryStatus) {
        this.mandatoryStatus = mandatoryStatus;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSchemaValues() {
        return schemaValues;
    }

    public void setSchemaValues(String schemaValues) {
        this.schemaValues = schemaValues;
    }

    public String getValueSchemaField() {
        return valueSchemaField;
    }

    public void setValueSchemaField(String valueSchemaField) {
        this.valueSchemaField = valueSchemaField;
    }
}
