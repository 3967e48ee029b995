/*
 * Downloads the user's project list and replaces the stored project info with it. executeService
 * builds the URL from the selected location, fetches the XML through WebService and passes it to
 * xmlParsingProjectList. The parser gathers one String array per Project element, keeping only
 * those whose AccessLevel is "false" and Enabled is "true". Only after the whole document parses
 * does it delete the old rows and insert the gathered ones, so an error element or parse failure
 * leaves the stored list untouched. It returns a success, disconnected or warning message, or
 * error text.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Webservice call for projectlist
 */
public class WSProjectList {
    private Context context;
    private SoldenorApp soldenorApp;


    public WSProjectList(Context context1) {
        this.context = context1;
        soldenorApp = ((SoldenorApp)context.getApplicationContext());
    }

    /**
     * This method is used to parse the xml response for project list
     * @param responseXml
     * @return string
     */
    public String xmlParsingProjectList(String responseXml) {
        try {
            // Projects are buffered here so the old rows are deleted only after the whole response
            // has parsed.
            List<String[]> projects = new ArrayList<String[]>();

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(responseXml));
            String Results = null,
                    Status = null,
                    Enabled = null,
                    AccessLevel = null,
                    MobileAccess = null,
                    ProjectShortName = null,
                    ProjectId = null,
                    PostalAddressLine = null,
                    PostalCity = null,
                    PostalCountry = null,
                    PostalPostcode = null,
                    PostalState = null,
                    ProjectAddressLine = null,
                    ProjectCity = null,
                    ProjectCountry = null,
                    ProjectDescription = null,
                    ProjectOwnerOrganizationId = null,
                    ProjectIcon = null;

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("ProjectResults")) {
                        // Results is the first attribute of ProjectResults and is later compared
                        // with "1".
                        Results = xpp.getAttributeValue(0);
                    }
                    if (xpp.getName().equals("Project")) {
                        // Child values are reset at each Project so a project lacking an element
                        // does not inherit the previous project's value.
                        ProjectShortName = ProjectId = PostalAddressLine = PostalCity = PostalCountry = PostalPostcode = PostalState = ProjectAddressLine = ProjectCity = ProjectCountry = ProjectDescription = ProjectOwnerOrganizationId = null;
                        // Attributes are read by position, so the response must list icon, access
                        // level, mobile access, status and enabled in that order.
                        ProjectIcon = xpp.getAttributeValue(0);
                        AccessLevel = xpp.getAttributeValue(1);
                        MobileAccess = xpp.getAttributeValue(2);
                        Status = xpp.getAttributeValue(3);
                        Enabled = xpp.getAttributeValue(4);
                    }
                    if (xpp.getName().equals("ProjectId")) {
                        ProjectId = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectShortName")) {
                        ProjectShortName = xpp.nextText();
                    }
                    if (xpp.getName().equals("PostalAddressLine")) {
                        PostalAddressLine = xpp.nextText();
                    }
                    if (xpp.getName().equals("PostalCity")) {
                        PostalCity = xpp.nextText();
                    }
                    if (xpp.getName().equals("PostalCountry")) {
                        PostalCountry = xpp.nextText();
                    }
                    if (xpp.getName().equals("PostalPostcode")) {
                        PostalPostcode = xpp.nextText();
                    }
                    if (xpp.getName().equals("PostalState")) {
                        PostalState = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectAddressLine")) {
                        ProjectAddressLine = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectCity")) {
                        ProjectCity = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectCountry")) {
                        ProjectCountry = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectDescription")) {
                        ProjectDescription = xpp.nextText();
                    }
                    if (xpp.getName().equals("ProjectOwnerOrganizationId")) {
                        ProjectOwnerOrganizationId = xpp.nextText();
                    }

                    if (xpp.getName().equals("ErrorDescription")) {
                        // Returning here skips the delete and inserts below, keeping the stored
                        // projects.
                        return xpp.nextText();
                    }

                }  else if (eventType == XmlPullParser.END_TAG) {
                    if(xpp.getName().equals("Project")) {
                        // Projects are kept only when AccessLevel is exactly "false" and Enabled
                        // is exactly "true"; others are dropped without affecting the rest.
                        if(AccessLevel.equals("false") && Enabled.equals("true"))
                            projects.add(new String[]{ProjectAddressLine, ProjectCity, ProjectCountry, ProjectDescription, PostalAddressLine, PostalCity, PostalCountry, PostalPostcode, PostalState,
                                    Enabled, ProjectShortName, ProjectId, Status, AccessLevel,
                                    ProjectOwnerOrganizationId, MobileAccess, ProjectIcon});
                    }
                }
                eventType = xpp.next();
            }
            System.out.println("End document");
            // delete old datas
            soldenorApp.getDatabase().deleteProjectInfo();
            for (String[] p : projects) {
                // The array order maps onto the insert arguments with null in the 10th, 16th and
                // 17th positions, so changing the array layout means changing this call too.
                soldenorApp.getDatabase().insertProjectInfo(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], null,
                        p[9], p[10], p[11], p[12], p[13],
                        null, null, p[14], p[15], p[16]);
            }
            // Status here is the last Project's attribute, whether or not that project was kept;
            // with Results "1" and Status equal to the disconnected string, the method returns
            // that string although the rows were already replaced.
            if(!TextUtils.isEmpty(Results) && Results.equalsIgnoreCase("1") && Status.equalsIgnoreCase(context.getString(R.string.project_disconnected))) {
                return context.getString(R.string.project_disconnected);
            }
            else if(!TextUtils.isEmpty(Results) && Results.equalsIgnoreCase("1") && Status.equalsIgnoreCase(context.getString(R.string.project_warning_activated))) {
                return context.getString(R.string.project_warning_activated);
            }
            else {
                return context.getString(R.string.success);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the database, returns the login-fail message; if
            // it happens during the inserts, the old rows are already deleted.
            return context.getString(R.string.alert_login_fail_try_again);
        }
    }

    /**
     * This method is used to access the project list api
     */
    public String executeService() {
        // URL is base_url formatted with the selected location, followed by the path for projects
        // with mobile access.
        String finalUrl = context.getString(R.string.base_url,soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + context.getString(R.string.api_project_list_with_mobile_access);
        WebService webService = new WebService(context);
        String responseXml = webService.webserviceGet(finalUrl, 1001, true);
        // A null response makes StringReader throw inside the parser, so the login-fail message is
        // returned and the stored projects stay as they were.
        return xmlParsingProjectList(responseXml);
    }
}
