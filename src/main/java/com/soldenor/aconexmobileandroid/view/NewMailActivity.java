/*
 * Composes a mail and sends it or stores it. onCreate reads the signed-in user, loads the
 * directory into the recipient views, and works out the mode from the intent (reply, reply all,
 * forward, draft). It then prefills the subject, recipients and attachments, builds the field rows
 * from the stored schema and restores a draft's values. Each field row carries a Field on its view
 * tag, which findRow, getValue and setValue read; choosing a mail type rebuilds the custom rows.
 * Recipients are comma-separated chip names mapped to ids in recipientIds. Sending validates,
 * turns the form into an XML part and posts it with AsyncSendMail or writes it to the outbox;
 * saveDraft stores the same form in the database. Attachment pickers return through
 * onActivityResult, which adds the item and redraws the list.
 */
package com.soldenor.aconexmobileandroid.view;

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
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.adpter.AutoTextAdapterDirectoryUser;
import com.soldenor.aconexmobileandroid.adpter.CommonListAdapter;
import com.soldenor.aconexmobileandroid.adpter.SingleChoiceListAdapter;
import com.soldenor.aconexmobileandroid.chipsedittext.SoldenorMultiAutoCompleteTextView;
import com.soldenor.aconexmobileandroid.database.Database;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.model.MediaCaptureModel;
import com.soldenor.aconexmobileandroid.model.SchemaValuesModel;
import com.soldenor.aconexmobileandroid.utils.AppPermissions;
import com.soldenor.aconexmobileandroid.utils.Const;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.webservice.WSConstants;
import com.soldenor.aconexmobileandroid.webservice.WebService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Compose screen for a new mail, a reply (or reply all), a forward, a document transmittal, a
 * device draft or a shared file. The mail type and its fields come from the stored creation (or
 * reply/forward) schema. Online the mail is sent at once; offline it goes to the outbox.
 */
