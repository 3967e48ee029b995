package com.soldenor.aconexmobileandroid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.model.MailDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The asset is copied and opened by Database, and SoldenorApp's migrations run on it to the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DatabaseAssetTest.OfflineApp.class)
public class DatabaseAssetTest {

    /** SoldenorApp as it is, started without network so its update check stays off the net. */
    public static class OfflineApp extends SoldenorApp {
        @Override
        public void onCreate() {
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    public void assetOpensAndEveryMigrationRuns() throws Exception {
        SoldenorApp app = (SoldenorApp) RuntimeEnvironment.getApplication();
        Database db = app.getDatabase();

        // the first-run block (unguarded ALTERs) finished, and so did the later steps
        assertFalse(app.sharedPreferences.getBoolean(app.getString(R.string.pref_is_first_time), true));
        assertTrue(app.isSchemaSyncRequired());

        // columns added by the guarded ALTERs
        db.insertProjectInfo("", "", "", "", "", "", "", "", "", "", "true", "P1", "1", "false", "false", "", "", "org1", "true", "false");
        assertEquals(1, db.getMobileAccessibleProjectCount());
        assertEquals(1, db.getMDMNotRequireProjectCount());
        app.sharedPreferences.edit().putString(app.getString(R.string.pref_project_id), "1").commit();
        db.insertDocumentDetail("1", "d1", "DOC-1", "Title", "Approved", "Me", "", "A", "Civil", "a.pdf", "<x/>", 0, true);
        assertTrue(db.getCacheDocumentDetail("1").get(0).isConfidential());

        // the last step (mandatory rules) on the asset table
        db.insertMailSchemaEntityCreation("1", "true", "STRING", "Subject", "Subject", "", "MailTypeId", "42");
        assertEquals("42", db.getMandatoryRuleIds("1", "Subject", "MailTypeId"));

        // a table created by code, with the Gson-stored model
        MailDetailModel model = new MailDetailModel();
        model.setMailSubject("Hello");
        model.getLocalFileAttachment().add("a.txt");
        db.insertDraftMail("u1", "1", "2024-01-02 10:00:00", "Letter", "Hello", "Me", "You", "1", "", model, false);
        Cursor cursor = db.getDraftMail("u1", "1");
        assertTrue(cursor.moveToFirst());
        String draftId = cursor.getString(cursor.getColumnIndex(new DatabaseField().DRAFT_MAIL_ID));
        cursor.close();
        MailDetailModel stored = db.getDraftMailDetail(draftId);
        assertEquals("Hello", stored.getMailSubject());
        assertEquals("a.txt", stored.getLocalFileAttachment().get(0));

        // a second start keeps the file and its rows
        Database again = new Database(app);
        again.createDataBase();
        again.openDataBase();
        assertEquals(1, again.getMobileAccessibleProjectCount());
    }
}
