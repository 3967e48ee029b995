package com.soldenor.aconexmobileandroid.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.fragment.LoginFragment;
import com.soldenor.aconexmobileandroid.fragment.LoginFragmentCompany;
import com.soldenor.aconexmobileandroid.fragment.MailAttachmentDataFragment;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import com.soldenor.aconexmobileandroid.AppRunner;

/**
 * The login screen against the stub server: password login and company (SSO) login up to Tasks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginActivityTest {

    private SoldenorApp app;

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        app = (SoldenorApp) RuntimeEnvironment.getApplication();
        // location "other" = the typed host
        app.sharedPreferences.edit()
                .putInt(app.getString(R.string.pref_select_location_position), app.getResources().getStringArray(R.array.country_name).length - 1)
                .putString(app.getString(R.string.pref_select_location), AppRunner.LOCATION).commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Intent nextStarted(LoginActivity activity, Class<?> target) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())
                        || target == null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void launchShowsSplashOnTopAndPasswordLoginOpensTasks() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertNotNull(nextStarted(activity, SplashActivity.class));

        LoginFragment fragment = (LoginFragment) activity.getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        assertEquals(AppRunner.LOCATION, fragment.selectLocation);
        fragment.etUserName.setText("ann");
        fragment.etPassword.setText("ann-pass");
        activity.findViewById(R.id.login_container_activity_btn_login).performClick();

        Intent tasks = nextStarted(activity, TasksActivity.class);
        assertTrue(tasks.hasExtra(app.getString(R.string.intent_is_warning_activated)));
        assertTrue(app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_login), false));
        assertTrue(activity.isFinishing());
        assertTrue(app.getDatabase().getTotalProjectCount() > 0);

        // the Tasks home pane: counts of the mail categories, and the entry into Directory
        TasksActivity tasksActivity = Robolectric.buildActivity(TasksActivity.class, tasks).setup().get();
        LinearLayout rows = tasksActivity.findViewById(R.id.tasks_options_fragment_ll_tasks);
        waitFor(() -> rows.getChildCount() >= 6);
        assertEquals(app.getString(R.string.tasks_option_fragment_unread),
                ((TextView) rows.getChildAt(0).findViewById(R.id.row_tasks_option_tv_label)).getText().toString());
        tasksActivity.findViewById(R.id.tasks_options_fragment_tv_directory).performClick();
        assertEquals(DirectoryActivity.class.getName(), shadowOf(tasksActivity).getNextStartedActivity().getComponent().getClassName());

        // all attachments of a mail; a registered document opens its own screen
        MailDetailModel model = new MailDetailModel();
        model.setMailId("9");
        model.getLocalFileAttachment().add("77" + app.getString(R.string.split) + "1024" + app.getString(R.string.split) + "plan.pdf");
        HashMap<String, String> doc = new HashMap<>();
        doc.put("DocumentId", "5");
        doc.put("Title", "Drawing");
        model.getRegisteredDocumentAttachment().add(doc);
        ((MailAttachmentDataFragment) tasksActivity.getFragmentManager().findFragmentById(R.id.tasks_maill_detail_attachment_fragment)).loadData(model);
        LinearLayout attachments = tasksActivity.findViewById(R.id.fragment_mail_attachment_data_ll_attachment);
        assertEquals(2, attachments.getChildCount());
        attachments.getChildAt(1).findViewById(R.id.row_document_attachment_detail_rl_parent).performClick();
        Intent docIntent = shadowOf(tasksActivity).getNextStartedActivity();
        assertEquals(DocsDetailForMailAttachmentActivity.class.getName(), docIntent.getComponent().getClassName());
        assertEquals("5", docIntent.getStringExtra(app.getString(R.string.intent_doc_attachment_id)));
    }

    @Test
    public void companyLoginGoesThroughTheIdentityProvider() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
        LoginActivity activity = controller.get();
        activity.findViewById(R.id.login_container_activity_tv_switch).performClick();
        LoginFragmentCompany fragment = (LoginFragmentCompany) activity.getFragmentManager().findFragmentById(R.id.login_container_activity_fl_fragment);
        fragment.etWorkEmail.setText("bob@stone.example");
        activity.findViewById(R.id.login_container_activity_btn_login).performClick();

        // the browser: sign in on the identity provider's page, which redirects with a code
        Intent browser = nextStarted(activity, null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(browser.getData().toString()
                + "&username=bob&password=bob-pass").openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, connection.getResponseCode());
        Uri callback = Uri.parse(connection.getHeaderField("Location"));
        assertEquals("soldenor", callback.getScheme());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, callback)).resume();
        assertNotNull(nextStarted(activity, TasksActivity.class));
        assertTrue(app.sharedPreferences.getString(app.getString(R.string.pref_access_token), "").length() > 0);
    }
}
