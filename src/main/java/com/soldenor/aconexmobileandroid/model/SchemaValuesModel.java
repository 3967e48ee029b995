/*
 * Describes one field: its type, identifier, label, hint, unit, length bounds and choice options.
 * Setters store values unchecked. The two option lists and the user map are created with the
 * object and only returned, so callers fill them in place and never have to allocate them.
 */
package com.soldenor.aconexmobileandroid.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One custom or restricted mail field of a mail type, stored in the database as Gson JSON.
 */
public class SchemaValuesModel {

    private boolean mandatory;
    private String dataType, identifier, label, hintText, unit, unitType;
    /**
     * Both default to 0 until set, and no code here checks that the minimum is at most the
     * maximum.
     */
    private int maxLength, minLength;
    /**
     * The getters return these lists themselves, so options added through a getter become part of
     * this model.
     */
    private ArrayList<String> singleSelectOptionsList = new ArrayList<>();
    private ArrayList<String> multiSelectOptionsList = new ArrayList<>();
    /**
     * A LinkedHashMap, so iteration gives entries in the order they were first put. Putting an
     * existing key again replaces its value without moving the entry.
     */
    private Map<String, String> userOptionsMap = new LinkedHashMap<>();

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public ArrayList<String> getSingleSelectOptionsList() {
        return singleSelectOptionsList;
    }

    public ArrayList<String> getMultiSelectOptionsList() {
        return multiSelectOptionsList;
    }

    public Map<String, String> getUserOptionsMap() {
        return userOptionsMap;
    }
}
