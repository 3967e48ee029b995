/*
 * Fetches the register schema for the project saved in shared preferences and stores it in two
 * local tables, one for document-creation fields and one for search fields. executeService builds
 * the request URL, performs a GET through WebService and hands the XML to
 * xmlParsingRegisterSchema, which streams the events with a pull parser. Boolean flags record
 * which section, and which part of a field, the parser is inside. Local variables gather a field's
 * values until its closing tag triggers one database insert. All of this parsing state lives
 * inside a single call; the class itself keeps only the context and the application object.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsing Document Schema file in XML Data
 *
 * */
public class WSRegisterSchema {

    private SoldenorApp soldenorApp;
    private Context context;

    /**
     * The context must belong to an app whose Application class is SoldenorApp, otherwise the cast
     * throws ClassCastException.
     */
    public WSRegisterSchema(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }
// Parsing XML Data for Register Schema
    public String xmlParsingRegisterSchema(String XMLFile) {

        // Each schema table is emptied only when its section starts, so an ErrorDescription
        // response or a parse failure before that leaves the stored rows in place.
        try {

            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(XMLFile));

            int eventType = parser.getEventType();
            // Nothing resets these between fields, so a field whose XML omits one of them carries
            // over the previous field's value.
            String entityField = null, fieldName = null, dataType = null, identifier = null, searchResultField = null;
            // Recreated when a MultiValueSchemaField starts and cleared when a
            // SingleValueSchemaField starts, so a single-value field stores "".
            StringBuilder strBuild = null;
            // isEntityCreation and isSearchSchema decide which table a closing field goes to.
            // isFieldName lets ModifiedFieldName win over FieldName: a FieldName read first is
            // overwritten, and one that comes later is skipped until the field closes and the flag
            // is set back.
            boolean isEntityCreation = false, isAttribute = false, isSearchField = false, isSearchMode = false, isSearchSchema = false, isFieldName = true, isSearchable = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    // The branches form one else-if chain, so each start tag takes only its first
                    // match, and the creation-section tests come before the search-section ones.
                    if (parser.getName().equals("EntityCreationSchemaFields")) {
                        soldenorApp.getDatabase().deleteDocCreationSchema();
                        isEntityCreation = true;

                    } else if (parser.getName().equals("SearchSchemaFields")) {
                        soldenorApp.getDatabase().deleteDocSearchSchema();
                        isSearchSchema = true;

                    } else if (parser.getName().equals("Attributes")) {
                        isAttribute = true;

                    } else if (parser.getName().equals("SingleValueSchemaField")) {
                        strBuild = null;
                    } else if (parser.getName().equals("MultiValueSchemaField")) {
                        strBuild = new StringBuilder();
                        isSearchMode = true;

                    } else if (parser.getName().equals("SchemaValues") && isSearchMode) {
                        isSearchField = true;

                    } else if (parser.getName().equals("EntityField") && isEntityCreation) {
                        // The field name is the element's first attribute by position, not looked
                        // up by attribute name; SearchResultField below is read the same way.
                        entityField = parser.getAttributeValue(0);

                    } else if (parser.getName().equals("DataType") && isEntityCreation) {
                        dataType = parser.nextText();

                    } else if (parser.getName().equals("FieldName") && isEntityCreation && isFieldName) {
                        fieldName = parser.nextText();

                    } else if (parser.getName().equals("ModifiedFieldName") && isEntityCreation) {
                        fieldName = parser.nextText();
                        isFieldName = false;

                    } else if (parser.getName().equals("Identifier") && isEntityCreation && !isAttribute) {
                        // In the creation section, Identifier elements inside an Attributes block
                        // are ignored, so only the field's own Identifier is kept; the search
                        // branch below has no such check.
                        identifier = parser.nextText();

                    } else if (parser.getName().equals("Id") && isEntityCreation && isSearchMode && isSearchField) {
                        if (strBuild != null) {
                            // Every Id and Value is followed by the R.string.split separator, so
                            // the result ends with one; e.g. Id "1", Value "A", Id "2" give "1",
                            // separator, "A", separator, "2", separator.
                            strBuild.append(parser.nextText());
                            strBuild.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (parser.getName().equals("Value") && isEntityCreation && isSearchMode && isSearchField) {
                        if (strBuild != null) {
                            strBuild.append(parser.nextText());
                            strBuild.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (parser.getName().equals("SearchResultField") && isSearchSchema) {
                        searchResultField = parser.getAttributeValue(0);

                    } else if (parser.getName().equals("DataType") && isSearchSchema) {
                        dataType = parser.nextText();

                    } else if (parser.getName().equals("FieldName") && isSearchSchema && isFieldName) {
                        fieldName = parser.nextText();

                    } else if (parser.getName().equals("ModifiedFieldName") && isSearchSchema) {
                        fieldName = parser.nextText();
                        isFieldName = false;

                    } else if (parser.getName().equals("Identifier") && isSearchSchema) {
                        identifier = parser.nextText();

                    } else if (parser.getName().equals("Id") && isSearchSchema && isSearchMode && isSearchField) {
                        if (strBuild != null) {
                            strBuild.append(parser.nextText());
                            strBuild.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (parser.getName().equals("Value") && isSearchSchema && isSearchMode && isSearchField) {
                        if (strBuild != null) {
                            strBuild.append(parser.nextText());
                            strBuild.append(soldenorApp.getString(R.string.split));
                        }
                    } else if (parser.getName().equals("ErrorDescription")) {
                        // The error text becomes the result; a table is cleared only once its
                        // section has started.
                        return parser.nextText();
                    }
                }

                if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("EntityCreationSchemaFields")) {
                        isEntityCreation = false;
                    } else if (parser.getName().equals("SearchSchemaFields")) {
                        isSearchSchema = false;
                    } else if (parser.getName().equals("Attributes")) {
                        isAttribute = false;

                    } else if (parser.getName().equals("SingleValueSchemaField") && isEntityCreation) {

                        // One row per closed field, tagged with its kind; the project id is reread
                        // from preferences at each insert and defaults to an empty string.
                        soldenorApp.getDatabase().insertDocumentSchemaEntityCreation(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), entityField, dataType, fieldName, identifier, ((strBuild != null) ? strBuild.toString() : ""), "SingleValueSchemaField");

                        isFieldName = true;
                    } else if (parser.getName().equals("MultiValueSchemaField") && isEntityCreation) {

                        soldenorApp.getDatabase().insertDocumentSchemaEntityCreation(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), entityField, dataType, fieldName, identifier, ((strBuild != null) ? strBuild.toString() : ""), "MultiValueSchemaField");

                        isSearchMode = false;
                        isFieldName = true;
                    } else if (parser.getName().equals("SearchableField")) {
                        // Marks the search field being read as searchable; the flag is cleared
                        // again once that field has been inserted.
                        isSearchable = true;

                    } else if (parser.getName().equals("SingleValueSchemaField") && isSearchSchema) {

                        soldenorApp.getDatabase().insertDocumentSchemaSearch(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), searchResultField, dataType, fieldName, identifier, ((strBuild != null) ? strBuild.toString() : ""), isSearchable, "SingleValueSchemaField");

                        isFieldName = true;
                        isSearchable = false;
                    } else if (parser.getName().equals("MultiValueSchemaField") && isSearchSchema) {

                        soldenorApp.getDatabase().insertDocumentSchemaSearch(soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), ""), searchResultField, dataType, fieldName, identifier, ((strBuild != null) ? strBuild.toString() : ""), isSearchable, "MultiValueSchemaField");

                        isSearchMode = false;
                        isFieldName = true;
                        isSearchable = false;
                    } else if (parser.getName().equals("SchemaValues") && isSearchSchema) {
                        // Leaving SchemaValues in the search section stops Id and Value capture
                        // until the next SchemaValues starts.
                        isSearchField = false;
                    }
                }
                // After nextText() the parser already sits on that element's end tag, so next()
                // moves past it and those closing tags never reach the END_TAG block.
                eventType = parser.next();
            }
            System.out.println("End document");

        } catch (Exception e) {
            // Any parser or database failure returns the generic failure text; rows inserted
            // before the failure stay in the tables.
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }

        return context.getString(R.string.success);
    }

    public void executeService() {
// Web Service for Register Schema
        String URL = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + context.getString(R.string.api_project_list) + "/"
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") + context.getString(R.string.api_register_schema);

        WebService webService = new WebService(context);

        // The parser's status string is not passed back, so the outcome shows only through the
        // schema tables.
        xmlParsingRegisterSchema(webService.webserviceGet(URL, 1001, true));
    }

}
