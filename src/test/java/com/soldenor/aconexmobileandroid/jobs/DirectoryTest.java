/*
 * Runs the directory jobs end to end: after login, the tasks home's directory entry opens
 * DirectoryActivity, and the tests inspect its list adapter, dialogs, toasts and detail fields.
 * Names on the list are read from the adapter's DirectoryUserModel items by rows(), and tap clicks
 * by position from that same order. refine opens the options dialog when the field is not on
 * screen, types a value and presses Search, which sends the query on. The nested Contacts provider
 * is registered only in the contact tests; it records what the save flow inserts so names and
 * phone numbers can be read back by MIME type.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Directory jobs, from the Tasks home's "Directory" entry on the stub's seed data. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    /**
     * JUnit creates a new instance per test, so each test logs in on its own runner.
     */
    private final AppRunner runner = new AppRunner();

    /** The project's members, guests and groups; typed text filters the rows; Refine asks the server again. */
    @Test
    public void browseFilterAndRefineProjectDirectory() throws Exception {
        Activity a = openDirectory();
        // Four users come first, then the two groups, as read by rows().
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Carl Diaz", "Eve Hart", "Design Team", "Site Team"), rows(list(a)));
        assertShows("Project Directory | (6) |");
        ((EditText) a.findViewById(R.id.directory_list_fragment_et_super_search)).setText("stone");
        runner.settle();
        assertEquals(Arrays.asList("Bob Stone"), rows(list(a)));
        ((EditText) a.findViewById(R.id.directory_list_fragment_et_super_search)).setText("");
        refine(a, R.id.directory_options_dialog_fragment_et_organization_name, "acme");
        // The three users returned for the organization criterion.
        assertEquals(Arrays.asList("Ann Lee", "Carl Diaz", "Eve Hart"), rows(list(a)));
        assertShows("(3) | Refine | Organization: acme |");
        assertShows("Eve Hart | Acme Build | Search the global directory by name or organization |");
    }

    /** Offline the app offers the directory it cached at login; opening a card needs the network. */
    @Test
    public void offlineShowsTheCachedDirectory() throws Exception {
        runner.login("ann", "ann-pass");
        // A null active network makes the app see no connection when the directory opens.
        shadowOf((ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The test is already logged in, so it calls open() directly instead of openDirectory().
        Activity a = open();
        assertShows("No connection. Show the contacts stored on this device?");
        // The positive answer loads the rows that were cached at login.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Carl Diaz", "Eve Hart", "Design Team", "Site Team"), rows(list(a)));
        tap(list(a), "Bob Stone");
        assertShows("No internet connection. | OK |");
    }

    /** The footer leads to the global directory: Search waits for a criterion, results come from outside the project. */
    @Test
    public void searchTheGlobalDirectory() throws Exception {
        Activity a = openDirectory();
        // The footer is the adapter's last view, which leads to the global search.
        footer(list(a)).performClick();
        runner.settle();
        TextView search = a.findViewById(R.id.directory_options_dialog_fragment_btn_search);
        // Search stays disabled until a criterion is typed.
        assertFalse(search.isEnabled());
        refine(a, R.id.directory_options_dialog_fragment_et_family_name, "fox");
        assertEquals(Arrays.asList("Dana Fox"), rows(list(a)));
        assertShows("Global Directory | (1) | Refine | Family: fox |");
    }

    /** A global search without a match says so and goes back to the refine prompt. */
    @Test
    public void globalSearchWithoutMatchSaysSo() throws Exception {
        Activity a = openDirectory();
        footer(list(a)).performClick();
        runner.settle();
        // A job title that matches no one in the global directory.
        refine(a, R.id.directory_options_dialog_fragment_et_job_title, "astronaut");
        assertShows("Refine your search to | find people in the global directory by name or organization. |");
        assertShows("No search results. | OK |");
        // The result list is hidden and the global search panel is shown again.
        assertFalse(list(a).isShown());
        assertTrue(a.findViewById(R.id.directory_list_fragment_ll_global_search).isShown());
    }

    /** A group row lists its members; a member opens that user's card, back returns to the group. */
    @Test
    public void groupMembers() throws Exception {
        DirectoryActivity a = openDirectory();
        tap(list(a), "Site Team");
        assertEquals(1, a.vf.getDisplayedChild());
        // The group fragment reuses the list id of the main list, so the lookup is scoped to that
        // fragment.
        ListView members = a.findViewById(R.id.directory_group_list_fragment).findViewById(R.id.directory_list_fragment_lv);
        assertEquals(Arrays.asList("Ann Lee", "Carl Diaz"), rows(members));
        assertShows("Site Team |");
        tap(members, "Carl Diaz");
        assertEquals(2, a.vf.getDisplayedChild());
        assertEquals("Mr. Carl Diaz", text(a, R.id.directory_detail_fragment_tv_user_name));
        a.onBackPressed();
        assertEquals(1, a.vf.getDisplayedChild());
    }

    /** A user row opens the card from the server; "mail" opens the compose screen addressed to the user. */
    @Test
    public void contactCardAndMailThisUser() throws Exception {
        DirectoryActivity a = openDirectory();
        tap(list(a), "Bob Stone");
        assertEquals(2, a.vf.getDisplayedChild());
        assertEquals("Mr. Bob Stone", text(a, R.id.directory_detail_fragment_tv_user_name));
        assertEquals("Stone Design", text(a, R.id.directory_detail_fragment_tv_organization_name));
        assertEquals("+1 555 0200", text(a, R.id.directory_detail_fragment_tv_phone));
        assertEquals("+1 555 0201", text(a, R.id.directory_detail_fragment_tv_mobile_no));
        assertEquals("+1 555 0202", text(a, R.id.directory_detail_fragment_tv_fax));
        assertEquals("3 Side St, Portsville North Nowhere 1001", text(a, R.id.directory_detail_fragment_tv_organization_address));
        a.findViewById(R.id.directory_detail_fragment_imgbtn_rply).performClick();
        runner.settle();
        assertTrue(runner.top() instanceof NewMailActivity);
        // The To field holds the user's name followed by a comma.
        assertEquals("Bob Stone,", text(runner.top(), R.id.new_mail_activity_et_to));
    }

    /** After the contacts permission and the confirmation, the card becomes a phone contact. */
    @Test
    public void saveAContactToThePhone() throws Exception {
        // Registers the in-memory Contacts provider under ContactsContract.AUTHORITY before the
        // flow queries or inserts contacts.
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DirectoryActivity a = openDirectory();
        tap(list(a), "Carl Diaz");
        assertEquals("Add this user to your contacts?", saveContact(a));
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Carl Diaz"), contacts.values(StructuredName.CONTENT_ITEM_TYPE));
        // Carl has no fax: phone and mobile only
        assertEquals(Arrays.asList("+1 555 0110", "+1 555 0111"), contacts.values(Phone.CONTENT_ITEM_TYPE));
    }

    /** A name already in the phone: Merge saves nothing, Create new adds a second contact; a refused permission saves nothing. */
    @Test
    public void existingNameAndRefusedPermission() throws Exception {
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // A contact with the same name is seeded before the directory opens, so the save flow
        // finds an existing match.
        contacts.add("Carl Diaz");
        DirectoryActivity a = openDirectory();
        tap(list(a), "Carl Diaz");
        // With permissions refused, pressing add contact must open no dialog at all.
        runner.allowPermissions = false;
        a.findViewById(R.id.directory_detail_fragment_imgbtn_add_contact).performClick();
        runner.settle();
        assertNull(AppRunner.dialog());
        runner.allowPermissions = true;
        saveContact(a);
        assertShows("Add as a new contact or merge with an existing one?");
        // Here the negative button means Merge; the toast text ends in a space.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Contact Merge ", ShadowToast.getTextOfLatestToast());
        // Merging inserts no new name row, so only the seeded one remains.
        assertEquals(1, contacts.values(StructuredName.CONTENT_ITEM_TYPE).size());
        saveContact(a);
        // The positive button creates a second contact with the same name.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Carl Diaz", "Carl Diaz"), contacts.values(StructuredName.CONTENT_ITEM_TYPE));
    }

    private DirectoryActivity openDirectory() throws Exception {
        runner.login("ann", "ann-pass");
        return open();
    }

    private DirectoryActivity open() {
        assertShows("Directory |");
        runner.top().findViewById(R.id.tasks_options_fragment_tv_directory).performClick();
        runner.settle();
        return (DirectoryActivity) runner.top();
    }

    /** Taps "add contact" (the harness answers the permission prompt) and confirms; returns the confirmation's question. */
    private String saveContact(Activity a) {
        a.findViewById(R.id.directory_detail_fragment_imgbtn_add_contact).performClick();
        runner.settle();
        // The message is read before the positive button closes the dialog.
        String question = shadowOf((AlertDialog) AppRunner.dialog()).getMessage().toString();
        press(AlertDialog.BUTTON_POSITIVE);
        return question;
    }

    private void press(int button) {
        ((AlertDialog) AppRunner.dialog()).getButton(button).performClick();
        runner.settle();
    }

    private void assertShows(String text) {
        // The full screen text becomes the failure message.
        assertTrue(runner.screenTexts(), runner.screenTexts().contains(text));
    }

    private void refine(Activity a, int field, String value) {
        // The options dialog is opened only when the field is not already on screen, as it is
        // after the global search footer.
        if (a.findViewById(field) == null) {
            a.findViewById(R.id.directory_list_fragment_tv_refine_search).performClick();
            runner.settle();
        }
        ((EditText) a.findViewById(field)).setText(value);
        a.findViewById(R.id.directory_options_dialog_fragment_btn_search).performClick();
        runner.settle();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.directory_list_fragment).findViewById(R.id.directory_list_fragment_lv);
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only DirectoryUserModel items are named; group rows, marked "GROUP_TYPE", are named
            // by their group name and all others by the user name.
            if (row instanceof DirectoryUserModel) {
                DirectoryUserModel m = (DirectoryUserModel) row;
                names.add("GROUP_TYPE".equals(m.getSearchResultType()) ? m.getGroupName() : m.getUserName());
            }
        }
        return names;
    }

    private void tap(ListView list, String name) {
        // The position is the name's index in rows(), or -1 when the name is absent; no row view
        // is passed.
        list.performItemClick(null, rows(list).indexOf(name), 0);
        runner.settle();
    }

    private static View footer(ListView list) {
        // The view built for the adapter's last position, which is the footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the phone's contacts provider: raw contacts and their data rows, kept in memory. */
    public static class Contacts extends ContentProvider {
        /**
         * Data rows exactly as inserted, in insertion order.
         */
        private final List<ContentValues> data = new ArrayList<>();
        /**
         * Count of raw contacts inserted so far; the ids handed out run from 1 to this value.
         */
        private int rawContacts;

        void add(String name) {
            ContentValues v = new ContentValues();
            // Inserting into RawContacts only bumps the counter; its returned id links the name
            // row to that contact.
            v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, null)));
            v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            // StructuredName.DISPLAY_NAME is the DATA1 column, which is where values() reads the
            // name back.
            v.put(StructuredName.DISPLAY_NAME, name);
            insert(Data.CONTENT_URI, v);
        }

        List<String> values(String mimeType) {
            List<String> out = new ArrayList<>();
            for (ContentValues v : data) {
                // Rows of the given MIME type give their DATA1 value, in insertion order.
                if (mimeType.equals(v.getAsString(Data.MIMETYPE))) out.add(v.getAsString(Data.DATA1));
            }
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Raw contact inserts store nothing and return the next id, 1-based.
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) return ContentUris.withAppendedId(uri, ++rawContacts);
            // All other inserts keep the values object itself, including the phone rows whose
            // DATA1 holds the number.
            data.add(values);
            return ContentUris.withAppendedId(uri, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query on Contacts.CONTENT_URI lists ids 1 to rawContacts, so each raw contact id
            // doubles as a contact id.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                for (int i = 1; i <= rawContacts; i++) cursor.addRow(new Object[]{i});
                return cursor;
            }
            // Any other query takes the id from the digits in its selection, with args ignored:
            // "raw_contact_id=2" gives 2.
            long id = Long.parseLong(selection.replaceAll("\\D", ""));
            String name = null;
            for (ContentValues v : data) {
                // The name is the DATA1 of the id's structured-name row; if several exist, the
                // last one wins.
                if (v.getAsLong(Data.RAW_CONTACT_ID) == id && StructuredName.CONTENT_ITEM_TYPE.equals(v.get(Data.MIMETYPE))) name = v.getAsString(Data.DATA1);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DISPLAY_NAME});
            for (ContentValues v : data) {
                // One cursor row for each data row of the id, each carrying the contact's name as
                // DISPLAY_NAME and the raw id as CONTACT_ID.
                if (v.getAsLong(Data.RAW_CONTACT_ID) == id) cursor.addRow(new Object[]{id, v.get(Data.MIMETYPE), v.get(Data.DATA1), name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
