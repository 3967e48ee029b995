package com.soldenor.aconexmobileandroid.model;

/**
 * Schema entry for one searchable document field in a project. Unlike the creation schema, it has
 * an int searchable flag and a sortable string, and it has no mandatory status.
 */
public class DocSearchSchemaModel {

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
     * @searchableField - searchable flag of the field
     */
    private int searchableField;

    /**
     * @schemaValues - schema values of the field
     */
    private String schemaValues;

    /**
     * @valueSchemaField - meta data associated with attribute
     */
    private String valueSchemaField;

    /**
     * @searchResultFieldSortable - sortable result or not
     */
    private String searchResultFieldSortable;


    /**
     * @projectId - current project id of context
     */
    private int projectId;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    /**
     * Sortable state is kept as a string and is not parsed here, so callers decide how to read it.
     */
    public String getSearchResultFieldSortable() {
        return searchResultFieldSortable;
    }

    public void setSearchResultFieldSortable(String searchResultFieldSortable) {
        this.searchResultFieldSortable = searchResultFieldSortable;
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

    /**
     * searchableField is an int that reads 0 until set. This class never reads it itself.
     */
    public int getSearchableField() {
        return searchableField;
    }

    public void setSearchableField(int searchableField) {
        this.searchableField = searchableField;
    }

    public String getValueSchemaField() {
        return valueSchemaField;
    }

    public void setValueSchemaField(String valueSchemaField) {
        this.valueSchemaField = valueSchemaField;
    }
}
