/*
 * Downloads the project's mail schema and rebuilds the four local schema tables from it.
 * executeService builds the URL from the stored location and project id, fetches the XML through
 * WebService and hands it to xmlParsingMailSchema. The parser walks the XML once with a pull
 * parser, using boolean flags to track which section it is inside: entity-creation fields, search
 * fields, attributes, multi-value fields, schema values and mandatory rules. Search fields are
 * written to the database as each field element closes. Each qualifying Link inside
 * entity-creation schema values starts a background thread that fetches custom or restricted field
 * schemas for the type id read just before it.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.database.DatabaseField;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Webservice call for mail schema
 */
public class WSMailSchema {
    private Context context;
    private SoldenorApp soldenorApp;


    /**
     * Keeps the context for resource and string lookups and takes the application object from it,
     * whose database and shared preferences the other methods use; the application context must be
     * a SoldenorApp or the cast throws.
     */
    public WSMailSchema(Context context1) {
        this.context = context1;
        soldenorApp = ((SoldenorApp)context.getApplicationContext());
    }

    /**
     * This method is used to parse the xml response for mail schema
     * @param responseXml
     * @return string
     */
    public String xmlParsingMailSchema(String responseXml) {
        // An error response or one that fails to parse leaves the four schema tables as they
        // were. Otherwise all four are cleared before parsing starts.
        try {
            String errorDescription = WebService.findErrorDescription(responseXml);
            if (errorDescription != null) {
                return errorDescription;
            }
            // delete old datas
            soldenorApp.getDatabase().deleteMailSearchSchema();
            soldenorApp.getDatabase().deleteMailEntityCreationSchema();
            soldenorApp.getDatabase().deleteCustomFieldSchema();
            soldenorApp.getDatabase().deleteRestrictedFieldSchema();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return local names without prefixes, so the plain
            // tag-name comparisons below match.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(responseXml));

            int eventType = xpp.getEventType();

            // Per-field state carried across parser events; value accumulates each schema value's
            // Id and Value, each followed by the split resource string, and id keeps the last Id
            // read so a following Link can pass it on.
            String searchResult = null, dataType = null, fieldName = null,id = "",value="",namePathName=null;
            // Section flags are set on a start tag and cleared on the matching end tag;
            // modifiedName stays true until a ModifiedFieldName is read, after which a later
            // FieldName in the same field no longer overwrites fieldName.
            boolean haveEntityCreationSchemaFields = false,
                    isMultiValueSchemaField = false,
                    haveSchemaValues = false,
                    isMandatoryRules = false,
                    modifiedName = true,
                    haveAttributes = false,
                    haveSearchSchemaFields = false,
                    isSearchableField = false;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("EntityCreationSchemaFields")) {
                        haveEntityCreationSchemaFields = true;
                    }
                    if (xpp.getName().equals("Attributes")) {
                        haveAttributes = true;
                    }
                    if (xpp.getName().equals("SearchSchemaFields")) {
                        haveSearchSchemaFields = true;
                    }
                    if (xpp.getName().equals("MultiValueSchemaField")) {
                        isMultiValueSchemaField = true;
                    }
                    if (xpp.getName().equals("SchemaValues") && isMultiValueSchemaField) {
                        haveSchemaValues = true;
                    }
                    if (xpp.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                        isMandatoryRules = true;
                    }
                    if (xpp.getName().equals("EntityField") && haveEntityCreationSchemaFields) {
                        // attribute is read but its value is not used
                        xpp.getAttributeValue(0);
                    }
                    if (xpp.getName().equals("DataType") && haveEntityCreationSchemaFields) {
                        dataType = xpp.nextText();
                    }
                    // Because of the modifiedName check, a ModifiedFieldName seen earlier in the
                    // same field wins over FieldName; if FieldName comes first, ModifiedFieldName
                    // simply overwrites it.
                    if (xpp.getName().equals("FieldName") && haveEntityCreationSchemaFields && modifiedName) {
                        fieldName = xpp.nextText();
                    }
                    if (xpp.getName().equals("ModifiedFieldName") && haveEntityCreationSchemaFields) {
                        fieldName = xpp.nextText();
                        modifiedName = false;
                    }
                    // Identifier elements nested inside Attributes are ignored here, so
                    // namePathName keeps the field's own identifier.
                    if (xpp.getName().equals("Identifier") && haveEntityCreationSchemaFields && !haveAttributes) {
                        namePathName = xpp.nextText();
                    }
                    // The Id is kept in id as well as appended, so a Link that follows inside the
                    // same schema value is tied to this type id.
                    if (xpp.getName().equals("Id") && haveEntityCreationSchemaFields && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        id = xpp.nextText();
                        value = value + id + soldenorApp.getString(R.string.split);
                    }
                    if (xpp.getName().equals("Value") && haveEntityCreationSchemaFields && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        value = value + xpp.nextText() + soldenorApp.getString(R.string.split);

                    }
                    if (xpp.getName().equals("Link") && haveEntityCreationSchemaFields && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        // The rel attribute chooses the fetch: mailFormFieldsSchema loads custom
                        // fields, restrictedFieldsSchema loads restricted fields, and any other
                        // rel is ignored; a Link without rel makes this call throw, ending the
                        // parse with the request-fail message after the tables were cleared.
                        if (xpp.getAttributeValue("", "rel").equalsIgnoreCase("mailFormFieldsSchema")) {
                            // The fetch runs on its own thread, so parsing continues and this
                            // method can return before the custom or restricted field rows are
                            // stored.
                            getCustomFieldData(xpp.getAttributeValue("", "href"), id);
                        } else if (xpp.getAttributeValue("", "rel").equalsIgnoreCase("restrictedFieldsSchema")) {
                            getRestrictedFieldData(xpp.getAttributeValue("", "href"), id);
                        }
                    }
                    if (xpp.getName().equals("SearchResultField") && haveSearchSchemaFields) {
                        // The search result value is the element's first attribute and stays in
                        // effect for later fields until another SearchResultField replaces it.
                        searchResult = xpp.getAttributeValue(0);
                    }
                    if (xpp.getName().equals("DataType") && haveSearchSchemaFields) {
                        dataType = xpp.nextText();
                    }
                    if (xpp.getName().equals("FieldName") && haveSearchSchemaFields && modifiedName) {
                        fieldName = xpp.nextText();
                    }
                    if (xpp.getName().equals("ModifiedFieldName") && haveSearchSchemaFields) {
                        fieldName = xpp.nextText();
                        modifiedName = false;
                    }
                    if (xpp.getName().equals("Identifier") && haveSearchSchemaFields) {
                        namePathName = xpp.nextText();
                    }
                    if (xpp.getName().equals("Id") && haveSearchSchemaFields && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        value = value + xpp.nextText() + soldenorApp.getString(R.string.split);
                    }
                    if (xpp.getName().equals("Value") && haveSearchSchemaFields && isMultiValueSchemaField && haveSchemaValues && !isMandatoryRules) {
                        value = value + xpp.nextText() + soldenorApp.getString(R.string.split);
                    }
                    if (xpp.getName().equals("ErrorDescription")) {
                        // An error element inside the body returns its text at once; the tables
                        // were already cleared and any search rows inserted so far remain.
                        return xpp.nextText();
                    }
                }  else if (eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().equals("EntityCreationSchemaFields")) {
                        haveEntityCreationSchemaFields = false;
                    }
                    if (xpp.getName().equals("SearchSchemaFields")) {
                        haveSearchSchemaFields = false;
                    }
                    if (xpp.getName().equals("Attributes")) {
                        haveAttributes = false;
                    }
                    if (xpp.getName().equals("MandatoryRules") && isMultiValueSchemaField) {
                        isMandatoryRules = false;
                    }
                    if (xpp.getName().equals("SearchableField")) {
                        // The presence of a SearchableField element, not its text, marks the
                        // current field searchable; the flag is reset after each search field is
                        // stored.
                        isSearchableField = true;
                    }
                    // Entity-creation fields are not stored by this parser; closing one only
                    // resets the accumulated values and the name rule for the next field.
                    if (xpp.getName().equals("SingleValueSchemaField") && haveEntityCreationSchemaFields) {
                        value = "";
                        modifiedName = true;
                    }
                    if (xpp.getName().equals("MultiValueSchemaField") && haveEntityCreationSchemaFields) {
                        value = "";
                        modifiedName = true;
                        isMultiValueSchemaField = false;
                    }
                    // Only search fields whose Identifier is not "fromUserDetails" are stored. The
                    // per-field state is reset for every field.
                    if (xpp.getName().equals("SingleValueSchemaField") && haveSearchSchemaFields) {
                        if(!namePathName.equals("fromUserDetails")) {
                            // The project id comes from shared preferences, or "" if none is
                            // stored.
                            soldenorApp.getDatabase().insertMailSchemaSearch(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), searchResult, dataType, fieldName, namePathName, value, isSearchableField,"SingleValueSchemaField");
                        }
                        value = "";
                        modifiedName = true;
                        isSearchableField = false;
                    }
                    if (xpp.getName().equals("MultiValueSchemaField") && haveSearchSchemaFields) {
                        // Multi-value search fields are stored without the identifier check, with
                        // value holding the joined Ids and Values, e.g. Id "3" and Value "Open"
                        // give "3", split, "Open", split.
                        soldenorApp.getDatabase().insertMailSchemaSearch(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), searchResult, dataType, fieldName, namePathName, value, isSearchableField,"MultiValueSchemaField");
                        value = "";
                        modifiedName = true;
                        isMultiValueSchemaField = false;
                        isSearchableField = false;
                    }
                    // haveSchemaValues is cleared only inside the search section, so in the
                    // entity-creation section it stays set once reached.
                    if (xpp.getName().equals("SchemaValues") && haveSearchSchemaFields) {
                        haveSchemaValues = false;
                    }

                }
                // nextText leaves the parser on the end tag of the element it read, so next()
                // moves on from there without seeing that element's END_TAG event.
                eventType = xpp.next();
            }
            System.out.println("End document");
            // Success is returned even though custom and restricted field threads started above
            // may still be running.
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by a database call, yields the request-fail
            // message; tables cleared before the failure stay cleared.
            return context.getString(R.string.alert_request_fail);
        }
    }

    /**
     * This method is used to access the mail schema api
     */
    public void executeService() {
        // URL is base_url formatted with the selected location, then the project list path, "/",
        // the project id and the mail schema path; the location is null if no preference is
        // stored.
        String finalUrl = context.getString(R.string.base_url,
                soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_project_list) + "/" + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") + context.getString(R.string.api_mail_schema);
        WebService webService = new WebService(context);
        String responseXml = webService.webserviceGet(finalUrl, 1002, true);
        // The parse result is discarded; a null response skips parsing, so the stored schema is
        // left as it was.
        if (responseXml != null) {
            xmlParsingMailSchema(responseXml);
        }
    }

    /**
     * Fetches custom field schema for one type id on a new thread that is started and never
     * joined, using the compose field type.
     */
    private void getCustomFieldData(final String url,final String typeId){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                WSMailCustomField wsMailCustomField = new WSMailCustomField(context);
                wsMailCustomField.executeService(url, typeId, null, new DatabaseField().FIELD_TYPE_COMPOSE);
            }
        });
        thread.start();
    }

    /**
     * Same as getCustomFieldData but for restricted fields, also on an unjoined background thread
     * with the compose field type.
     */
    private void getRestrictedFieldData(final String url,final String typeId){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                WSMailRestrictedField wsMailRestrictedField = new WSMailRestrictedField(context);
                wsMailRestrictedField.executeService(url, typeId, null, new DatabaseField().FIELD_TYPE_COMPOSE);
            }
        });
        thread.start();
    }
}
