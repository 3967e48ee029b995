/*
 * Fetches one page of a project's document register with an HTTP GET and parses the XML reply into
 * DocsListModel objects. executeService builds the URL from string resources, shared-preference
 * values, and the caller's search query, page number and content-search flag.
 * executeServiceForCheckDocLockStatus queries by a single document id. Both pass the response to
 * xmlParsingDocList, which appends documents to the list returned by getListOfDocListModelData and
 * stores paging totals and any error in public fields. Each finished document is also marked
 * favourite or not by a lookup in the app's local database.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DocsListModel;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSDocList {

    private SoldenorApp soldenorApp;
    /**
     * Never cleared in this class, so each parse on the same instance appends to the documents
     * from earlier calls.
     */
    private ArrayList<DocsListModel> docListModelArrayList = new ArrayList<>();
    public String errorDesc;
    /**
     * Like errorDesc, this is set only when an ErrorDescription element is seen and is never
     * reset, so it stays true for later calls on the same instance.
     */
    public boolean isError = false;
    private Context context;
    /**
     * totalDocs, currentPageNo and totalPage hold the raw attribute strings from RegisterSearch,
     * and keep their previous values if a reply lacks them.
     */
    public String totalDocs;
    public String currentPageNo;
    public String totalPage;

    public WSDocList(Context context) {
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

    public ArrayList<DocsListModel> getListOfDocListModelData() {
        return docListModelArrayList;
    }

    /**
     * Returns the success string when the document end is reached, even if an ErrorDescription was
     * seen, so callers must also check isError. Any exception returns the alert_request_fail
     * string and keeps the documents appended before the failure.
     */
    public String xmlParsingDocList(String string) {
        try {
            DocsListModel docsListModel = new DocsListModel();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            parser.setInput(new StringReader(string));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("ErrorDescription")) {
                        isError = true;
                        errorDesc = parser.nextText();
                    }
                    // From here the checks form an else-if chain, unlike the separate
                    // ErrorDescription check above, so at most one of these branches handles each
                    // start tag.
                    if (parser.getName().equals("RegisterSearch")) {

                        // Attributes are matched by name, so their order on RegisterSearch does
                        // not matter.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {

                            if (parser.getAttributeName(i).equals("TotalResults")) {
                                totalDocs = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("CurrentPage")) {
                                currentPageNo = parser.getAttributeValue(i);
                            } else if (parser.getAttributeName(i).equals("TotalPages")) {
                                totalPage = parser.getAttributeValue(i);
                            }

                        }
                    } else if (parser.getName().equals("Document")) {
                        // The id is taken from the first attribute by position, not by name.
                        docsListModel.setDocumentId(parser.getAttributeValue(0));
                    } else if (parser.getName().equals("Author")) {
                        docsListModel.setAuthor(parser.nextText());
                    } else if (parser.getName().equals("Confidential")) {
                        // Boolean.valueOf gives true only for the text 'true' in any letter case;
                        // any other text, such as '1', gives false.
                        docsListModel.setConfidential(Boolean.valueOf(parser.nextText()));
                    } else if (parser.getName().equals("Discipline")) {
                        docsListModel.setDiscipline(parser.nextText());
                    } else if (parser.getName().equals("DocumentNumber")) {
                        docsListModel.setDocumentNo(parser.nextText());
                    } else if (parser.getName().equals("DocumentStatus")) {
                        docsListModel.setDocumentStatus(parser.nextText());
                    } else if (parser.getName().equals("DocumentType")) {
                        docsListModel.setDocumentType(parser.nextText());
                    } else if (parser.getName().equals("FileSize")) {
                        String fileSize = parser.nextText();
                        if (fileSize == null){
                            fileSize = null;
                        }
                        docsListModel.setFileSize(fileSize);
                    } else if (parser.getName().equals("Filename")) {
                        String filename = parser.nextText();
                        if (filename == null){
                            filename = null;
                        }
                        docsListModel.setFileName(filename);
                    } else if (parser.getName().equals("ReviewStatus")) {
                        docsListModel.setReviewStatus(parser.nextText());
                    } else if (parser.getName().equals("Revision")) {
                        docsListModel.setRevision(parser.nextText());
                    } else if (parser.getName().equals("RevisionDate")) {
                        String revisionDate = parser.nextText();
                        if (revisionDate == null){
                            revisionDate = null;
                        }
                        docsListModel.setRevisionDate( revisionDate);
                    } else if (parser.getName().equals("Title")) {
                        docsListModel.setTitle(parser.nextText());
                    } else if (parser.getName().equals("VersionNumber")) {
                        docsListModel.setVersionNo(parser.nextText());
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    // The model is complete at the closing Document tag. Its id, set from the
                    // start tag, drives the favourite lookup before the model is appended and
                    // replaced with a fresh one.
                    if (parser.getName().equals("Document")) {
                        docsListModel.setFavorite(soldenorApp.getDatabase().isDocumentFavorite(docsListModel.getDocumentId()));
                        docListModelArrayList.add(docsListModel);
                        docsListModel = new DocsListModel();
                    }

                }
                eventType = parser.next();
            }
            System.out.println("End document");
            return context.getString(R.string.success);
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }
    }

    public String executeService(String pageNumber, String searchQuery, boolean isContentSearch) {

        // The parts are joined in this fixed order: base URL for the saved location, projects
        // path, project id, register path, return fields, searchQuery unchanged, page-number key
        // and value, sort clause built from api_doc_sort_field, then the content-search flag as
        // 'true' or 'false'.
        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                + context.getString(R.string.api_projects)
                + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + context.getString(R.string.api_document_list_register)
                + context.getString(R.string.api_doc_list_return_fields)
                + searchQuery
                + context.getString(R.string.api_mail_list_page_number)
                + pageNumber
                + context.getString(R.string.api_doc_sort_query, context.getString(R.string.api_doc_sort_field))
                + context.getString(R.string.api_doc_content_search, String.valueOf(isContentSearch));

        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDocList(response);
    }


    /**
     * documentId is placed directly after the lock-status return-field resource, and the
     * page-number resource is added with no page value. The parsed result goes into the same list
     * as executeService's results, so this document is appended after any already held.
     */
    public String executeServiceForCheckDocLockStatus(String documentId) {

        String urlString;

            urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                    + context.getString(R.string.api_projects)
                    + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                    + context.getString(R.string.api_document_list_register)
                    + context.getString(R.string.api_doc_list_return_fields_for_doc_lock_status)
                    + documentId
                    + context.getString(R.string.api_mail_list_page_number);


        String response;
        WebService web = new WebService(context);
        response = web.webserviceGet(urlString, WSConstants.API_VERSION_1, true);

        return xmlParsingDocList(response);
    }
}
