/*
 * Fetches the project's mail search schema and replaces the stored search schema rows with it.
 * executeService builds the URL, downloads the XML through WebService and passes it to
 * xmlParsingMailSchema. That parser clears only the search schema table, then walks the XML once
 * and inserts one row per field as each SingleValueSchemaField or MultiValueSchemaField closes.
 * Flags track whether it is inside a multi-value field, its schema values or its mandatory rules,
 * and a StringBuilder collects the joined values of the current multi-value field.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Webservice call for mail search schema
 */
public class WSMailSearchSchema {
    private Context context;
    private SoldenorApp soldenorApp;


    public WSMailSearchSchema(Context context1) {
        this.context = context1;
        soldenorApp = ((SoldenorApp)context.getApplicationContext());
    }

    /**
     * This method is used to parse the xml response for mail search schema
     * @param responseXml
     * @return string
     */
    public String xmlParsingMailSchema(String responseXml) {
        try {
            // An error response returns before the delete, so the stored search schema is kept.
            String errorDescription = WebService.findErrorDescription(responseXml);
            if (errorDescription != null) {
                return errorDescription;
            }
            // delete old datas
            soldenorApp.getDatabase().deleteMailSearchSchema();
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(responseXml));

            int eventType = xpp.getEventType();

            // These values persist from one field to the next and are overwritten only when their
            // elements appear again, so a field lacking, say, DataType is stored with the previous
            // field's value.
            String searchResult = null, dataType = null, fieldName = null,namePathName=null;

            boolean isMultiValueSchemaField = false,
                    haveSchemaValues = false,
                    isMandatoryRules = false,
                    modifiedName = true,
                    isSearchableField = false;

            // A new builder is created at the start of each MultiValueSchemaField. Outside one it
            // is null, and single-valued fields store "".
            StringBuilder valueBuilder = null;
            // Each event goes through one else-if chain, so at most one branch handles a given
            // tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // Starting a multi-value field replaces any previous builder, so its values
                    // begin empty.
                    if (xpp.getName().equals("MultiValueSchemaField")) {
                        valueBuilder = new StringBuilder();
                        // MultiValueSchemaField
                        isMultiValueSchemaField = true;
                    } else if (xpp.getName().equals("SchemaValues") && isMultiValueSchemaField) {
                        haveSchemaValues = true;
                    } else if (xpp.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                        isMandatoryRules = true;
                    } else if (xpp.getName().equals("SearchResultField")) {
                        searchResult = xpp.getAttributeValue(0);
                    } else if (xpp.getName().equals("DataType")) {
                        dataType = xpp.nextText();
                    } else if (xpp.getName().equals("FieldName") && modifiedName) {
                        fieldName = xpp.nextText();
                    } else if (xpp.getName().equals("ModifiedFieldName")) {
                        fieldName = xpp.nextText();
                        modifiedName = false;
                    } else if (xpp.getName().equals("Identifier")) {
                        namePathName = xpp.nextText();
                    } else if (xpp.getName().equals("Id") && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        if(valueBuilder != null){
                            valueBuilder.append(xpp.nextText());
                            valueBuilder.append(soldenorApp.getString(R.string.split));
                        }

                    } else if (xpp.getName().equals("Value") && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        if(valueBuilder != null){
                            valueBuilder.append(xpp.nextText());
                            valueBuilder.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("ErrorDescription")) {
                        // Returns the error text mid-parse; the table has already been cleared and
                        // rows inserted so far remain.
                        return xpp.nextText();
                    }
                }  else if (eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                        isMandatoryRules = false;
                    } else if (xpp.getName().equals("SearchableField")) {
                        // The SearchableField element's presence, not its content, marks the
                        // current field searchable until that field is stored.
                        isSearchableField = true;
                    } else if (xpp.getName().equals("SingleValueSchemaField")) {
                        if(!namePathName.equals("fromUserDetails")) {
                            // Fields whose identifier is "fromUserDetails" are not stored, but the
                            // per-field state below is still reset.
                            soldenorApp.getDatabase().insertMailSchemaSearch(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), searchResult, dataType, fieldName, namePathName, (valueBuilder != null) ? valueBuilder.toString() : "", isSearchableField, "SingleValueSchemaField");
                        }
                        modifiedName = true;
                        isSearchableField = false;
                    } else if (xpp.getName().equals("MultiValueSchemaField")) {
                        // Multi-value fields are stored without the identifier check; the builder
                        // is then dropped so later fields do not reuse its values.
                        soldenorApp.getDatabase().insertMailSchemaSearch( soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""),searchResult, dataType, fieldName, namePathName, (valueBuilder != null) ? valueBuilder.toString() : "", isSearchableField,"MultiValueSchemaField");
                        valueBuilder = null;
                        modifiedName = true;
                        isMultiValueSchemaField = false;
                        isSearchableField = false;
                    } else if (xpp.getName().equals("SchemaValues")) {
                        haveSchemaValues = false;
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including from the database, returns the request-fail message after
            // the table may already have been cleared.
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * This method is used to access the mail search schema api
     */
    public void executeService() {
        // URL is base_url formatted with the selected location, then the project list path, "/",
        // the project id and the mail search schema path.
        String finalUrl = context.getString(R.string.base_url,
                soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_project_list) + "/" + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") + context.getString(R.string.api_mail_search_schema);
        WebService webService = new WebService(context);
        String responseXml = webService.webserviceGet(finalUrl, 1002, true);
        // The parse result is discarded, and a null response leaves the stored search schema
        // untouched.
        if (responseXml != null) {
            xmlParsingMailSchema(responseXml);
        }
    }
}
