/*
 * Downloads one restricted-field schema for a mail type and stores each RestrictedField element as
 * a database row. executeService joins the server URL for the saved location with a relative href
 * taken from a reply or forward schema, fetches the XML, and passes it to xmlParsingMailSchema.
 * The parser fills a SchemaValuesModel from the field's attributes, hint text, label,
 * specifications and options, tracking its position with boolean flags. It writes the model when
 * the RestrictedField closes, then starts a fresh one. The mailId and fieldType fields set by
 * executeService go into each stored row.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.SchemaValuesModel;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * WSMailRestrictedField
 * <>
 * This class is used to get RestrictedFieldSchema from server and store the received data to database.
 */
public class WSMailRestrictedField {

    private Context context;
    private SoldenorApp soldenorApp;
    /**
     * These two are set by executeService and read when rows are inserted, so calling
     * xmlParsingMailSchema on its own stores them as null.
     */
    private String mailId;
    private String fieldType;

    /**
     * This constructor will initialize Context and SoldenorApp.
     *
     * @param context - Activity Context
     */
    public WSMailRestrictedField(Context context) {
        this.context = context;
        // The application object provides the shared preferences and the database.
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * This method is used to request RestrictedFieldSchema from server.
     *
     * @param rfURL      - RestrictedFieldSchema URL.
     * @param mailTypeID - Mail Type ID.
     */
    public void executeService(String rfURL, String mailTypeID, String mailId, String fieldType) {
        this.mailId = mailId;
        this.fieldType = fieldType;
        // rfURL is the href from the schema's Link, appended to the server URL built for the saved
        // location.
        String url = context.getString(R.string.server_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + rfURL;
        String responseXMLString = new WebService(context).webserviceGet(url, 1002, true);
        // A null response is dropped, and the parse result is not returned, so this void method
        // gives its caller no sign of failure.
        if (responseXMLString != null) {
            xmlParsingMailSchema(responseXMLString, mailTypeID);
        }
    }

    /**
     * This method is used to parse the XML of RestrictedFieldSchema.
     *
     * @param responseXMLString - Server Response
     * @param mailTypeID        - Mail Type ID
     */
    public String xmlParsingMailSchema(String responseXMLString, String mailTypeID) {
        try {
            // Holds one RestrictedField's values and is replaced after each insert.
            SchemaValuesModel schemaValuesModel = new SchemaValuesModel();

            XmlPullParserFactory pullParserFactory;
            XmlPullParser xmlPullParser;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(responseXMLString));
            int eventType = xmlPullParser.getEventType();

            // This local shadows the fieldType field, which is why the insert passes
            // this.fieldType for the reply or forward type.
            String fieldType = null;
            String mandatory = null;
            String identifier = null;

            boolean isSelectType = false;
            boolean isMultiSelect = false;
            boolean isSpecifications = false;
            boolean isSpecification = false;
            boolean isRestrictedFields = false;
            boolean isRestrictedField = false;
            boolean isHintText = false;
            boolean isLabel = false;
            boolean isOption = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlPullParser.getName().equals("RestrictedFields")) {
                        isRestrictedFields = true;
                    }
                    if (xmlPullParser.getName().equals("RestrictedField") && isRestrictedFields) {
                        // Attributes are read by name. If type or mandatory is absent, the parser
                        // returns null and the calls below throw. The catch then ends parsing with
                        // the fail string, and earlier rows remain stored.
                        fieldType = xmlPullParser.getAttributeValue("", "type");
                        mandatory = xmlPullParser.getAttributeValue("", "mandatory");
                        identifier = xmlPullParser.getAttributeValue("", "identifier");
                        schemaValuesModel.setMandatory(mandatory.equalsIgnoreCase("true"));
                        schemaValuesModel.setDataType(fieldType);
                        schemaValuesModel.setIdentifier(identifier);
                        isRestrictedField = true;
                        // SINGLE_SELECT and USER fields read options as single-select, and
                        // MULTI_SELECT fields read them as multi-select. Other types collect no
                        // options.
                        if (fieldType.equalsIgnoreCase("SINGLE_SELECT") || fieldType.equalsIgnoreCase("USER")) {
                            isSelectType = true;
                        }
                        if (fieldType.equalsIgnoreCase("MULTI_SELECT")) {
                            isMultiSelect = true;
                        }
                        if (fieldType.equalsIgnoreCase("SINGLE_LINE_TEXT") || fieldType.equalsIgnoreCase("MULTI_LINE_TEXT")) {
                        } else if (fieldType.equalsIgnoreCase("NUMBER")) {
                        }
                    }
                    if (xmlPullParser.getName().equals("HintText") && isRestrictedField) {
                        schemaValuesModel.setHintText(xmlPullParser.nextText());
                        isHintText = true;
                    }
                    if (xmlPullParser.getName().equals("Label") && isRestrictedField) {
                        schemaValuesModel.setLabel(xmlPullParser.nextText());
                        isLabel = true;
                    }
                    if (xmlPullParser.getName().equals("Specifications") && isRestrictedField) {
                        isSpecifications = true;
                    }
                    if (xmlPullParser.getName().equals("Specification") && isRestrictedField && isSpecifications) {
                        // maxLength and minLength must be integer text, or parseInt throws. A
                        // Specification with no name attribute also throws here. Either way
                        // parsing ends through the catch.
                        if (xmlPullParser.getAttributeValue("", "name").equals("maxLength")) {
                            schemaValuesModel.setMaxLength(Integer.parseInt(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getAttributeValue("", "name").equals("minLength")) {
                            schemaValuesModel.setMinLength(Integer.parseInt(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getAttributeValue("", "name").equals("unitName")) {
                            schemaValuesModel.setUnit(xmlPullParser.nextText());
                        } else if (xmlPullParser.getAttributeValue("", "name").equals("unitQuantity")) {
                            schemaValuesModel.setUnitType(xmlPullParser.nextText());
                        }
                        isSpecification = true;
                    }
                    // Options count only inside a Specification of a select-type field. An option
                    // with an id attribute goes into the user map as id to text, so id 42 with
                    // text Site A maps 42 to Site A. Otherwise its text is added to the
                    // multi-select or single-select list.
                    if (xmlPullParser.getName() != null && xmlPullParser.getName().equals("Option") && isRestrictedField && isSpecifications && isSpecification && (isSelectType || isMultiSelect)) {
                        if (xmlPullParser.getAttributeValue("", "id") != null) {
                            schemaValuesModel.getUserOptionsMap().put(xmlPullParser.getAttributeValue("", "id"), xmlPullParser.nextText());
                        } else if (isMultiSelect) {
                            schemaValuesModel.getMultiSelectOptionsList().add(xmlPullParser.nextText());
                        } else {
                            schemaValuesModel.getSingleSelectOptionsList().add(xmlPullParser.nextText());
                        }
                        isOption = true;
                    }
                }
                if (eventType == XmlPullParser.END_TAG) {
                    if (xmlPullParser.getName().equals("Option") && isRestrictedField && isSpecifications && isSpecification && isOption && (isSelectType || isMultiSelect)) {
                        isSelectType = false;
                        isMultiSelect = false;
                        isOption = false;
                    }
                    if (xmlPullParser.getName().equals("Specification") && isRestrictedField && isSpecifications && isSpecification) {
                        isSpecification = false;
                    }
                    if (xmlPullParser.getName().equals("Specifications") && isRestrictedField && isSpecifications) {
                        isSpecifications = false;
                    }
                    if (xmlPullParser.getName().equals("Label") && isRestrictedField && isLabel) {
                        isLabel = false;
                    }
                    if (xmlPullParser.getName().equals("HintText") && isRestrictedField && isHintText) {
                        isHintText = false;
                    }
                    if (xmlPullParser.getName().equals("RestrictedField") && isRestrictedFields) {
                        // Writes the field with the saved project id, the caller's mail type id,
                        // the raw type, mandatory and identifier strings, and the filled model.
                        soldenorApp.getDatabase().insertMailSchemaRestrictedFields(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID, fieldType, mandatory, identifier, mailId, this.fieldType, schemaValuesModel);
                        // A fresh model keeps one field's hint, label, limits and options from
                        // carrying into the next field.
                        schemaValuesModel = new SchemaValuesModel();
                        isSelectType = false;
                        isMultiSelect = false;
                        isRestrictedField = false;
                        isOption = false;
                    }
                    if (xmlPullParser.getName().equals("RestrictedFields")) {
                        isRestrictedFields = false;
                    }
                }
                eventType = xmlPullParser.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            // Any exception returns the fail string, and rows stored before it are kept.
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }
}
