/*
 * Fetches the attachment metadata of one register document over HTTP and turns the XML reply into
 * a DocsDetailModel. executeService assembles the request URL from string resources and two stored
 * preferences, passes the reply text to xmlParsingDocumentDetail, and the caller then reads the
 * result through getDocsDetailModel. That getter stays null until a parse has run and is null
 * again after a failed one. The parser walks the XML events once, copying each known leaf
 * element's text both into a typed setter on the model and into a map keyed by element name. A few
 * flags track whether the walk is inside an Attribute1 to Attribute4 block, so that nested type
 * names can be joined into one string per block.
 */
package com.soldenor.aconexmobileandroid.webservice;

import android.content.Context;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DocsDetailModel;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds a context for resource lookups and the network helper, and keeps the last parsed model and
 * map as fields. Each call to xmlParsingDocumentDetail replaces both, so one instance reflects
 * only its most recent request.
 */
public class WSDocDetail {
	/**
	 * Used for every string resource lookup, including the split separator appended between joined
	 * values, and handed to WebService.
	 */
	private Context context ;
	/**
	 * Source of the shared preferences that supply the location and the project id in the request
	 * URL.
	 */
	private SoldenorApp soldenorApp ;
	/**
	 * Result of the last parse: a fresh model on each call, or null if that parse threw.
	 */
	private DocsDetailModel docsDetailModel;
	/**
	 * Map from element name to value, filled alongside the model's setters. It is recreated on
	 * each parse, so entries from an earlier document never carry over.
	 */
	private HashMap<String, String> hashMap;
	
	/**
	 * Keeps the context and resolves the application object once, so executeService can read
	 * preferences without casting again.
	 */
	public WSDocDetail(Context context) {
		this.context = context ;
		// This cast assumes the application object is an SoldenorApp; anything else throws
		// ClassCastException here.
		this.soldenorApp = (SoldenorApp) context.getApplicationContext() ;
		
	}

	/**
	 * Returns the model from the latest xmlParsingDocumentDetail call. It is null before any call
	 * and after a failed parse, so callers must check it after executeService.
	 */
	public DocsDetailModel getDocsDetailModel() {
		return docsDetailModel;
	}

