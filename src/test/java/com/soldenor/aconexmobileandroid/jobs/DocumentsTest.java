/*
 * Robolectric tests of the documents feature, driven as a user would drive it through AppRunner
 * against its stub server. Each test logs in, opens a screen from the menu, taps views found by
 * id, then checks the screen text, the list rows or the activity on top. After every tap the tests
 * call runner.settle() so the app's pending work has finished before anything is read.
 * Robolectric's DownloadManager only records requests, so playDownloads replays them over HTTP,
 * writes the files and broadcasts completion, with downloadsPlayed counting the requests already
 * handled. device() prepares storage and the downloads package before each test, and the helpers
 * in the lower half wrap the repeated steps.
 */
package com.soldenor.aconexmobileandroid.jobs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pspdfkit.ui.PdfActivity;
import com.soldenor.aconexmobileandroid.AppRunner;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.utils.FileUtil;
import com.soldenor.aconexmobileandroid.view.AttachemntDocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.EventLogActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Documents: list, search, refine, paging, offline cache, detail, download and view,
 * event log, favorites, transmit, upload, supersede and picking documents for a mail, as ann
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * JUnit 4 builds a new instance of this class for each test, so every test gets its own
     * AppRunner and a download counter starting at zero.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Number of DownloadManager requests that playDownloads has already replayed; it also serves
     * as the download id broadcast for each request.
     */
    private int downloadsPlayed;

    @Before
    public void device() {
        // The device: used by touch (lists keep no keyboard selection), storage mounted, the public
        // Download folder under the storage root (where the app looks for DownloadManager's files)
        // and the system's download provider installed.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directory lookup at the storage root path, so that path is where the
        // tests expect the Download folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // The package record carries application info with the same package name, not just bare
        // package info.
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(runner.app.getPackageManager()).installPackage(downloads);
    }

    /** The list, the search box and the refine form (a fixed field and a register-schema field). */
    @Test
    public void listSearchAndRefine() throws Exception {
        Activity docs = openDocs();
        // assertShows matches a substring of runner.screenTexts(), written in these tests as the
        // visible texts joined by " | ".
        assertShows("Results | (3) |");
        assertEquals(3, rows(docs));

        // The search box keeps its word for the refine searches below, so "floor" narrows the
        // three stub documents to the two floor plans.
        search(docs, "floor");
        assertEquals(2, rows(docs));
        assertShows("HT-DWG-0001 | Ground floor plan");
        assertShows("HT-DWG-0002 | First floor plan");

        // The refine dialog fragment lives in the activity's view hierarchy, so its views are
        // found through the activity after settling.
        docs.findViewById(R.id.docs_list_fragment_tv_refine_search).performClick();
        runner.settle();
        // the form shows the rows of the register's search schema alone
        String form = runner.screenTexts();
        // The whole form text is passed as the failure message so a mismatch shows what the form
        // held.
        assertTrue(form, form.contains("| Content search | Document No | Title | Revision | Type | Status | Discipline | Zone | Revision Date | Author |"));
        ((EditText) schemaRow(docs, "Title").findViewById(R.id.row_search_custom_field_text_et_value)).setText("plan");
        View discipline = schemaRow(docs, "Discipline").findViewById(R.id.row_search_custom_field_spinner_tv_spnr);
        discipline.performClick();
        chooseInList(1); // Structural
        docs.findViewById(R.id.docs_option_dialog_fragment_btn_search).performClick();
        runner.settle();

        // The refine criteria appear as "Label:value" chips, and they combine with the box word:
        // two floor plans, of which only HT-DWG-0002 matches Title "plan" and Discipline
        // Structural.
        assertShows("Title:plan | Discipline:Structural | HT-DWG-0002 | First floor plan");
        assertEquals(1, rows(docs));

        // a single status
        docs.findViewById(R.id.docs_list_fragment_tv_refine_search).performClick();
        runner.settle();
        // Reset clears the earlier Title and Discipline choices, so only the Status chip shows at
        // the next search.
        docs.findViewById(R.id.docs_option_dialog_fragment_btn_reset).performClick();
        schemaRow(docs, "Status").findViewById(R.id.row_search_custom_field_spinner_tv_spnr).performClick();
        chooseInList(1); // Approved
        docs.findViewById(R.id.docs_option_dialog_fragment_btn_search).performClick();
        runner.settle();
        assertShows("Status:Approved | HT-DWG-0002 | First floor plan"); // with "floor" still in the search box
        assertEquals(1, rows(docs));
    }

    /** Words inside the files are found only with content search; otherwise the no-result message. */
    @Test
    public void contentSearch() throws Exception {
        Activity docs = openDocs();
        search(docs, "slump");
        assertShows("No search results.");
        // Dismissing the no-results dialog clears the screen before the refine button is tapped.
        AppRunner.dialog().dismiss();

        docs.findViewById(R.id.docs_list_fragment_tv_refine_search).performClick();
        runner.settle();
        // The box still holds "slump", so the switch alone changes the outcome from no results to
        // one match.
        docs.findViewById(R.id.docs_options_dialog_fragment_switch_content_search).performClick();
        docs.findViewById(R.id.docs_option_dialog_fragment_btn_search).performClick();
        runner.settle();

        assertShows("Content search | HT-SPC-0001 | Concrete specification");
        assertEquals(1, rows(docs));
    }

    /** 26 documents come in pages of 25; the footer loads the rest and then hides. */
    @Test
    public void paging() throws Exception {
        runner.login("ann", "ann-pass");
        // The 23 added here plus the stub's 3 make 26, one more than a page of 25.
        for (int i = 1; i <= 23; i++) {
            // The %02d padding makes HT-GEN-02 sort before HT-GEN-10 as text. The assertions below
            // expect number order: HT-DWG-0001, HT-DWG-0002, HT-GEN-01 to HT-GEN-23 (rows 2 to
            // 24), then HT-SPC-0001, which lands alone on page two.
            register(String.format("<Document><HasFile>false</HasFile><DocumentNumber>HT-GEN-%02d</DocumentNumber><Title>Note %d</Title>"
                    + "<Revision>1</Revision><DocumentTypeId>2</DocumentTypeId><DocumentStatusId>1</DocumentStatusId></Document>", i, i));
        }
        Activity docs = menu(R.id.menu_docs);
        ListView list = docs.findViewById(R.id.docs_list_fragment_lv);
        assertShows("Results | (26) |");
        // rows() leaves out the footer, so this count covers documents only.
        assertEquals(25, rows(docs));
        assertEquals("HT-GEN-23", docNo(docs, 24));
        // The footer is the adapter's last item. A list adapter with footers hands back the footer
        // view itself, so this reference still reflects the live footer after the next page loads.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        runner.settle();
        assertEquals(26, rows(docs));
        assertEquals("HT-SPC-0001", docNo(docs, 25));
        assertEquals(View.GONE, footer.getVisibility());
    }

    /** Offline: the list offers the cached documents (those viewed before); their detail comes from the cache. */
    @Test
    public void offlineShowsCachedDocuments() throws Exception {
        Activity docs = openDocs();
        // Row 2 is HT-SPC-0001. Opening its detail is what puts it in the offline cache.
        openRow(docs, 2);
        docs.onBackPressed();
        runner.settle();

        // From here on, connectivity checks see no active network.
        offline();
        search(docs, "plan");
        assertShows("You are offline");
        // Confirming the offline notice switches the list to cached documents, which here is only
        // the one viewed.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(docs));
        assertShows("Results | (1) | Refine | HT-SPC-0001 | Concrete specification");

        openRow(docs, 0);
        assertShows("Document No | HT-SPC-0001 |");
        assertShows("Comments | Mix C40");
        // Only checks that some toast was shown while offline; its text is not examined.
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** The detail rows carry the register schema's labels; an unlocked document can be superseded. */
    @Test
    public void detailLabelledFromSchema() throws Exception {
        Activity docs = openDocs();
        openRow(docs, 0);
        // No file has been fetched yet, so the file row offers to download.
        assertShows("Ground floor plan | plan.pdf | 193 B | Tap to download | View event log");
        assertShows("Document No | HT-DWG-0001 | Title | Ground floor plan | Revision | A | Type | Drawing | Status | For Review"
                + " | Discipline | Architecture | Zone | Zone A | Confidential | No | Revision Date | 10-Jan-2024 | Author | Bob Stone");
        assertTrue(docs.findViewById(R.id.docs_detail_fragment_imgbtn_super_seed).isEnabled());
    }

    /** The lock check refuses to supersede a locked document. */
    @Test
    public void lockedDocumentRefused() throws Exception {
        Activity docs = openDocs();
        // The row index picks the second stub document.
        openRow(docs, 1); // HT-DWG-0002 revision B, locked on the server
        docs.findViewById(R.id.docs_detail_fragment_imgbtn_super_seed).performClick();
        runner.settle();
        assertShows("This document is locked.");
        // The refusal keeps the documents screen on top; no supersede form opens.
        assertTrue(runner.top() instanceof DocsActivity);
    }

    /** The file row downloads through DownloadManager with the user's credentials; the PDF opens in the viewer. */
    @Test
    public void downloadAndOpenPdf() throws Exception {
        Activity docs = openDocs();
        openRow(docs, 0);
        // Tapping the file row queues a DownloadManager request instead of fetching the file
        // directly.
        docs.findViewById(R.id.docs_detail_fragment_rl_parent).performClick();
        runner.settle();
        // getRequest(0) is the first request the app queued in this test.
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals("https://" + AppRunner.LOCATION + "/api/projects/1001/register/3001/content", shadowOf(request).getUri().toString());
        // HTTP Basic: "Basic " followed by the Base64 of "user:password", the same login openDocs
        // uses.
        assertTrue(shadowOf(request).getRequestHeaders().contains(
                new Pair<>("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:ann-pass".getBytes(UTF_8)))));
        assertShows("Downloading");

        // Writes the file and broadcasts completion, after which the row label changes to "Tap to
        // view".
        playDownloads();
        assertShows("plan.pdf | 193 B | Tap to view");
        // The file is saved in an app subfolder of Download, named by the document id and the
        // file's extension.
        File file = new File(FileUtil.getExternalDownloadDirectoryPath() + "/Soldenor/3001.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), UTF_8).startsWith("%PDF-1.1"));

        // With the file present, the same row opens it instead of downloading.
        docs.findViewById(R.id.docs_detail_fragment_rl_parent).performClick();
        runner.settle();
        assertTrue(runner.top() instanceof PdfActivity);
        // The viewer gets the downloaded file's path as data, and the file name as title.
        assertEquals(file.getPath(), runner.top().getIntent().getData().getPath());
        assertEquals("plan.pdf", runner.top().getTitle().toString());
    }

    /** A file other than a PDF goes to another app through the FileProvider, readable by it. */
    @Test
    public void otherFilesOpenInAnotherApp() throws Exception {
        Activity docs = openDocs();
        // Row 2 is the text document, so after its download the tap hands the file to another app.
        openRow(docs, 2);
        docs.findViewById(R.id.docs_detail_fragment_rl_parent).performClick();
        runner.settle();
        playDownloads();
        docs.findViewById(R.id.docs_detail_fragment_rl_parent).performClick();
        runner.settle();

        // runner.external collects intents that leave the app; the last one is the view request.
        Intent view = runner.external.get(runner.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The read-grant flag lets the receiving app open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content URI's path still ends with the file's place under Download, in the app
        // subfolder.
        assertTrue(view.getData().getPath().endsWith("/Download/Soldenor/3004.txt"));
    }

    /** The event log lists the events of all revisions of the document number; offline it is refused. */
    @Test
    public void eventLog() throws Exception {
        Activity docs = openDocs();
        openRow(docs, 1);
        docs.findViewById(R.id.docs_detail_fragment_tv_view_event_log).performClick();
        runner.settle();
        assertTrue(runner.top() instanceof EventLogActivity);
        // Both events of HT-DWG-0002, the upload and the supersede, are listed in time order.
        assertShows("HT-DWG-0002 | First floor plan | Uploaded | Document | Bob Stone | 12-Jan-2024 | 08:00 | Stone Design"
                + " | Superseded | Document | Bob Stone | 02-Feb-2024 | 08:00 | Stone Design |");

        runner.top().onBackPressed();
        runner.settle();
        offline();
        // The same link, tapped again with no network, must not open the event log.
        docs.findViewById(R.id.docs_detail_fragment_tv_view_event_log).performClick();
        runner.settle();
        assertShows("No internet connection.");
        assertTrue(runner.top() instanceof DocsActivity);
    }

    /** The star adds the document (its file saved as a favorite copy); the Favorites tab lists it and Edit/Remove drops it. */
    @Test
    public void favoriteAndRemove() throws Exception {
        Activity docs = openDocs();
        openRow(docs, 0);
        docs.findViewById(R.id.docs_detail_fragment_imgbtn_favorite).performClick();
        runner.settle();
        assertShows("Add to favorites?");
        button(DialogInterface.BUTTON_POSITIVE);
        // Adding a favorite downloads the file again as a separate copy with a "fav_" prefix, so
        // the replay is needed before the file check.
        playDownloads();
        assertTrue(new File(FileUtil.getExternalDownloadDirectoryPath() + "/Soldenor/fav_3001.pdf").exists());
        docs.onBackPressed();
        runner.settle();

        // The Favorites tab lists documents the database marks as favorites.
        docs.findViewById(R.id.docs_list_fragment_rb_favorites).performClick();
        runner.settle();
        assertEquals(1, rows(docs));
        assertShows("Edit | All | Favorites | HT-DWG-0001 | Ground floor plan");

        // Edit makes the row checkboxes tickable, the same checkboxes that Transmit uses.
        docs.findViewById(R.id.docs_list_fragment_btn_edit).performClick();
        row(docs, 0).findViewById(R.id.row_doc_list_cb_transmit).performClick();
        docs.findViewById(R.id.docs_list_fragment_btn_remove).performClick();
        runner.settle();
        // Removal is checked in the app database by the document id, not only on screen.
        assertFalse(((SoldenorApp) runner.app).getDatabase().isDocumentFavorite("3001"));
        // With its only favorite gone, the list shows the no-documents message.
        assertEquals(View.VISIBLE, docs.findViewById(R.id.docs_list_fragment_tv_no_doc).getVisibility());
    }

    /** Select, tick documents, Transmit: the mail compose screen opens with them attached; none ticked is refused. */
    @Test
    public void transmitSelectedDocuments() throws Exception {
        Activity docs = openDocs();
        // Selection mode shows the checkboxes and the Transmit button.
        docs.findViewById(R.id.docs_list_fragment_ib_select).performClick();
        // Transmit with nothing ticked is refused with a message dialog.
        docs.findViewById(R.id.docs_list_fragment_btn_transmit).performClick();
        runner.settle();
        assertShows("Select a document.");
        AppRunner.dialog().dismiss();

        row(docs, 0).findViewById(R.id.row_doc_list_cb_transmit).performClick();
        row(docs, 2).findViewById(R.id.row_doc_list_cb_transmit).performClick();
        // The Transmit label counts the ticked rows: rows 0 and 2 give "(2)".
        assertShows("Transmit (2)");
        docs.findViewById(R.id.docs_list_fragment_btn_transmit).performClick();
        runner.settle();

        assertTrue(runner.top() instanceof NewMailActivity);
        assertShows("HT-DWG-0001 Ground floor plan | Remove | HT-SPC-0001 Concrete specification | Remove | Attach");
    }

    /** Upload > Files picks a local file; the register form registers it on the server; "View documents" lists it. */
    @Test
    public void uploadLocalFile() throws Exception {
        Activity form = openUploadForm();
        // The picked file name appears on the form above the register fields.
        assertShows("Upload document | Upload | survey.pdf");
        // Type choice 0 is the first entry of the type list.
        register(form, "HT-SRV-0001", "Site survey", 0);
        assertShows("Document uploaded. | Transmit document | View documents | Close");

        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_completion_btn_view_document_search).performClick();
        runner.settle();
        Activity docs = runner.top();
        assertTrue(docs instanceof DocsActivity);
        // The stack holds two activities, so the picker and the upload form are not left behind.
        assertEquals(2, runner.stack.size());
        assertShows("Results | (4) |");
        // HT-SRV sorts after HT-SPC, so the new document is the fourth row, at index 3.
        assertEquals("HT-SRV-0001", docNo(docs, 3));
        openRow(docs, 3);
        // 15 B is the length of "%PDF-1.1 survey": 8 + 1 + 6 characters, one byte each in UTF-8.
        assertShows("Site survey | survey.pdf | 15 B");
    }

    /** Upload > Pictures picks a photo from the device's media; after the upload "Close" returns to the list. */
    @Test
    public void uploadPicture() throws Exception {
        Activity docs = openDocs();
        // The .jpg goes into the Download folder, which is where DeviceMedia looks for images.
        localFile("crack.jpg", "photo of a crack");
        // Registering DeviceMedia under the media store authority routes the app's picture queries
        // to it.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        docs.findViewById(R.id.docs_list_fragment_ib_upload_doc).performClick();
        runner.settle();
        AppRunner.dialog().findViewById(R.id.dialog_docs_upload_btn_choose_picture).performClick();
        runner.settle();
        Activity gallery = runner.top();
        // 16 B is the byte length of "photo of a crack".
        assertShows("Pictures | 1 Images | Use | crack.jpg | 16 B");
        ListView pictures = gallery.findViewById(R.id.capture_list_fragment_lv);
        // Ticking the row's checkbox marks the picture for "Use".
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.row_capture_picture_video_cbox_select).performClick();
        gallery.findViewById(R.id.capture_list_fragment_btn_use).performClick();
        runner.settle();

        Activity form = runner.top();
        assertShows("Upload document | Upload | crack.jpg");
        // Type choice 2 is the one the detail later shows as "Photo".
        register(form, "HT-PHO-0001", "Crack in slab", 2);
        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_completion_btn_cancel).performClick();
        runner.settle();
        // Close returns to the same list instance the test started from, not a new one.
        assertTrue(runner.top() == docs);
        search(docs, "slab");
        assertShows("HT-PHO-0001 | Crack in slab");
        openRow(docs, 0);
        assertShows("Crack in slab | crack.jpg | 16 B");
        assertShows("Type | Photo |");
    }

    /** Upload rules: an empty mandatory field is refused on the device; a number already in use is refused with the server's message. */
    @Test
    public void uploadRefusals() throws Exception {
        Activity form = openUploadForm();
        // This number already belongs to a stub document, which the server checks only after the
        // device check passes.
        fill(form, "DocumentNumber", "HT-DWG-0001");
        fill(form, "Revision", "1");
        choose(form, "DocumentTypeId", 0);
        choose(form, "DocumentStatusId", 0);
        // Title is still empty, so the device refuses before anything is sent.
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
        assertShows("Fill in all mandatory fields.");
        AppRunner.dialog().dismiss();

        // With all mandatory fields filled, the request reaches the server, which rejects the
        // number.
        fill(form, "Title", "Copy");
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
        assertShows("Document number HT-DWG-0001 already exists");
        // After the server's refusal the form stays open for correction.
        assertTrue(runner.top() instanceof DocsSupersedeActivity);
    }

    /** Supersede (after fetching the current file) with a replacement file and a changed title; nothing changed is refused; the server adds the revision. */
    @Test
    public void supersedeDocument() throws Exception {
        Activity docs = openDocs();
        // The replacement file is placed in Download before the picker lists it.
        localFile("survey.pdf", "%PDF-1.1 survey");
        openRow(docs, 0);
        // The supersede button first fetches the current file through DownloadManager; the form
        // opens once the replay completes.
        docs.findViewById(R.id.docs_detail_fragment_imgbtn_super_seed).performClick();
        runner.settle();
        playDownloads();
        Activity form = runner.top();
        assertTrue(form instanceof DocsSupersedeActivity);
        assertShows("Supersede document | Supersede | plan.pdf | 193 B | No replacement file chosen | Replace with"
                + " | Document fields | Document No* | HT-DWG-0001 | Title* | Ground floor plan | Revision* | A | Type* | Drawing");

        // Submitting the unchanged form is refused.
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
        assertShows("You have not made any changes.");
        AppRunner.dialog().dismiss();

        // "Replace with" opens a dialog whose File button leads to the device file picker.
        form.findViewById(R.id.new_docs_supersede_activity_btn_replace_with).performClick();
        runner.settle();
        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_attachment_btn_file).performClick();
        runner.settle();
        pickLocalFile();
        // The form lists the current file beside the chosen replacement.
        assertShows("plan.pdf | 193 B | survey.pdf");
        fill(form, "Title", "Ground floor plan v2");
        fill(form, "Revision", "B");
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
        assertShows("Document superseded.");

        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_completion_btn_cancel).performClick();
        runner.settle();
        assertTrue(runner.top() == docs);
        // Back from the detail returns to the list before searching.
        docs.onBackPressed();
        search(docs, "floor");
        assertShows("HT-DWG-0001 | Ground floor plan v2");
        openRow(docs, 0);
        // The detail now shows the replacement file: 15 B, the length of "%PDF-1.1 survey".
        assertShows("Ground floor plan v2 | survey.pdf | 15 B");
        assertShows("Revision | B |");
    }

    /** "Transmit document" in the completion dialog opens the mail compose screen with the document. */
    @Test
    public void transmitAfterSupersede() throws Exception {
        Activity docs = openDocs();
        openRow(docs, 2);
        docs.findViewById(R.id.docs_detail_fragment_imgbtn_super_seed).performClick();
        runner.settle();
        playDownloads();
        Activity form = runner.top();
        // Changing Comments alone counts as a change, so the supersede is accepted.
        fill(form, "Comments", "Mix C45");
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_completion_btn_transmit_document).performClick();
        runner.settle();

        assertTrue(runner.top() instanceof NewMailActivity);
        assertShows("HT-SPC-0001 Concrete specification | Remove");
        // The stack entries are read with get(); none may still be the supersede form once the
        // mail opens.
        assertFalse(runner.stack.stream().anyMatch(c -> c.get() instanceof DocsSupersedeActivity));
    }

    /** "Transmit document" after an upload attaches the new document by its number and title. */
    @Test
    public void transmitAfterUpload() throws Exception {
        Activity form = openUploadForm();
        // The number differs from the one in uploadLocalFile, since each test registers on the
        // same server state.
        register(form, "HT-SRV-0002", "Site survey", 0);
        AppRunner.dialog().findViewById(R.id.dialog_docs_supersede_completion_btn_transmit_document).performClick();
        runner.settle();

        assertTrue(runner.top() instanceof NewMailActivity);
        assertShows("HT-SRV-0002 Site survey | Remove");
    }

    /** From a new mail, "Registered documents" picks by ticking in the list or by "Select" in a detail. */
    @Test
    public void pickDocumentsForMail() throws Exception {
        runner.login("ann", "ann-pass");
        // The options menu opens the mail screen, and its new-mail button opens the compose
        // screen.
        menu(R.id.menu_mail).findViewById(R.id.mail_list_fragment_ib_new_mail).performClick();
        runner.settle();
        Activity mail = runner.top();

        Activity picker = attachRegisteredDocuments(mail);
        assertTrue(picker instanceof AttachemntDocsActivity);
        // The picker reuses the document list, so ticking a row and tapping Transmit returns the
        // choice.
        row(picker, 1).findViewById(R.id.row_doc_list_cb_transmit).performClick();
        picker.findViewById(R.id.docs_list_fragment_btn_transmit).performClick();
        runner.settle();
        // The picker closes back to the same compose instance, which keeps its attachments.
        assertTrue(runner.top() == mail);
        assertShows("HT-DWG-0002 First floor plan | Remove | Attach");

        picker = attachRegisteredDocuments(mail);
        openRow(picker, 2);
        // In the picker the detail shows a Select button, and "Attach" appears in its header.
        assertShows("Document | Attach | Concrete specification");
        picker.findViewById(R.id.docs_detail_fragment_btn_select).performClick();
        runner.settle();
        assertTrue(runner.top() == mail);
        // The second pick is added after the first; neither replaces the other.
        assertShows("HT-DWG-0002 First floor plan | Remove | HT-SPC-0001 Concrete specification | Remove | Attach");
    }

    // ---- steps

    private Activity openDocs() throws Exception {
        // Logs in, then waits for the stub's three documents so callers start from a loaded list.
        runner.login("ann", "ann-pass");
        Activity docs = menu(R.id.menu_docs);
        assertShows("Results | (3) | Refine | HT-DWG-0001");
        return docs;
    }

    /**
     * Clicks the item in the top activity's options menu through its shadow, then returns whatever
     * activity is on top after settling.
     */
    private Activity menu(int item) {
        shadowOf(runner.top()).clickMenuItem(item);
        runner.settle();
        return runner.top();
    }

    private String texts() {
        return runner.screenTexts();
    }

    /**
     * Passes the full screen text as the failure message, so a failed match shows what was there.
     */
    private void assertShows(String text) {
        assertTrue(texts(), texts().contains(text));
    }

    /**
     * Fires the editor action for the keyboard's search key, which is what starts the app's
     * search; setting the text alone does not.
     */
    private void search(Activity docs, String text) {
        EditText box = docs.findViewById(R.id.docs_list_fragment_et_super_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.settle();
    }

    /**
     * The adapter count includes footer views, so they are subtracted: a first page of 25
     * documents plus the paging footer gives 26 − 1 = 25.
     */
    private static int rows(Activity host) {
        ListView list = host.findViewById(R.id.docs_list_fragment_lv);
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Builds a fresh row with no view to reuse. performClick on it fires only listeners the
     * adapter set on the row, not the ListView's item-click listener.
     */
    private static View row(Activity host, int position) {
        ListView list = host.findViewById(R.id.docs_list_fragment_lv);
        return list.getAdapter().getView(position, null, list);
    }

    private static String docNo(Activity host, int position) {
        return ((TextView) row(host, position).findViewById(R.id.row_doc_list_tv_doc_no)).getText().toString();
    }

    private void openRow(Activity host, int position) {
        row(host, position).performClick();
        runner.settle();
    }

    private void button(int which) {
        ((AlertDialog) AppRunner.dialog()).getButton(which).performClick();
        runner.settle();
    }

    /**
     * performItemClick passes the position as both position and id, which reaches the list's
     * item-click listener.
     */
    private void chooseInList(int position) {
        ListView list = AppRunner.dialog().findViewById(R.id.common_list_lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        runner.settle();
    }

    /**
     * Tags are wrapped in "##&" on both sides, so "Revision" does not match the "Revision Date"
     * row. String.valueOf turns a missing tag into the text "null", which matches no label.
     */
    private static View schemaRow(Activity docs, String label) {
        ViewGroup rows = docs.findViewById(R.id.docs_options_dialog_fragment_ll_dynamic_fields);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (String.valueOf(rows.getChildAt(i).getTag()).contains("##&" + label + "##&")) {
                return rows.getChildAt(i);
            }
        }
        // An AssertionError makes a missing row fail the test with its label.
        throw new AssertionError("no refine row " + label);
    }

    /**
     * Form row tags start with the field identifier followed by a comma. Requiring the comma keeps
     * one identifier from matching another that begins with it.
     */
    private static View formRow(Activity form, String identifier) {
        ViewGroup rows = form.findViewById(R.id.new_docs_supersede_activity_ll_add_row);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (String.valueOf(rows.getChildAt(i).getTag()).startsWith(identifier + ",")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no form row " + identifier);
    }

    private static void fill(Activity form, String identifier, String value) {
        ((EditText) formRow(form, identifier).findViewById(R.id.row_doc_supersede_field_text_et_text)).setText(value);
    }

    /**
     * The spinner opens a list dialog, which chooseInList answers by position.
     */
    private void choose(Activity form, String identifier, int position) {
        formRow(form, identifier).findViewById(R.id.row_doc_supersede_spinner_spnr_text).performClick();
        chooseInList(position);
    }

    /**
     * Creates the Download folder when needed. UTF-8 gives one byte per ASCII character, so the
     * size shown equals the text length.
     */
    private static void localFile(String name, String text) throws Exception {
        File file = new File(FileUtil.getExternalDownloadDirectoryPath(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    /** In the device's file picker (MMFActivity): Downloads, the first file, Upload. */
    private void pickLocalFile() {
        Activity picker = runner.top();
        picker.findViewById(R.id.fragment_mmf_folders_ll_download_files).performClick();
        runner.settle();
        ListView files = picker.findViewById(R.id.fragment_mmf_files_lv_files);
        // Picks the first file in the picker's list order by its radio button.
        files.getAdapter().getView(0, null, files).findViewById(R.id.row_mmf_file_rb_select).performClick();
        picker.findViewById(R.id.fragment_mmf_files_btn_upload).performClick();
        runner.settle();
    }

    /** Fills the upload form (revision 1, the first status) and taps Upload. */
    private void register(Activity form, String number, String title, int type) {
        fill(form, "DocumentNumber", number);
        fill(form, "Title", title);
        fill(form, "Revision", "1");
        choose(form, "DocumentTypeId", type);
        choose(form, "DocumentStatusId", 0);
        form.findViewById(R.id.new_docs_supersede_activity_btn_supersede).performClick();
        runner.settle();
    }

    /**
     * survey.pdf is written before the picker opens, so it is the file the picker offers first.
     */
    private Activity openUploadForm() throws Exception {
        Activity docs = openDocs();
        localFile("survey.pdf", "%PDF-1.1 survey");
        docs.findViewById(R.id.docs_list_fragment_ib_upload_doc).performClick();
        runner.settle();
        AppRunner.dialog().findViewById(R.id.dialog_docs_upload_btn_file).performClick();
        runner.settle();
        pickLocalFile();
        assertTrue(runner.top() instanceof DocsSupersedeActivity);
        return runner.top();
    }

    private Activity attachRegisteredDocuments(Activity mail) {
        mail.findViewById(R.id.new_mail_activity_btn_attach).performClick();
        runner.settle();
        // The attach button opens an AlertDialog whose list holds the attach sources.
        ListView options = ((AlertDialog) AppRunner.dialog()).getListView();
        // Taps the option at position 7, passed as both position and id, and returns whatever
        // activity opens.
        options.performItemClick(options.getAdapter().getView(7, null, options), 7, 7);
        runner.settle();
        return runner.top();
    }

    private void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) runner.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityManager reports when the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The device's media store, holding the pictures in the Download folder. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Builds a cursor with exactly the columns the caller asked for, one row per .jpg in the
         * Download folder.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            File[] files = new File(FileUtil.getExternalDownloadDirectoryPath()).listFiles((dir, name) -> name.endsWith(".jpg"));
            // The "/images/" check in the loop condition means any other media URI gets an empty
            // cursor with the same columns.
            for (int i = 0; uri.getPath().contains("/images/") && i < files.length; i++) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Name, path and byte length fill the standard columns; any other column gets
                    // the row number counted from 1, so the first picture's extra columns hold 1.
                    row[c] = columns[c].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? files[i].getName()
                            : columns[c].equals(MediaStore.MediaColumns.DATA) ? files[i].getPath()
                            : columns[c].equals(MediaStore.MediaColumns.SIZE) ? files[i].length() : i + 1;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only query returns data; the other operations return nothing and change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A document the test registers on the server, as another client would. */
    private static void register(String xml) throws Exception {
        // Posts the XML straight to the stub server's register endpoint, using the same login as
        // the app session.
        HttpURLConnection post = (HttpURLConnection) new URL("https://" + AppRunner.LOCATION + "/api/projects/1001/register").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:ann-pass".getBytes(UTF_8)));
        post.setRequestProperty("x-application-key", "test");
        // Closing the output stream finishes the request body before the response is read.
        try (OutputStream out = post.getOutputStream()) {
            out.write(xml.getBytes(UTF_8));
        }
        // Reading the response code completes the request; 201 means the server created the
        // document.
        assertEquals(201, post.getResponseCode());
    }

    private org.robolectric.shadows.ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) runner.app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Android's DownloadManager: fetches each new request with its headers, writes the file, broadcasts completion. */
    private void playDownloads() throws Exception {
        // Starts from the first request not yet replayed, so a second call in one test, such as
        // the supersede fetch followed by later downloads, does not fetch earlier files again.
        for (; downloadsPlayed < downloads().getRequestCount(); downloadsPlayed++) {
            DownloadManager.Request request = downloads().getRequest(downloadsPlayed);
            // The request's headers, including Authorization, are copied so the stub server sees
            // the app's credentials.
            HttpURLConnection get = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
            for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
                get.setRequestProperty(header.first, header.second);
            }
            // The file goes to the destination the app set on the request, with any missing
            // folders created.
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), get.getInputStream().readAllBytes());
            // Marks the request successful before broadcasting, so an app that queries the status
            // sees the download as done.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // The id is cast to long because receivers read EXTRA_DOWNLOAD_ID with getLongExtra,
            // which returns the default for an int extra.
            runner.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloadsPlayed));
            // Settling after each broadcast lets the app handle one finished download before the
            // next one is written.
            runner.settle();
        }
    }
}
