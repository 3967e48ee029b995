/*
 * Fetches one form-field schema from a relative URL and appends a row for each field it describes.
 * executeService stores mailId and fieldType on the instance, prefixes the URL with the server
 * address for the selected location, and passes a non-null response to xmlParsingMailSchema. The
 * parser accepts either MailFormFields/MailFormField or CustomFields/CustomField. It fills one
 * SchemaValuesModel per field from its attributes, HintText, Label, Specification and Option
 * elements, and inserts it at the field's end tag. mailId and fieldType are only set by
 * executeService, so calling the parser directly stores null for both.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.SchemaValuesModel;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSMailCustomField {

    private Context context;
    /**
     * Set by executeService and read when each field row is inserted.
     */
    private String mailId;
    private String fieldType;
    private SoldenorApp soldenorApp;

    public WSMailCustomField(Context cont) {
        context = cont;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Nothing is deleted first, so rows add to what the table already holds. Returns success at
     * the document end or alert_request_fail on any exception, with earlier fields already stored.
     */
    public String xmlParsingMailSchema(String xmlString, String mailTypeId) {

        try {
            // One model collects a field's data and is replaced with a fresh one after the field
            // is inserted, so values do not carry over to the next field.
            SchemaValuesModel schemaValuesModel = new SchemaValuesModel();

            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            boolean isMailFormFields = false;
            boolean isMailFormField = false;
            boolean isHintText = false;
            boolean isLabel = false;
            boolean isSpecifications = false;
            boolean isSpecification = false;
            boolean isOption = false;
            boolean isSingleSelectType = false;
            boolean isMultiSelectType = false;
            String mandatory = null;
            String dataType = null;
            String id = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // These are separate if statements, so one start tag can match several of
                    // them. A tag read with nextText leaves getName returning that same end-tag
                    // name, which the later checks do not match.
                    if (xpp.getName().equals("MailFormFields") || xpp.getName().equals("CustomFields")) {
                        isMailFormFields = true;
                    }
                    if ((xpp.getName().equals("MailFormField") && isMailFormFields) || xpp.getName().equals("CustomField") && isMailFormFields) {
                        // mandatory and type must both be present. A null from either makes
                        // equalsIgnoreCase throw, and the whole parse returns alert_request_fail.
                        mandatory = xpp.getAttributeValue("", "mandatory");
                        dataType = xpp.getAttributeValue("", "type");
                        id = xpp.getAttributeValue("", "identifier");
                        schemaValuesModel.setMandatory(mandatory.equalsIgnoreCase("true"));
                        schemaValuesModel.setDataType(dataType);
                        schemaValuesModel.setIdentifier(id);
                        // SINGLE_SELECT and USER fields take options as single-select,
                        // MULTI_SELECT as multi-select. Other types read no options.
                        if (dataType.equalsIgnoreCase("SINGLE_SELECT")
                                || dataType.equalsIgnoreCase("USER")) {
                            isSingleSelectType = true;
                        }
                        if (dataType.equalsIgnoreCase("MULTI_SELECT")) {
                            isMultiSelectType = true;
                        }
                        if (dataType.equalsIgnoreCase("SINGLE_LINE_TEXT")
                                || dataType.equalsIgnoreCase("MULTI_LINE_TEXT")) {
                        }
                        if (dataType.equalsIgnoreCase("NUMBER")) {
                        }
                        isMailFormField = true;
                    }
                    if (xpp.getName().equals("HintText") && isMailFormField) {
                        isHintText = true;
                        schemaValuesModel.setHintText(xpp.nextText());
                    }
                    if (xpp.getName().equals("Label") && isMailFormField) {
                        isLabel = true;
                        schemaValuesModel.setLabel(xpp.nextText());
                    }
                    if (xpp.getName().equals("Specifications") && isMailFormField) {
                        isSpecifications = true;
                    }
                    if (xpp.getName().equals("Specification") && isMailFormField && isSpecifications) {
                        // Selected by the name attribute. maxLength and minLength are parsed as
                        // ints, so non-numeric text throws and fails the whole document. For
                        // example, name="maxLength" with text "50" sets a max length of 50.
                        if (xpp.getAttributeValue("", "name").equals("maxLength")) {
                            schemaValuesModel.setMaxLength(Integer.parseInt(xpp.nextText()));
                        } else if (xpp.getAttributeValue("", "name").equals("minLength")) {
                            schemaValuesModel.setMinLength(Integer.parseInt(xpp.nextText()));
                        } else if (xpp.getAttributeValue("", "name").equals("unitName")) {
                            schemaValuesModel.setUnit(xpp.nextText());
                        } else if (xpp.getAttributeValue("", "name").equals("unitQuantity")) {
                            schemaValuesModel.setUnitType(xpp.nextText());
                        }
                        isSpecification = true;
                    }
                    if (xpp.getName() != null) {
                        // Options count only inside a Specification of a select-type field.
                        if (xpp.getName().equals("Option")
                                && isMailFormField
                                && isSpecifications
                                && isSpecification
                                && (isSingleSelectType || isMultiSelectType)) {
                            // An option with an id goes into the user options map as id to text.
                            // One without an id goes to the multi- or single-select list by field
                            // type.
                            if (xpp.getAttributeValue("", "id") != null) {
                                schemaValuesModel.getUserOptionsMap().put(xpp.getAttributeValue("", "id"), xpp.nextText());
                            } else {
                                if (isMultiSelectType) {
                                    schemaValuesModel.getMultiSelectOptionsList().add(xpp.nextText());
                                } else {
                                    schemaValuesModel.getSingleSelectOptionsList().add(xpp.nextText());
                                }
                            }
                            isOption = true;
                        }
                    }


                } else if (eventType == XmlPullParser.END_TAG) {
                    if ((xpp.getName().equals("Option")
                            && isMailFormField
                            && isSpecifications
                            && isSpecification
                            && isOption) &&
                            (isSingleSelectType || isMultiSelectType)) {
                        isSingleSelectType = false;
                        isMultiSelectType = false;
                        isOption = false;
                    }
                    if ((xpp.getName().equals("Option")
                            && isMailFormField
                            && isSpecifications
                            && isSpecification
                            && isOption)
                            && isMultiSelectType) {
                        isOption = false;
                    }
                    // The closing flags mirror the opening ones, so elements of the same name
                    // outside a field are ignored.
                    if (xpp.getName().equals("Specification") && isMailFormField && isSpecifications && isSpecification) {
                        isSpecification = false;
                    }
                    if (xpp.getName().equals("Specifications") && isMailFormField && isSpecifications) {
                        isSpecifications = false;
                    }
                    if (xpp.getName().equals("Label") && isMailFormField && isLabel) {
                        isLabel = false;
                    }
                    if (xpp.getName().equals("HintText") && isMailFormField && isHintText) {
                        isHintText = false;
                    }
                    if ((xpp.getName().equals("MailFormField") && isMailFormFields) || xpp.getName().equals("CustomField") && isMailFormFields) {
                        // Stored under the project id from preferences (empty if unset) and the
                        // caller's mail type id. Example: CustomField mandatory="true"
                        // type="NUMBER" identifier="x" is stored with mandatory "true", type
                        // NUMBER and identifier x.
                        soldenorApp.getDatabase().insertMailSchemaCustomFields(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeId, dataType, mandatory, id,
                                mailId,
                                fieldType,
                                schemaValuesModel);
                        schemaValuesModel = new SchemaValuesModel();
                        isSingleSelectType = false;
                        isMultiSelectType = false;
                        isMailFormField = false;
                        isOption = false;
                    }
                    if (xpp.getName().equals("MailFormFields") || xpp.getName().equals("CustomFields")) {
                        isMailFormFields = false;
                    }
                }
                eventType = xpp.next();
            }

            System.out.println("End document");
            return context.getString(R.string.success);

        } catch (Exception ex) {
            ex.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * serviceUrl is the href from a schema Link, appended to the server_url resource formatted
     * with the selected location. The request runs on the calling thread, and the parse result is
     * discarded.
     */
    public void executeService(String serviceUrl, String mailTypeId, String mailId, String fieldType) {

        this.mailId = mailId;
        this.fieldType = fieldType;
        String url = context.getString(R.string.server_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + serviceUrl;
        WebService webService = new WebService(context);
        String responseString = webService.webserviceGet(url, 1002, true);
        if (responseString != null) {
            xmlParsingMailSchema(responseString, mailTypeId);
        }
    }
}
