package com.soldenor.aconexmobileandroid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.asynctask.AsyncTaskUserDirectory;
import com.soldenor.aconexmobileandroid.chipsedittext.SoldenorMultiAutoCompleteTextView;
import com.soldenor.aconexmobileandroid.database.DatabaseField;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.SimpleCrypto;
import com.soldenor.aconexmobileandroid.utils.SimpleCryptoAndroidPie;
import com.soldenor.aconexmobileandroid.webservice.WSMailCreationSchema;
import com.soldenor.aconexmobileandroid.webservice.WSMailList;
import com.soldenor.aconexmobileandroid.webservice.WSMailReplySchema;
import com.soldenor.aconexmobileandroid.webservice.WSUserLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import com.soldenor.aconexmobileandroid.AppRunner;

/**
 * Composing against the stub server: a new mail sent online, then one queued in the outbox and a
 * device draft reopened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NewMailActivityTest {

    private SoldenorApp app;

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        app = (SoldenorApp) RuntimeEnvironment.getApplication();
        app.sharedPreferences.edit().putString(app.getString(R.string.pref_select_location), AppRunner.LOCATION)
                .putString(app.getString(R.string.pref_project_id), "1001")
                .putString(app.getString(R.string.pref_login_usename_password),
                        SimpleCrypto.encrypt(SimpleCryptoAndroidPie.ENCRYPTION_KEY, "ann:ann-pass")).commit();
        new WSUserLogin(app).executeService();
        new WSMailCreationSchema(app).executeService();
        new AsyncTaskUserDirectory(app).execute();
        waitFor(() -> app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_direcory_download), false)
                && app.getDatabase().isCustomFiledForMailTypeAvailable("1001", "1"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Picks the first option of the choice row at index in the container. */
    private static void choose(Activity activity, int container, int index) {
        ((LinearLayout) activity.findViewById(container)).getChildAt(index).findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv)).performItemClick(0);
    }

    private static NewMailActivity compose(String subject) {
        NewMailActivity activity = Robolectric.buildActivity(NewMailActivity.class, new Intent()).setup().get();
        choose(activity, R.id.new_mail_activity_ll_fields, 0); // Request for Information: due in 7 days
        choose(activity, R.id.new_mail_activity_ll_custom_fields, 1); // Priority (mandatory)
        ((SoldenorMultiAutoCompleteTextView) activity.findViewById(R.id.new_mail_activity_et_to)).setChipsText("Bob Stone,");
        ((EditText) activity.findViewById(R.id.new_mail_activity_et_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.new_mail_activity_et_body)).setText("Body & text");
        return activity;
    }

    private void send(NewMailActivity activity, String subject) throws Exception {
        activity.findViewById(R.id.new_mail_activity_btn_send).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WSMailList sent = new WSMailList(app);
        sent.executeService(1, "", "");
        boolean found = false;
        for (TaskListMailModel mail : sent.taskListMailModelArrayList) {
            found |= subject.equals(mail.getSubject());
        }
        assertTrue(found);
    }

    @Test
    public void mailIsSentOnline() throws Exception {
        send(compose("Pile test results"), "Pile test results");
    }

    /** Picks 15-01-2030 for the date row and answers the default-date alert with button. */
    private static void pickDate(TextView date, int button) {
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedResponseDateIsConfirmed() {
        NewMailActivity activity = compose("Dates");
        TextView date = ((LinearLayout) activity.findViewById(R.id.new_mail_activity_ll_fields)).getChildAt(1).findViewById(R.id.row_doc_supersede_field_btn_text);
        String defaultDate = date.getText().toString(); // RFI: today + 7 days
        pickDate(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15-01-2030", date.getText().toString());
        pickDate(date, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(defaultDate, date.getText().toString());
    }

    @Test
    public void replyAllKeepsTheOtherRecipients() throws Exception {
        new WSMailReplySchema(app).executeService("2001");
        MailDetailModel mail = new MailDetailModel();
        mail.setMailId("2001");
        mail.setMailSubject("Slab level query");
        HashMap<String, String> cc = new HashMap<>();
        cc.put("OnlyUserName", " Carl Diaz");
        cc.put("UserId", "503");
        cc.put("DistributionType", "CC");
        mail.getToUserList().add(cc);
        NewMailActivity activity = Robolectric.buildActivity(NewMailActivity.class, new Intent()
                .putExtra(app.getString(R.string.intent_mail_reply_all_from_user_info), "Bob Stone" + app.getString(R.string.split) + "502")
                .putExtra(app.getString(R.string.intent_mail_reply_detail_model), mail)).setup().get();
        assertTrue(!activity.isNewMail());
        assertEquals("Carl Diaz,", ((TextView) activity.findViewById(R.id.new_mail_activity_et_cc)).getText().toString());
        ((LinearLayout) activity.findViewById(R.id.new_mail_activity_ll_fields)).getChildAt(0).findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.common_list_lv)).performItemClick(1); // Letter
        send(activity, "RE: Slab level query");
    }

    @Test
    public void offlineMailGoesToOutboxAndDraftReopens() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        compose("Queued").findViewById(R.id.new_mail_activity_btn_send).performClick();
        Cursor outbox = app.getDatabase().getOutBoxMail("1001");
        assertTrue(outbox.moveToFirst());
        String xml = outbox.getString(outbox.getColumnIndex(new DatabaseField().OUT_BOX_MAIL_DATA));
        assertTrue(xml, xml.contains("<MailTypeId>1</MailTypeId>") && xml.contains("<ToUserId>502</ToUserId>")
                && xml.contains("<MailData>Body &amp; text</MailData>") && xml.contains("<ResponseDate>"));
        outbox.close();

        compose("Draft one").findViewById(R.id.new_mail_activity_btn_draft).performClick();
        Cursor drafts = app.getDatabase().getDraftMail("501", "1001");
        assertTrue(drafts.moveToFirst());
        String draftId = drafts.getString(drafts.getColumnIndex(new DatabaseField().DRAFT_MAIL_ID));
        drafts.close();
        NewMailActivity reopened = Robolectric.buildActivity(NewMailActivity.class,
                new Intent().putExtra(app.getString(R.string.intent_mail_draft_id), draftId)).setup().get();
        assertEquals("Draft one", ((EditText) reopened.findViewById(R.id.new_mail_activity_et_subject)).getText().toString());
        assertEquals("Request for Information", ((TextView) ((LinearLayout) reopened.findViewById(R.id.new_mail_activity_ll_fields))
                .getChildAt(0).findViewById(R.id.row_doc_supersede_spinner_spnr_text)).getText().toString());
        assertEquals("Bob Stone,", ((SoldenorMultiAutoCompleteTextView) reopened.findViewById(R.id.new_mail_activity_et_to)).getText().toString());
    }
}
