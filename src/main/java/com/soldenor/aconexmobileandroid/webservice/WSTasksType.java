/*
 * Loads the mail tasks of one task type and page for the current project, then fetches the
 * matching inbox mails as TaskListMailModel objects. executeService makes two requests. The task
 * list response is parsed by xmlParsingTasksType into the mailId list, and those ids are joined
 * into a search query. The second response, obtained through WSMail, is parsed by
 * xmlParsingTasksMailList into taskListMailModelArrayList. Callers read the models from that list,
 * while the returned string reports success or the kind of failure.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsing Mail Task List file in XML Data
 *
 * */
public class WSTasksType {

    /**
     * Mail ids from the latest task list parse; replaced at the start of each xmlParsingTasksType
     * call.
     */
    private ArrayList<String> mailId;
    /**
     * Created once in the constructor and only appended to by this class, so models from several
     * executeService calls on one instance accumulate.
     */
    public ArrayList<TaskListMailModel> taskListMailModelArrayList;
    private SoldenorApp soldenorApp;
    private Context context;

    public WSTasksType(Context context) {
        taskListMailModelArrayList = new ArrayList<>();
        this.context = context;
        soldenorApp = (SoldenorApp) context.getApplicationContext();
    }

// Parsing XML Data for Task List
    public String xmlParsingTasksType(String XMLFile) {

        try {

            // Recreating the list first keeps ids from an earlier call out of this one.
            mailId = new ArrayList<>();
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(XMLFile));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("MailId")) {
                        mailId.add(parser.nextText());
                    }
                }

                eventType = parser.next();
            }
            System.out.println("End document");
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }

        return context.getString(R.string.success);
    }
