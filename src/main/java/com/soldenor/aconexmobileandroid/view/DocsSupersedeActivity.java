/*
 * Builds a form from the locally stored document creation schema and uses it either to supersede
 * an existing document, when a document detail model arrives in the intent, or to upload a new
 * file when none does. onCreate picks the mode, fills the attachment areas from intent extras, and
 * setDynamicView then inflates one row per schema field, each tagged with its identifier,
 * mandatory status and kind. On submit the rows are validated, compared with the stored values
 * when superseding, turned into an XML body and sent by a background task together with the chosen
 * file. Attachment pickers, permission callbacks and activity results all end by storing a file
 * path in a view tag and showing that file.
 */
package com.soldenor.aconexmobileandroid.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.DocCreationSchemaModel;
import com.soldenor.aconexmobileandroid.model.DocsDetailModel;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps most of its form state in views rather than fields: the file to send lives in the tags of
 * the attached and replaced item layouts, and each field row's tag says how to read the row back.
 * The click handler serves the three views wired at the end of onCreate: the submit button, the
 * replace-with button and the remove-attachment button.
 */
public class DocsSupersedeActivity extends BaseActivity implements View.OnClickListener {

    private LayoutInflater inflater;
    private SoldenorApp soldenorApp;
    private Database mDatabase;
    private DatabaseField mDatabaseField;
    private LinearLayout llDynamicView;
    private RelativeLayout rlAttachedItem;
    private RelativeLayout rlReplacedItem;
    private ImageButton btnRemoveAttachment;
    private TextView tvReplaceText;
    private TextView tvReplacedFileName;
    private TextView tvReplacedFileSize;
    private ImageView ivReplacedFileIcon;
    /**
     * Holds the HasFile element that opens the XML body. onCreate sets it from whether the
     * incoming document has a file, createDocumentRequestBody raises it to true once any file tag
     * is set, and supersedeDocument adds the second boundary and filename header section only when
     * it reads true.
     */
    private String attachmentString;
    private AppPermissions appPermissions;
    private Utils utils;
    /**
     * Set by accessCamera before the camera starts and read back when CAPTURE_PICTURE_REQUEST_CODE
     * returns, because the photo is written to the output URI given at launch and the result is
     * not read for a path.
     */
    private String imageFilePath;
    /**
     * Request codes that onActivityResult matches to route each picker or capture result. The file
     * manager screen uses the literal 503 instead, and the permission flow uses its own numbers,
     * matched in onRequestPermissionsResult.
     */
    private final int GALLERY_PICTURE_REQUEST_CODE = 0;
    private final int GALLERY_VIDEO_REQUEST_CODE = 1;
    private final int GALLERY_AUDIO_REQUEST_CODE = 2;
    private final int CAPTURE_PICTURE_REQUEST_CODE = 3;
    private final int CAPTURE_VIDEO_REQUEST_CODE = 4;
    private final int CAPTURE_AUDIO_REQUEST_CODE = 5;
    private final int DOCUMENT_REQUEST_CODE = 6;
    private final int EDITED_PICTURE_REQUEST_CODE = 7;

    /**
     * Document being superseded, taken from the intent; null at start means upload mode. In upload
     * mode createDocumentRequestBody fills it from the entered rows, and a failed upload sets it
     * back to null.
     */
    private DocsDetailModel docsDetailModel;
    /**
     * Current field values of the document keyed by schema identifier, used to prefill rows and,
     * in isUpdateFields, to tell whether anything changed. It stays null in upload mode, so every
     * prefilling block is skipped there.
     */
    private HashMap<String, String> hashMap;

    // Display order of the schema fields; fields not listed here are not shown
    private static Map<String, Integer> fieldOrderMap = new HashMap<String, Integer>();
    static {
        fieldOrderMap.put("DocumentNumber", 1);
        fieldOrderMap.put("Title", 2);
        fieldOrderMap.put("Revision", 3);
        fieldOrderMap.put("DocumentTypeId", 4);
        fieldOrderMap.put("DocumentStatusId", 5);
        fieldOrderMap.put("Discipline", 6);
        fieldOrderMap.put("Vdrcode", 7);
        fieldOrderMap.put("Category", 8);
        fieldOrderMap.put("SelectList1", 9);
        fieldOrderMap.put("SelectList2", 10);
        fieldOrderMap.put("SelectList3", 11);
        fieldOrderMap.put("SelectList4", 12);
        fieldOrderMap.put("SelectList5", 13);
        fieldOrderMap.put("SelectList6", 14);
        fieldOrderMap.put("SelectList7", 15);
        fieldOrderMap.put("SelectList8", 16);
        fieldOrderMap.put("SelectList9", 17);
        fieldOrderMap.put("SelectList10", 18);
        fieldOrderMap.put("Attribute1", 19);
        fieldOrderMap.put("Attribute2", 20);
        fieldOrderMap.put("Attribute3", 21);
        fieldOrderMap.put("Attribute4", 22);
        fieldOrderMap.put("AccessList", 23);
        fieldOrderMap.put("PrintSize", 24);
        fieldOrderMap.put("Scale", 25);
        fieldOrderMap.put("PercentComplete", 26);
        fieldOrderMap.put("Reference", 27);
        fieldOrderMap.put("DateCreated", 28);
        fieldOrderMap.put("RevisionDate", 29);
        fieldOrderMap.put("DateForReview", 30);
        fieldOrderMap.put("DateReviewed", 31);
        fieldOrderMap.put("ToClientDate", 32);
        fieldOrderMap.put("DateApproved", 33);
        fieldOrderMap.put("Date1", 34);
        fieldOrderMap.put("Date2", 35);
        fieldOrderMap.put("AuthorisedBy", 36);
        fieldOrderMap.put("Author", 37);
        fieldOrderMap.put("ReviewStatus", 38);
        fieldOrderMap.put("ReviewSource", 39);
        fieldOrderMap.put("Comments", 40);
        fieldOrderMap.put("Comments2", 41);
        fieldOrderMap.put("TagNumber", 42);
        fieldOrderMap.put("ContractNumber", 43);
        fieldOrderMap.put("VendorDocumentNumber", 44);
        fieldOrderMap.put("VendorRev", 45);
        fieldOrderMap.put("ContractorDocumentNumber", 46);
        fieldOrderMap.put("ContractorRev", 47);
        fieldOrderMap.put("PackageNumber", 48);
        fieldOrderMap.put("AsBuiltRequired", 49);
        fieldOrderMap.put("ContractDeliverable", 50);
        fieldOrderMap.put("ProjectField1", 51);
        fieldOrderMap.put("ProjectField2", 52);
        fieldOrderMap.put("ProjectField3", 53);
        fieldOrderMap.put("Check1", 54);
        fieldOrderMap.put("Check2", 55);
    }

    /**
     * True when no document model came in the intent. It decides the header and button texts,
     * whether DocumentNumber is editable and sent, which file tag supersedeDocument reads, which
     * endpoint the task calls and which messages are shown.
     */
    private boolean isDocUpload = false;
    /**
     * Organisation name of the logged-in user, read only in upload mode and written into the text
     * row labelled Created By.
     */
    private String orgName;

    // --------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_docs_supersede_activity);

        // ------Initialize Variables----------
        inflater = LayoutInflater.from(this);
        // The database is taken from the application object, so schema and login data come from
        // the same instance the rest of the app uses.
        soldenorApp = (SoldenorApp) DocsSupersedeActivity.this.getApplicationContext();
        mDatabase = soldenorApp.getDatabase();
        mDatabaseField = new DatabaseField();
        appPermissions = new AppPermissions(this);
        utils = new Utils();

        // -------Initialize Views-----------
        llDynamicView = (LinearLayout) findViewById(R.id.new_docs_supersede_activity_ll_add_row);

