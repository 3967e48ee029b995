/*
 * Fetches the reply-compose schema for one mail and stores it. executeService builds the URL,
 * downloads the XML and hands it to xmlParsingReplyMailSchema, which walks the XML with a pull
 * parser and boolean flags that mark which element it is inside. The multi-value field whose
 * identifier is MailTypeId is flattened into one string and written through insertSchema. Each
 * MailType becomes a distribution row, and links to custom and restricted field schemas start
 * background fetches. schemaPath, fieldType and insertSchema are the points a subclass overrides
 * to reuse this parsing for another schema.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * WSMailReplySchema
 * <>
 * This class is used to request MailReplySchema, MailReplyCustomFieldSchema
 * and MailReplyRestrictedFieldSchema from server and store the received data to database.
 */
public class WSMailReplySchema {

    private Context context;
    private SoldenorApp soldenorApp;
    /**
     * Set by executeService and read by the background fetch threads rather than the parse
     * method's own mailId parameter, so executeService must run before parsing reaches a schema
     * link.
     */
    private String mailId;
    /**
     * Used here only for its field-type constants.
     */
    private DatabaseField databaseField;

    /**
     * This constructor will initialize Context, SoldenorApp, DatabaseField.
     *
     * @param context - Activity Context
     */
    public WSMailReplySchema(Context context) {
        this.context = context;
        // The application object supplies the shared preferences (saved location and project id)
        // and the database used throughout.
        this.soldenorApp = (SoldenorApp) context.getApplicationContext();
        this.databaseField = new DatabaseField();
    }

    /** The schema's URL suffix: a reply's here, a forward's in WSMailForwardSchema. */
    protected int schemaPath() {
        return R.string.api_mail_view_reply_schema;
    }

    /** The type that the schema's custom and restricted fields are stored under. */
    protected String fieldType() {
        return databaseField.FIELD_TYPE_REPLY;
    }

    /** Stores one row of the schema in its table. */
    protected void insertSchema(Database database, String projectId, String mailId, String entityField, String dataType,
                                String fieldName, String identifier, String values) {
        database.insertReplyMailSchema(projectId, mailId, entityField, dataType, fieldName, identifier, values);
    }

    /**
     * This method is used to request MailReplySchema from server.
     *
     * @param mailId - Mail ID of the particular search / folder item.
     */
    public String executeService(String mailId) {
        this.mailId = mailId;
        // The URL is the base URL filled with the saved location, then the projects segment, the
        // saved project id (empty if none is saved), the mail segment, the mail id and the suffix
        // from schemaPath(). Only that suffix differs between the reply and forward schemas.
        String url = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) +
                context.getString(R.string.api_projects) + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") +
                context.getString(R.string.api_mail) + "/" + mailId + context.getString(schemaPath());