// Parsing XML Data for Task Mail List
    public String xmlParsingTasksMailList(String xmlFile) {

        try {

            // One model is filled per Mail element and handed to the list when that element
            // closes; tags met before the first Mail also write into the first model.
            TaskListMailModel taskListMailModel = new TaskListMailModel();
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(xmlFile));

            int eventType = parser.getEventType();
            boolean isToUser = false;
            // isRecipient stays true only until the first Recipient closes within a Mail, so only
            // the first recipient's details are kept; e.g. recipients A then B leave A's name and
            // status in the model. It is set back to true when the Mail closes.
            boolean isRecipient = true, isFromUserDetails = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Mail")) {
// Insert Data into Task Mail List Table Model
                        taskListMailModel.setMailId(parser.getAttributeValue(0));
                    }

                    if (parser.getName().equals("ToUsers")) {
                        isToUser = true;
                    }
                    if (parser.getName().equals("FromUserDetails")) {
                        isFromUserDetails = true;
                    }

                    if (parser.getName().equals("AttachmentFileSize")) {
                        taskListMailModel.setAttachmentFileSize(parser.nextText());
                    }
                    if (parser.getName().equals("CorrespondenceType")) {
                        taskListMailModel.setCorrespondenceType(parser.nextText());
                    }
                    // These are separate ifs, not an else chain; after nextText() the parser sits
                    // on the same element's end tag, so getName() still returns that name for the
                    // later checks, and only the flags stop one element from matching twice.
                    if (parser.getName().equals("OrganizationId") && isToUser && isRecipient) {
                        taskListMailModel.setToUserOrganizationId(parser.nextText());
                    }
                    if (parser.getName().equals("OrganizationName") && isToUser && isRecipient) {
                        taskListMailModel.setToUserOrganizationName(parser.nextText());
                    }
                    if (parser.getName().equals("Status") && isToUser && isRecipient) {
                        taskListMailModel.setToUserStatus(parser.nextText());
                    }
                    if (parser.getName().equals("DistributionType") && isToUser && isRecipient) {
                        taskListMailModel.setToUserDistributionType(parser.nextText());
                    }
                    if (parser.getName().equals("Name") && isToUser && isRecipient) {
                        taskListMailModel.setToUserName(parser.nextText());
                    }
                    if (parser.getName().equals("UserId") && isToUser && isRecipient) {
                        taskListMailModel.setToUserUserId(parser.nextText());
                    }
                    if (parser.getName().equals("MailNo")) {
                        taskListMailModel.setMailNo(parser.nextText());
                    }
                    if (parser.getName().equals("OrganizationId") && isFromUserDetails) {
                        taskListMailModel.setFromUserOrganizationId(parser.nextText());
                    }
                    if (parser.getName().equals("OrganizationName") && isFromUserDetails) {
                        taskListMailModel.setFromUserOrganizationName(parser.nextText());
                    }
                    if (parser.getName().equals("Name") && isFromUserDetails) {
                        taskListMailModel.setFromUserName(parser.nextText());
                    }
                    if (parser.getName().equals("UserId") && isFromUserDetails) {
                        taskListMailModel.setFromUserUserId(parser.nextText());
                    }
                    if (parser.getName().equals("SentDate")) {
                        taskListMailModel.setSentDate(parser.nextText());
                    }
                    // A Status outside ToUsers is the mail's own status; inside ToUsers it goes to
                    // the recipient fields above, or is dropped after the first recipient.
                    if (parser.getName().equals("Status") && !isToUser) {
                        taskListMailModel.setStatus(parser.nextText());
                    }
                    if (parser.getName().equals("Subject")) {
                        taskListMailModel.setSubject(parser.nextText());
                    }

                }
                if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("Mail")) {

                        // The filled model is stored and a fresh one started, so each Mail gets
                        // its own object.
                        taskListMailModelArrayList.add(taskListMailModel);
                        taskListMailModel = new TaskListMailModel();
                        isRecipient = true;

                    }
                    if (parser.getName().equals("ToUsers")) {
                        isToUser = false;
                    }
                    if (parser.getName().equals("Recipient")) {
                        isRecipient = false;
                    }
                    if (parser.getName().equals("FromUserDetails")) {
                        isFromUserDetails = false;

                    }

                }


                eventType = parser.next();
            }
            System.out.println("End document");
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.alert_request_fail);
        }

        return context.getString(R.string.success);
    }

    public String executeService(String taskType, int page) {
// Web Service for Task List mail
        String URL = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) + "projects/" +
                soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") + "/tasks?task_type=" + taskType + "&page_number=" + page;

        WebService webService = new WebService(context);

        String XMLValue = webService.webserviceGet(URL, 1001, true);

        String status = xmlParsingTasksType(XMLValue);

        if (status.equals(context.getString(R.string.success))) {

            String mailIDs = "";

            // Ids are joined with OR into one search query; e.g. ids 11, 12 and 13 give "id:11 OR
            // id:12 OR id:13", and a single id gives "id:11" with no OR.
            for (int i = 0; i < mailId.size(); i++) {

                if (i < mailId.size() - 1)
                    mailIDs += "id:" + mailId.get(i) + " OR ";
                else
                    mailIDs += "id:" + mailId.get(i);

            }

            // An empty string means the task list held no MailId elements, which is reported as no
            // mail rather than as a failure.
            if (mailIDs.length() > 0) {

                // The whole query is URL-encoded, and the search asks for inbox mails sorted by
                // sent date, newest first, 25 per page, with only the listed return fields.
                String url = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null))
                        + "projects/" + soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "") +
                        "/mail?mail_box=inbox&return_fields=fromUserDetails,mailRecipients,subject,sentdate,tostatusid,docno,corrtypeid,totalAttachmentsSize&sort_field=sentdate&sort_direction=DESC&search_type=PAGED&page_size=25&search_query=" + URLEncoder.encode(mailIDs);


                WSMail wsMail = new WSMail(context);
                String responseMail = wsMail.executeService(url);
                // The mail parse's status becomes the result; its models have been appended to
                // taskListMailModelArrayList.
                return xmlParsingTasksMailList(responseMail);


            } else {
                return context.getString(R.string.alert_no_mail);
            }

        } else {
            return context.getString(R.string.alert_request_fail);
        }
    }

}