        LinearLayout llAttachment = (LinearLayout) findViewById(R.id.new_docs_supersede_activity_ll_attachment);
        rlAttachedItem = (RelativeLayout) findViewById(R.id.new_docs_supersede_activity_rl_attached_item);
        rlReplacedItem = (RelativeLayout) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item);

        ImageView ivAttachedIcon = (ImageView) findViewById(R.id.new_docs_supersede_activity_rl_attached_item_iv_attachment);
        ivReplacedFileIcon = (ImageView) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item_iv_attachment);

        btnRemoveAttachment = (ImageButton) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item_imgbtn_cancel);
        tvReplaceText = (TextView) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item_tv_replace_text);
        tvReplacedFileName = (TextView) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item_tv_file_name);
        tvReplacedFileSize = (TextView) findViewById(R.id.new_docs_supersede_activity_rl_replaced_item_tv_file_size);
        TextView tvAttachedFileName = (TextView) findViewById(R.id.new_docs_supersede_activity_rl_attached_item_tv_file_name);
        TextView tvAttachedFileSize = (TextView) findViewById(R.id.new_docs_supersede_activity_rl_attached_item_tv_file_size);

        Button btnSupersede = (Button) findViewById(R.id.new_docs_supersede_activity_btn_supersede);
        Button btnReplaceWith = (Button) findViewById(R.id.new_docs_supersede_activity_btn_replace_with);

        TextView tvHeader = (TextView) findViewById(R.id.new_docs_supersede_activity_tv_headder);

        // ----------retrieve intent data-------------------
        if (getIntent().getExtras() != null && getIntent().getSerializableExtra(getString(R.string.intent_doc_detail_model)) != null) {

            // Supersede mode. Row values come from the model's map; when the document has a name
            // and a non-empty size, it is shown in the attached section and its path is kept in
            // that section's tag so it can be sent again if no replacement is chosen.
            docsDetailModel = (DocsDetailModel) getIntent().getSerializableExtra(getString(R.string.intent_doc_detail_model));
            hashMap = docsDetailModel.getHashMap();

            if (docsDetailModel.getFileName() != null && docsDetailModel.getFileSize() != null && docsDetailModel.getFileSize().length() > 0) {

                llAttachment.setVisibility(View.VISIBLE);
                tvAttachedFileName.setText(docsDetailModel.getFileName());
                tvAttachedFileSize.setText(Utils.getFileSize(docsDetailModel.getFileSize()));
                ivAttachedIcon.setImageDrawable(Utils.getFileTypeImage(DocsSupersedeActivity.this, docsDetailModel.getFileName()));
                attachmentString = "<HasFile>true</HasFile>";
                rlAttachedItem.setTag(docsDetailModel.getFilePath());
            } else {
                // Without a current file the attached row is hidden and the button text asks to
                // add a file; HasFile starts false and only turns true if a file is chosen before
                // submit.
                llAttachment.setVisibility(View.VISIBLE);
                rlAttachedItem.setVisibility(View.GONE);
                btnReplaceWith.setText(getString(R.string.supersede_doc_btn_add_file));
                attachmentString = "<HasFile>false</HasFile>";
            }

            // A file shared into the app while superseding goes straight into the replaced
            // section's tag, which supersedeDocument prefers over the current file.
            if (getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
                FileModel fileModel = getIntent().getParcelableExtra(getString(R.string.intent_shared_file_model));
                rlReplacedItem.setTag(fileModel.getFilePath());
                addReplacedDocument(fileModel);
            }
            // ----------no document given: opening for upload---------
        } else {
            // Upload mode: the file comes only from the intent, so the replace and remove buttons
            // are hidden and HasFile is fixed to true. Each branch below stores the path in the
            // attached section's tag, which supersedeDocument reads in this mode, while the
            // replaced section shows the name, size and icon.
            isDocUpload = true;
            ivReplacedFileIcon.setVisibility(View.VISIBLE);
            btnRemoveAttachment.setVisibility(View.GONE);
            tvHeader.setText(getString(R.string.supersede_upload_header));
            btnSupersede.setText(R.string.supersede_btn_upload);

            llAttachment.setVisibility(View.VISIBLE);
            rlAttachedItem.setVisibility(View.GONE);
            btnReplaceWith.setVisibility(View.GONE);
            attachmentString = "<HasFile>true</HasFile>";

            // Only the first row of the login info cursor is read, for the organisation name used
            // by the Created By row.
            Cursor cursorUserInfo = mDatabase.getLoginUserInfo();
            if (cursorUserInfo != null) {
                cursorUserInfo.moveToFirst();
                orgName = cursorUserInfo.getString(cursorUserInfo.getColumnIndex(new DatabaseField().LOGIN_USER_INFO_ORG_NAME));
                cursorUserInfo.close();
            }

            // ----------if data came from intent filter---------
            if (getIntent().getStringExtra(getString(R.string.intent_audio_file_uri)) != null) {
                // Audio and video extras hold URI strings; the utils helpers turn them into an
                // array whose first entry is used as the file path and whose second and third
                // entries are shown as name and size.
                Uri uri = Uri.parse(getIntent().getExtras().getString(getString(R.string.intent_audio_file_uri)));
                String[] audioFileDetail = utils.getAudioFileData(DocsSupersedeActivity.this, uri);
                rlAttachedItem.setTag(audioFileDetail[0]);
                addReplacedDocument(audioFileDetail);

            } else if (getIntent().getStringExtra(getString(R.string.intent_video_attachment)) != null) {
                Uri uri = Uri.parse(getIntent().getStringExtra(getString(R.string.intent_video_attachment)));
                String[] videoFileDetail = utils.getVideoFileData(DocsSupersedeActivity.this, uri);
                rlAttachedItem.setTag(videoFileDetail[0]);
                addReplacedDocument(videoFileDetail);

            } else if (getIntent().getStringExtra(getString(R.string.intent_edit_image_path)) != null) {
                File file = new File(getIntent().getStringExtra(getString(R.string.intent_edit_image_path)));
                // An edited image arrives as a plain path, so name and size come from the File;
                // the byte count is passed to Utils.getFileSize as a string, the same form used
                // for the document's own size.
                String[] string = new String[] { file.getPath(), file.getName(), Utils.getFileSize(file.length() + "") };
                rlAttachedItem.setTag(string[0]);
                addReplacedDocument(string);

            } else if (getIntent().getSerializableExtra(getString(R.string.intent_media_path_list)) != null) {
                ArrayList<MediaCaptureModel> mediaCaptureList = (ArrayList<MediaCaptureModel>) getIntent().getSerializableExtra(
                        getString(R.string.intent_media_path_list));

                // Each captured item overwrites the tag and the shown details, so with several
                // items only the last one is kept and sent.
                for (int i = 0; i < mediaCaptureList.size(); i++) {
                    String[] strings = new String[] { mediaCaptureList.get(i).getFilePath(), mediaCaptureList.get(i).getFileName(),
                            mediaCaptureList.get(i).getFileSize(), mediaCaptureList.get(i).getFileId() };
                    rlAttachedItem.setTag(strings[0]);
                    addReplacedDocument(strings);
                }
            } else if (getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
                FileModel fileModel = getIntent().getParcelableExtra(getString(R.string.intent_shared_file_model));
                rlAttachedItem.setTag(fileModel.getFilePath());
                addReplacedDocument(fileModel);
            }
        }
        // Rows are built only after the mode, orgName and hashMap are set, because the row
        // builders read all three while inflating.
        setDynamicView();
        // ---------Click Listner-----------------
        btnSupersede.setOnClickListener(this);
        btnRemoveAttachment.setOnClickListener(this);
        btnReplaceWith.setOnClickListener(this);
    }

    /**
     * Maps each schema field to a row builder by value kind and data type. Single-value STRING,
     * INTEGER and RATIO fields become text rows, except AccessList, which becomes a switch; DATE
     * fields become date rows; BOOLEAN fields become switches except HasFile, which is sent from
     * attachmentString instead. Single-value fields of any other data type produce no row.
     */
    private void setDynamicView() {
        ArrayList<DocCreationSchemaModel> docCreationSchemaModelList = getSortedDocCreationSchemaModels(mDatabase
                .getDocumentCreationSchema());

        for (DocCreationSchemaModel schemaModel : docCreationSchemaModelList) {
            if (schemaModel.getValueSchemaField().equals("SingleValueSchemaField")) {

                if (schemaModel.getDataType().equalsIgnoreCase("STRING") || schemaModel.getDataType().equalsIgnoreCase("INTEGER")
                        || schemaModel.getDataType().equalsIgnoreCase("RATIO")) {
                    if (!schemaModel.getIdentifier().equalsIgnoreCase("AccessList")) {
                        stringView(schemaModel.getDataType(), schemaModel.getMandatoryStatus(), schemaModel.getFieldName(),
                                schemaModel.getIdentifier());
                    } else {
                        switchView(schemaModel.getMandatoryStatus(), schemaModel.getFieldName(), schemaModel.getIdentifier());
                    }
                } else if (schemaModel.getDataType().equalsIgnoreCase("DATE")) {
                    dateView(schemaModel.getMandatoryStatus(), schemaModel.getFieldName(), schemaModel.getIdentifier());
                } else if (schemaModel.getDataType().equalsIgnoreCase("BOOLEAN")) {
                    if (!schemaModel.getIdentifier().equalsIgnoreCase("HasFile")) {
                        switchView(schemaModel.getMandatoryStatus(), schemaModel.getFieldName(), schemaModel.getIdentifier());
                    }
                }
            } else if (schemaModel.getValueSchemaField().equals("MultiValueSchemaField")) {

                // These identifiers get a single-choice row; every other multi-value field gets a
                // multi-choice row, whose selections are later sent as repeated elements.
                if (schemaModel.getIdentifier().equalsIgnoreCase("DocumentStatusId")
                        || schemaModel.getIdentifier().equalsIgnoreCase("DocumentTypeId")
                        || schemaModel.getIdentifier().equalsIgnoreCase("Discipline")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList1")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList2")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList3")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList4")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList5")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList6")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList7")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList8")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList9")
                        || schemaModel.getIdentifier().equalsIgnoreCase("SelectList10")
                        || schemaModel.getIdentifier().equalsIgnoreCase("Category")
                        || schemaModel.getIdentifier().equalsIgnoreCase("Vdrcode")) {
                    singleSelectView(schemaModel.getMandatoryStatus(), schemaModel.getFieldName(),
                            schemaModel.getSchemaValues(), schemaModel.getIdentifier());
                } else {
                    multiSelectView(schemaModel.getMandatoryStatus(), schemaModel.getFieldName(), schemaModel.getSchemaValues(),
                            schemaModel.getIdentifier());
                }
            }
        }
    }

    /**
     * This method returns the docCreationSchemaModel list, limited to the fields in fieldOrderMap and sorted by that order
     */
    private ArrayList<DocCreationSchemaModel> getSortedDocCreationSchemaModels(Cursor cursor) {
        // Reads every cursor row, keeps only identifiers present in fieldOrderMap and closes the
        // cursor. On an empty cursor isAfterLast is true right after moveToFirst, so the list
        // comes back empty and no rows are built.
        ArrayList<DocCreationSchemaModel> modelArrayList = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DocCreationSchemaModel docCreationSchemaModel = getDocCreationSchemaModel(cursor);

            if (fieldOrderMap.containsKey(docCreationSchemaModel.getIdentifier())) {
                modelArrayList.add(docCreationSchemaModel);
            }

            Log.d("Field", getDocCreationSchemaModel(cursor).getIdentifier() + "%%" + getDocCreationSchemaModel(cursor).getFieldName());
            cursor.moveToNext();
        }
        cursor.close();

        // Sorts by mapped position. Only filtered identifiers reach the comparator, so both
        // lookups return a number; an identifier missing from the map would unbox null. Example:
        // Title maps to 2 and DocumentNumber to 1, so compare returns 1 and DocumentNumber comes
        // first.
        Collections.sort(modelArrayList, new Comparator<DocCreationSchemaModel>() {
            @Override
            public int compare(DocCreationSchemaModel field1, DocCreationSchemaModel field2) {
                Log.d("FieldName1", field1.getIdentifier() + fieldOrderMap.containsKey(field1.getIdentifier()));
                Log.d("FieldName2", field2.getIdentifier() + fieldOrderMap.containsKey(field2.getIdentifier()));
                return fieldOrderMap.get(field1.getIdentifier()) - fieldOrderMap.get(field2.getIdentifier());
            }
        });

        return modelArrayList;
    }

    /**
     * Copies the cursor's current row into a new model without moving the cursor, so the caller
     * decides when to advance.
     */
    private DocCreationSchemaModel getDocCreationSchemaModel(Cursor cursor) {
        DocCreationSchemaModel schemaModel = new DocCreationSchemaModel();
        schemaModel.setProjectId(cursor.getInt(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_PROJECT_ID)));
        schemaModel.setMandatoryStatus(cursor.getString(cursor
                .getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS)));
        schemaModel.setDataType(cursor.getString(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_DATA_TYPE)));
        schemaModel.setFieldName(cursor.getString(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_FIELD_NAME)));
        schemaModel.setIdentifier(cursor.getString(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_IDENTIFIER)));
        schemaModel.setSchemaValues(cursor.getString(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES)));
        schemaModel.setValueSchemaField(cursor
                .getString(cursor.getColumnIndex(mDatabaseField.DOCUMENT_SCHEMA_ENTITY_CREATION_SCHEMAVALUES_FIELD)));
        return schemaModel;
    }

    /**
     * Adds a date row whose shown value is in dd-MMM-yyyy form. Tapping the value opens a picker
     * that starts on today, and its negative button clears the value, which lets an optional date
     * be emptied. A stored yyyy-MM-dd value from hashMap is reformatted for display.
     */
    private void dateView(String status, String text, String fieldIdentifier) {
        View rowView = inflater.inflate(R.layout.row_doc_supersede_field_date, null);
        TextView tvText = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_tv_text);
        final TextView btnText = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_btn_text);

        if (status.equals(getString(R.string.mandatory))) {
            tvText.setText(Html.fromHtml(returnMandatoryString(text)));
        } else {
            tvText.setText(text);
        }
        // The row tag is identifier, status and kind joined by commas; validateFields,
        // isUpdateFields, createDocumentRequestBody and getRowText split it on the comma resource
        // to read the row back, so an identifier containing a comma would shift the parts.
        rowView.setTag(String.format("%s,%s,%s", fieldIdentifier, status, getString(R.string.date)));

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so one is added before the text is parsed with
                // dd-MM-yyyy; day 5 of month index 0 becomes 5-1 followed by the year, then shown
                // with the short month name.
                String selectedDate = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                btnText.setText(getFormatedDate(selectedDate, "dd-MM-yyyy", "dd-MMM-yyyy"));
            }
        };

        btnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Calendar cal = Calendar.getInstance();

                DatePickerDialog mDatePicker;

                // Create the DatePickerDialog instance
                mDatePicker = new DatePickerDialog(DocsSupersedeActivity.this, onDateSetListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // Back or a touch outside closes the picker without touching the current value;
                // only the clear button or a chosen date changes it.
                mDatePicker.setCancelable(true);
                mDatePicker.setCanceledOnTouchOutside(true);
                mDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.custom_date_picker_btn_clear),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                btnText.setText("");
                            }
                        });
                mDatePicker.show();
            }
        });

        if (hashMap != null) {
            if (!TextUtils.isEmpty(hashMap.get(fieldIdentifier))) {
                // A stored value that does not parse as yyyy-MM-dd shows as empty, because
                // getFormatedDate returns an empty string on failure.
                btnText.setText(getFormatedDate(hashMap.get(fieldIdentifier), "yyyy-MM-dd", "dd-MMM-yyyy"));
                btnText.setTag(hashMap.get(fieldIdentifier));
            }
        }

        llDynamicView.addView(rowView);
    }

    /**
     * Adds a switch row tagged with the bool kind. A stored value checks the switch unless it
     * equals false ignoring case, so any other non-empty text counts as on; with no stored value
     * the switch keeps its layout default.
     */
    private void switchView(String status, String text, String fieldIdentifier) {
        View view = inflater.inflate(R.layout.row_doc_supersede_field_switch, null);
        TextView tvText = (TextView) view.findViewById(R.id.row_doc_supersede_field_switch_tv_text);
        Switch swtich = (Switch) view.findViewById(R.id.row_doc_supersede_field_switch_et_switch);

        if (status.equals(getString(R.string.mandatory))) {
            tvText.setText(Html.fromHtml(returnMandatoryString(text)));
        } else {
            tvText.setText(text);
        }
        view.setTag(String.format("%s,%s,%s", fieldIdentifier, status, getString(R.string.bool)));

        // ----set Hashmap Values-----------
        if (hashMap != null) {
            if (!TextUtils.isEmpty(hashMap.get(fieldIdentifier))) {
                if (hashMap.get(fieldIdentifier).equalsIgnoreCase("false")) {
                    swtich.setChecked(false);
                } else {
                    swtich.setChecked(true);
                }
            }
        }
        llDynamicView.addView(view);
    }

    /**
     * Adds a text row used for STRING, INTEGER and RATIO fields. INTEGER fields get a numeric
     * keyboard, and the row labelled Created By is prefilled with orgName, which is only read in
     * upload mode.
     */
    private void stringView(String dataType, String status, String text, String fieldIdentifier) {
        View rowView = inflater.inflate(R.layout.row_doc_supersede_field_text, null);
        TextView tvText = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_text_tv_text);
        EditText etText = (EditText) rowView.findViewById(R.id.row_doc_supersede_field_text_et_text);

        if (status.equals(getString(R.string.mandatory))) {
            tvText.setText(Html.fromHtml(returnMandatoryString(text)));
        } else {
            tvText.setText(text);
        }
        if( text.equalsIgnoreCase("Created By") ) {
            etText.setText(orgName);
        }
        if (dataType.equalsIgnoreCase("INTEGER")) {
            etText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // --------If Super Sede Document than documentNo should be in disabled
        // state---------
        if (!isDocUpload) {
            // When superseding, the document number is locked: disabling the field and dropping
            // its key listener stops edits, and createDocumentRequestBody also leaves this field
            // out of the body in that mode.
            if (fieldIdentifier.equalsIgnoreCase("DocumentNumber")) {
                etText.setEnabled(false);
                etText.setKeyListener(null);
            }
        }
        // ----set Hashmap Values-----------
        if (hashMap != null) {

            // VendorRev and ContractorRev rows read their values from the VendorRevision and
            // ContractorRevision keys of the map rather than from their own identifiers;
            // isUpdateFields applies the same mapping when comparing.
            if (fieldIdentifier.equalsIgnoreCase("VendorRev") || fieldIdentifier.equalsIgnoreCase("ContractorRev")) {

                if (fieldIdentifier.equalsIgnoreCase("VendorRev")) {
                    if (!TextUtils.isEmpty(hashMap.get("VendorRevision"))) {
                        etText.setText(hashMap.get("VendorRevision"));
                    }
                } else if (fieldIdentifier.equalsIgnoreCase("ContractorRev")) {
                    if (!TextUtils.isEmpty(hashMap.get("ContractorRevision"))) {
                        etText.setText(hashMap.get("ContractorRevision"));
                    }
                }

            } else if (!TextUtils.isEmpty(hashMap.get(fieldIdentifier))) {
                etText.setText(hashMap.get(fieldIdentifier));
            }
        }
        rowView.setTag(String.format("%s,%s,%s", fieldIdentifier, status, getString(R.string.string)));
        llDynamicView.addView(rowView);
    }

    /**
     * Adds a single-choice row only when the field has schema values; an empty value string adds
     * no row at all. The value string is kept in the spinner view's tag so the click handler can
     * pass it to showSingleChoiceDialog.
     */
    private void singleSelectView(String status, final String title, final String schemaValues, final String fieldIdentifier) {
        if (!TextUtils.isEmpty(schemaValues)) {

            View rowView = inflater.inflate(R.layout.row_doc_supersede_field_spinner, null);
            final TextView tvText = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_tv_text);
            final TextView tvSpinner = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_spnr_text);

            if (status.equals(getString(R.string.mandatory))) {
                tvText.setText(Html.fromHtml(returnMandatoryString(title)));
            } else {
                tvText.setText(title);
            }
            rowView.setTag(String.format("%s,%s,%s", fieldIdentifier, status, getString(R.string.single)));
            tvSpinner.setTag(schemaValues);

            tvSpinner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String values = v.getTag().toString();
                    showSingleChoiceDialog(values, (TextView) v, title, tvText, fieldIdentifier);
                }
            });

            // -----------If have Hashmap values---------
            if (hashMap != null) {

                if (!TextUtils.isEmpty(hashMap.get(fieldIdentifier))) {
                    ArrayList<String> valueList = new ArrayList<String>();
                    ArrayList<String> tagsList = new ArrayList<String>();
                    if (!schemaValues.isEmpty()) {
                        // For the plain string lists each split part is a choice. For the other
                        // fields the parts alternate id and display text: even indexes go to
                        // tagsList, odd ones to valueList. Example: a1, Alpha, b2, Beta gives
                        // choices Alpha and Beta with ids a1 and b2.
                        String[] values = schemaValues.split(getString(R.string.split));

                        for (int i = 0; i < values.length; i++) {
                            if (fieldIdentifier.equalsIgnoreCase("Discipline") || fieldIdentifier.equalsIgnoreCase("SelectList1")
                                    || fieldIdentifier.equalsIgnoreCase("SelectList2") || fieldIdentifier.equalsIgnoreCase("SelectList3")
                                    || fieldIdentifier.equalsIgnoreCase("SelectList4") || fieldIdentifier.equalsIgnoreCase("SelectList5")
                                    || fieldIdentifier.equalsIgnoreCase("SelectList6") || fieldIdentifier.equalsIgnoreCase("SelectList7")
                                    || fieldIdentifier.equalsIgnoreCase("SelectList8") || fieldIdentifier.equalsIgnoreCase("SelectList9")
                                    || fieldIdentifier.equalsIgnoreCase("SelectList10") || fieldIdentifier.equalsIgnoreCase("vdrcode")
                                    || fieldIdentifier.equalsIgnoreCase("category")) {
                                valueList.add(values[i]);
                            } else {
                                if (i % 2 != 0) {

                                    valueList.add(values[i]);
                                } else {
                                    tagsList.add(values[i]);
                                }
                            }
                        }
                    }

                    // A stored value that is not among the choices is shown as blank, so a
                    // mandatory row then fails validation until a value is picked.
                    if (valueList.contains(hashMap.get(fieldIdentifier))) {
                        tvSpinner.setText(hashMap.get(fieldIdentifier));
                    } else { // if display not available, set blank value
                        tvSpinner.setText("");
                    }

                    if (fieldIdentifier.equalsIgnoreCase("Discipline") || fieldIdentifier.equalsIgnoreCase("SelectList1")
                            || fieldIdentifier.equalsIgnoreCase("SelectList2") || fieldIdentifier.equalsIgnoreCase("SelectList3")
                            || fieldIdentifier.equalsIgnoreCase("SelectList4") || fieldIdentifier.equalsIgnoreCase("SelectList5")
                            || fieldIdentifier.equalsIgnoreCase("SelectList6") || fieldIdentifier.equalsIgnoreCase("SelectList7")
                            || fieldIdentifier.equalsIgnoreCase("SelectList8") || fieldIdentifier.equalsIgnoreCase("SelectList9")
                            || fieldIdentifier.equalsIgnoreCase("SelectList10") || fieldIdentifier.equalsIgnoreCase("vdrcode")
                            || fieldIdentifier.equalsIgnoreCase("category")) {
                        // No tags for string values
                        tvText.setTag(null);
                    } else {
                        if (valueList.contains(hashMap.get(fieldIdentifier))) {
                            // The id sits at the same index as its display text, so Beta at
                            // valueList index 1 sets b2 on the label; createDocumentRequestBody
                            // sends that label tag instead of the shown text.
                            tvText.setTag(tagsList.get(valueList.indexOf(hashMap.get(fieldIdentifier))));
                        } else {
                            tvText.setTag(null);
                        }
                    }
                }
            }
            llDynamicView.addView(rowView);
        }
    }

    /**
     * Adds a multi-choice row whose spinner text shows selections joined by commas while the
     * spinner tag keeps them joined by the split resource; the tag is what the dialog preselects
     * from, what isUpdateFields compares and what createDocumentRequestBody sends.
     */
    private void multiSelectView(String status, final String title, final String values, final String fieldIdentifier) {
        View rowView = inflater.inflate(R.layout.row_doc_supersede_field_spinner, null);
        TextView tvText = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_tv_text);
        final TextView tvSpinner = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_spnr_text);

        if (status.equals(getString(R.string.mandatory))) {
            tvText.setText(Html.fromHtml(returnMandatoryString(title)));
        } else {
            tvText.setText(title);
        }
        rowView.setTag(String.format("%s,%s,%s", fieldIdentifier, status, getString(R.string.multiple)));

        tvSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMultiChoiceDialog(values, (TextView) v, title);
            }
        });

        // -----------If have Hashmap values---------
        if (hashMap != null) {
            if (!TextUtils.isEmpty(hashMap.get(fieldIdentifier))) {

                ArrayList<String> valueList = new ArrayList<String>();
                Collections.addAll(valueList, values.split(getString(R.string.split)));

                // A stored value containing the separator holds several selections. Each part
                // found among the choices is appended to both text and tag, with no separator
                // after the final part. Example: stored A, separator, B with both known gives text
                // A,B and tag A, separator, B. Parts not among the choices are dropped.
                if (hashMap.get(fieldIdentifier).contains(getString(R.string.split))) {

                    String[] diciplines = hashMap.get(fieldIdentifier).split(getString(R.string.split));
                    if (valueList.size() > 0) {
                        String value = "";
                        for (int i = 0; i < diciplines.length; i++) {
                            if (valueList.contains(diciplines[i])) {
                                if (i == diciplines.length - 1) {
                                    tvSpinner.append(diciplines[i]);
                                    value = value + diciplines[i];
                                } else {
                                    tvSpinner.append(diciplines[i] + ",");
                                    value = value + diciplines[i] + getString(R.string.split);
                                }
                            }
                        }
                        tvSpinner.setTag(value);
                    }
                } else {
                    // A single stored value is shown and tagged only when it is one of the
                    // choices; otherwise the row stays empty.
                    if (valueList.contains(hashMap.get(fieldIdentifier))) {
                        tvSpinner.setText(hashMap.get(fieldIdentifier));
                        tvSpinner.setTag(hashMap.get(fieldIdentifier));
                    }
                }
            }
        }
        llDynamicView.addView(rowView);
    }

    public boolean isDocUpload() {
        return isDocUpload;
    }

    @Override
    public void onClick(View view) {
        Utils.hideSoftKeyBoard(DocsSupersedeActivity.this, view);

        switch (view.getId()) {
        case R.id.new_docs_supersede_activity_btn_supersede:
            // Submit runs validation first, then a network check, and only then builds and sends
            // the body. In supersede mode the request goes out only if isUpdateFields finds a
            // changed row or a chosen replacement; otherwise the user is told nothing changed.
            // With docsDetailModel null, as in upload mode, the change check is skipped.
            if (validateFields()) {

                if (WebService.isNetworkAvailable(DocsSupersedeActivity.this)) {

                    if (docsDetailModel != null) {
                        if (isUpdateFields()) {
                            supersedeDocument(createDocumentRequestBody());
                        } else {
                            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_you_have_not_made_changes),
                                    DocsSupersedeActivity.this);
                        }
                    } else {
                        supersedeDocument(createDocumentRequestBody());
                    }
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_internet_connection),
                            DocsSupersedeActivity.this);
                }
            }
            break;
        case R.id.new_docs_supersede_activity_btn_replace_with:
            showAttachmentDialog();
            break;
        // Removing the replacement clears its tag, so supersedeDocument falls back to the attached
        // file's tag and the tag no longer counts as a change in isUpdateFields.
        case R.id.new_docs_supersede_activity_rl_replaced_item_imgbtn_cancel:
            rlReplacedItem.setTag(null);
            tvReplaceText.setVisibility(View.VISIBLE);
            tvReplacedFileName.setVisibility(View.GONE);
            tvReplacedFileSize.setVisibility(View.GONE);
            tvReplacedFileName.setText(null);
            tvReplacedFileSize.setText(null);
            btnRemoveAttachment.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Shows the choices in a list dialog with search and done hidden, preselecting the current
     * text. The split into choices and ids repeats the rule in singleSelectView, so positions in
     * valueList and tagsList line up. Picking an item writes its text to the spinner view and, for
     * id-backed fields, its id to the label view's tag.
     */
    private void showSingleChoiceDialog(String values, final TextView tag, String title, final TextView textView,
            final String fieldIdentifier) {

        ArrayList<String> valueList = new ArrayList<String>();
        final ArrayList<String> tagsList = new ArrayList<String>();

        String[] valueArray = values.split(getString(R.string.split));
        for (int i = 0; i < valueArray.length; i++) {

            if (fieldIdentifier.equalsIgnoreCase("Discipline") || fieldIdentifier.equalsIgnoreCase("SelectList1")
                    || fieldIdentifier.equalsIgnoreCase("SelectList2") || fieldIdentifier.equalsIgnoreCase("SelectList3")
                    || fieldIdentifier.equalsIgnoreCase("SelectList4") || fieldIdentifier.equalsIgnoreCase("SelectList5")
                    || fieldIdentifier.equalsIgnoreCase("SelectList6") || fieldIdentifier.equalsIgnoreCase("SelectList7")
                    || fieldIdentifier.equalsIgnoreCase("SelectList8") || fieldIdentifier.equalsIgnoreCase("SelectList9")
                    || fieldIdentifier.equalsIgnoreCase("SelectList10") || fieldIdentifier.equalsIgnoreCase("vdrcode")
                    || fieldIdentifier.equalsIgnoreCase("category")) {
                valueList.add(valueArray[i]);
            } else {
                if (i % 2 != 0) {

                    valueList.add(valueArray[i]);
                } else {
                    tagsList.add(valueArray[i]);
                }
            }
        }

        final SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(DocsSupersedeActivity.this, valueList);
        adapter.selectedItem(tag.getText().toString());

        final Dialog mDialog = new Dialog(DocsSupersedeActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView mListView = (ListView) mDialog.findViewById(R.id.common_list_lv);
        TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        View btnDone = mDialog.findViewById(R.id.common_list_btn_done);
        View etSearch = mDialog.findViewById(R.id.common_list_et_search);

        btnDone.setVisibility(View.GONE);
        etSearch.setVisibility(View.GONE);
        tvTitle.setText(title);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears the selection as well as closing, so a previously chosen value and
                // its id are dropped rather than kept.
                mDialog.dismiss();
                tag.setText("");
                textView.setTag(null);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tag.setText(valueList.get(position));

                if (fieldIdentifier.equalsIgnoreCase("Discipline") || fieldIdentifier.equalsIgnoreCase("SelectList1")
                        || fieldIdentifier.equalsIgnoreCase("SelectList2") || fieldIdentifier.equalsIgnoreCase("SelectList3")
                        || fieldIdentifier.equalsIgnoreCase("SelectList4") || fieldIdentifier.equalsIgnoreCase("SelectList5")
                        || fieldIdentifier.equalsIgnoreCase("SelectList6") || fieldIdentifier.equalsIgnoreCase("SelectList7")
                        || fieldIdentifier.equalsIgnoreCase("SelectList8") || fieldIdentifier.equalsIgnoreCase("SelectList9")
                        || fieldIdentifier.equalsIgnoreCase("SelectList10") || fieldIdentifier.equalsIgnoreCase("category")
                        || fieldIdentifier.equalsIgnoreCase("vdrcode")) {

                    // Plain string lists carry no id, so a null label tag makes
                    // createDocumentRequestBody send the shown text.
                    textView.setTag(null);
                } else {
                    textView.setTag(tagsList.get(position));
                }
                mDialog.dismiss();
            }
        });

        mListView.setAdapter(adapter);
        mDialog.show();
    }

    /**
     * Opens a searchable multi-choice list with the current spinner tag preselected; only the done
     * button writes the selection back. With a null or blank value string an alert is shown
     * instead of the list.
     */
    private void showMultiChoiceDialog(String values, final TextView tag, String title) {
        if (values != null && values.trim().length() > 0) {

            ArrayList<String> valueList = new ArrayList<String>();
            final String[] valueArray = values.split(getString(R.string.split));
            Collections.addAll(valueList, valueArray);

            final CommonListAdapter adapter = new CommonListAdapter(DocsSupersedeActivity.this, valueList);

            // The spinner tag, not its shown text, holds the previous choices joined by the split
            // resource, so it is split to mark them as selected.
            if (tag.getTag() != null && !TextUtils.isEmpty(tag.getTag().toString())) {

                String[] selectedValue = tag.getTag().toString().split(getString(R.string.split));
                if (selectedValue != null && selectedValue.length > 0) {
                    adapter.selectedItemList(new ArrayList<String>(Arrays.asList(selectedValue)));
                }
            }

            final Dialog mDialog = new Dialog(DocsSupersedeActivity.this);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.common_list);

            ListView mListView = (ListView) mDialog.findViewById(R.id.common_list_lv);
            Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
            Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
            TextView tvTitle = (TextView) mDialog.findViewById(R.id.common_list_tv_title);
            final EditText etSearch = (EditText) mDialog.findViewById(R.id.common_list_et_search);

            tvTitle.setText(title.replace("*", ""));

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // The keyboard's done action closes the dialog without applying any change to
                    // the row.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        Utils.hideSoftKeyBoard(DocsSupersedeActivity.this, etSearch);
                        mDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Typing filters the full value array by case-insensitive substring match. A
                    // query with no matches leaves the list as it was, and clearing the text
                    // restores the whole list.
                    if (s.toString().trim() != null && s.toString().length() > 0) {
                        ArrayList<String> searchList = new ArrayList<String>();
                        String value = s.toString().toLowerCase();

                        for (String strValue : valueArray) {
                            if (strValue.toLowerCase().contains(value)) {
                                searchList.add(strValue);
                            }
                        }
                        if (searchList.size() > 0) {
                            adapter.searchedItem(searchList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.searchedItem(valueList);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                // ----------clear the selection and search results-----------------
                @Override
                public void onClick(View v) {
                    adapter.clearSearchedItems();
                    adapter.notifyDataSetChanged();
                }
            });

            btnDone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds two strings from the selected items in order: shown text joined by
                    // commas and tag joined by the split resource. Example: selections A and B
                    // give text A,B and tag A, separator, B. With nothing selected both are empty,
                    // which clears the row.
                    String stringValue = "";
                    String stringTag = "";

                    for (int i = 0; i < adapter.getSelectedItems().size(); i++) {
                        if (i == 0) {
                            stringValue = stringValue + adapter.getSelectedItems().get(i);
                            stringTag = stringTag + adapter.getSelectedItems().get(i);
                        } else {
                            stringValue = stringValue + "," + adapter.getSelectedItems().get(i);
                            stringTag = stringTag + getString(R.string.split) + adapter.getSelectedItems().get(i);
                        }
                    }
                    tag.setText(stringValue);
                    tag.setTag(stringTag);
                    mDialog.dismiss();
                }
            });

            // The full list is set as the searched items before the adapter is attached, so the
            // dialog opens unfiltered, and the keyboard is kept hidden when it first shows.
            adapter.searchedItem(valueList);
            mListView.setAdapter(adapter);
            mDialog.show();
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_no_data), DocsSupersedeActivity.this);
        }
    }

    /**
     * Validate all the mandatory fields
     * 
     * @return TRUE if all mandatory fields are not empty
     */
    private boolean validateFields() {
        // loop through the dynamic field rows, starting from the second child
        for (int i = 1; i < llDynamicView.getChildCount(); i++) {
            // Checks each tagged row by kind: text rows read the edit text, date rows the date
            // text, and both choice kinds the spinner text, all trimmed. The first mandatory row
            // found empty shows the error dialog and ends the check with false. Switch rows are
            // never checked.
            View view = llDynamicView.getChildAt(i);

            if (view.getTag() != null) {
                String[] tag = view.getTag().toString().split(getString(R.string.comma));

                if (tag[2] != null && !tag[2].isEmpty()) {

                    if (tag[2].equalsIgnoreCase(getString(R.string.string))) {

                        EditText text = (EditText) view.findViewById(R.id.row_doc_supersede_field_text_et_text);
                        if (tag[1].equalsIgnoreCase(getString(R.string.mandatory))) {

                            if (TextUtils.isEmpty(text.getText().toString().trim())) {

                                showErrorDialog(getString(R.string.alert_supersede_doc_mandatory_line_1),
                                        getString(R.string.alert_supersede_doc_mandatory_line_2));
                                return false;
                            }
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.date))) {

                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_field_btn_text);
                        if (tag[1].equalsIgnoreCase(getString(R.string.mandatory))) {

                            if (TextUtils.isEmpty(text.getText().toString().trim())) {

                                showErrorDialog(getString(R.string.alert_supersede_doc_mandatory_line_1),
                                        getString(R.string.alert_supersede_doc_mandatory_line_2));
                                return false;
                            }
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.single))) {

                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
                        if (tag[1].equalsIgnoreCase(getString(R.string.mandatory))) {

                            if (TextUtils.isEmpty(text.getText().toString().trim())) {

                                showErrorDialog(getString(R.string.alert_supersede_doc_mandatory_line_1),
                                        getString(R.string.alert_supersede_doc_mandatory_line_2));
                                return false;
                            }
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.multiple))) {

                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
                        if (tag[1].equalsIgnoreCase(getString(R.string.mandatory))) {

                            if (TextUtils.isEmpty(text.getText().toString().trim())) {

                                showErrorDialog(getString(R.string.alert_supersede_doc_mandatory_line_1),
                                        getString(R.string.alert_supersede_doc_mandatory_line_2));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Check the field values are changed or not
     * 
     * @return true if any field values are changed or a replacement file was chosen
     */
    private boolean isUpdateFields() {
        // Starts false and turns true at the first row that differs from hashMap. Rows with a
        // stored value compare the trimmed current text, switch state or reformatted date with it;
        // rows without one count as changed once they hold something, and switches once they are
        // checked.
        boolean isUpdate = false;
        // loop through the dynamic field rows, starting from the second child

        for (int i = 1; i < llDynamicView.getChildCount(); i++) {
            View view = llDynamicView.getChildAt(i);

            if (view.getTag() != null) {
                String[] tag = view.getTag().toString().split(getString(R.string.comma));
                String value = tag[0];

                if (tag[2] != null && !tag[2].isEmpty()) {
                    if (tag[2].equalsIgnoreCase(getString(R.string.string))) {
                        EditText text = (EditText) view.findViewById(R.id.row_doc_supersede_field_text_et_text);

                        if (hashMap != null && !TextUtils.isEmpty(hashMap.get(value))) {

                            if (!text.getText().toString().trim().equals(hashMap.get(value))) {
                                isUpdate = true;
                                break;
                            }
                        } else {
                            // With no stored value under this identifier, VendorRev and ContractorRev
                            // are compared with their stored VendorRevision and ContractorRevision
                            // values. Any other row counts as changed once it holds text.
                            String revKey = value.equalsIgnoreCase("VendorRev") ? "VendorRevision"
                                    : value.equalsIgnoreCase("ContractorRev") ? "ContractorRevision" : value;
                            String stored = hashMap != null && hashMap.get(revKey) != null ? hashMap.get(revKey).trim() : "";
                            if (!text.getText().toString().trim().equals(stored)) {

                                isUpdate = true;
                                break;
                            }
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.bool))) {
                        Switch toggle = (Switch) view.findViewById(R.id.row_doc_supersede_field_switch_et_switch);

                        if (hashMap != null && !TextUtils.isEmpty(hashMap.get(value))) {

                            // The switch state becomes the text true or false and is compared
                            // exactly with the stored text.
                            if (!String.valueOf(toggle.isChecked()).equals(hashMap.get(value))) {
                                isUpdate = true;
                                break;
                            }
                        } else if (toggle.isChecked()) {
                            isUpdate = true;
                            break;
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.date))) {
                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_field_btn_text);

                        if (hashMap != null && !TextUtils.isEmpty(hashMap.get(value))) {

                            // The stored date is reformatted to dd-MMM-yyyy before comparing with
                            // the shown text; if it cannot be parsed the row is not counted as
                            // changed.
                            String date = getFormatedDate(hashMap.get(value), "yyyy-MM-dd", "dd-MMM-yyyy");

                            if (!TextUtils.isEmpty(date)) {

                                if (!text.getText().toString().trim().equals(date)) {

                                    isUpdate = true;
                                    break;
                                }
                            }
                        } else if (!TextUtils.isEmpty(text.getText())) {
                            isUpdate = true;
                            break;
                        }

                    } else if (tag[2].equalsIgnoreCase(getString(R.string.single))) {
                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);

                        if (hashMap != null && !TextUtils.isEmpty(hashMap.get(value))) {

                            if (!text.getText().toString().trim().equals(hashMap.get(value))) {

                                isUpdate = true;
                                break;
                            }
                        } else if (!TextUtils.isEmpty(text.getText().toString()) && hashMap.get(value) == null) {
                            isUpdate = true;
                            break;
                        }
                    } else if (tag[2].equalsIgnoreCase(getString(R.string.multiple))) {
                        TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);

                        if (hashMap != null && !TextUtils.isEmpty(hashMap.get(value))) {
                            // Stored and chosen lists are compared as sets of parts: different
                            // lengths mean a change, and equal lengths mean a change when some
                            // chosen part is missing from the stored parts. Example: stored A, B
                            // against chosen B, A is no change. A null tag is read as one empty
                            // part.
                            String[] storedValues = hashMap.get(value).split(getString(R.string.split));
                            String[] chosenValues = (text.getTag() != null ? text.getTag().toString() : "").split(getString(R.string.split));

                            Log.e("TAG", "value=>" + value);
                            Log.e("TAG", "value=>" + text.getText().toString().trim());
                            Log.e("TAG", "value tag=>" + text.getTag());

                            Log.e("TAG", "isupdate=>" + isUpdate);

                            if (storedValues != null && chosenValues != null) {

                                if (storedValues.length == chosenValues.length) {

                                    List<String> storedValueList = Arrays.asList(storedValues);
                                    for (int j = 0; j < chosenValues.length; j++) {

                                        // This break leaves only the loop over parts; later rows
                                        // are still examined, but the flag stays true.
                                        if (!storedValueList.contains(chosenValues[j])) {
                                            isUpdate = true;
                                            break;
                                        }
                                    }
                                } else {
                                    isUpdate = true;
                                    break;
                                }

                            }
                        } else if (!TextUtils.isEmpty(text.getText().toString()) && TextUtils.isEmpty(hashMap.get(value))) {
                            isUpdate = true;
                            break;
                        }
                    }
                }
            }
        }

        // A chosen replacement file counts as a change on its own, even when no field differs.
        if (rlReplacedItem.getTag() != null) {
            if (!TextUtils.isEmpty(rlReplacedItem.getTag().toString())) {
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Shows the two message lines in the login error layout, titled with the app name, with an OK
     * button that only dismisses.
     */
    private void showErrorDialog(String errorLine1, String errorLine2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(DocsSupersedeActivity.this).inflate(R.layout.login_error_message_dialog, null);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.app_name));

        TextView tvTitle = (TextView) view.findViewById(R.id.login_error_message_dialog_tv_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.login_error_message_dialog_tv_link);

        tvTitle.setText(errorLine1);
        tvMessage.setText(errorLine2);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog errorDialog = builder.create();
        errorDialog.show();
    }

    private String returnMandatoryString(String text) {
        // Returns HTML for Html.fromHtml in the row builders: the label followed by a red
        // asterisk. The label is inserted as it is, without escaping.
        return ("<font >" + text + "</font>" + "<font color=" + "#AB0B0B" + ">" + "*" + "</font>");
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home behaves like back; the super call still runs afterwards.
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Show the selected document in the replaced item section
     * 
     * @param mediaCaptureValues file path, file name, file size
     */
    private void addReplacedDocument(String[] mediaCaptureValues) {
        // Index 3, the file id when present, is not used. The remove button is shown only when
        // superseding.
        btnRemoveAttachment.setVisibility(isDocUpload ? View.GONE : View.VISIBLE);
        tvReplaceText.setVisibility(View.GONE);
        tvReplacedFileName.setVisibility(View.VISIBLE);
        tvReplacedFileSize.setVisibility(View.VISIBLE);

        // Index 1 is shown as the name and also picks the type icon; index 2 is shown as the size
        // exactly as given. Callers store the path in a tag before calling.
        tvReplacedFileName.setText(mediaCaptureValues[1]);
        tvReplacedFileSize.setText(mediaCaptureValues[2]);
        ivReplacedFileIcon.setImageDrawable(Utils.getFileTypeImage(DocsSupersedeActivity.this, mediaCaptureValues[1]));
    }

    /**
     * Same display for a file model from sharing or the file manager; callers store its path in a
     * tag first.
     */
    private void addReplacedDocument(FileModel fileModel) {
        btnRemoveAttachment.setVisibility(isDocUpload ? View.GONE : View.VISIBLE);
        tvReplaceText.setVisibility(View.GONE);
        tvReplacedFileName.setVisibility(View.VISIBLE);
        tvReplacedFileSize.setVisibility(View.VISIBLE);

        tvReplacedFileName.setText(fileModel.getFileName());
        tvReplacedFileSize.setText(fileModel.getFileSize());
        ivReplacedFileIcon.setImageDrawable(Utils.getFileTypeImage(DocsSupersedeActivity.this, fileModel.getFileName()));
    }

    /**
     * This method creates XML from the values of the dynamic field rows
     * 
     * @return XML in String format
     */
    private String createDocumentRequestBody() {
        StringBuilder stringBuilder = new StringBuilder();

        // Any stored file path, replacement or current, forces HasFile to true, so HasFile false
        // is sent only when a supersede has neither.
        if (rlReplacedItem.getTag() != null || rlAttachedItem.getTag() != null) {
            attachmentString = "<HasFile>true</HasFile>";
        }

        // The entered row values, and the revision date of this new, empty model, supply the
        // values copied into the placeholder below.
        DocsDetailModel model = new DocsDetailModel();
        String title = getRowText("Title");
        String documentNo = getRowText("DocumentNumber");
        String rev = getRowText("Revision");
        String revisionDate = model.getRevisionDate();
        String documentStatus = getRowText("DocumentStatusId");

        // HasFile comes first; the field elements follow in row order, which is the fieldOrderMap
        // order.
        stringBuilder.append(attachmentString);

        for (int i = 1; i < llDynamicView.getChildCount(); i++) {
            View view = llDynamicView.getChildAt(i);

            if (view.getTag() != null) {
                String[] tag = view.getTag().toString().split(getString(R.string.comma));

                if (tag[2].equalsIgnoreCase(getString(R.string.string))) {
                    EditText text = (EditText) view.findViewById(R.id.row_doc_supersede_field_text_et_text);
                    // Empty text rows are left out of the body entirely rather than sent as empty
                    // elements.
                    if (!TextUtils.isEmpty(text.getText().toString())) {

                        // if it is doc supersede, don't update document no.
                        if (tag[0].equalsIgnoreCase("DocumentNumber")) {
                            if (isDocUpload) {
                                // Ampersands are replaced before '<'. Otherwise the '&' of every
                                // inserted "&lt;" would be escaped a second time. Only these two
                                // characters are replaced.
                                stringBuilder.append(String.format("<%s>%s</%s>", tag[0], text.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;"), tag[0]));
                            }
                        } else if (tag[0].equalsIgnoreCase("Scale")) {
                            // A Scale of 0:0 is left out; any other value goes in escaped.
                            if (!(text.getText().toString().equalsIgnoreCase("0:0"))) {
                                stringBuilder.append(String.format("<%s>%s</%s>", tag[0], text.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;"), tag[0]));
                            }
                        } else {
                            stringBuilder.append(String.format("<%s>%s</%s>", tag[0], text.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;"), tag[0]));
                        }
                    }
                } else if (tag[2].equalsIgnoreCase(getString(R.string.bool))) {
                    Switch toggle = (Switch) view.findViewById(R.id.row_doc_supersede_field_switch_et_switch);
                    // AccessList is sent as the logged-in user's id when the switch is on and left
                    // out when off; every other switch sends true or false.
                    if (tag[0].equalsIgnoreCase("AccessList")) {
                        if (toggle.isChecked()) {
                            Database database = soldenorApp.getDatabase();
                            Cursor cursor = database.getLoginUserInfo();

                            if (cursor != null) {
                                cursor.moveToFirst();

                                DatabaseField field = new DatabaseField();
                                String userId = cursor.getString(cursor.getColumnIndex(field.LOGIN_USER_INFO_USER_ID));
                                stringBuilder.append(String.format("<%s>%s</%s>", tag[0], userId, tag[0]));
                                cursor.close();
                            }
                        }
                    } else {
                        stringBuilder.append(String.format("<%s>%s</%s>", tag[0], String.valueOf(toggle.isChecked()), tag[0]));
                    }
                } else if (tag[2].equalsIgnoreCase(getString(R.string.date))) {

                    TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_field_btn_text);
                    if (!TextUtils.isEmpty(text.getText().toString())) {
                        // Dates are sent in the form produced by getWSDateFormat; a value that
                        // fails to parse becomes an empty element.
                        stringBuilder.append(String.format("<%s>%s</%s>", tag[0], getWSDateFormat(text.getText().toString()), tag[0]));
                    }
                } else if (tag[2].equalsIgnoreCase(getString(R.string.single))) {

                    TextView spinner = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
                    TextView text = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_tv_text);
                    if (!TextUtils.isEmpty(spinner.getText().toString())) {
                        // A label tag holds the id chosen for id-backed lists, so it is sent in
                        // place of the shown text; plain string lists have no tag and send the
                        // text.
                        if (text.getTag() != null) {
                            stringBuilder.append(String.format("<%s>%s</%s>", tag[0], text.getTag().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;"),tag[0]));
                        } else {
                            stringBuilder.append(String.format("<%s>%s</%s>", tag[0], spinner.getText().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;"),tag[0]));
                        }
                    }
                } else if (tag[2].equalsIgnoreCase(getString(R.string.multiple))) {

                    TextView spinner = (TextView) view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
                    if (spinner.getTag() != null && !TextUtils.isEmpty(spinner.getTag().toString())) {

                        // Each selected value becomes its own element with the same name, so two
                        // choices yield two repeated elements.
                        String[] values = spinner.getTag().toString().split(getString(R.string.split));

                        for (String value : values) {
                            stringBuilder.append(String.format("<%s>%s</%s>", tag[0], value.replaceAll("&", "&amp;").replaceAll("<", "&lt;"),tag[0]));
                        }
                    }
                }
            }
        }

        // In upload mode the model is filled once from the entered rows so the completion dialog
        // can pass number, title, revision and status on to a transmittal; a supersede keeps the
        // model from the intent.
        if (docsDetailModel == null) {
            docsDetailModel = new DocsDetailModel();
            docsDetailModel.setTitle(title);
            docsDetailModel.setDocumentNumber(documentNo);
            docsDetailModel.setRevision(rev);
            docsDetailModel.setRevisionDate(revisionDate);
            docsDetailModel.setDocumentStatus(documentStatus);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the shown text of the row whose identifier matches, or null when there is no such row.
     */
    private String getRowText(String identifier) {
        for (int i = 1; i < llDynamicView.getChildCount(); i++) {
            View view = llDynamicView.getChildAt(i);
            if (view.getTag() != null && view.getTag().toString().split(getString(R.string.comma))[0].equals(identifier)) {
                // Tries the text field, then the spinner text, then the date text, and returns the
                // text of the first one found.
                View field = view.findViewById(R.id.row_doc_supersede_field_text_et_text);
                if (field == null) {
                    field = view.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
                }
                if (field == null) {
                    field = view.findViewById(R.id.row_doc_supersede_field_btn_text);
                }
                return field != null ? ((TextView) field).getText().toString() : null;
            }
        }
        return null;
    }

    /**
     * Offers file, capture and gallery sources. Each button closes the dialog, then either asks
     * for a permission with a code that onRequestPermissionsResult matches or, when the check
     * returns false, starts the source straight away.
     */
    private void showAttachmentDialog() {
        final Dialog attachementDialog = new Dialog(DocsSupersedeActivity.this);
        attachementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attachementDialog.setContentView(R.layout.dialog_docs_supersede_attachment);

        final Button btnFile = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_file);
        final Button btnTakePicture = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_take_picture);
        final Button btnTakeVideo = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_take_video);
        final Button btnTakeAudio = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_take_audio);
        final Button btnChoosePicture = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_choose_picture);
        final Button btnchooseVideo = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_choose_video);
        final Button btnChooseAudio = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_choose_audio);
        final Button btnCancel = (Button) attachementDialog.findViewById(R.id.dialog_docs_supersede_attachment_btn_cancel);

        btnFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    // Code 13 resumes with accessMMF once storage access is granted.
                    appPermissions.requestSdCardPermissions(13, true);
                } else {
                    accessMMF();
                }
            }
        });

        btnTakePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();
                // Picture capture may need two grants in turn, storage and then camera;
                // checkPermissionsAndAccessCamera handles that order.
                checkPermissionsAndAccessCamera();
            }
        });

        btnTakeVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();

                if (appPermissions.checkCameraPermissions()) {
                    appPermissions.requestVideoPermission();
                } else {
                    accessVideo();
                }
            }
        });

        btnTakeAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();

                if (appPermissions.checkMicroPhonePermissions()) {
                    appPermissions.requestMicroPhonePermission();
                } else {
                    accessRecorder();
                }
            }
        });

        btnChoosePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();

                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(6, true);
                } else {
                    accessChoosePicture();
                }
            }
        });

        btnchooseVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();

                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(8, true);
                } else {
                    accessChooseVideo();
                }
            }
        });

        btnChooseAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(7, true);
                } else {
                    accessChooseAudio();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attachementDialog.dismiss();
            }
        });
        attachementDialog.show();
    }

    private void accessMMF() {
        // Opens the file manager screen with this class's simple name as the calling module; its
        // result comes back under request code 503 carrying a list of file models.
        Intent intent = new Intent(DocsSupersedeActivity.this, MMFActivity.class);
        intent.putExtra(getString(R.string.intent_mmf_from_which_module), DocsSupersedeActivity.class.getSimpleName());
        startActivityForResult(intent, 503);
    }

    private void supersedeDocument(String documentXML) {
        // Builds the request text: the boundary, a blank line, the XML body wrapped in a Document
        // element with an XML declaration, and, when HasFile is true, the boundary again followed
        // by an X-Filename header line. The text and the chosen path are then handed to the
        // background task.
        String boundary = "-----------------------------14737809831466499882746641449";

        StringBuffer buffer = new StringBuffer();

        buffer.append(boundary).append("\n\n");

        // request body
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><Document>");
        buffer.append(documentXML);
        buffer.append("</Document>");

        if (attachmentString.equalsIgnoreCase("<HasFile>true</HasFile>")) {

            buffer.append("\n\n");
            buffer.append(boundary);
            buffer.append("\n\n");
        }

        String filePath = null;

        // Upload mode always reads the attached section's tag, where onCreate stored the incoming
        // file. Superseding prefers the replacement over the current file; with neither, no
        // filename header is written and the path stays null.
        if (isDocUpload) {
            File file = new File(rlAttachedItem.getTag().toString());
            buffer.append("X-Filename: " + file.getName());
            buffer.append("\n\n");
            buffer.append("\n\n");

            filePath = rlAttachedItem.getTag().toString();
        } else {
            if (rlReplacedItem.getTag() != null) {
                filePath = rlReplacedItem.getTag().toString();
                File file = new File(rlReplacedItem.getTag().toString());
                buffer.append("X-Filename: " + file.getName());
                buffer.append("\n\n");
                buffer.append("\n\n");
            } else if (rlAttachedItem.getTag() != null) {
                filePath = rlAttachedItem.getTag().toString();
                File file = new File(rlAttachedItem.getTag().toString());
                buffer.append("X-Filename: " + file.getName());
                buffer.append("\n\n");
                buffer.append("\n\n");
            }
        }
        new AsyncSuperSedeDocument(buffer, filePath).execute();
    }

    private void showDialogDocSuperseded(final String docId, final String fileName) {
        // Completion dialog that cannot be dismissed by touching outside. All three buttons clear
        // any shared file path held by the application object, set RESULT_OK and finish; they
        // differ in where the user goes next.
        final Dialog mDialog = new Dialog(DocsSupersedeActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_docs_supersede_completion);
        mDialog.setCanceledOnTouchOutside(false);

        TextView tvSuperseded = (TextView) mDialog.findViewById(R.id.dialog_docs_supersede_completion_tv_successful);
        Button btnTransmit = (Button) mDialog.findViewById(R.id.dialog_docs_supersede_completion_btn_transmit_document);
        Button btnViewDocument = (Button) mDialog.findViewById(R.id.dialog_docs_supersede_completion_btn_view_document_search);
        Button btnCancel = (Button) mDialog.findViewById(R.id.dialog_docs_supersede_completion_btn_cancel);

        if (isDocUpload) {
            tvSuperseded.setText(getString(R.string.supersede_upload_completion_successful));
        } else {
            tvSuperseded.setText(getString(R.string.supersede_completion_successful));
        }

        btnTransmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // -------Create Model----------
                DocsListModel model = new DocsListModel();
                // The document id from the service response goes into a one-item list for the new
                // mail screen; the other details come from docsDetailModel, which
                // createDocumentRequestBody fills in upload mode.
                model.setDocumentId(docId);

                if (docsDetailModel != null) {
                    model.setDocumentNo(docsDetailModel.getDocumentNumber());
                    model.setTitle(docsDetailModel.getTitle());
                    model.setDocumentStatus(docsDetailModel.getDocumentStatus());
                    model.setRevision(docsDetailModel.getRevision());
                    model.setFileName(fileName);

                    if (!TextUtils.isEmpty(docsDetailModel.getRevisionDate())) {
                        model.setRevisionDate(docsDetailModel.getRevisionDate());
                    }
                }

                ArrayList<DocsListModel> modelList = new ArrayList<DocsListModel>();
                modelList.add(model);

                if (!TextUtils.isEmpty(soldenorApp.getSharedFilePath())) {
                    soldenorApp.setSharedFilePath("");
                }

                Intent newMailIntent = new Intent(DocsSupersedeActivity.this, NewMailActivity.class);
                newMailIntent.putExtra(getString(R.string.intent_doc_list_transmittals), modelList);
                startActivity(newMailIntent);

                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        btnViewDocument.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent docs_activity = new Intent(DocsSupersedeActivity.this, DocsActivity.class);

                // When the screen was opened for a shared file the path is cleared and the
                // documents screen starts normally; otherwise CLEAR_TOP is added so an existing
                // documents screen in the task is brought back instead of another being stacked.
                if (!TextUtils.isEmpty(soldenorApp.getSharedFilePath())) {
                    soldenorApp.setSharedFilePath("");
                } else {
                    docs_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(docs_activity);
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (!TextUtils.isEmpty(soldenorApp.getSharedFilePath())) {
                    soldenorApp.setSharedFilePath("");
                }

                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        mDialog.show();
    }

    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, so a cancelled picker or capture leaves the current
        // selection as it was. Each handled branch stores the chosen path in the replaced
        // section's tag, which supersedeDocument and isUpdateFields read.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAPTURE_PICTURE_REQUEST_CODE) {
                // A captured photo is first opened in the editor with the path chosen in
                // accessCamera; the edited file returns under EDITED_PICTURE_REQUEST_CODE.
                Intent intent = new Intent(DocsSupersedeActivity.this, CaptureEditImageActivity.class);
                intent.putExtra(getString(R.string.intent_edit_image_path), imageFilePath);
                intent.putExtra(getString(R.string.intent_edit_image_is_from_new_mail), true);
                startActivityForResult(intent, EDITED_PICTURE_REQUEST_CODE);
            } else if (requestCode == EDITED_PICTURE_REQUEST_CODE) {
                File file = new File(data.getStringExtra(getString(R.string.intent_edit_image_path)));
                String[] string = new String[] { file.getPath(), file.getName(), Utils.getFileSize(file.length() + "") };
                rlReplacedItem.setTag(string[0]);
                addReplacedDocument(string);

            } else if (requestCode == GALLERY_PICTURE_REQUEST_CODE) {
                ArrayList<MediaCaptureModel> modelList = (ArrayList<MediaCaptureModel>) data
                        .getSerializableExtra(getString(R.string.intent_new_mail_attachment));

                // Gallery results carry a list; each item overwrites the tag, so only the last
                // item becomes the replacement.
                for (int i = 0; i < modelList.size(); i++) {
                    String[] strings = new String[] { modelList.get(i).getFilePath(), modelList.get(i).getFileName(),
                            modelList.get(i).getFileSize(), modelList.get(i).getFileId() };
                    rlReplacedItem.setTag(strings[0]);
                    addReplacedDocument(strings);
                }

            } else if (requestCode == CAPTURE_VIDEO_REQUEST_CODE) {
                // Captured video comes back as the result's data URI and recorded audio as a URI
                // string extra; utils resolves both to path, name and size.
                Uri videoUri = data.getData();
                String[] strings = utils.getVideoFileData(DocsSupersedeActivity.this, videoUri);
                rlReplacedItem.setTag(strings[0]);
                addReplacedDocument(strings);

            } else if (requestCode == GALLERY_VIDEO_REQUEST_CODE) {
                ArrayList<MediaCaptureModel> modelList = (ArrayList<MediaCaptureModel>) data
                        .getSerializableExtra(getString(R.string.intent_new_mail_attachment));

                for (int i = 0; i < modelList.size(); i++) {
                    String[] strings = new String[] { modelList.get(i).getFilePath(), modelList.get(i).getFileName(),
                            modelList.get(i).getFileSize(), modelList.get(i).getFileId() };
                    rlReplacedItem.setTag(strings[0]);
                    addReplacedDocument(strings);
                }

            } else if (requestCode == CAPTURE_AUDIO_REQUEST_CODE) {
                Uri audioUri = Uri.parse(data.getStringExtra(getString(R.string.intent_new_mail_attachment)));
                String[] strings = utils.getAudioFileData(DocsSupersedeActivity.this, audioUri);
                rlReplacedItem.setTag(strings[0]);
                addReplacedDocument(strings);

            } else if (requestCode == GALLERY_AUDIO_REQUEST_CODE) {
                ArrayList<MediaCaptureModel> modelList = (ArrayList<MediaCaptureModel>) data
                        .getSerializableExtra(getString(R.string.intent_new_mail_attachment));
                for (int i = 0; i < modelList.size(); i++) {
                    String[] strings = new String[] { modelList.get(i).getFilePath(), modelList.get(i).getFileName(),
                            modelList.get(i).getFileSize(), modelList.get(i).getFileId() };
                    rlReplacedItem.setTag(strings[0]);
                    addReplacedDocument(strings);
                }
            } else if (requestCode == 503) {
                // The file manager result is used only if it carries a non-empty list, and then
                // only its first file.
                if (data != null && data.getExtras().containsKey(getString(R.string.intent_mmf_file_model_list))) {
                    ArrayList<FileModel> fileModelList = data.getParcelableArrayListExtra(getString(R.string.intent_mmf_file_model_list));
                    if (fileModelList != null && fileModelList.size() > 0) {
                        rlReplacedItem.setTag(fileModelList.get(0).getFilePath());
                        addReplacedDocument(fileModelList.get(0));
                    }
                }
            }
        }
    }

    /**
     * Sends the prepared request text and file path on a background thread while a progress dialog
     * covers the screen. Its result array is read with the first entry as the document id and the
     * second as an error message.
     */
    private class AsyncSuperSedeDocument extends AsyncTask<Void, Void, String[]> {

        private ProgressDialog mProgressDialog;
        private StringBuffer requestBody;
        private String filePath;

        public AsyncSuperSedeDocument(StringBuffer requestBody, String filePath) {

            this.requestBody = requestBody;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // No dialog is shown if the activity is already finishing; mProgressDialog then stays
            // null, which onPostExecute checks before dismissing.
            if (!DocsSupersedeActivity.this.isFinishing()) {
                mProgressDialog = ProgressDialog.show(DocsSupersedeActivity.this, "", getString(R.string.progress_dialog_wait));
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back presses are caught while the request runs and answered with a toast
                        // saying the process cannot be cancelled; returning true for every key
                        // keeps keys from closing the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                Toast.makeText(DocsSupersedeActivity.this, getString(R.string.alert_can_not_cancel_the_process),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        protected String[] doInBackground(Void... params) {
            String[] strings = null;

            // The URL is the base URL formatted with the stored location preference plus the
            // update path for the project. Superseding uses the supersede path, which also takes
            // the document id, so docsDetailModel must be set in that mode.
            if (isDocUpload) {
                WebService webService = new WebService(DocsSupersedeActivity.this);

                //Get the Project ID from Shared Preferences and Build the URL
                strings = webService.webserviceUploadDoc(getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) +
                        getString(R.string.api_doc_update_url,
                                soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null)),
                        requestBody,
                        filePath,
                        1001);

            } else {
                WebService webService = new WebService(DocsSupersedeActivity.this);

                //Get the Project ID from Shared Preferences and Build the URL
                strings = webService.webserviceUploadDoc(getString(R.string.base_url,
                                soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null)) +
                                getString(R.string.api_doc_supersede_url,
                                        soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), null),
                                        docsDetailModel.getDocId()),
                        requestBody,
                        filePath,
                        1001);
            }
            return strings;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // The keep-screen-on flag added before the request is cleared here whether or not the
            // request succeeded.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // A non-null first entry means success and opens the completion dialog with the
            // document id and the sent file's name. Otherwise the service's message is shown when
            // there is one, else a generic failure message for the mode.
            if (result != null) {
                if (result[0] != null) {
                    showDialogDocSuperseded(result[0], !TextUtils.isEmpty(filePath) ? new File(filePath).getName() : null);
                } else {
                    if (isDocUpload) {
                        // Clearing the model after a failed upload lets the next submit rebuild it
                        // from the form and skip the change check in onClick, as on the first
                        // attempt.
                        docsDetailModel = null;
                    }
                    if (result[1] != null && result[1].length() > 0) {
                        Utils.displayDialog(getString(R.string.app_name), result[1], DocsSupersedeActivity.this);
                    } else {
                        if (isDocUpload) {
                            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_could_not_upload),
                                    DocsSupersedeActivity.this);
                        } else {
                            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_could_not_supersede),
                                    DocsSupersedeActivity.this);
                        }
                    }
                }
            } else {
                if (isDocUpload) {
                    docsDetailModel = null;
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_could_not_upload),
                            DocsSupersedeActivity.this);
                } else {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_could_not_supersede),
                            DocsSupersedeActivity.this);
                }
            }
        }
    }

    /**
     * Parses the shown dd-MMM-yyyy value and writes it as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Both
     * formats use the default time zone and the Z is a quoted literal, so the time part is always
     * 00:00:00.000 of that local day. A parse failure returns an empty string.
     */
    private String getWSDateFormat(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        outputFormat.setTimeZone(TimeZone.getDefault());

        try {
            Date date = inputFormat.parse(dateString);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reparses a date string from one pattern into another in the default time zone and returns an
     * empty string when it does not parse; the row builders and isUpdateFields rely on that empty
     * result. Example: yyyy-MM-dd to dd-MMM-yyyy gives day, short month name and year.
     */
    private String getFormatedDate(String date, String inputFormatVal, String outputFormatVal) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormatVal);
        SimpleDateFormat sdf1 = new SimpleDateFormat(outputFormatVal);
        sdf1.setTimeZone(TimeZone.getDefault());

        TimeZone.getDefault().getOffset(System.currentTimeMillis());

        try {
            Date date2 = sdf.parse(date);
            long date2Time = date2.getTime();
            long addedTimeZone = date2Time;

            date2.setTime(addedTimeZone);
            return (sdf1.format(date2));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks for storage first with code 3; once that is granted, onRequestPermissionsResult goes on
     * to ask for the camera if still needed. Only with nothing left to ask does the camera start.
     */
    private void checkPermissionsAndAccessCamera() {
        if (appPermissions.checkSdCardPermissions()) {
            appPermissions.requestSdCardPermissions(3, true);
        } else if (appPermissions.checkCameraPermissions()) {
            appPermissions.requestCameraPermission();
        } else {
            accessCamera();
        }
    }

    private void accessCamera() {
        // Creates the app folder under external storage if missing, names the photo by the current
        // time in milliseconds, and passes a FileProvider URI for it as the output, with the
        // package name plus .provider as authority. The path is remembered in imageFilePath for
        // the result.
        File file = new File(FileUtil.getExternalStorageDirectoryPath() + File.separator + "Soldenor");
        if (!file.exists()) {
            file.mkdirs();
        }
        imageFilePath = FileUtil.getExternalStorageDirectoryPath() + File.separator + "Soldenor" + File.separator + System.currentTimeMillis()
                + ".jpg";
        File newFile = new File(imageFilePath);

        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAPTURE_PICTURE_REQUEST_CODE);
    }

    private void accessVideo() {
        // The video capture intent gets no output URI, so the result's data URI identifies the
        // recorded video.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(intent, CAPTURE_VIDEO_REQUEST_CODE);
    }

    private void accessRecorder() {
        // The in-app recorder returns its file as a URI string in the attachment extra, which the
        // CAPTURE_AUDIO_REQUEST_CODE branch parses.
        Intent intent = new Intent(DocsSupersedeActivity.this, RecordAudioActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), true);
        startActivityForResult(intent, CAPTURE_AUDIO_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void accessChoosePicture() {
        Intent intent = new Intent(DocsSupersedeActivity.this, ImageGalleryActivity.class);
        // The gallery screen gets 0 here, 1 for video and 2 for audio, the same numbers as the
        // matching gallery request codes, and each returns a list of media models.
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 0);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, GALLERY_PICTURE_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void accessChooseAudio() {
        Intent intent = new Intent(DocsSupersedeActivity.this, ImageGalleryActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 2);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, GALLERY_AUDIO_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void accessChooseVideo() {
        Intent intent = new Intent(DocsSupersedeActivity.this, ImageGalleryActivity.class);
        intent.putExtra(getString(R.string.intent_new_mail_attachment), 1);
        intent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), false);
        startActivityForResult(intent, GALLERY_VIDEO_REQUEST_CODE);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    // Request codes match the ones used with AppPermissions above
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for it, and only when the first
        // permission was granted; a denial does nothing. Code 3 is the storage step of photo
        // capture and may chain into a camera request; codes 6, 7, 8 and 13 resume the gallery
        // pickers and the file manager.
        if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (appPermissions.checkCameraPermissions()) {
                appPermissions.requestCameraPermission();
            } else {
                accessCamera();
            }
        }

        // Codes 0, 5 and 4 are never passed from this class; when granted they start the camera,
        // video capture and recorder respectively.
        if (requestCode == 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessCamera();

        }
        if (requestCode == 5 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessVideo();
        }

        if (requestCode == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessRecorder();
        }

        if (requestCode == 6 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessChoosePicture();
        }

        if (requestCode == 8 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessChooseVideo();
        }

        if (requestCode == 7 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessChooseAudio();
        }

        if (requestCode == 13 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accessMMF();
        }
    }
}
