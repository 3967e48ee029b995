/*
 * Downloads the current project's mail creation schema and rebuilds the local schema and mail
 * distribution tables from the XML. executeService builds the URL from the selected location and
 * project id in shared preferences, fetches it on the calling thread and passes any non-null
 * response to xmlParsingMailSchema. The parser walks the document with boolean flags recording
 * which elements it is inside. It writes one schema row at the end of each field element and one
 * distribution row at the end of each MailType. Schema Links trigger blocking calls to the custom
 * and restricted field services, which store their own rows before parsing resumes.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.util.Log;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSMailCreationSchema {

    private Context context;
    private SoldenorApp soldenorApp;

    public WSMailCreationSchema(Context cont) {
        context = cont;
        // The cast requires the application object to be a SoldenorApp; it supplies the database
        // and shared preferences used by every method here.
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    /**
     * Returns the success string when the loop reaches the end of the document, an error
     * description from WebService.findErrorDescription or an ErrorDescription element, or
     * alert_request_fail on any exception. Once the tables are cleared, an early return or
     * exception keeps only the rows inserted up to that point.
     */
    public String xmlParsingMailSchema(String xmlString) {
        try {
            // The response is checked first, so an error response or a parse failure leaves the
            // tables as they were. All four tables are then cleared before the response is read.
            String errorDescription = WebService.findErrorDescription(xmlString);
            if (errorDescription != null) {
                return errorDescription;
            }
            soldenorApp.getDatabase().deleteMailEntityCreationSchema();
            soldenorApp.getDatabase().deleteCustomFieldSchema();
            soldenorApp.getDatabase().deleteRestrictedFieldSchema();
            soldenorApp.getDatabase().deleteMailDistribution();
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlString));
            int eventType = xpp.getEventType();
            boolean isComposeMailSchema = false;
            boolean isMultiValueSchemaField = false;
            boolean isSchemaValues = false;
            boolean isMandatoryRules = false;
            boolean isRule = false;
            // Starts true and is set false by ModifiedFieldName, so a later FieldName in the same
            // field cannot replace the modified name. It is reset to true at each field end.
            boolean isDataType = true;
            boolean isAttributes = false;
            boolean isMailTypes = false;
            // Holds the most recent SchemaValues Id, which a following Link passes on as the mail
            // type id of the fields it fetches.
            String schemaId = "";
            String dataType = null;
            String entityName = null;
            String fieldName = null;
            String mailName = "";
            String mailType = "";
            String genericMailTypes = "";
            // Stays null until the first MultiValueSchemaField and is set back to null when each
            // one ends, so single-value fields are stored with an empty value string.
            StringBuilder buffer = null;
            // Collects the Ids found inside MandatoryRules/Rule, each followed by the split
            // string, and is stored with the field as its rule values.
            StringBuilder ruleBuffer = null;
            String mandatoryRule = null;
            String identifier = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // This is an else-if chain, so each start tag is handled by the first
                    // condition it meets, and branch order matters. An Identifier inside
                    // Attributes is only kept when it is also inside MandatoryRules and Rule.
                    if (xpp.getName().equals("ComposeMailSchema")) {
                        isComposeMailSchema = true;
                    } else if (xpp.getName().equals("Attributes")) {
                        isAttributes = true;
                    } else if (xpp.getName().equals("SingleValueSchemaField")) {
                        // Single-value fields are stored when their end tag is reached
                    } else if (xpp.getName().equals("MultiValueSchemaField")) {
                        isMultiValueSchemaField = true;
                        buffer = new StringBuilder();
                        ruleBuffer = new StringBuilder();
                    } else if (xpp.getName().equals("SchemaValues")
                            && isMultiValueSchemaField) {
                        isSchemaValues = true;
                    } else if (xpp.getName().equals("MandatoryRules")
                            && isMultiValueSchemaField) {
                        isMandatoryRules = true;
                    } else if (xpp.getName().equals("Rule") && isMandatoryRules) {
                        isRule = true;
                    } else if (xpp.getName().equals("MailTypes")) {
                        isMailTypes = true;
                    } else if (xpp.getName().equals("EntityField") && isComposeMailSchema) {
                        if (isComposeMailSchema) {
                            // The entity name is read by attribute position, not by name, so it
                            // depends on the attribute order in the response.
                            entityName = xpp.getAttributeValue(0);
                        }
                    } else if (xpp.getName().equals("DataType") && isComposeMailSchema) {
                        // nextText leaves the parser on this element's end tag, and the loop's
                        // next() moves past it, so the END_TAG branch below never sees DataType,
                        // FieldName or Identifier.
                        dataType = xpp.nextText();
                    } else if (xpp.getName().equals("FieldName") && isComposeMailSchema && isDataType) {
                        fieldName = xpp.nextText();
                    } else if (xpp.getName().equals("ModifiedFieldName") && isComposeMailSchema) {
                        fieldName = xpp.nextText();
                        isDataType = false;
                    } else if (xpp.getName().equals("Identifier") && isComposeMailSchema && !isAttributes) {
                        identifier = xpp.nextText();
                    } else if (xpp.getName().equals("Identifier") && isComposeMailSchema
                            && isAttributes && isMandatoryRules && isRule) {
                        mandatoryRule = xpp.nextText();
                        Log.e("MandatoryRuleIdentifier", mandatoryRule);
                    } else if (xpp.getName().equals("Id") && isComposeMailSchema
                            && isMultiValueSchemaField && isSchemaValues) {
                        if (!isMandatoryRules) {
                            // Schema values build a flat string. For example, Id 10 and Value "A"
                            // give "10", split, "A", split.
                            schemaId = xpp.nextText();
                            if (buffer != null) {
                                buffer.append(schemaId);
                                buffer.append(soldenorApp.getString(R.string.split));
                            }
                        } else if (isRule) {
                            if (ruleBuffer != null) {
                                ruleBuffer.append(xpp.nextText());
                                ruleBuffer.append(soldenorApp.getString(R.string.split));
                            }
                        }
                    } else if (xpp.getName().equals("Value") && isComposeMailSchema
                            && (isMultiValueSchemaField && isSchemaValues && !isMandatoryRules)) {
                        if (buffer != null) {
                            buffer.append(xpp.nextText());
                            buffer.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("Link") && isComposeMailSchema && (isMultiValueSchemaField && isSchemaValues && !isMandatoryRules)) {

                        // Each Link reaching this branch needs a rel attribute. Without one,
                        // equalsIgnoreCase is called on null and the whole parse ends in the catch
                        // block with alert_request_fail.
                        if (xpp.getAttributeValue("", "rel").equalsIgnoreCase("mailFormFieldsSchema")) {
                            // Fetches and stores the custom and restricted field rows before
                            // parsing continues.
                            getCustomFieldData(xpp.getAttributeValue("", "href"), schemaId);
                        } else if (xpp.getAttributeValue("", "rel").equalsIgnoreCase("restrictedFieldsSchema")) {
                            getRestrictedFieldData(xpp.getAttributeValue("", "href"), schemaId);
                        }

                    } else if (xpp.getName().equals("DefaultResponseDueDate")
                            && isComposeMailSchema
                            && (isMultiValueSchemaField && isSchemaValues && !isMandatoryRules)) {
                        if (buffer != null) {
                            buffer.append(xpp.nextText());
                            // The due date text is followed by the literal tag name instead of the
                            // split string. For example, text "7" adds "7DefaultResponseDueDate"
                            // to the buffer.
                            buffer.append("DefaultResponseDueDate");
                        }
                    } else if (xpp.getName().equals("MailType") && isMailTypes) {
                        // Type and name are also taken by attribute position: the first attribute
                        // is the type, the second the name.
                        mailType = xpp.getAttributeValue(0);
                        mailName = xpp.getAttributeValue(1);
                    } else if (xpp.getName().equals("MailAutoDistribution") && isMailTypes) {
                        genericMailTypes = xpp.getAttributeValue(0);
                    } else if (xpp.getName().equals("ErrorDescription")) {
                        // Returns after the tables were cleared, keeping whatever rows were
                        // inserted before this element.
                        return xpp.nextText();
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    if (xpp.getName().equals("ComposeMailSchema")) {
                        isComposeMailSchema = false;
                    } else if (xpp.getName().equals("Attributes")) {
                        isAttributes = false;
                    } else if (xpp.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                        isMandatoryRules = false;
                    } else if (xpp.getName().equals("Rule") && isMandatoryRules) {
                        isRule = false;
                    } else if (xpp.getName().equals("SingleValueSchemaField") && isComposeMailSchema) {
                        // entityName, dataType and identifier are not cleared between fields, so a
                        // field that lacks one of these elements is stored with the previous
                        // field's value. Single-value rows get no rule data.
                        soldenorApp.getDatabase().insertMailSchemaEntityCreation(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), entityName,
                                dataType, fieldName, identifier, buffer != null ? buffer.toString() : "",
                                null, null);
                        isDataType = true;
                    } else if (xpp.getName().equals("MultiValueSchemaField") && isComposeMailSchema) {
                        soldenorApp.getDatabase().insertMailSchemaEntityCreation(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), entityName,
                                dataType, fieldName, identifier, buffer != null ? buffer.toString() : "",
                                mandatoryRule, ruleBuffer != null ? ruleBuffer.toString() : null);
                        isMultiValueSchemaField = false;
                        isDataType = true;
                        // Cleared so a later field without its own rule identifier or values does
                        // not inherit this one's.
                        mandatoryRule = null;
                        buffer = null;
                        ruleBuffer = null;
                    } else if (xpp.getName().equals("MailTypes")) {
                        isMailTypes = false;
                    } else if (xpp.getName().equals("MailType")) {
                        // Written at each MailType end tag, then the three values are reset. A
                        // MailType without MailAutoDistribution is therefore stored with an empty
                        // generic type, not the previous one.
                        soldenorApp.getDatabase().insertMailDistribution(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailType, mailName, genericMailTypes);
                        mailName = "";
                        mailType = "";
                        genericMailTypes = "";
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
     * Blocks the calling thread for the schema request and for every nested Link request. The
     * parse result string is discarded. A null response skips parsing, so the existing tables are
     * not cleared.
     */
    public void executeService() {
        // The base URL resource is formatted with the selected location, then the project list
        // path, the project id (empty if unset) and the schema path are appended.
        String url = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_project_list)
                + "/" + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + context.getString(R.string.api_mail_creation_schema);

        WebService webService = new WebService(context);
        String responseString = webService.webserviceGet(url, 1002, true);
        if (responseString != null) {
            xmlParsingMailSchema(responseString);
        }
    }

    /**
     * Each matching Link is fetched on the calling thread. The fields are stored as compose fields with no
     * mail id.
     */
    private void getCustomFieldData(final String url, final String mailTypeID) {
        WSMailCustomField webServiceMailCustomField = new WSMailCustomField(context);
        // The href is relative; WSMailCustomField prefixes it with the server URL for the selected
        // location.
        webServiceMailCustomField.executeService(url, mailTypeID, null, new DatabaseField().FIELD_TYPE_COMPOSE);
    }

    /**
     * Same as getCustomFieldData, but for the restricted fields schema. Rows are stored as compose
     * fields with no mail id.
     */
    private void getRestrictedFieldData(final String url, final String mailTypeID) {
        WSMailRestrictedField webServiceMailRestrictedField = new WSMailRestrictedField(context);
        webServiceMailRestrictedField.executeService(url, mailTypeID, null, new DatabaseField().FIELD_TYPE_COMPOSE);
    }

}