        String responseString = new WebService(context).webserviceGet(url, 1002, true);
        // A null response means the request failed, so the fail alert text is returned without
        // parsing.
        if (responseString != null) {
            return xmlParsingReplyMailSchema(responseString, mailId);
        }
        return context.getString(R.string.alert_request_fail);
    }

    /**
     * This method is used to parse the XML of ComposeMailSchema.
     *
     * @param xmlString - Server Response
     * @param mailId    - Mail ID of the particular search item.
     */
    public String xmlParsingReplyMailSchema(String xmlString, String mailId) {
        // Returns one of three strings: the success text, the server's ErrorDescription text, or
        // the fail alert if anything throws.
        try {
            // Collects the Id and Value texts of the current multi-value field. It is recreated at
            // each MultiValueSchemaField start, so one field's values do not carry into the next.
            StringBuilder reqString = null;
            XmlPullParserFactory pullParserFactory;
            XmlPullParser xmlPullParser;

            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            xmlPullParser = pullParserFactory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlString));
            int eventType = xmlPullParser.getEventType();

            String entityField = null;
            String dataType = null;
            String fieldName = null;
            String identifier = null;
            // Holds the last Id read. A Link that follows passes it as the mail type id, so each
            // Link must come after its own Id in the document.
            String id = "";
            // These three are filled from MailType and MailAutoDistribution and are cleared after
            // each MailType row is saved.
            String mailTypeID = "";
            String mailTypeName = "";
            String mailDistribution = "";

            boolean isMultiValueSchemaField = false;
            boolean isComposeMailSchema = false;
            // Starts true so that FieldName is taken. A ModifiedFieldName turns it off, so a later
            // FieldName in the same field cannot overwrite the modified name.
            boolean isSingleValueSchemaField = true;
            boolean isSchemaValues = false;
            boolean isMandatoryRules = false;
            // True only inside the multi-value field whose Identifier is MailTypeId and outside
            // MandatoryRules and Attributes. Only that field's ids and values are collected and
            // stored.
            boolean isMailTypeIDIdentifier = false;
            boolean isAttributes = false;
            boolean isMailTypes = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("ComposeMailSchema")) {
                            isComposeMailSchema = true;
                        } else if (xmlPullParser.getName().equals("Attributes")) {
                            isAttributes = true;
                        } else if (xmlPullParser.getName().equals("SingleValueSchemaField")) {
                            // Do nothing
                        } else if (xmlPullParser.getName().equals("MultiValueSchemaField")) {
                            isMultiValueSchemaField = true;
                            // A new builder per multi-value field; the Id and Value branches below
                            // append to it.
                            reqString = new StringBuilder();
                        } else if (xmlPullParser.getName().equals("SchemaValues") && isMultiValueSchemaField) {
                            isSchemaValues = true;
                        } else if (xmlPullParser.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                            isMandatoryRules = true;
                        } else if (xmlPullParser.getName().equals("MailTypes")) {
                            isMailTypes = true;
                        } else if (xmlPullParser.getName().equals("EntityField") && isComposeMailSchema) {
                            // Takes the first attribute by position, whatever its name.
                            entityField = xmlPullParser.getAttributeValue(0);
                        } else if (xmlPullParser.getName().equals("DataType") && isComposeMailSchema) {
                            dataType = xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equals("FieldName") && isComposeMailSchema && isSingleValueSchemaField) {
                            fieldName = xmlPullParser.nextText();
                        } else if (xmlPullParser.getName().equals("ModifiedFieldName") && isComposeMailSchema) {
                            fieldName = xmlPullParser.nextText();
                            isSingleValueSchemaField = false;
                        } else if (xmlPullParser.getName().equals("Identifier") && isComposeMailSchema) {
                            identifier = xmlPullParser.nextText();
                            if (identifier.equals("MailTypeId") && isMultiValueSchemaField && !isMandatoryRules && !isAttributes) {
                                isMailTypeIDIdentifier = true;
                            }
                        } else if (xmlPullParser.getName().equals("Id") && isComposeMailSchema && isMultiValueSchemaField && isSchemaValues && isMailTypeIDIdentifier && !isMandatoryRules) {
                            id = xmlPullParser.nextText();
                            if (reqString != null) {
                                // Ids and values are appended in document order, each followed by
                                // the R.string.split text. For Id 10 with Value Letter, then Id 11
                                // with Value RFI, the string is 10, split, Letter, split, 11,
                                // split, RFI, split, ending with a trailing separator.
                                reqString.append(id).append(soldenorApp.getString(R.string.split));
                            }
                        } else if (xmlPullParser.getName().equals("Value") && isComposeMailSchema && isMultiValueSchemaField && isSchemaValues && isMailTypeIDIdentifier && !isMandatoryRules) {
                            if (reqString != null) {
                                reqString.append(xmlPullParser.nextText()).append(soldenorApp.getString(R.string.split));
                            }
                        } else if (xmlPullParser.getName().equals("Link") && isComposeMailSchema && isMultiValueSchemaField && isSchemaValues && !isMandatoryRules) {
                            // rel picks which schema to fetch, and href is a relative path. A Link
                            // with no rel attribute gets null here, and the call throws into the
                            // catch. Each fetch runs on its own thread, so this method can return
                            // before the fetch finishes.
                            if (xmlPullParser.getAttributeValue("", "rel").equalsIgnoreCase("mailFormFieldsSchema")) {
                                getCustomFieldData(xmlPullParser.getAttributeValue("", "href"), id);
                            } else if (xmlPullParser.getAttributeValue("", "rel").equalsIgnoreCase("restrictedFieldsSchema")) {
                                getRestrictedFieldData(xmlPullParser.getAttributeValue("", "href"), id);
                            }
                        } else if (xmlPullParser.getName().equals("MailType") && isMailTypes) {
                            // Attributes are read by position: the first is the mail type id and
                            // the second its name.
                            mailTypeID = xmlPullParser.getAttributeValue(0);
                            mailTypeName = xmlPullParser.getAttributeValue(1);
                        } else if (xmlPullParser.getName().equals("MailAutoDistribution") && isMailTypes) {
                            mailDistribution = xmlPullParser.getAttributeValue(0);
                        } else if (xmlPullParser.getName().equals("ErrorDescription")) {
                            // A server error element stops parsing at once, and its text becomes
                            // the return value. Rows already written stay written.
                            return xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlPullParser.getName().equals("ComposeMailSchema")) {
                            isComposeMailSchema = false;
                        } else if (xmlPullParser.getName().equals("Attributes")) {
                            isAttributes = false;
                        } else if (xmlPullParser.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                            isMandatoryRules = false;
                        } else if (xmlPullParser.getName().equals("SearchableField")) {
                            // Do nothing.
                        } else if (xmlPullParser.getName().equals("SingleValueSchemaField") && isComposeMailSchema) {
                            isSingleValueSchemaField = true;
                        } else if (xmlPullParser.getName().equals("MultiValueSchemaField") && isComposeMailSchema && isMailTypeIDIdentifier && !isAttributes && !isMandatoryRules) {
                            // Stores the collected field under the saved project id. If no Id or
                            // Value was collected, the values string is empty.
                            insertSchema(soldenorApp.getDatabase(), soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailId, entityField, dataType, fieldName, identifier, reqString != null ? reqString.toString() : "");
                            // Resetting these lets the next multi-value field start from the same
                            // state as the first.
                            isMultiValueSchemaField = false;
                            isSingleValueSchemaField = true;
                            isMailTypeIDIdentifier = false;
                        } else if (xmlPullParser.getName().equals("MailTypes")) {
                            isMailTypes = false;
                        } else if (xmlPullParser.getName().equals("MailType")) {
                            // Works as an upsert keyed by project id and mail type id, so a mail
                            // type seen again updates its row instead of adding a second one.
                            if (soldenorApp.getDatabase().isMailDistributionTypeAdded(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID)) {
                                soldenorApp.getDatabase().updateMailDistribution(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID, mailTypeName, mailDistribution);
                            } else {
                                soldenorApp.getDatabase().insertMailDistribution(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID, mailTypeName, mailDistribution);

                            }
                            // Cleared so that a following MailType with no MailAutoDistribution
                            // element is stored with an empty distribution, not this one's.
                            mailTypeID = "";
                            mailTypeName = "";
                            mailDistribution = "";
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * This method is use to get the CustomField from Server.
     * This method is executed in background thread.
     *
     * @param cfURL      - CustomField URL.
     * @param mailTypeID - Mail Type ID.
     */
    private void getCustomFieldData(final String cfURL, final String mailTypeID) {
        // Runs on a plain thread so parsing is not blocked. The request is skipped when the
        // database already holds custom fields for this project, mail type, mail id and field
        // type, so a stored schema is not fetched again.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!soldenorApp.getDatabase().isCustomFiledForMailTypeAvailable(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID, mailId, fieldType()))
                    new WSMailCustomField(context).executeService(cfURL, mailTypeID, mailId, fieldType());
            }
        });
        thread.start();
    }

    /**
     * This method is use to get the RestrictedField from Server.
     * This method is executed in background thread.
     *
     * @param rfURL      - RestrictedField URL.
     * @param mailTypeID - Mail Type ID.
     */
    private void getRestrictedFieldData(final String rfURL, final String mailTypeID) {
        // Same pattern as the custom-field fetch, checked against the restricted-field store.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!soldenorApp.getDatabase().isRestrictedFiledForMailTypeAvailable(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), mailTypeID, mailId, fieldType()))
                    new WSMailRestrictedField(context).executeService(rfURL, mailTypeID, mailId, fieldType());
            }
        });
        thread.start();
    }

    /**
     * This class will execute WSMailRestrictedField.executeService method in background.
     */
    private class AsyncGetRestrictedFields extends AsyncTask<String, Void, Void> {
        /**
         * Positions of the URL and mail type id in the params passed to execute.
         */
        final int URL = 0;
        final int MAIL_TYPE_ID = 1;

        /**
         * <p/>
         * This method will execute service in background.
         *
         * @param params - RestrictedField URL, Mail Type ID
         */
        @Override
        protected Void doInBackground(String... params) {
            // Passes the reply field type directly rather than fieldType().
            new WSMailRestrictedField(context).executeService(params[URL], params[MAIL_TYPE_ID], mailId, databaseField.FIELD_TYPE_REPLY);
            return null;
        }
    }

    /**
     * This class will execute WSMailCustomField.executeService method in background.
     */
    private class AsyncGetCustomFields extends AsyncTask<String, Void, Void> {
        final int URL = 0;
        final int MAIL_TYPE_ID = 1;

        /**
         * This method will execute service in background.
         *
         * @param params - CustomField URL, Mail Type ID
         */
        @Override
        protected Void doInBackground(String... params) {
            // Like the restricted-field task, this fixes the reply field type.
            new WSMailCustomField(context).executeService(params[URL], params[MAIL_TYPE_ID], mailId, databaseField.FIELD_TYPE_REPLY);
            return null;
        }
    }
}
