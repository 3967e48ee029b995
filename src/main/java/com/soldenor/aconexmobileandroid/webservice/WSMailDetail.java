/*
 * Fetches one mail's detail over HTTP and turns the XML reply into MailDetailModel objects.
 * executeService builds the request URL from string resources and two shared preferences, calls
 * WebService.webserviceGet, and passes any non-null reply to xmlParsingMailDetail. The parser is
 * one pull loop: start tags set boolean section flags and create per-row maps or builders, one
 * else-if chain then reads a single value into the current model, and end tags store each row in
 * the model and clear its flag. The model joins detailModelsList when the Mail element closes.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WSMailDetail {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Used for string resources in both methods and passed on to WebService.
	 */
	private Context context;
	/**
	 * Public result list, created only in the constructor and never cleared in the shown code.
	 * Repeated parses therefore append to the same list.
	 */
	public ArrayList<MailDetailModel> detailModelsList;
	/**
	 * Replaced at the start of every parse, and all values read in that parse go into it. If one
	 * document holds several Mail elements, each closing Mail tag adds this same instance again.
	 */
	private MailDetailModel mailDetailModel;

	/**
	 * Per-row maps for registered attachments, recipients, restricted fields and custom form
	 * fields. Each is created at its row's start tag and added to a model list at the row's end
	 * tag. Because they are fields, the last row's map stays referenced after parsing.
	 */
	private Map<String, String> mapRegisterDocumentAttachment,toUserMap,restrictedFieldsMap,customFieldsMap;
	/**
	 * Supplies sharedPreferences for the URL and the split string resource used to join attachment
	 * and attribute values.
	 */
	private SoldenorApp soldenorApp;
	public WSMailDetail(Context context) {

		this.context = context;
		// The application object must be an SoldenorApp, or this cast throws.
		soldenorApp = (SoldenorApp) context.getApplicationContext();
		// The list is created once per instance, so results from every parse of this instance
		// collect here.
		detailModelsList = new ArrayList<MailDetailModel>();
	}
	/**
	 * @param strXml mail detail XML response
	 * @return success message if parsing succeeded, otherwise the request failure message
	 */
	public String xmlParsingMailDetail(String strXml) {
		// Any exception thrown in here ends the parse and returns the failure message. This covers
		// a parser error, a non-numeric FileSize, or a row value arriving with no row map. Values
		// already set on the model stay set, but the model only joins the list at the closing Mail
		// tag.
		try {
			// A fresh model for each call, keeping the raw XML reply alongside the parsed values.
			mailDetailModel = new MailDetailModel();
			mailDetailModel.setResponse(strXml);
			
			XmlPullParserFactory parserFactory = null;
			XmlPullParser parser;
			parserFactory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name without any prefix.
			// getAttributeValue("", "name") then matches an attribute that has no namespace.
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(strXml));
			// The first event is START_DOCUMENT, which matches neither branch, so the loop just
			// advances.
			int eventType = parser.getEventType();
			/*****Declare the flags**********/
			boolean inAttachments = false,
					inRegisteredDocumentAttachment = false,
					inMailAttachment = false,
					inLocalFileAttachment = false,
					inAttributeTypeNames = false,
					inAttribute1 = false,
					inAttribute2 = false,
					inAttribute3 = false,
					inAttribute4 = false,
					inProjectDetails = false,
					inToUsers = false,
					inRecipient = false,
					inFromUserDetails = false,
					inMailRegistrationDetails = false,
					inResponseRequired = false,
					inMailFormFields = false,
					inMailFormField = false,
					inSpecifications = false,
					inRestrictedField = false,
					inRestrictedFields = false;

			// The builders stay null until their row's start tag. The null checks below guard
			// values met outside such a row.
			StringBuilder sbMailAttachment = null,
					sbLocalFileAttachment = null,
					sbAttribute1 = null,
					sbAttribute2 = null,
					sbAttribute3 = null,
					sbAttribute4 = null;
			String strAttachmentId = "";
			String strDataType = "";
			String strIdentifier = "";
			String strLabel = "";
			String strValue = "";
			
			/*****Loop through the document to extract the required information**********/
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// Each start tag goes through two stages. First, independent if-blocks set flags
				// and create row containers. Then exactly one branch of the else-if chain reads a
				// value. The order matters: a RegisteredDocumentAttachment start tag raises its
				// flag before the chain tests that flag, so the row's map is created on the same
				// event.
				if (eventType == XmlPullParser.START_TAG) {
					/*****Set the section flags**********/
					if (parser.getName().equals("Attachments")) {
						inAttachments = true;
					}
					if (parser.getName().equals("RegisteredDocumentAttachment")) {
						inRegisteredDocumentAttachment = true;
					}
					// A new builder replaces the previous row's. That row's text was already
					// stored at its end tag.
					if (parser.getName().equals("MailAttachment")) {
						/*****Creation of new  objects upon the start of a new row**********/
						sbMailAttachment = new StringBuilder();
						inMailAttachment = true;
					}
					if (parser.getName().equals("LocalFileAttachment")) {
						// Built fresh per LocalFileAttachment so that each local file becomes its
						// own joined string.
						sbLocalFileAttachment = new StringBuilder();
						inLocalFileAttachment = true;
					}
					if (parser.getName().equals("Attribute1")) {
						// Attribute1 to Attribute4 each get their own builder. The
						// AttributeTypeName branches fill whichever of them is open.
						sbAttribute1 = new StringBuilder();
						inAttribute1 = true;
					}
					if (parser.getName().equals("Attribute2")) {
						sbAttribute2 = new StringBuilder();
						inAttribute2 = true;
					}
					if (parser.getName().equals("Attribute3")) {
						sbAttribute3 = new StringBuilder();
						inAttribute3 = true;
					}
					if (parser.getName().equals("Attribute4")) {
						sbAttribute4 = new StringBuilder();
						inAttribute4 = true;
					}
					// An empty <AttributeTypeNames/> leaves the flag false, so no type names are
					// collected for it.
					if (parser.getName().equals("AttributeTypeNames") && !parser.isEmptyElementTag()) {
						inAttributeTypeNames = true;
					}
					if (parser.getName().equals("ProjectDetails")) {
						inProjectDetails = true;
					}
					if (parser.getName().equals("ToUsers")) {
						inToUsers = true;
					}
					if (parser.getName().equals("Recipient")) {
						// Each Recipient starts a new map. The map is added to the model's
						// recipient list when the Recipient closes.
						toUserMap=new HashMap<String, String>();
						inRecipient = true;
					}
					if (parser.getName().equals("FromUserDetails")) {
						inFromUserDetails = true;
					}
					if (parser.getName().equals("MailRegistrationDetails")) {
						inMailRegistrationDetails = true;
					}
					if (parser.getName().equals("ResponseRequired")) {
						inResponseRequired = true;
					}
					if (parser.getName().equals("MailFormFields")) {
						inMailFormFields = true;
					}
					if (parser.getName().equals("MailFormField")) {
						// One map per MailFormField. The map is kept only if at least one value
						// was put in it before the field closes.
						customFieldsMap = new HashMap<String, String>();
						inMailFormField = true;
					}
					if (parser.getName().equals("Specifications")) {
						inSpecifications = true;
					}
					if (parser.getName().equals("RestrictedFields")) {
						inRestrictedFields = true;
					}
					if (parser.getName().equals("RestrictedField")) {
						// One map per RestrictedField, kept on the same non-empty rule as custom
						// fields.
						restrictedFieldsMap = new HashMap<String, String>();
						inRestrictedField = true;
					}
					
					
					// In this chain the first matching branch wins. Branch order therefore decides
					// where a shared tag name lands. For example, Status inside a registered
					// attachment is caught by the attachment branch before the recipient and
					// mail-status branches are tested. Empty branches swallow tags so that later
					// branches cannot take them.
					if (parser.getName().equals("Mail")) {

						/*****To get mail id**********/
						mailDetailModel.setMailId(parser.getAttributeValue(0));

					} else if (parser.getName().equals("ApprovalStatus")) {

						/*****To get approval status**********/
						mailDetailModel.setApprovalStatus(parser.nextText());

					} else if (parser.getName().equals("RegisteredDocumentAttachment")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get registered document attachment**********/
						mapRegisterDocumentAttachment = new HashMap<String, String>();
						// The attachment id is taken from the first attribute of the tag, whatever
						// that attribute is called.
						strAttachmentId = parser.getAttributeValue(0);
						mapRegisterDocumentAttachment.put("AttachmentId", strAttachmentId);

					} else if (parser.getName().equals("Confidential")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get confidential**********/
						mapRegisterDocumentAttachment.put("Confidential", parser.nextText());

					} else if (parser.getName().equals("DocumentId")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get document id**********/
						mapRegisterDocumentAttachment.put("DocumentId", parser.nextText());

					} else if (parser.getName().equals("DocumentNo")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get document no**********/
						mapRegisterDocumentAttachment.put("DocumentNo", parser.nextText());
						
					} else if (parser.getName().equals("FileName")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get file name**********/
						mapRegisterDocumentAttachment.put("FileName", parser.nextText());

					} else if (parser.getName().equals("FileSize")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get file size**********/
						mapRegisterDocumentAttachment.put("FileSize", parser.nextText());
						// Long.valueOf throws on empty or non-numeric text, which fails the whole
						// parse. Registered and local attachment sizes add into one running total.
						// For example, 1024 and 2048 give 3072.
						mailDetailModel.setTotalAttachmentFileSize(mailDetailModel.getTotalAttachmentFileSize() + Long.valueOf(mapRegisterDocumentAttachment.get("FileSize")));

					} else if (parser.getName().equals("RegisteredAs")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get the registered as field**********/
						mapRegisterDocumentAttachment.put("RegisteredAs", parser.nextText());

					} else if (parser.getName().equals("Revision")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get revision value**********/
						mapRegisterDocumentAttachment.put("Revision", parser.nextText());

					} else if (parser.getName().equals("RevisionDate")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get revision date**********/
						mapRegisterDocumentAttachment.put("RevisionDate", parser.nextText());

					} else if (parser.getName().equals("Status")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get the status**********/
						mapRegisterDocumentAttachment.put("Status", parser.nextText());

					} else if (parser.getName().equals("Title")
							&& inAttachments
							&& inRegisteredDocumentAttachment) {
						
						/*****To get the title**********/
						mapRegisterDocumentAttachment.put("Title", parser.nextText());

					} else if (parser.getName().equals("MailId")
							&& inAttachments && inMailAttachment) {
						/*****To get mail id**********/
						if (sbMailAttachment != null)
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("FromName")
							&& inAttachments && inMailAttachment) {
						
						/*****To get FromName**********/
						if (sbMailAttachment != null)
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("FromOrg")
							&& inAttachments && inMailAttachment) {
						
						/*****To get FromOrg**********/
						if (sbMailAttachment != null)							
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("MailNo")
							&& inAttachments && inMailAttachment) {
						
						/*****To get MailNo**********/
						if (sbMailAttachment != null) 							
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("SentDate")
							&& inAttachments && inMailAttachment) {
						
						/*****To get sent date**********/
						if (sbMailAttachment != null) 
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("Subject")
							&& inAttachments && inMailAttachment) {
						// Like the five branches above, this appends the value and then the split
						// string. A mail-attachment row thus ends up as its fields in document
						// order, each followed by the separator, including a trailing one.
						if (sbMailAttachment != null)
							sbMailAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("LocalFileAttachment")
							&& inAttachments && inLocalFileAttachment) {
						// This is reached on the same start tag that created the builder, so the
						// tag's first attribute value always leads the local-file row.
						if (sbLocalFileAttachment != null) 
							sbLocalFileAttachment.append(parser.getAttributeValue(0)).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("FileSize")
							&& inAttachments && inLocalFileAttachment) {
						// The text is read before the null check, so the size is counted in the
						// total even when no builder exists.
						String fileSize=parser.nextText();
						if (sbLocalFileAttachment != null) 
							sbLocalFileAttachment.append(fileSize).append(soldenorApp.getString(R.string.split));
						// This adds to the same total as registered attachments, and it also
						// throws if the size is not a number.
						mailDetailModel.setTotalAttachmentFileSize(mailDetailModel.getTotalAttachmentFileSize()+ Long.valueOf(fileSize));

					} else if (parser.getName().equals("FileName")
							&& inAttachments && inLocalFileAttachment) {
						if (sbLocalFileAttachment != null) 
							sbLocalFileAttachment.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("AttributeTypeName") && !parser.isEmptyElementTag() && inAttributeTypeNames && inAttribute1) {
						// Type names go to whichever Attribute section is open, testing 1 to 4 in
						// that order. Empty AttributeTypeName tags are skipped, so they add no
						// blank entries.
						if (sbAttribute1 != null) 
							sbAttribute1.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("AttributeType") && inAttribute1) {
						
					} else if (parser.getName().equals("AttributeTypeName") && !parser.isEmptyElementTag() && inAttributeTypeNames && inAttribute2) {
						// The same pattern for Attribute2; it is reached only when Attribute1 is
						// not open.
						if (sbAttribute2 != null)
							sbAttribute2.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("AttributeType") && inAttribute2) {
					
					} else if (parser.getName().equals("AttributeTypeName") && !parser.isEmptyElementTag() &&inAttributeTypeNames && inAttribute3) {
						// The same pattern for Attribute3, reached only when Attribute1 and
						// Attribute2 are not open.
						if (sbAttribute3 != null)
							sbAttribute3.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("AttributeType") && inAttribute3) {
					
					} else if (parser.getName().equals("AttributeTypeName") && !parser.isEmptyElementTag() && inAttributeTypeNames && inAttribute4) {
						// The same pattern for Attribute4, the last section tested.
						if (sbAttribute4 != null)
							sbAttribute4.append(parser.nextText()).append(soldenorApp.getString(R.string.split));

					} else if (parser.getName().equals("AttributeType") && inAttribute4) {

					} else if (parser.getName().equals("MailData")) {

						/*****To get mail data**********/
						mailDetailModel.setMailBody(parser.nextText());

					} else if (parser.getName().equals("ConfidentialFlag")) {

						/*****To get confidential flag**********/
						mailDetailModel.setConfidential(parser.nextText().equalsIgnoreCase("1") ? true: false);

					} else if (parser.getName().equals("address1")
							&& inProjectDetails) {

					} else if (parser.getName().equals("address2")
							&& inProjectDetails) {

					} else if (parser.getName().equals("address3")
							&& inProjectDetails) {

					} else if (parser.getName().equals("city")
							&& inProjectDetails) {

					} else if (parser.getName().equals("country")
							&& inProjectDetails) {

					} else if (parser.getName().equals("logoPath")
							&& inProjectDetails) {

					} else if (parser.getName().equals("name")
							&& inProjectDetails) {

					} else if (parser.getName().equals("postCode")
							&& inProjectDetails) {

					} else if (parser.getName().equals("state")
							&& inProjectDetails) {

					} else if (parser.getName().equals("CorrespondenceType")) {

						/*****To get mail correspondence type**********/

						mailDetailModel.setMailType(parser.nextText());

					} else if (parser.getName().equals("OrganizationId")
							&& inToUsers
							&& inRecipient) {
						/*****To get organization id**********/
						String strOrganizationId = parser.nextText();
						// This relies on the Recipient start tag having created toUserMap. A
						// recipient field met outside a Recipient element would throw here.
						toUserMap.put("OrganizationId", strOrganizationId);

					} else if (parser.getName().equals("OrganizationName")
							&& inToUsers && inRecipient) {
						/*****To get organization name**********/
						String strOrganizationName = parser.nextText();
						// Stored before Name is read if it comes first in the XML, and the
						// combined Name label below depends on that order.
						toUserMap.put("OrganizationName", strOrganizationName);

					} else if (parser.getName().equals("Status")
							&& inToUsers && inRecipient) {
						/*****To get status**********/
						String status = parser.nextText();
						toUserMap.put("Status", status);

					} else if (parser.getName().equals("DistributionType")
							&& inToUsers && inRecipient) {
						/*****To get distribution type**********/
						String distribuitonType = parser.nextText();
						toUserMap.put("DistributionType", distribuitonType);

					} else if (parser.getName().equals("Name") && inToUsers
							&& inRecipient) {
						/*****To get to user name**********/
						String toUserName = parser.nextText();
						
						//if the name starts with a Mr, Mrs or Ms title, that title is removed
						if(toUserName.startsWith("Mr") || toUserName.startsWith("Ms")){
							// Drops the title only when whitespace follows it, so "Mr Jo Bo" becomes
							// " Jo Bo" with its leading space kept. OnlyUserName stores that untrimmed value.
							toUserName = toUserName.replaceFirst("^(Mrs|Mr|Ms)\\.?(?=\\s)", "");
						}
						// OnlyUserName keeps the value untrimmed after any title is removed.
						toUserMap.put("OnlyUserName", toUserName);
						
						// This reads OrganizationName from the map, so OrganizationName has to
						// appear before Name within a Recipient. Otherwise the label shows
						// "(null)". For example, " Jo Bo" with organization "Acme" gives "Jo Bo
						// (Acme)" after trim.
						String nameWithOrganization = (toUserName+" ("+toUserMap.get("OrganizationName")+")").trim();
						toUserMap.put("Name", nameWithOrganization);

					} else if (parser.getName().equals("UserId") && inToUsers && inRecipient) {
						/*****To get user id**********/
						String toUserId =parser.nextText();
						// UserId completes the recipient map. Keys not present in the XML stay
						// absent rather than empty.
						toUserMap.put("UserId", toUserId);

					} else if (parser.getName().equals("MailNo")
							&& !inAttachments && !inMailAttachment) {
						/*****To get mail no**********/
  						mailDetailModel.setMailNo(parser.nextText());

					} else if (parser.getName().equals("Fax")) {

					} else if (parser.getName().equals("Footer")) {

					} else if (parser.getName().equals("LogoPath")
							&& inFromUserDetails) {

					} else if (parser.getName().equals("OrganizationId")
							&& inFromUserDetails) {
						/*****To get organization id**********/
						mailDetailModel.setMailFromOrganizationId(parser.nextText());

					} else if (parser.getName().equals("OrganizationName")
							&& inFromUserDetails) {
						/*****To get organization name**********/
						mailDetailModel.setMailFromOrganizationName(parser.nextText());

					} else if (parser.getName().equals("Name")
							&& inFromUserDetails) {

						/*****To get the mail sender name**********/
						mailDetailModel.setMailFrom(parser.nextText());

					} else if (parser.getName().equals("UserId") && inFromUserDetails) {
						/*****To get user id**********/
						mailDetailModel.setMailFromUserId(parser.nextText());

					} else if (parser.getName().equals("InRefToMailId")) {
						// not used

					} else if (parser.getName().equals("Notes")) {

					} else if (parser.getName().equals("ProjectId")) {

					} else if (parser.getName().equals("ReasonForIssue")) {

					} else if (parser.getName().equals("IsRegistered")
							&& inMailRegistrationDetails) {

					} else if (parser.getName()
							.equals("RegisteredByUserFullName")
							&& inMailRegistrationDetails) {

					} else if (parser.getName().equals("RegisteredByUserId")
							&& inMailRegistrationDetails) {

					} else if (parser.getName().equals("ResponseRequiredDate")
							&& inResponseRequired) {
						/*****To get response required date**********/
						mailDetailModel.setResponseRequiredDate(parser.nextText());

					} else if (parser.getName().equals("ResponseRequiredMessage")
							&& inResponseRequired) {
						/*****To get response required message**********/
						mailDetailModel.setResponseRequiredMessage(parser.nextText());

					} else if (parser.getName().equals("RichText")) {

					} else if (parser.getName().equals("SentDate")) {
						/*****To get sent date**********/
						mailDetailModel.setMailSentDate(parser.nextText());

					} else if (parser.getName().equals("Status") && !inToUsers
							&& !inRecipient && !inAttachments) {
						/*****To get status**********/
						mailDetailModel.setMailStatus(parser.nextText());

					} else if (parser.getName().equals("Subject")) {
						/*****To get subject**********/
						mailDetailModel.setMailSubject(parser.nextText());

					} else if (parser.getName().equals("ThreadId")) {
						/*****To get thread id**********/
						mailDetailModel.setThreadId(parser.nextText());

					} else if (parser.getName().equals("DataType") && !parser.isEmptyElementTag() && inMailFormFields && inMailFormField) {
						/*****To get datatype**********/
						String dataType=parser.nextText();
						// strDataType collects every custom field's data type across all rows,
						// each followed by the split string.
						strDataType+= dataType + context.getString(R.string.split);
						customFieldsMap.put("DataType", dataType);

					} else if (parser.getName().equals("Identifier") && !parser.isEmptyElementTag() && inMailFormFields && inMailFormField) {
						/*****To get identifier**********/
						String identifier=parser.nextText();
						// Identifiers are collected the same way, in document order.
						strIdentifier += identifier+ context.getString(R.string.split);
						customFieldsMap.put("Identifier",identifier);

					} else if (parser.getName().equals("Label") && !parser.isEmptyElementTag() && inMailFormFields && inMailFormField) {
						/*****To get mail form label**********/
						String label=parser.nextText();
						// Labels are collected the same way, so matching positions in the joined
						// strings belong to the same field.
						strLabel += label + context.getString(R.string.split);
						customFieldsMap.put("Label", label);

					} else if (parser.getName().equals("Value") && !parser.isEmptyElementTag() && inMailFormFields && inMailFormField) {
						/*****To get custom value**********/
						String value = parser.nextText();
						// An empty Value adds the "none" string to strValue, so positions stay
						// aligned, while the map below stores the empty text.
						if(!value.isEmpty())
							strValue += value + context.getString(R.string.split);
						else
							strValue += context.getString(R.string.none) + context.getString(R.string.split);
							
						// The map keeps the raw value, which may be empty.
						customFieldsMap.put("Value", value);

					} else if (parser.getName().equals("Specification") && inMailFormField && inSpecifications) {

						// Every Specification needs a name attribute; otherwise getAttributeValue
						// returns null and equals throws. If a custom field and a restricted field
						// were both open, this custom-field branch wins.
						if (parser.getAttributeValue("", "name").equals("unitQuantity")) {
							// Only unitQuantity and unitName are read. Any other Specification is
							// left unread and its content passes through the loop.
							String unitQuantity=parser.nextText();
							customFieldsMap.put("unitQuantity",unitQuantity);

						} else if (parser.getAttributeValue("", "name").equals("unitName")) {
							String unitName = parser.nextText();
							customFieldsMap.put("unitName",unitName);
						}

					} else if (parser.getName().equals("Specification") && inRestrictedField && inSpecifications) {

						/*****To fetch restricted Fields**********/
						if (parser.getAttributeValue("", "name").equals("unitQuantity")) {
							// The same rule as custom fields, except the values go into the
							// restricted field's map.
							String unitQuantity = parser.nextText();
							restrictedFieldsMap.put("unitQuantity",unitQuantity);

						} else if (parser.getAttributeValue("", "name").equals("unitName")) {
							// unitName goes into the restricted map beside unitQuantity.
							String unitName = parser.nextText();
							restrictedFieldsMap.put("unitName",unitName);
						}

					} else if (parser.getName().equals("DataType") && !parser.isEmptyElementTag() && inRestrictedFields && inRestrictedField) {
						/*****To get datatype**********/
						String dataType=parser.nextText();
						// The restricted branches come after the custom ones, so they apply only
						// when no MailFormField row is open.
						restrictedFieldsMap.put("DataType",dataType);

					} else if (parser.getName().equals("Identifier") && !parser.isEmptyElementTag() && inRestrictedFields && inRestrictedField) {
						/*****To get identifier**********/
						String identifier=parser.nextText();
						// Each key is overwritten if it repeats within one RestrictedField.
						restrictedFieldsMap.put("Identifier", identifier);

					} else if (parser.getName().equals("Label") && !parser.isEmptyElementTag() && inRestrictedFields && inRestrictedField){
						/*****To get mail form label**********/
						String label=parser.nextText();
						// Only the map entry is kept; no joined string is built for restricted
						// fields.
						restrictedFieldsMap.put("Label", label);

					} else if (parser.getName().equals("Value") && !parser.isEmptyElementTag() && inRestrictedFields && inRestrictedField) {
						/*****To get custom value**********/
						String value = parser.nextText();
						// An empty Value is stored as is here, with no "none" substitution.
						restrictedFieldsMap.put("Value",value);
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					if (parser.getName().equals("Mail")) {
						// The model becomes visible in detailModelsList only here. A reply without
						// a closing Mail tag adds nothing.
						detailModelsList.add(mailDetailModel);

					} else if (parser.getName().equals("Attachments")) {
						inAttachments = false;

					} else if (parser.getName().equals("RegisteredDocumentAttachment")) {
						// This adds the map created by this row's start tag in the chain.
						// Duplicate maps are not filtered.
						mailDetailModel.getRegisteredDocumentAttachment().add(mapRegisterDocumentAttachment);
						inRegisteredDocumentAttachment = false;

					} else if (parser.getName().equals("MailAttachment")) {
						// A null builder adds an empty string, so each MailAttachment still adds
						// one list entry.
						mailDetailModel.getMailAttachment().add(sbMailAttachment != null ? sbMailAttachment.toString(): "");
						inMailAttachment = false;

					} else if (parser.getName().equals("LocalFileAttachment")) {
						// Each local file likewise adds exactly one entry, empty if no builder
						// existed.
						mailDetailModel.getLocalFileAttachment().add(sbLocalFileAttachment != null ? sbLocalFileAttachment.toString(): "");
						inLocalFileAttachment = false;

					} else if (parser.getName().equals("Attribute1")) {
						// Setting the attribute here overwrites any earlier Attribute1 value, so
						// the last Attribute1 section in the document wins.
						mailDetailModel.setAttribute1(sbAttribute1 != null ? sbAttribute1.toString(): "");
						inAttribute1 = false;

					} else if (parser.getName().equals("Attribute2")) {
						// Same rule for Attribute2.
						mailDetailModel.setAttribute2(sbAttribute2 != null ? sbAttribute2.toString(): "");
						inAttribute2 = false;

					} else if (parser.getName().equals("Attribute3")) {
						// Same rule for Attribute3.
						mailDetailModel.setAttribute3(sbAttribute3 != null ? sbAttribute3.toString(): "");
						inAttribute3 = false;

					} else if (parser.getName().equals("Attribute4")) {
						// Same rule for Attribute4.
						mailDetailModel.setAttribute4(sbAttribute4 != null ? sbAttribute4.toString(): "");
						inAttribute4 = false;

					} else if (parser.getName().equals("AttributeTypeNames")) {
						// Closing the section stops further type names going into the attribute
						// builders.
						inAttributeTypeNames = false;

					} else if (parser.getName().equals("ProjectDetails")) {
						// Tags such as name or city are swallowed by the empty branches above only
						// while this flag is set.
						inProjectDetails = false;

					} else if (parser.getName().equals("ToUsers")) {
						// Once this is false, Status, Name and the other recipient branches no
						// longer match.
						inToUsers = false;
					} else if (parser.getName().equals("Recipient")) {
						// Every closed Recipient adds its map, even one left empty.
						mailDetailModel.getToUserList().add(toUserMap);
						inRecipient = false;

					} else if (parser.getName().equals("FromUserDetails")) {
						// After this, Name and the organization tags no longer feed the sender
						// fields.
						inFromUserDetails = false;

					} else if (parser.getName().equals("MailRegistrationDetails")) {
						// These registration-detail tags only had empty branches, so closing the
						// section changes no stored value.
						inMailRegistrationDetails = false;

					} else if (parser.getName().equals("ResponseRequired")) {
						// ResponseRequiredDate and ResponseRequiredMessage are read only while
						// this flag is set.
						inResponseRequired = false;

					} else if (parser.getName().equals("MailFormFields")) {
						// Custom-field branches need both this flag and inMailFormField to be set.
						inMailFormFields = false;

					} else if (parser.getName().equals("MailFormField")) {
						// Rows from which no value was read are dropped, so the custom list holds
						// only non-empty maps.
						if(customFieldsMap!=null && customFieldsMap.size()>0)
							mailDetailModel.getCustomFieldsList().add(customFieldsMap);
						inMailFormField = false;

					} else if (parser.getName().equals("Specifications")) {

						// Specification tags outside a Specifications block are ignored by both
						// Specification branches.
						inSpecifications = false;

					} else if (parser.getName().equals("RestrictedFields")) {
						// Restricted-field branches need both this flag and inRestrictedField to
						// be set.
						inRestrictedFields = false;

					} else if (parser.getName().equals("RestrictedField")) {
						// Like custom fields, empty restricted rows are dropped.
						if(restrictedFieldsMap!=null && restrictedFieldsMap.size()>0)
							mailDetailModel.getRestrictedFieldsList().add(restrictedFieldsMap);
						inRestrictedField = false;
					}

				}
				// After a branch that called nextText, the parser sits on that element's end tag,
				// so this call moves past it. The end-tag block therefore never sees the end tags
				// of elements read as text.
				eventType = parser.next();
			}
			// This prints to standard output, not to the Android log.
			System.out.println("End document");
			// The success string is returned only when the loop reaches END_DOCUMENT without
			// throwing.
			return context.getString(R.string.success);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached only through the catch block.
		return context.getString(R.string.alert_request_fail);
	}

	public void executeService(String mailId){
		// The URL is the base_url format filled with the selected-location preference (null if
		// unset), then the projects path, the project id preference (empty if unset), the mail
		// path, "/" and the mail id.
		String url=context.getString(R.string.base_url,
				soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location),
						null))+context.getString(R.string.api_projects)+soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id),"")+
				context.getString(R.string.api_mail)+"/"+mailId;

		// The call blocks until webserviceGet returns, so executeService must not run on a thread
		// that cannot wait.
		String response=new WebService(context).webserviceGet(url,1002,true);

		// A null reply is skipped, and the parse's return string is discarded, so callers see the
		// outcome only through detailModelsList.
		if(response!=null)
			xmlParsingMailDetail(response);
	}
}