public class NewMailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The recipient the starter put in To. The chips view empties it when a chip is removed.
     */
    public static String to = "";

    /**
     * Request codes for screens started from here. The editor, gallery and file-picker codes come
     * from Const, and onActivityResult tells all results apart only by code, so none of these may
     * repeat one of them.
     */
    private static final int CAPTURE_PICTURE_REQUEST_CODE = 1;
    private static final int CAPTURE_VIDEO_REQUEST_CODE = 2;
    private static final int CAPTURE_AUDIO_REQUEST_CODE = 3;
    private static final int DOCUMENT_REQUEST_CODE = 4;
    private static final int DIRECTORY_REQUEST_CODE = 5;

    /**
     * Schema identifiers of the mail type row and of the response date row that takes the type's
     * default date.
     */
    private static final String MAIL_TYPE_ID = "MailTypeId";
    private static final String RESPONSE_DATE = "ResponseDate";
    // Creation-schema fields that have their own views (or none).
    private static final List<String> FIXED_FIELDS = Arrays.asList(MAIL_TYPE_ID, "Subject", "MailData", "ToUserId", "CcUserId", "BccUserId");
    /**
     * Text, date and bool rows each use their own row layout. Single and multi both use the
     * spinner layout and differ only in the choice dialog.
     */
    private static final String KIND_TEXT = "text", KIND_DATE = "date", KIND_BOOL = "bool", KIND_SINGLE = "single", KIND_MULTI = "multi";

    private SoldenorApp soldenorApp;
    private Database mDatabase;
    private DatabaseField mDatabaseField;
    private AppPermissions appPermissions;
    private Utils utils;
    private LayoutInflater inflater;
    private SoldenorMultiAutoCompleteTextView etTo, etCc, etBcc;
    private EditText etSubject, etBody;
    private LinearLayout llFields, llCustomFields, llAttachments;
    /**
     * split is the separator resource used in every joined value here: choice ids, group markers,
     * draft file entries and outbox data.
     */
    private String projectId, userId = "", userName = "", split;
    /**
     * Outbox category of the mail: Const.OUTBOX_NEW_MAIL, _REPLY_MAIL or _FORWARD_MAIL.
     */
    private int mode = Const.OUTBOX_NEW_MAIL;
    // The mail replied to or forwarded, and the device draft being edited.
    private String mailId, draftId;
    /**
     * Set by accessCamera and read when the camera result arrives, because that result carries no
     * data.
     */
    private String imageFilePath;
    // Chip name to user id, or to split + group id for a group.
    private HashMap<String, String> recipientIds = new HashMap<>();
    // Mail type id to its default response due date (days).
    private HashMap<String, String> defaultDueDays = new HashMap<>();
    // path, name, formatted size
    private ArrayList<String[]> localFiles = new ArrayList<>();
    /**
     * Registered documents attached by id. Unlike local files, these are not checked for
     * duplicates.
     */
    private ArrayList<DocsListModel> documents = new ArrayList<>();

    /**
     * One field row: the schema identifier (also the XML element name), and for choice rows the
     * shown names with their ids at the same positions.
     */
    private static class Field {
        /**
         * identifier names the XML element and is the key that findRow and the draft values use.
         * kind is one of the KIND constants and may change after construction.
         */
        String identifier, label, kind;
        /**
         * isNumber matters only for text rows, where it switches the input to numbers.
         */
        boolean mandatory, isNumber;
        /**
         * names and ids are read by the same index. For option-list fields each id is the name
         * itself.
         */
        ArrayList<String> names = new ArrayList<>(), ids = new ArrayList<>();

        Field(String identifier, String label, String kind, boolean mandatory) {
            this.identifier = identifier;
            this.label = label;
            this.kind = kind;
            this.mandatory = mandatory;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_mail_activity);
        // to is static, so it is reset here to keep the previous screen's recipient from carrying
        // over.
        to = "";

        soldenorApp = (SoldenorApp) getApplicationContext();
        mDatabase = soldenorApp.getDatabase();
        mDatabaseField = new DatabaseField();
        appPermissions = new AppPermissions(this);
        utils = new Utils();
        inflater = LayoutInflater.from(this);
        split = getString(R.string.split);
        projectId = soldenorApp.sharedPreferences.getString(getString(R.string.pref_project_id), "");

        TextView tvHeader = (TextView) findViewById(R.id.new_mail_activity_tv_header);
        etTo = (SoldenorMultiAutoCompleteTextView) findViewById(R.id.new_mail_activity_et_to);
        etCc = (SoldenorMultiAutoCompleteTextView) findViewById(R.id.new_mail_activity_et_cc);
        etBcc = (SoldenorMultiAutoCompleteTextView) findViewById(R.id.new_mail_activity_et_bcc);
        etSubject = (EditText) findViewById(R.id.new_mail_activity_et_subject);
        etBody = (EditText) findViewById(R.id.new_mail_activity_et_body);
        llFields = (LinearLayout) findViewById(R.id.new_mail_activity_ll_fields);
        llCustomFields = (LinearLayout) findViewById(R.id.new_mail_activity_ll_custom_fields);
        llAttachments = (LinearLayout) findViewById(R.id.new_mail_activity_ll_attachments);
        findViewById(R.id.new_mail_activity_btn_directory).setOnClickListener(this);
        findViewById(R.id.new_mail_activity_btn_attach).setOnClickListener(this);
        findViewById(R.id.new_mail_activity_btn_draft).setOnClickListener(this);
        findViewById(R.id.new_mail_activity_btn_send).setOnClickListener(this);

        // userId removes the user from reply-all recipients and owns the drafts; userName is
        // "first last". Both keep their empty defaults when no user row exists.
        Cursor cursor = mDatabase.getLoginUserInfo();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userId = cursor.getString(cursor.getColumnIndex(mDatabaseField.LOGIN_USER_INFO_USER_ID));
                userName = cursor.getString(cursor.getColumnIndex(mDatabaseField.LOGIN_USER_INFO_USER_FIRST_NAME)) + " "
                        + cursor.getString(cursor.getColumnIndex(mDatabaseField.LOGIN_USER_INFO_USER_LAST_NAME));
            }
            cursor.close();
        }
        // The directory is loaded before the intent recipients, so an id passed with a name
        // replaces the directory's id for that name in recipientIds.
        setRecipientViews();

        // ----------retrieve intent data-------------------
        Intent intent = getIntent();
        MailDetailModel mailDetailModel = null, draftModel = null;
        // The first extra found wins. The reply_detail_model extra is the reply-all case handled
        // below.
        if (intent.hasExtra(getString(R.string.intent_mail_replay))) {
            mode = Const.OUTBOX_REPLY_MAIL;
            mailDetailModel = (MailDetailModel) intent.getSerializableExtra(getString(R.string.intent_mail_replay));
        } else if (intent.hasExtra(getString(R.string.intent_mail_reply_detail_model))) {
            mode = Const.OUTBOX_REPLY_MAIL;
            mailDetailModel = (MailDetailModel) intent.getSerializableExtra(getString(R.string.intent_mail_reply_detail_model));
        } else if (intent.hasExtra(getString(R.string.intent_mail_forward))) {
            mode = Const.OUTBOX_FORWARD_MAIL;
            mailDetailModel = (MailDetailModel) intent.getSerializableExtra(getString(R.string.intent_mail_forward));
        }
        // Either extra gives the recipient that goes first in To.
        String fromUser = intent.hasExtra(getString(R.string.intent_from_user_info)) ? intent.getStringExtra(getString(R.string.intent_from_user_info))
                : intent.getStringExtra(getString(R.string.intent_mail_reply_all_from_user_info));
        if (fromUser != null) {
            // "name<split>userId"
            String[] user = fromUser.split(split);
            // Without an id part, the name is added with no id, and validateFields then accepts it
            // only if the directory knows that name.
            addRecipient(etTo, user[0], user.length > 1 ? user[1] : null);
            to = user[0];
        }
        // The source mail gives the id that the reply and forward schema and URL are built with.
        if (mailDetailModel != null) {
            mailId = mailDetailModel.getMailId();
            etSubject.setText(getString(mode == Const.OUTBOX_REPLY_MAIL ? R.string.new_mail_reply_prefix : R.string.new_mail_forward_prefix)
                    + mailDetailModel.getMailSubject());
            // Reply all: every other To and Cc recipient of the mail keeps its place.
            if (intent.hasExtra(getString(R.string.intent_mail_reply_detail_model))) {
                // Reply all: the user's own entry is skipped by id. Entries with no OnlyUserName
                // fall back to Name, and Bcc or other distribution types are dropped.
                for (Map<String, String> user : mailDetailModel.getToUserList()) {
                    String name = user.get("OnlyUserName") != null ? user.get("OnlyUserName") : user.get("Name");
                    if (name != null && !userId.equals(user.get("UserId"))) {
                        if ("TO".equalsIgnoreCase(user.get("DistributionType"))) {
                            addRecipient(etTo, name, user.get("UserId"));
                        } else if ("CC".equalsIgnoreCase(user.get("DistributionType"))) {
                            addRecipient(etCc, name, user.get("UserId"));
                        }
                    }
                }
            }
        }
        if (intent.hasExtra(getString(R.string.intent_mail_draft_id))) {
            // The draft overrides the mode and the source mail set from other extras above.
            draftId = intent.getStringExtra(getString(R.string.intent_mail_draft_id));
            draftModel = mDatabase.getDraftMailDetail(draftId);
            if (draftModel != null) {
                // A draft keeps its outbox category in MailStatus and the source mail in MailId.
                mode = Integer.parseInt(draftModel.getMailStatus());
                mailId = draftModel.getMailId();
                etSubject.setText(draftModel.getMailSubject());
                etBody.setText(draftModel.getMailBody());
                // Any distribution other than CC or BCC, including none, goes to To.
                for (Map<String, String> user : draftModel.getToUserList()) {
                    addRecipient("CC".equals(user.get("DistributionType")) ? etCc : "BCC".equals(user.get("DistributionType")) ? etBcc : etTo,
                            user.get("Name"), user.get("UserId"));
                }
                for (String file : draftModel.getLocalFileAttachment()) {
                    // "path<split>size<split>name"
                    String[] values = file.split(split);
                    // The stored order is path, size, name; localFiles keeps path, name, size. For
                    // example, "p<split>2 KB<split>a.pdf" becomes {p, a.pdf, 2 KB}.
                    localFiles.add(new String[] { values[0], values[2], values[1] });
                }
                for (Map<String, String> doc : draftModel.getRegisteredDocumentAttachment()) {
                    DocsListModel model = new DocsListModel();
                    model.setDocumentId(doc.get("DocumentId"));
                    model.setDocumentNo(doc.get("DocumentNo"));
                    model.setTitle(doc.get("Title"));
                    model.setFileName(doc.get("FileName"));
                    documents.add(model);
                }
            }
        }
        // Intent attachments come after the draft's, so a file already in the draft is skipped by
        // addFile's path check.
        addIntentAttachments(intent);
        tvHeader.setText(mode == Const.OUTBOX_REPLY_MAIL ? R.string.new_mail_header_reply
                : mode == Const.OUTBOX_FORWARD_MAIL ? R.string.new_mail_header_forward : R.string.new_mail_header_new);

        // The field rows depend on mode and mailId, so they are built only after the intent and
        // the draft have been read.
        setFieldRows();
        if (draftModel != null) {
            // The mail type first: choosing it builds the custom field rows the other values fill.
            for (Map<String, String> field : draftModel.getCustomFieldsList()) {
                if (MAIL_TYPE_ID.equals(field.get("Identifier"))) {
                    // Choosing the type here calls onMailTypeSelected, which builds the custom
                    // rows; it also puts the default response date in place before the draft's own
                    // value overwrites it.
                    setValue(findRow(MAIL_TYPE_ID), field.get("Value"));
                }
            }
            for (Map<String, String> field : draftModel.getCustomFieldsList()) {
                // Draft values for identifiers that no longer have a row are ignored.
                View row = findRow(field.get("Identifier"));
                if (row != null && !MAIL_TYPE_ID.equals(field.get("Identifier"))) {
                    setValue(row, field.get("Value"));
                }
            }
        } else {
            // Without a draft, a single available mail type is chosen at once, which also builds
            // its custom rows. With several types none is chosen.
            Field mailType = (Field) findRow(MAIL_TYPE_ID).getTag();
            if (mailType.ids.size() == 1) {
                setValue(findRow(MAIL_TYPE_ID), mailType.ids.get(0));
            }
        }
        refreshAttachments();
    }

    public boolean isNewMail() {
        // True only in the new mail mode; a draft opened from a reply or forward keeps that mode.
        return mode == Const.OUTBOX_NEW_MAIL;
    }

    /**
     * The directory cache feeds the autocompletion and resolves typed names to user or group ids.
     */
    private void setRecipientViews() {
        ArrayList<DirectoryUserModel> directoryUserList = new ArrayList<>();
        Cursor cursor = mDatabase.getDirectoryUser();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DirectoryUserModel model = new DirectoryUserModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex(mDatabaseField.DIRECTORY_USER_ID)));
                model.setUserName(cursor.getString(cursor.getColumnIndex(mDatabaseField.DIRECTORY_USER_NAME)));
                model.setGroupId(cursor.getString(cursor.getColumnIndex(mDatabaseField.DIRECTORY_GROUP_ID)));
                model.setGroupName(cursor.getString(cursor.getColumnIndex(mDatabaseField.DIRECTORY_GROUP_NAME)));
                model.setOrganizationName(cursor.getString(cursor.getColumnIndex(mDatabaseField.DIRECTORY_ORGANIZATION_NAME)));
                directoryUserList.add(model);
                // A user maps its name to its id, and a group maps its name to split plus the
                // group id; appendRecipients reads that prefix as the group marker. Commas become
                // spaces because the chip text separates names with commas. Of two entries with
                // the same name, the later one wins.
                if (!TextUtils.isEmpty(model.getUserId()) && model.getUserName() != null) {
                    recipientIds.put(model.getUserName().replace(",", " ").trim(), model.getUserId());
                } else if (!TextUtils.isEmpty(model.getGroupId()) && model.getGroupName() != null) {
                    recipientIds.put(model.getGroupName().replace(",", " ").trim(), split + model.getGroupId());
                }
            }
            cursor.close();
        }
        for (SoldenorMultiAutoCompleteTextView view : new SoldenorMultiAutoCompleteTextView[] { etTo, etCc, etBcc }) {
            // Each view gets its own adapter over the same list, and suggestions start after one
            // character.
            view.setAdapter(new AutoTextAdapterDirectoryUser(this, R.layout.row_directory_list, directoryUserList));
            view.setThreshold(1);
            // The chips view expects each entry to end with a single comma.
            view.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer() {
                @Override
                public CharSequence terminateToken(CharSequence text) {
                    // A bare comma is appended, without the space that CommaTokenizer adds by
                    // default.
                    return text + ",";
                }
            });
        }
    }

    private void addRecipient(SoldenorMultiAutoCompleteTextView view, String name, String id) {
        // A name that is blank after comma removal is not added.
        if (name == null || name.replace(",", " ").trim().length() == 0) {
            return;
        }
        name = name.replace(",", " ").trim();
        // Without an id, any mapping already held for the name is kept.
        if (!TextUtils.isEmpty(id)) {
            recipientIds.put(name, id);
        }
        // Duplicates are checked only within the same view, so a name can sit in both To and Cc.
        if (!getRecipients(view).contains(name)) {
            view.setChipsText(view.getText().toString() + name + ",");
        }
    }

    private ArrayList<String> getRecipients(SoldenorMultiAutoCompleteTextView view) {
        ArrayList<String> names = new ArrayList<>();
        // Splits on commas, trims each name and drops empty pieces, so a trailing comma adds
        // nothing.
        for (String name : view.getText().toString().split(",")) {
            if (name.trim().length() > 0) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private void addIntentAttachments(Intent intent) {
        // Each extra is read on its own, so one intent can bring several kinds of attachments.
        if (intent.hasExtra(getString(R.string.intent_shared_file_model))) {
            FileModel fileModel = intent.getParcelableExtra(getString(R.string.intent_shared_file_model));
            addFile(new String[] { fileModel.getFilePath(), fileModel.getFileName(), fileModel.getFileSize() });
        }
        if (intent.getSerializableExtra(getString(R.string.intent_new_mail_attachment)) != null) {
            addMedia((ArrayList<MediaCaptureModel>) intent.getSerializableExtra(getString(R.string.intent_new_mail_attachment)));
        }
        if (intent.getSerializableExtra(getString(R.string.intent_doc_list_transmittals)) != null) {
            documents.addAll((ArrayList<DocsListModel>) intent.getSerializableExtra(getString(R.string.intent_doc_list_transmittals)));
        }
        if (intent.getStringExtra(getString(R.string.intent_edit_image_path)) != null) {
            addFile(new File(intent.getStringExtra(getString(R.string.intent_edit_image_path))));
        }
        // An audio URI takes precedence over an audio path when both are present.
        if (intent.getStringExtra(getString(R.string.intent_audio_file_uri)) != null) {
            addFile(utils.getAudioFileData(this, Uri.parse(intent.getStringExtra(getString(R.string.intent_audio_file_uri)))));
        } else if (intent.getStringExtra(getString(R.string.intent_audio_file_path)) != null) {
            addFile(new File(intent.getStringExtra(getString(R.string.intent_audio_file_path))));
        }
        if (intent.getStringExtra(getString(R.string.intent_video_attachment)) != null) {
            addFile(utils.getVideoFileData(this, Uri.parse(intent.getStringExtra(getString(R.string.intent_video_attachment)))));
        }
    }

    private void addFile(File file) {
        // The size is the byte length as text, formatted by Utils.getFileSize.
        addFile(new String[] { file.getPath(), file.getName(), Utils.getFileSize(String.valueOf(file.length())) });
    }

    /**
     * @param fileData path, name, formatted size (further entries are ignored)
     */
    private void addFile(String[] fileData) {
        // A file is added only once per path; the first entry for a path keeps its name and size.
        for (String[] file : localFiles) {
            if (file[0].equals(fileData[0])) {
                return;
            }
        }
        // Only the first three entries are copied, so the caller's array is not kept.
        localFiles.add(new String[] { fileData[0], fileData[1], fileData[2] });
    }

    private void addMedia(ArrayList<MediaCaptureModel> mediaList) {
        for (MediaCaptureModel model : mediaList) {
            addFile(new String[] { model.getFilePath(), model.getFileName(), model.getFileSize() });
        }
    }

    private void refreshAttachments() {
        // The list is rebuilt from scratch: local files first, then documents.
        llAttachments.removeAllViews();
        for (String[] file : localFiles) {
            addAttachmentRow(file[1], file[2], localFiles, file);
        }
        for (DocsListModel doc : documents) {
            // A document shows its number and title; a missing title leaves only the number and a
            // space.
            addAttachmentRow(doc.getDocumentNo() + " " + (doc.getTitle() != null ? doc.getTitle() : ""), "", documents, doc);
        }
    }

    private void addAttachmentRow(String name, String size, final ArrayList<?> list, final Object item) {
        View row = inflater.inflate(R.layout.row_new_mail_attachment, null);
        ((ImageView) row.findViewById(R.id.row_new_mail_attachment_iv_icon)).setImageDrawable(Utils.getFileTypeImage(this,
                item instanceof DocsListModel ? ((DocsListModel) item).getFileName() : name));
        ((TextView) row.findViewById(R.id.row_new_mail_attachment_tv_name)).setText(name);
        ((TextView) row.findViewById(R.id.row_new_mail_attachment_tv_size)).setText(size);
        row.findViewById(R.id.row_new_mail_attachment_btn_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row removes its own item from the list it came from and then redraws every
                // row. For String[] entries this matches the same array object.
                list.remove(item);
                refreshAttachments();
            }
        });
        llAttachments.addView(row);
    }

    // ---------------------------------------------------------------------------------------------
    // Field rows

    /**
     * The mail type row first, then the other creation-schema fields of the project.
     */
    private void setFieldRows() {
        String values;
        // The mail type options come from the source mail's reply or forward schema, or otherwise
        // from the project's creation schema.
        if (mode == Const.OUTBOX_REPLY_MAIL) {
            values = mDatabase.getMailReplySchemaValues(projectId, mailId, MAIL_TYPE_ID);
        } else if (mode == Const.OUTBOX_FORWARD_MAIL) {
            values = mDatabase.getMailForwardSchemaValues(projectId, mailId, MAIL_TYPE_ID);
        } else {
            values = mDatabase.getMailEntityCreationSchemaValues(projectId, MAIL_TYPE_ID);
        }
        // The mail type is always mandatory and always a single choice.
        Field mailType = new Field(MAIL_TYPE_ID, getString(R.string.new_mail_type), KIND_SINGLE, true);
        if (!TextUtils.isEmpty(values)) {
            // "id<split>name<split>", where a default due date follows a name as
            // "days" + DefaultResponseDueDate, glued to the next id.
            String id = null;
            // Parts alternate between id and name, with a due-days part glued in. For example,
            // with D as the identifier, parts A, "Mail A", "5DB", "Mail B" give the pairs (A, Mail
            // A) and (B, Mail B), and defaultDueDays maps A to 5.
            for (String part : values.split(split)) {
                if (part.contains(Const.DEFAULT_RESPONSE_DUEDATE_IDENTIFIER)) {
                    // The limit of -1 keeps the empty piece after the identifier, so dueDate[1]
                    // exists even when no id follows, and an empty piece leaves id null.
                    String[] dueDate = part.split(Const.DEFAULT_RESPONSE_DUEDATE_IDENTIFIER, -1);
                    if (mailType.ids.size() > 0) {
                        defaultDueDays.put(mailType.ids.get(mailType.ids.size() - 1), dueDate[0]);
                    }
                    id = dueDate[1].length() > 0 ? dueDate[1] : null;
                } else if (id == null) {
                    id = part;
                } else {
                    mailType.ids.add(id);
                    mailType.names.add(part);
                    id = null;
                }
            }
        }
        addFieldRow(llFields, mailType);

        // Every stored creation-schema row is read; rows of other projects, the fixed fields and
        // identifiers that already have a row are skipped.
        Cursor cursor = mDatabase.getMailEntityCreationSchemaValues();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String identifier = cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_IDENTIFIER));
                if (identifier == null || FIXED_FIELDS.contains(identifier) || findRow(identifier) != null
                        || !projectId.equals(cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_PROJECT_ID)))) {
                    continue;
                }
                // String.valueOf turns a missing type into "null", which setKind treats as plain
                // text.
                String dataType = String.valueOf(cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_DATA_TYPE)));
                Field field = new Field(identifier, cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_FIELD_NAME)),
                        KIND_TEXT, "true".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_ENTITY_FIELD_MANDATORY_STATUS))));
                if (dataType.endsWith("_SELECT")) {
                    // Only select fields own their values: "id<split>name<split>..."
                    String[] schemaValues = String.valueOf(cursor.getString(cursor.getColumnIndex(mDatabaseField.MAIL_SCHEMA_ENTITY_CREATION_SCHEMAVALUES))).split(split);
                    // Values are read in pairs; an odd trailing value is ignored.
                    for (int i = 0; i + 1 < schemaValues.length; i += 2) {
                        field.ids.add(schemaValues[i]);
                        field.names.add(schemaValues[i + 1]);
                    }
                    // A type starting with MULTI allows several choices; any other _SELECT type
                    // allows one.
                    field.kind = dataType.startsWith("MULTI") ? KIND_MULTI : KIND_SINGLE;
                } else {
                    setKind(field, dataType);
                }
                addFieldRow(llFields, field);
            }
            cursor.close();
        }
    }

    private void setKind(Field field, String dataType) {
        // The comparisons ignore case. NUMBER and INTEGER stay text rows with a numeric keyboard,
        // and every other type stays a plain text row.
        if (dataType.equalsIgnoreCase("DATE")) {
            field.kind = KIND_DATE;
        } else if (dataType.equalsIgnoreCase("BOOLEAN")) {
            field.kind = KIND_BOOL;
        } else {
            field.isNumber = dataType.equalsIgnoreCase("NUMBER") || dataType.equalsIgnoreCase("INTEGER");
        }
    }

    /**
     * Rebuilds the custom and restricted field rows of the chosen mail type and applies its
     * default response date.
     */
    private void onMailTypeSelected() {
        String mailTypeId = getMailTypeId();
        // Only the type-specific rows are dropped; the mail type and creation rows in llFields
        // stay.
        llCustomFields.removeAllViews();
        // fieldType is used only for replies and forwards; a new mail reads the custom fields by
        // type alone.
        String fieldType = mode == Const.OUTBOX_REPLY_MAIL ? mDatabaseField.FIELD_TYPE_REPLY : mDatabaseField.FIELD_TYPE_FORWARD;
        addCustomFieldRows(mode == Const.OUTBOX_NEW_MAIL ? mDatabase.getMailCustomFieldsValues(mailTypeId)
                        : mDatabase.getMailCustomFieldsValues(mailTypeId, mailId, fieldType),
                mDatabaseField.MAIL_SCHEMA_CUSTOM_FIELDS_SCHEMA_VALUES_MODEL, mDatabaseField.MAIL_SCHEMA_CUSTOM_FIELDS_ENTITY_FIELD_MANDATORY_STATUS);
        // Restricted rows follow the custom rows, and an identifier already present is not added
        // twice.
        if (mDatabase.showRestrictedFields()) {
            addCustomFieldRows(mode == Const.OUTBOX_NEW_MAIL ? mDatabase.getRestrictedFields(mailTypeId)
                            : mDatabase.getRestrictedFields(mailTypeId, mailId, fieldType),
                    mDatabaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_SCHEMA_VALUES_MODEL, mDatabaseField.MAIL_SCHEMA_RESTRICTED_FIELDS_ENTITY_FIELD_MANDATORY_STATUS);
        }
        // Each type change writes the type's default date over whatever the response date row
        // held.
        String defaultDate = getDefaultResponseDate();
        if (defaultDate != null && findRow(RESPONSE_DATE) != null) {
            setValue(findRow(RESPONSE_DATE), defaultDate);
        }
    }

    private void addCustomFieldRows(Cursor cursor, String modelColumn, String mandatoryColumn) {
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The stored blob is JSON decoded with the platform default charset into a
            // SchemaValuesModel.
            SchemaValuesModel model = new Gson().fromJson(new String(cursor.getBlob(cursor.getColumnIndex(modelColumn))), SchemaValuesModel.class);
            // A field already shown, in llFields or earlier in this rebuild, keeps its first row.
            if (model.getIdentifier() == null || findRow(model.getIdentifier()) != null) {
                continue;
            }
            Field field = new Field(model.getIdentifier(), model.getLabel(), KIND_TEXT,
                    "true".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(mandatoryColumn))));
            String dataType = String.valueOf(model.getDataType());
            if (dataType.equalsIgnoreCase("SINGLE_SELECT") || dataType.equalsIgnoreCase("MULTI_SELECT")) {
                field.kind = dataType.equalsIgnoreCase("SINGLE_SELECT") ? KIND_SINGLE : KIND_MULTI;
                // Option lists use each option as both name and id.
                field.names.addAll(field.kind.equals(KIND_SINGLE) ? model.getSingleSelectOptionsList() : model.getMultiSelectOptionsList());
                field.ids.addAll(field.names);
            } else if (dataType.equalsIgnoreCase("USER")) {
                field.kind = KIND_MULTI;
                // keySet and values of one unchanged map iterate in the same order, so each user
                // id lines up with its name.
                field.ids.addAll(model.getUserOptionsMap().keySet());
                field.names.addAll(model.getUserOptionsMap().values());
            } else {
                setKind(field, dataType);
            }
            addFieldRow(llCustomFields, field);
        }
        // The cursor is closed here, so callers pass a fresh cursor each time.
        cursor.close();
    }

    private void addFieldRow(LinearLayout parent, final Field field) {
        View rowView;
        TextView tvLabel;
        if (field.kind.equals(KIND_TEXT)) {
            rowView = inflater.inflate(R.layout.row_doc_supersede_field_text, null);
            tvLabel = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_text_tv_text);
            // The number input applies only to text rows.
            if (field.isNumber) {
                ((EditText) rowView.findViewById(R.id.row_doc_supersede_field_text_et_text)).setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else if (field.kind.equals(KIND_DATE)) {
            rowView = inflater.inflate(R.layout.row_doc_supersede_field_date, null);
            tvLabel = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_tv_text);
            final TextView tvDate = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_btn_text);
            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(field, tvDate);
                }
            });
        } else if (field.kind.equals(KIND_BOOL)) {
            rowView = inflater.inflate(R.layout.row_doc_supersede_field_switch, null);
            tvLabel = (TextView) rowView.findViewById(R.id.row_doc_supersede_field_switch_tv_text);
        } else {
            rowView = inflater.inflate(R.layout.row_doc_supersede_field_spinner, null);
            tvLabel = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_tv_text);
            final TextView tvValue = (TextView) rowView.findViewById(R.id.row_doc_supersede_spinner_spnr_text);
            tvValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChoiceDialog(field, tvValue);
                }
            });
        }
        if (field.mandatory) {
            // Mandatory labels get a red star through HTML; others show plain text.
            tvLabel.setText(Html.fromHtml("<font >" + field.label + "</font><font color=#AB0B0B>*</font>"));
        } else {
            tvLabel.setText(field.label);
        }
        // findRow, getValue, getRows and validateFields all read this tag, so every child of the
        // two layouts must carry a Field.
        rowView.setTag(field);
        parent.addView(rowView);
    }

    private View findRow(String identifier) {
        // llFields is searched before llCustomFields, and the first match wins. The result is null
        // when no row has the identifier.
        for (LinearLayout parent : new LinearLayout[] { llFields, llCustomFields }) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (((Field) parent.getChildAt(i).getTag()).identifier.equals(identifier)) {
                    return parent.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Rows come in screen order: mail type and creation rows, then custom and restricted rows.
     */
    private ArrayList<View> getRows() {
        ArrayList<View> rows = new ArrayList<>();
        for (LinearLayout parent : new LinearLayout[] { llFields, llCustomFields }) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                rows.add(parent.getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * @return the text, the date as dd-MM-yyyy, "true"/"false", or the chosen ids joined by split
     */
    private String getValue(View row) {
        Field field = (Field) row.getTag();
        if (field.kind.equals(KIND_TEXT)) {
            return ((EditText) row.findViewById(R.id.row_doc_supersede_field_text_et_text)).getText().toString().trim();
        } else if (field.kind.equals(KIND_DATE)) {
            return ((TextView) row.findViewById(R.id.row_doc_supersede_field_btn_text)).getText().toString();
        } else if (field.kind.equals(KIND_BOOL)) {
            return String.valueOf(((Switch) row.findViewById(R.id.row_doc_supersede_field_switch_et_switch)).isChecked());
        }
        // A choice row's value is the id string that setChoice stores on the tag. Before any
        // choice it is empty.
        Object tag = row.findViewById(R.id.row_doc_supersede_spinner_spnr_text).getTag();
        return tag != null ? tag.toString() : "";
    }

    private void setValue(View row, String value) {
        Field field = (Field) row.getTag();
        if (field.kind.equals(KIND_TEXT)) {
            ((EditText) row.findViewById(R.id.row_doc_supersede_field_text_et_text)).setText(value);
        } else if (field.kind.equals(KIND_DATE)) {
            ((TextView) row.findViewById(R.id.row_doc_supersede_field_btn_text)).setText(value);
        } else if (field.kind.equals(KIND_BOOL)) {
            ((Switch) row.findViewById(R.id.row_doc_supersede_field_switch_et_switch)).setChecked("true".equalsIgnoreCase(value));
        } else {
            ArrayList<String> names = new ArrayList<>();
            // The value is split into ids, and ids not offered are dropped. For example, "B" with
            // ids [A, B] and names [Mail A, Mail B] shows "Mail B" and stores "B".
            for (String id : value.split(split)) {
                if (field.ids.contains(id)) {
                    names.add(field.names.get(field.ids.indexOf(id)));
                }
            }
            // setChoice maps the names back to ids. For the mail type row this also rebuilds the
            // custom rows.
            setChoice(field, (TextView) row.findViewById(R.id.row_doc_supersede_spinner_spnr_text), names);
        }
    }

    /**
     * Shows the chosen names and keeps their ids on the value view's tag.
     */
    private void setChoice(Field field, TextView tvValue, List<String> names) {
        // Names not offered by the field are dropped, so shown text and stored ids always match.
        ArrayList<String> ids = new ArrayList<>(), shownNames = new ArrayList<>();
        for (String name : names) {
            if (field.names.contains(name)) {
                ids.add(field.ids.get(field.names.indexOf(name)));
                shownNames.add(name);
            }
        }
        tvValue.setText(TextUtils.join(", ", shownNames));
        tvValue.setTag(TextUtils.join(split, ids));
        // Every mail type choice rebuilds the custom rows, even a repeat of the same type or an
        // empty one, so typed custom values are lost.
        if (field.identifier.equals(MAIL_TYPE_ID)) {
            onMailTypeSelected();
        }
    }

    private String getMailTypeId() {
        return getValue(findRow(MAIL_TYPE_ID));
    }

    private void showChoiceDialog(final Field field, final TextView tvValue) {
        final Dialog mDialog = new Dialog(NewMailActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.common_list);

        ListView mListView = (ListView) mDialog.findViewById(R.id.common_list_lv);
        Button btnCancel = (Button) mDialog.findViewById(R.id.common_list_btn_cancel);
        Button btnDone = (Button) mDialog.findViewById(R.id.common_list_btn_done);
        mDialog.findViewById(R.id.common_list_et_search).setVisibility(View.GONE);
        ((TextView) mDialog.findViewById(R.id.common_list_tv_title)).setText(field.label);

        // The multi adapter is built in both cases but is read only by Done, which is hidden for
        // single choice.
        final CommonListAdapter multiChoiceAdapter = new CommonListAdapter(NewMailActivity.this, field.names);
        if (field.kind.equals(KIND_MULTI)) {
            ArrayList<String> selected = new ArrayList<>();
            // A row never chosen has a null tag, and String.valueOf turns it into "null", which
            // matches no id.
            for (String id : String.valueOf(tvValue.getTag()).split(split)) {
                if (field.ids.contains(id)) {
                    selected.add(field.names.get(field.ids.indexOf(id)));
                }
            }
            multiChoiceAdapter.selectedItemList(selected);
            mListView.setAdapter(multiChoiceAdapter);
        } else {
            // A single choice closes on tap. The current choice is marked by its shown text.
            SingleChoiceListAdapter adapter = new SingleChoiceListAdapter(NewMailActivity.this, field.names);
            adapter.selectedItem(tvValue.getText().toString());
            btnDone.setVisibility(View.GONE);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDialog.dismiss();
                    setChoice(field, tvValue, Arrays.asList(field.names.get(position)));
                }
            });
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                setChoice(field, tvValue, multiChoiceAdapter.getSelectedItems());
            }
        });
        mDialog.show();
    }

    private void showDatePicker(final Field field, final TextView tvDate) {
        // The picker always opens on today, not on the row's current date.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog mDatePicker = new DatePickerDialog(NewMailActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only the response date is compared with the type's default; other date rows take
                // the picked date directly.
                String defaultDate = field.identifier.equals(RESPONSE_DATE) ? getDefaultResponseDate() : null;
                if (defaultDate != null && !defaultDate.equals(formatDate(year, month, day))) {
                    showDefaultDateChangeAlert(year, month, day, defaultDate);
                } else {
                    tvDate.setText(formatDate(year, month, day));
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The negative button clears the date instead of only closing the picker.
        mDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.custom_date_picker_btn_clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                tvDate.setText("");
            }
        });
        mDatePicker.show();
    }

    /**
     * @param month zero-based, as the date picker gives it
     */
    private String formatDate(int year, int month, int day) {
        // For example, day 5 with month 0 gives "05-01-" followed by the year padded to four
        // digits.
        return String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year);
    }

    /**
     * @return today plus the chosen mail type's default due days as dd-MM-yyyy, or null
     */
    private String getDefaultResponseDate() {
        // The due days belong to the chosen mail type; no type, or a type without days, gives
        // null.
        String days = defaultDueDays.get(getMailTypeId());
        if (TextUtils.isEmpty(days)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // A whole number such as "10" adds ten days to today.
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days.trim()));
        } catch (NumberFormatException e) {
            // Text that is not a number is passed to Utils.getFormatedDate with the dd-MM-yyyy
            // pattern instead.
            return Utils.getFormatedDate(days, "dd-MM-yyyy");
        }
        return formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Asked when the picked response date differs from the mail type's default.
     */
    private void showDefaultDateChangeAlert(int year, int month, int day, String defaultDate) {
        // The alert cannot be cancelled, so the user must keep either the picked date or the
        // default.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.alert_new_mail_default_date, ((TextView) findRow(MAIL_TYPE_ID)
                        .findViewById(R.id.row_doc_supersede_spinner_spnr_text)).getText(), defaultDate, formatDate(year, month, day)))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.new_mail_use_selected_date), new _$$Lambda$NewMailActivity$aOKIIfG_sIWanROgv16GH0YLU1E(this, year, month, day))
                .setNegativeButton(getString(R.string.new_mail_use_default_date), new _$$Lambda$NewMailActivity$BzuJgrI6eZqvStPuX2uFpM9IAWY(this, defaultDate))
                .show();
    }

    /**
     * Positive button of the date alert: writes the picked date into the response date row.
     */
    void _lambda$showDefaultDateChangeAlert$0$NewMailActivity(int year, int month, int day, DialogInterface dialog, int which) {
        setValue(findRow(RESPONSE_DATE), formatDate(year, month, day));
        dialog.dismiss();
    }

    /**
     * Negative button of the date alert: writes the type's default date back.
     */
    void _lambda$showDefaultDateChangeAlert$1$NewMailActivity(String date, DialogInterface dialog, int which) {
        setValue(findRow(RESPONSE_DATE), date);
        dialog.dismiss();
    }

    // ---------------------------------------------------------------------------------------------
    // Send, outbox, draft

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any of the four actions.
        Utils.hideSoftKeyBoard(NewMailActivity.this, view);
        switch (view.getId()) {
            case R.id.new_mail_activity_btn_directory:
                startActivityForResult(new Intent(NewMailActivity.this, NewMailDirectoryActivity.class), DIRECTORY_REQUEST_CODE);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.new_mail_activity_btn_attach:
                new AlertDialog.Builder(this).setTitle(getString(R.string.new_mail_attach))
                        .setItems(R.array.new_mail_attachment_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startAttachment(which);
                            }
                        }).show();
                break;
            case R.id.new_mail_activity_btn_draft:
                saveDraft();
                break;
            case R.id.new_mail_activity_btn_send:
                // Send runs only after validation; a draft is saved without any checks.
                if (validateFields()) {
                    sendMail();
                }
                break;
        }
    }

    /**
     * Checks recipients and every mandatory field; the first problem is shown and stops the check.
     */
    private boolean validateFields() {
        String mailTypeId = getMailTypeId();
        // An empty To is allowed only when mail distribution is enabled for this project and mail
        // type.
        if (getRecipients(etTo).isEmpty() && !mDatabase.isMailDistributionEnable(projectId, mailTypeId)) {
            Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_new_mail_no_recipient), this);
            return false;
        }
        for (SoldenorMultiAutoCompleteTextView view : new SoldenorMultiAutoCompleteTextView[] { etTo, etCc, etBcc }) {
            for (String name : getRecipients(view)) {
                // Every chip name must map to an id, so a typed name unknown to the directory
                // stops the send.
                if (!recipientIds.containsKey(name)) {
                    Utils.displayDialog(getString(R.string.app_name), getString(R.string.alert_new_mail_unknown_recipient, name), this);
                    return false;
                }
            }
        }
        ArrayList<String[]> fields = new ArrayList<>();
        // Subject and body get their mandatory flags from the database as text; each row uses its
        // own flag.
        fields.add(new String[] { "Subject", getString(R.string.new_mail_subject), etSubject.getText().toString().trim(),
                mDatabase.getMandatoryStatusForMailField(projectId, "Subject") });
        fields.add(new String[] { "MailData", getString(R.string.new_mail_body), etBody.getText().toString().trim(),
                mDatabase.getMandatoryStatusForMailField(projectId, "MailData") });
        for (View row : getRows()) {
            Field field = (Field) row.getTag();
            fields.add(new String[] { field.identifier, field.label, getValue(row), String.valueOf(field.mandatory) });
        }
        for (String[] field : fields) {
            // A mandatory rule makes the field mandatory for the mail types it lists.
            String ruleIds = mDatabase.getMandatoryRuleIds(projectId, MAIL_TYPE_ID, field[0]);
            boolean isMandatory = "true".equalsIgnoreCase(field[3])
                    || (ruleIds != null && Arrays.asList(ruleIds.split(split)).contains(mailTypeId));
            // Text is trimmed, so blanks count as empty. Unset dates and choices are empty too,
            // but a switch always gives true or false and never fails this check.
            if (isMandatory && field[2].length() == 0) {
                Utils.showErrorDialog(this, getString(R.string.alert_new_mail_mandatory), field[1], null);
                return false;
            }
        }
        return true;
    }

    /**
     * The multipart text part: a boundary line, then the mail XML. One element per filled field,
     * named by its schema identifier; select fields repeat the element once per chosen id.
     */
    private StringBuffer createMailRequestBody() {
        StringBuilder xml = new StringBuilder();
        appendElement(xml, "Subject", etSubject.getText().toString().trim());
        // The body is sent untrimmed, unlike the subject.
        appendElement(xml, "MailData", etBody.getText().toString());
        for (View row : getRows()) {
            Field field = (Field) row.getTag();
            String value = getValue(row);
            if (field.kind.equals(KIND_SINGLE) || field.kind.equals(KIND_MULTI)) {
                // Each chosen id becomes its own element. An unset choice yields one empty string,
                // which appendElement skips.
                for (String id : value.split(split)) {
                    appendElement(xml, field.identifier, id);
                }
            } else {
                // A filled date is converted from dd-MM-yyyy by Utils.getSearchFormatedDate; other
                // values are sent as typed.
                appendElement(xml, field.identifier, field.kind.equals(KIND_DATE) && value.length() > 0 ? Utils.getSearchFormatedDate(value, false) : value);
            }
        }
        appendRecipients(xml, etTo, "To");
        appendRecipients(xml, etCc, "Cc");
        appendRecipients(xml, etBcc, "Bcc");
        for (DocsListModel doc : documents) {
            appendElement(xml, "RegisteredDocumentId", doc.getDocumentId());
        }
        StringBuffer buffer = new StringBuffer();
        // The part starts with the boundary line and a blank line, then the XML.
        buffer.append("--").append(WSConstants.BOUNDARY).append("\n\n");
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><Mail>").append(xml).append("</Mail>");
        return buffer;
    }

    private void appendElement(StringBuilder xml, String name, String value) {
        if (value != null && value.length() > 0) {
            // Empty and null values add nothing. & is escaped before <, so the &lt; it produces is
            // not escaped a second time.
            xml.append(String.format("<%s>%s</%s>", name, value.replaceAll("&", "&amp;").replaceAll("<", "&lt;"), name));
        }
    }

    private void appendRecipients(StringBuilder xml, SoldenorMultiAutoCompleteTextView view, String distribution) {
        for (String name : getRecipients(view)) {
            String id = recipientIds.get(name);
            // A split prefix marks a group and gives ToGroupId, CcGroupId or BccGroupId. Otherwise
            // the element is a user id, and a null id is skipped.
            if (id != null && id.startsWith(split)) {
                appendElement(xml, distribution + "GroupId", id.substring(split.length()));
            } else {
                appendElement(xml, distribution + "UserId", id);
            }
        }
    }

    /**
     * Server date form, so drafts and outbox rows sort by it as text.
     */
    private String getCreationDate() {
        // The format is UTC with milliseconds and a literal Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String getMailTypeName() {
        // This is the shown name of the mail type, not its id.
        return ((TextView) findRow(MAIL_TYPE_ID).findViewById(R.id.row_doc_supersede_spinner_spnr_text)).getText().toString();
    }

    private void sendMail() {
        StringBuffer body = createMailRequestBody();
        ArrayList<String> filePaths = new ArrayList<>();
        // Only the paths go along; names and sizes stay on this screen.
        for (String[] file : localFiles) {
            filePaths.add(file[0]);
        }
        if (WebService.isNetworkAvailable(NewMailActivity.this)) {
            new AsyncSendMail(body, filePaths).execute();
        } else {
            // The outbox row stores the paths joined by split, the attachment count, the To names,
            // subject, type name, project, the XML part and the date. Its last value is the mode
            // and the source mail id joined by split, with an empty id for a new mail.
            mDatabase.insertOutBoxMailInfo(TextUtils.join(split, filePaths), filePaths.size() + documents.size(), TextUtils.join(", ", getRecipients(etTo)),
                    etSubject.getText().toString().trim(), getMailTypeName(), projectId, body.toString(), getCreationDate(),
                    mode + split + (mailId != null ? mailId : ""));
            onMailDone(getString(R.string.alert_new_mail_saved_outbox));
        }
    }

    private void onMailDone(String message) {
        Toast.makeText(NewMailActivity.this, message, Toast.LENGTH_LONG).show();
        // A sent or queued draft is removed from the drafts.
        if (draftId != null) {
            mDatabase.deleteDraftMail(draftId, userId, projectId);
        }
        // A mail started from a shared file clears that file's stored path.
        if (getIntent().hasExtra(getString(R.string.intent_shared_file_model))) {
            soldenorApp.setSharedFilePath("");
        }
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The whole screen goes into a MailDetailModel: the outbox category in MailStatus, the source
     * mail in MailId, every field row as Identifier/Value in the custom fields list.
     */
    private void saveDraft() {
        MailDetailModel model = new MailDetailModel();
        model.setMailId(mailId);
        // The mode is stored as text, which onCreate turns back into a number with parseInt.
        model.setMailStatus(String.valueOf(mode));
        model.setMailType(getMailTypeName());
        model.setMailSubject(etSubject.getText().toString().trim());
        model.setMailBody(etBody.getText().toString());
        String[] distributions = { "TO", "CC", "BCC" };
        SoldenorMultiAutoCompleteTextView[] views = { etTo, etCc, etBcc };
        for (int i = 0; i < views.length; i++) {
            for (String name : getRecipients(views[i])) {
                HashMap<String, String> user = new HashMap<>();
                user.put("Name", name);
                // A name without an id is stored with a null UserId.
                user.put("UserId", recipientIds.get(name));
                user.put("DistributionType", distributions[i]);
                model.getToUserList().add(user);
            }
        }
        for (String[] file : localFiles) {
            // Stored as path, size, name, the order that onCreate reverses when the draft is read
            // back.
            model.getLocalFileAttachment().add(file[0] + split + file[2] + split + file[1]);
        }
        for (DocsListModel doc : documents) {
            HashMap<String, String> map = new HashMap<>();
            map.put("DocumentId", doc.getDocumentId());
            map.put("DocumentNo", doc.getDocumentNo());
            map.put("Title", doc.getTitle());
            map.put("FileName", doc.getFileName());
            model.getRegisteredDocumentAttachment().add(map);
        }
        for (View row : getRows()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Identifier", ((Field) row.getTag()).identifier);
            map.put("Value", getValue(row));
            model.getCustomFieldsList().add(map);
            // Only a row named Confidential, in any case, that holds exactly "true" marks the
            // draft confidential.
            if (map.get("Identifier").equalsIgnoreCase("Confidential")) {
                model.setConfidential("true".equals(map.get("Value")));
            }
        }
        String attachmentCount = String.valueOf(localFiles.size() + documents.size());
        // A new draft is inserted; an edited draft is updated under its own id.
        if (draftId == null) {
            mDatabase.insertDraftMail(userId, projectId, getCreationDate(), model.getMailType(), model.getMailSubject(), userName,
                    TextUtils.join(", ", getRecipients(etTo)), attachmentCount, createMailRequestBody().toString(), model, model.isConfidential());
        } else {
            mDatabase.updateDraftMail(draftId, userId, projectId, getCreationDate(), model.getMailType(), model.getMailSubject(), userName,
                    TextUtils.join(", ", getRecipients(etTo)), attachmentCount, createMailRequestBody().toString(), model, model.isConfidential());
        }
        Toast.makeText(NewMailActivity.this, getString(R.string.alert_new_mail_draft_saved), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Posts the mail, reply or forward. The result holds the new mail id at index 0, or the error
     * text at index 1.
     */
    private class AsyncSendMail extends AsyncTask<Void, Void, String[]> {
        private ProgressDialog mProgressDialog;
        private StringBuffer requestBody;
        private ArrayList<String> filePaths;

        AsyncSendMail(StringBuffer requestBody, ArrayList<String> filePaths) {
            this.requestBody = requestBody;
            this.filePaths = filePaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(NewMailActivity.this, "", getString(R.string.progress_dialog_wait));
            mProgressDialog.setCancelable(false);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // The URL is the base URL for the stored host plus the project's mail path. A reply or
            // forward appends the source mail id and its action.
            String url = getString(R.string.base_url, soldenorApp.sharedPreferences.getString(getString(R.string.pref_select_location), null))
                    + "projects/" + projectId + "/mail";
            if (mode == Const.OUTBOX_REPLY_MAIL) {
                url = url + "/" + mailId + "/reply";
            } else if (mode == Const.OUTBOX_FORWARD_MAIL) {
                url = url + "/" + mailId + "/forward";
            }
            return new WebService(NewMailActivity.this).webserviceSendMail(url, requestBody, filePaths, 1002);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A mail id at index 0 means success; anything else shows the error text or a generic
            // message.
            if (result != null && result[0] != null) {
                onMailDone(getString(R.string.alert_mail_sent));
            } else {
                Utils.displayDialog(getString(R.string.app_name), result != null && !TextUtils.isEmpty(result[1]) ? result[1]
                        : getString(R.string.alert_mail_not_send), NewMailActivity.this);
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Attachments

    /**
     * @param option index in R.array.new_mail_attachment_options. A missing permission is asked
     *               for first; onRequestPermissionsResult comes back here.
     */
    private void startAttachment(int option) {
        // Options 0 and 4 to 6 need storage first; checkSdCardPermissions is true while it is
        // missing. Entries 1 to 3 of the array are never read, because those options do not reach
        // this branch.
        if ((option == 0 || option >= 4 && option <= 6) && appPermissions.checkSdCardPermissions()) {
            int[] requestCodes = { appPermissions.REQUEST_SDCARD_FOR_MMF, 0, 0, 0, appPermissions.REQUEST_SDCARD_CHOOSE_PICTURE,
                    appPermissions.REQUEST_SDCARD_CHOOSE_VIDEO, appPermissions.REQUEST_SDCARD_CHOOSE_AUDIO };
            appPermissions.requestSdCardPermissions(requestCodes[option], true);
            return;
        }
        switch (option) {
            case 0:
                Intent intent = new Intent(NewMailActivity.this, MMFActivity.class);
                intent.putExtra(getString(R.string.intent_mmf_from_which_module), NewMailActivity.class.getSimpleName());
                startActivityForResult(intent, Const.MMF_REQUEST_CODE);
                break;
            case 1:
                // Storage first (code 3), then the camera (code 0).
                if (appPermissions.checkSdCardPermissions()) {
                    appPermissions.requestSdCardPermissions(appPermissions.REQUEST_SDCARD, true);
                } else if (appPermissions.checkCameraPermissions()) {
                    appPermissions.requestCameraPermission();
                } else {
                    accessCamera();
                }
                break;
            case 2:
                if (appPermissions.checkCameraPermissions()) {
                    appPermissions.requestVideoPermission();
                } else {
                    // Video needs the camera permission only.
                    startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), CAPTURE_VIDEO_REQUEST_CODE);
                }
                break;
            case 3:
                if (appPermissions.checkMicroPhonePermissions()) {
                    // Recording needs the microphone permission.
                    appPermissions.requestMicroPhonePermission();
                } else {
                    Intent recordIntent = new Intent(NewMailActivity.this, RecordAudioActivity.class);
                    recordIntent.putExtra(getString(R.string.intent_new_mail_attachment), true);
                    startActivityForResult(recordIntent, CAPTURE_AUDIO_REQUEST_CODE);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case 4:
            case 5:
            case 6:
                // 0 picture, 1 video, 2 audio, as CaptureListFragment counts them
                int type = option - 4;
                Intent galleryIntent = new Intent(NewMailActivity.this, ImageGalleryActivity.class);
                galleryIntent.putExtra(getString(R.string.intent_new_mail_attachment), type);
                galleryIntent.putExtra(getString(R.string.intent_is_from_new_mail_or_doc_supersede), true);
                // Each media type returns on its own request code, and all three are handled the
                // same way.
                startActivityForResult(galleryIntent, type == 0 ? Const.GALLERY_PICTURE_REQUEST_CODE
                        : type == 1 ? Const.GALLERY_VIDEO_REQUEST_CODE : Const.GALLERY_AUDIO_REQUEST_CODE);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case 7:
                // Registered documents return as a list that is added to documents.
                startActivityForResult(new Intent(NewMailActivity.this, AttachemntDocsActivity.class), DOCUMENT_REQUEST_CODE);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    private void accessCamera() {
        File folder = new File(FileUtil.getExternalPictureDirectoryPath());
        // The picture folder is created if missing, so the camera has somewhere to write.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The current time in milliseconds names the file.
        imageFilePath = FileUtil.getExternalPictureDirectoryPath() + File.separator + System.currentTimeMillis() + ".jpg";
        // The camera writes to this FileProvider URI, so the result carries no data and the path
        // is kept in imageFilePath.
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(imageFilePath));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAPTURE_PICTURE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; a denial does nothing and leaves the choice to the
        // user.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Each request code restarts the option that asked for it, so the flow goes on after the
        // grant.
        if (requestCode == appPermissions.REQUEST_CAMERA) {
            accessCamera();
        } else if (requestCode == appPermissions.REQUEST_SDCARD) {
            startAttachment(1);
        } else if (requestCode == appPermissions.REQUEST_VIDEO) {
            startAttachment(2);
        } else if (requestCode == appPermissions.REQUEST_MICROPHONE) {
            startAttachment(3);
        } else if (requestCode == appPermissions.REQUEST_SDCARD_FOR_MMF) {
            startAttachment(0);
        } else if (requestCode == appPermissions.REQUEST_SDCARD_CHOOSE_PICTURE) {
            startAttachment(4);
        } else if (requestCode == appPermissions.REQUEST_SDCARD_CHOOSE_VIDEO) {
            startAttachment(5);
        } else if (requestCode == appPermissions.REQUEST_SDCARD_CHOOSE_AUDIO) {
            startAttachment(6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera capture may return without data, because it wrote to EXTRA_OUTPUT.
        if (resultCode != RESULT_OK || (data == null && requestCode != CAPTURE_PICTURE_REQUEST_CODE)) {
            return;
        }
        switch (requestCode) {
            case CAPTURE_PICTURE_REQUEST_CODE:
                // The photo goes through the editor first; the edited file comes back as 507.
                Intent intent = new Intent(NewMailActivity.this, CaptureEditImageActivity.class);
                intent.putExtra(getString(R.string.intent_edit_image_path), imageFilePath);
                intent.putExtra(getString(R.string.intent_edit_image_is_from_new_mail), true);
                startActivityForResult(intent, Const.EDITED_PICTURE_REQUEST_CODE);
                break;
            case Const.EDITED_PICTURE_REQUEST_CODE:
                // The editor returns the path of the edited file.
                addFile(new File(data.getStringExtra(getString(R.string.intent_edit_image_path))));
                break;
            case CAPTURE_VIDEO_REQUEST_CODE:
                // The recorded video's URI is turned into path, name and size by Utils.
                addFile(utils.getVideoFileData(NewMailActivity.this, data.getData()));
                break;
            case CAPTURE_AUDIO_REQUEST_CODE:
                // The recorder answers OK without a Uri when nothing was recorded.
                if (data.getStringExtra(getString(R.string.intent_new_mail_attachment)) != null) {
                    addFile(utils.getAudioFileData(NewMailActivity.this, Uri.parse(data.getStringExtra(getString(R.string.intent_new_mail_attachment)))));
                }
                break;
            case Const.GALLERY_PICTURE_REQUEST_CODE:
            case Const.GALLERY_VIDEO_REQUEST_CODE:
            case Const.GALLERY_AUDIO_REQUEST_CODE:
                // The gallery returns a list of chosen media, each added by path.
                addMedia((ArrayList<MediaCaptureModel>) data.getSerializableExtra(getString(R.string.intent_new_mail_attachment)));
                break;
            case Const.MMF_REQUEST_CODE:
                // The file picker may return no list, which adds nothing.
                ArrayList<FileModel> fileModelList = data.getParcelableArrayListExtra(getString(R.string.intent_mmf_file_model_list));
                if (fileModelList != null) {
                    for (FileModel fileModel : fileModelList) {
                        addFile(new String[] { fileModel.getFilePath(), fileModel.getFileName(), fileModel.getFileSize() });
                    }
                }
                break;
            case DOCUMENT_REQUEST_CODE:
                // Documents are appended without a duplicate check, so picking one twice lists it
                // twice.
                documents.addAll((ArrayList<DocsListModel>) data.getSerializableExtra(getString(R.string.intent_doc_list_transmittals)));
                break;
            case DIRECTORY_REQUEST_CODE:
                // "name<split>userId", or "groupName<split><split>groupId" for a group
                String[] keys = { "nameTo", "nameCc", "nameBcc" };
                SoldenorMultiAutoCompleteTextView[] views = { etTo, etCc, etBcc };
                for (int i = 0; i < keys.length; i++) {
                    if (data.getStringArrayListExtra(keys[i]) != null) {
                        for (String entry : data.getStringArrayListExtra(keys[i])) {
                            String[] values = entry.split(split);
                            // For example, "Ann<split>42" gives the id "42", and
                            // "Group<split><split>7" gives split plus "7", which marks a group.
                            addRecipient(views[i], values[0], values.length > 2 ? split + values[2] : values.length > 1 ? values[1] : null);
                        }
                    }
                }
                break;
        }
        // The list is redrawn after every accepted result, including a directory result.
        refreshAttachments();
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving a draft or an outbox row.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