	/**
	 * Builds the metadata URL for the given register document, fetches it, and parses the reply
	 * into docsDetailModel. The parse status string is discarded here, so success or failure is
	 * visible only through getDocsDetailModel afterwards.
	 */
	public void executeService(String registerId) {
        // The URL is assembled in a fixed order: base_url formatted with the stored location (null
        // when none is saved), then the projects path, the stored project id (empty when none is
        // saved), the register path, registerId as given, and the attachment metadata suffix.
        String urlString = context.getString(R.string.base_url, soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_select_location), null)) +
                context.getString(R.string.api_projects) +
                soldenorApp.sharedPreferences.getString(context.getString(R.string.pref_project_id), "")
                + context.getString(R.string.api_register) + registerId + context.getString(R.string.api_doc_attachment_metadata);

        // The fetch returns the whole reply as text, which goes straight to the parser on the next
        // line.
        String strXml = new WebService(context).webserviceGet(urlString, 1001, true);
        this.xmlParsingDocumentDetail(strXml);

    }

    /**
     * Parses a document metadata XML reply into a new DocsDetailModel and returns either the
     * success or the request-failed string resource. Any exception ends the walk, sets
     * docsDetailModel to null and returns the failure string, so no partly filled model is
     * exposed. Such exceptions include a null input, malformed XML, or an element read with
     * nextText that has child elements.
     */
    public String xmlParsingDocumentDetail(String strXml) {
        String strResponse = "";
        try {
            // Both the model and the map are created before parsing starts, so a well-formed reply
            // with none of the known elements still yields a non-null model with an empty map.
            docsDetailModel = new DocsDetailModel();
            hashMap = new HashMap<String, String>();
            docsDetailModel.setHashMap(hashMap);

            // A null strXml throws at the equals call and lands in the catch. An empty reply is
            // not stored as the response.
            if (!strXml.equals("") && strXml != null) {
                docsDetailModel.setResponse(strXml);
            }

            // Joined values of the four attribute blocks, taken from their builders when each
            // block's end tag is reached.
            String attribute1 = null;
            String attribute2 = null;
            String attribute3 = null;
            String attribute4 = null;
            String ContractNo = "";
            String PackageNo = "";
            // Each attributeN flag is true between the start and end tags of AttributeN, and
            // attributeTypeFlag is true between the AttributeTypeNames tags. A type name is
            // collected only when both kinds of flag are set.
            Boolean attribute1Flag = false;
            Boolean attribute2Flag = false;
            Boolean attribute3Flag = false;
            Boolean attribute4Flag = false;
            Boolean attributeTypeFlag = false;

            // A new builder is made at every AttributeN start tag, so if a block appears twice
            // only the names in the last one survive.
            StringBuilder attribute1Sb = null;
            StringBuilder attribute2Sb = null;
            StringBuilder attribute3Sb = null;
            StringBuilder attribute4Sb = null;
            // Contract and package numbers instead accumulate across the whole document. Every
            // ContractNumber or PackageNumber element appends its text plus the split separator,
            // so two ContractNumber elements A and B give A, separator, B, separator.
            StringBuilder ContractNoSb = new StringBuilder(ContractNo);
            StringBuilder PackageNoSb = new StringBuilder(PackageNo);

            // Reused for each element's text; every branch reassigns it before use.
            String data = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name without any prefix, so
            // the string comparisons below also match prefixed elements.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // The whole reply is already in memory, so a StringReader feeds it to the parser.
            xpp.setInput(new StringReader(strXml));
            // The first event is START_DOCUMENT, which no branch handles; the loop simply steps
            // past it.
            int eventType = xpp.getEventType();
            // Single forward pass over the events. Leaf elements are read with nextText, which
            // leaves the parser on their end tag, and the next() at the bottom then steps past it.
            // So those elements never reach the END_TAG branch, while the ones that branch
            // handles, AttributeN and AttributeTypeNames, are never read with nextText.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // First chain: it only opens attribute state. It is separate from the chain
                    // below, so a container start tag passes through both and matches nothing in
                    // the second.
                    if (xpp.getName().equals("Attribute1")) {
                        attribute1Sb = new StringBuilder();
                        attribute1Flag = true;
                    } else if (xpp.getName().equals("Attribute2")) {
                        attribute2Sb = new StringBuilder();
                        attribute2Flag = true;
                    } else if (xpp.getName().equals("Attribute3")) {
                        attribute3Sb = new StringBuilder();
                        attribute3Flag = true;
                    } else if (xpp.getName().equals("Attribute4")) {
                        attribute4Sb = new StringBuilder();
                        attribute4Flag = true;
                    } else if (xpp.getName().equals("AttributeTypeNames"))
                    {
                        // No builder is made here, because the names collected inside go into
                        // whichever AttributeN block is open.
                        attributeTypeFlag = true;
                    }

                    // Second chain: it copies values. The first matching branch wins, so if two
                    // attribute flags were ever set together, type names would go to the
                    // lower-numbered block.
                    if (xpp.getName().equals("RegisterDocument")) {
                        // The first attribute of the RegisterDocument element is taken as the
                        // document id. If there are no attributes, getAttributeValue throws
                        // IndexOutOfBoundsException and the whole parse fails. The id goes into
                        // the map under the key RegisterDocument.
                        docsDetailModel.setDocId(xpp.getAttributeValue(0));
                        hashMap.put(xpp.getName(), docsDetailModel.getDocId());
                    } else if (xpp.getName().equals("AttributeTypeName") && attribute1Flag == true && attributeTypeFlag == true) {
                        // AttributeTypeName counts only inside an AttributeTypeNames list within
                        // Attribute1; elsewhere no branch matches and its text is skipped. For
                        // example, Attribute1 holding names X and Y yields X, separator, Y,
                        // separator, including a trailing separator.
                        data = xpp.nextText();
                        if (attribute1Sb != null) {
                            if (data == null) {
                                data = "";
                            }
                            attribute1Sb.append(data);
                            attribute1Sb.append(context.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("AttributeTypeName") && attribute2Flag == true && attributeTypeFlag == true) {
                        // Same collection for Attribute2, reached only when Attribute1 is not
                        // open; the Attribute3 and Attribute4 branches below follow the same rule
                        // down the chain.
                        data = xpp.nextText();
                        if (attribute2Sb != null) {
                            if (data == null) {
                                data = "";
                            }
                            attribute2Sb.append(data);
                            attribute2Sb.append(context.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("AttributeTypeName") && attribute3Flag == true && attributeTypeFlag == true) {
                        data = xpp.nextText();
                        if (attribute3Sb != null) {
                            if (data == null) {
                                data = "";
                            }
                            attribute3Sb.append(data);
                            attribute3Sb.append(context.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("AttributeTypeName") && attribute4Flag == true && attributeTypeFlag == true) {
                        data = xpp.nextText();
                        if (attribute4Sb != null) {
                            if (data == null) {
                                data = "";
                            }
                            attribute4Sb.append(data);
                            attribute4Sb.append(context.getString(R.string.split));
                        }
                    } else if (xpp.getName().equals("AttributeType") && attribute1Flag == true && attributeTypeFlag == true) {
                        // AttributeType tags inside an attribute block are skipped
                    } else if (xpp.getName().equals("AttributeType") && attribute2Flag == true && attributeTypeFlag == true) {
                        // AttributeType tags inside an attribute block are skipped
                    } else if (xpp.getName().equals("AttributeType") && attribute3Flag == true && attributeTypeFlag == true) {
                        // AttributeType tags inside an attribute block are skipped
                    } else if (xpp.getName().equals("AttributeType") && attribute4Flag == true && attributeTypeFlag == true) {
                        // AttributeType tags inside an attribute block are skipped
                    } else if (xpp.getName().equals("Author")) {
                        // From here each known leaf element follows one pattern: read its text,
                        // replace null with empty, set it on the model, then put the model's
                        // getter value into the map under the element name. A repeated element
                        // overwrites both the model field and the map entry, so the last
                        // occurrence wins.
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setAuthor(data);
                        hashMap.put("Author", docsDetailModel.getAuthor());
                    } else if (xpp.getName().equals("Category")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setCategory(data);
                        hashMap.put("Category", docsDetailModel.getCategory());
                    } else if (xpp.getName().equals("Check1")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setCheck1(data);
                        hashMap.put("Check1", docsDetailModel.getCheck1());

                    } else if (xpp.getName().equals("Check2")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setCheck2(data);
                        hashMap.put("Check2", docsDetailModel.getCheck2());
                    } else if (xpp.getName().equals("Comments")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setComments(data);
                        hashMap.put("Comments", docsDetailModel.getComments());
                    } else if (xpp.getName().equals("Confidential")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setConfidential(data);
                        hashMap.put("Confidential", docsDetailModel.getConfidential());
                        // Confidential is also put under the AccessList key, with the same text.
                        hashMap.put("AccessList", docsDetailModel.getConfidential());
                    } else if (xpp.getName().equals("ContractDeliverable")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setContractDeliverable(data);
                        hashMap.put("ContractDeliverable", docsDetailModel.getContractDeliverable());
                    } else if (xpp.getName().equals("DateCreated")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDateCreated(data);
                        hashMap.put("DateCreated", docsDetailModel.getDateCreated());
                    } else if (xpp.getName().equals("DateForReview")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDateForReview(data);
                        hashMap.put("DateForReview", docsDetailModel.getDateForReview());
                    } else if (xpp.getName().equals("DateModified")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDateModified(data);
                        hashMap.put("DateModified", docsDetailModel.getDateModified());
                    } else if (xpp.getName().equals("Discipline")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDiscipline(data);
                        hashMap.put("Discipline", docsDetailModel.getDiscipline());
                    } else if (xpp.getName().equals("DocumentNumber")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDocumentNumber(data);
                        hashMap.put("DocumentNumber", docsDetailModel.getDocumentNumber());
                    } else if (xpp.getName().equals("DocumentStatus")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDocumentStatus(data);
                        hashMap.put("DocumentStatus", docsDetailModel.getDocumentStatus());
                        // DocumentStatus is also stored under DocumentStatusId, holding the same
                        // text rather than a separate value from the reply.
                        hashMap.put("DocumentStatusId", docsDetailModel.getDocumentStatus());
                    } else if (xpp.getName().equals("DocumentType")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDocumentType(data);
                        hashMap.put("DocumentType", docsDetailModel.getDocumentType());
                        // Likewise DocumentType is stored a second time under DocumentTypeId with
                        // the same text.
                        hashMap.put("DocumentTypeId", docsDetailModel.getDocumentType());
                    } else if (xpp.getName().equals("FileSize")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = null;
                        }
                        // Unlike the neighbouring fields, FileSize and Filename get no
                        // empty-string substitute, so the value passes through exactly as nextText
                        // returned it.
                        docsDetailModel.setFileSize(data);
                        hashMap.put("FileSize", docsDetailModel.getFileSize());
                    } else if (xpp.getName().equals("Filename")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = null;
                        }
                        docsDetailModel.setFileName(data);
                        hashMap.put("Filename", docsDetailModel.getFileName());
                    } else if (xpp.getName().equals("MilestoneDate")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setMilestoneDate(data);
                        hashMap.put("MilestoneDate", docsDetailModel.getMilestoneDate());
                    } else if (xpp.getName().equals("PercentComplete")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setPercentComplete(data);
                        hashMap.put("PercentComplete", docsDetailModel.getPercentComplete());
                    } else if (xpp.getName().equals("PlannedSubmissionDate")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setPlannedSubmissionDate(data);
                        hashMap.put("PlannedSubmissionDate", docsDetailModel.getPlannedSubmissionDate());
                    } else if (xpp.getName().equals("ReviewSource")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setReviewSource(data);
                        hashMap.put("ReviewSource", docsDetailModel.getReviewSource());
                    } else if (xpp.getName().equals("ReviewStatus")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setReviewStatus(data);
                        hashMap.put("ReviewStatus", docsDetailModel.getReviewStatus());
                    } else if (xpp.getName().equals("Revision")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setRevision(data);
                        hashMap.put("Revision", docsDetailModel.getRevision());
                    } else if (xpp.getName().equals("RevisionDate")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setRevisionDate(data);
                        hashMap.put("RevisionDate", docsDetailModel.getRevisionDate());
                    } else if (xpp.getName().equals("Title")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setTitle(data);
                        hashMap.put("Title", docsDetailModel.getTitle());
                    } else if (xpp.getName().equals("Vdrcode")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setVdrcode(data);
                        hashMap.put("Vdrcode", docsDetailModel.getVdrcode());
                    } else if (xpp.getName().equals("ProjectField1")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setProjectField1(data);
                        hashMap.put("ProjectField1", docsDetailModel.getProjectField1());
                    } else if (xpp.getName().equals("ProjectField2")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setProjectField2(data);
                        hashMap.put("ProjectField2", docsDetailModel.getProjectField2());
                    } else if (xpp.getName().equals("ProjectField3")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setProjectField3(data);
                        hashMap.put("ProjectField3", docsDetailModel.getProjectField3());
                    } else if (xpp.getName().equals("AuthorisedBy")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setAuthorisedBy(data);
                        hashMap.put("AuthorisedBy", docsDetailModel.getAuthorisedBy());
                    } else if (xpp.getName().equals("Comments2")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setComments2(data);
                        hashMap.put("Comments2", docsDetailModel.getComments2());
                    } else if (xpp.getName().equals("ContractorDocumentNumber")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setContractorDocumentNumber(data);
                        hashMap.put("ContractorDocumentNumber", docsDetailModel.getContractorDocumentNumber());
                    } else if (xpp.getName().equals("ContractorRevision")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setContractorRevision(data);
                        hashMap.put("ContractorRevision", docsDetailModel.getContractorRevision());
                    } else if (xpp.getName().equals("PrintSize")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setPrintSize(data);
                        hashMap.put("PrintSize", docsDetailModel.getPrintSize());
                    } else if (xpp.getName().equals("TagNumber")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setTagNumber(data);
                        hashMap.put("TagNumber", docsDetailModel.getTagNumber());

                    } else if (xpp.getName().equals("VendorDocumentNumber")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setVendorDocumentNumber(data);
                        hashMap.put("VendorDocumentNumber", docsDetailModel.getVendorDocumentNumber());
                    } else if (xpp.getName().equals("ContractNumber")) {
                        // The text is appended directly with no null default. The model and map
                        // receive the whole accumulated string after each element, so in the end
                        // they hold every number seen, each followed by the separator.
                        ContractNoSb.append(xpp.nextText());
                        ContractNoSb.append(context.getString(R.string.split));
                        docsDetailModel.setContractNo(ContractNoSb.toString());
                        hashMap.put("ContractNumber", docsDetailModel.getContractNo());
                    } else if (xpp.getName().equals("PackageNumber")) {
                        // Package numbers build up the same way, in their own builder.
                        PackageNoSb.append(xpp.nextText());
                        PackageNoSb.append(context.getString(R.string.split));
                        docsDetailModel.setPackageNumber(PackageNoSb.toString());
                        hashMap.put("PackageNumber", docsDetailModel.getPackageNumber());
                    } else if (xpp.getName().equals("AsBuiltRequired")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setAsBuiltRequired(data);
                        hashMap.put("AsBuiltRequired", docsDetailModel.getAsBuiltRequired());
                    } else if (xpp.getName().equals("DateApproved")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDateApproved(data);
                        hashMap.put("DateApproved", docsDetailModel.getDateApproved());
                    } else if (xpp.getName().equals("DateReviewed")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDateReviewed(data);
                        hashMap.put("DateReviewed", docsDetailModel.getDateReviewed());
                    } else if (xpp.getName().equals("ToClientDate")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setToClientDate(data);
                        hashMap.put("ToClientDate", docsDetailModel.getToClientDate());
                    } else if (xpp.getName().equals("FileType")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setFileType(data);
                        hashMap.put("FileType", docsDetailModel.getFileType());
                    } else if (xpp.getName().equals("Reference")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setReference(data);
                        hashMap.put("Reference", docsDetailModel.getReference());
                    } else if (xpp.getName().equals("Scale")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setScale(data);
                        hashMap.put("Scale", docsDetailModel.getScale());
                    } else if (xpp.getName().equals("SelectList1")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList1(data);
                        hashMap.put("SelectList1", docsDetailModel.getSelectList1());
                    } else if (xpp.getName().equals("SelectList2")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList2(data);
                        hashMap.put("SelectList2", docsDetailModel.getSelectList2());
                    } else if (xpp.getName().equals("SelectList3")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList3(data);
                        hashMap.put("SelectList3", docsDetailModel.getSelectList3());
                    } else if (xpp.getName().equals("SelectList4")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList4(data);
                        hashMap.put("SelectList4", docsDetailModel.getSelectList4());
                    } else if (xpp.getName().equals("SelectList5")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList5(data);
                        hashMap.put("SelectList5", docsDetailModel.getSelectList5());
                    } else if (xpp.getName().equals("SelectList6")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList6(data);
                        hashMap.put("SelectList6", docsDetailModel.getSelectList6());
                    } else if (xpp.getName().equals("SelectList7")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList7(data);
                        hashMap.put("SelectList7", docsDetailModel.getSelectList7());
                    } else if (xpp.getName().equals("SelectList8")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList8(data);
                        hashMap.put("SelectList8", docsDetailModel.getSelectList8());
                    } else if (xpp.getName().equals("SelectList9")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList9(data);
                        hashMap.put("SelectList9", docsDetailModel.getSelectList9());
                    } else if (xpp.getName().equals("SelectList10")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setSelectList10(data);
                        hashMap.put("SelectList10", docsDetailModel.getSelectList10());
                    } else if (xpp.getName().equals("Date1")) {
                        // Date1 and Date2 follow the common leaf pattern; their text is kept as
                        // received, with no date parsing.
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDate1(data);
                        hashMap.put("Date1", docsDetailModel.getDate1());
                    } else if (xpp.getName().equals("Date2")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setDate2(data);
                        hashMap.put("Date2", docsDetailModel.getDate2());
                    } else if (xpp.getName().equals("VendorRevision")) {
                        data = xpp.nextText();
                        if (data == null) {
                            data = "";
                        }
                        docsDetailModel.setVendorRevision(data);
                        hashMap.put("VendorRevision", docsDetailModel.getVendorRevision());
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // End tags close attribute state. The builder becomes the model value and map
                    // entry only at this point, so a block's names are visible once its end tag
                    // has been reached.
                    if (xpp.getName().equals("Attribute1")) {

                        // An AttributeN block with no type names still has a builder from its
                        // start tag, so it produces an empty string rather than null.
                        if (attribute1Sb != null)
                            attribute1 = attribute1Sb.toString();
                        else
                            attribute1 = "";

                        docsDetailModel.setAttribute1(attribute1);
                        hashMap.put("Attribute1", docsDetailModel.getAttribute1());
                        // Clearing the flag stops later AttributeTypeName elements from being
                        // added to this block.
                        attribute1Flag = false;
                    } else if (xpp.getName().equals("Attribute2")) {
                        if (attribute2Sb != null)
                            attribute2 = attribute2Sb.toString();
                        else
                            attribute2 = "";

                        docsDetailModel.setAttribute2(attribute2);
                        hashMap.put("Attribute2", docsDetailModel.getAttribute2());
                        attribute2Flag = false;
                    } else if (xpp.getName().equals("Attribute3")) {
                        if (attribute3Sb != null)
                            attribute3 = attribute3Sb.toString();
                        else
                            attribute3 = "";
                        docsDetailModel.setAttribute3(attribute3);
                        hashMap.put("Attribute3", docsDetailModel.getAttribute3());
                        attribute3Flag = false;
                    } else if (xpp.getName().equals("Attribute4")) {
                        if (attribute4Sb != null)
                            attribute4 = attribute4Sb.toString();
                        else
                            attribute4 = "";
                        docsDetailModel.setAttribute4(attribute4);
                        hashMap.put("Attribute4", docsDetailModel.getAttribute4());
                        attribute4Flag = false;
                    } else if (xpp.getName().equals("AttributeTypeNames")) {
                        // Leaving the type-name list stops collection even if an AttributeN block
                        // is still open.
                        attributeTypeFlag = false;
                    }
                }
                // Moves to the following event, including text and end tags that the branches
                // above ignore.
                eventType = xpp.next();
            }
            // Reached only when the loop saw END_DOCUMENT, meaning the whole reply was walked
            // without an exception.
            strResponse = context.getString(R.string.success);
            System.out.println("End document");
        } catch (Exception e) {
            // Any exception, whether from the parser or a runtime error, ends up here. The model
            // is dropped so getDocsDetailModel returns null, while the map field keeps whatever
            // entries were put before the failure.
            e.printStackTrace();
            strResponse = context.getString(R.string.alert_request_fail);
            docsDetailModel = null;
        }
        // Callers that need the outcome must compare against the same string resources, since no
        // status code or exception leaves this method.
        return strResponse;
    }
}
