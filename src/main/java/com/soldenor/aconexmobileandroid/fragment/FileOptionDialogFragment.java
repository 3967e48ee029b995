/*
 * Lets the user send the shared file in a new mail, attach it to a reply or forward, or hand it to
 * one of two document activities. onCreateView wraps the file into a FileModel when it exists, and
 * each button passes that model to its activity with request code 508. A RESULT_OK for that code
 * clears the shared path, resets the TasksActivity container and closes the options, while
 * onDismiss also clears the path.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.FileModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DocsActivity;
import com.soldenor.aconexmobileandroid.view.DocsSupersedeActivity;
import com.soldenor.aconexmobileandroid.view.MailActivity;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;
import com.soldenor.aconexmobileandroid.view.TasksActivity;
import com.heapanalytics.android.internal.HeapInternal;

import java.io.File;

/**
 * Offers mail and document actions for the file path stored in SoldenorApp. It works either as a
 * dialog or as an embedded fragment, in which case getDialog() returns null.
 */
public class FileOptionDialogFragment extends DialogFragment implements View.OnClickListener {

    private Button btnSendMail, btnReplyForward, btnUploadDocument, btnSupersedeDocument;

    private SoldenorApp soldenorApp;
    /**
     * Null when the shared path is empty or the file is missing, in which case every button does
     * nothing.
     */
    private FileModel fileModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dialog-only setup: a title, the keyboard kept hidden, and no cancelling on outside
        // touches.
        if (getDialog() != null) {
            getDialog().setTitle(getString(R.string.file_option_title));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getDialog().setCanceledOnTouchOutside(false);
        }

        View view = inflater.inflate(R.layout.dialog_fragment_file_option, null);

        btnSendMail = (Button) view.findViewById(R.id.dialog_fragment_file_option_btn_send_mail);
        btnReplyForward = (Button) view.findViewById(R.id.dialog_fragment_file_option_btn_reply_forward);
        btnUploadDocument = (Button) view.findViewById(R.id.dialog_fragment_file_option_btn_upload_document);
        btnSupersedeDocument = (Button) view.findViewById(R.id.dialog_fragment_file_option_btn_supersede_document);

        btnSendMail.setOnClickListener(this);
        btnReplyForward.setOnClickListener(this);
        btnUploadDocument.setOnClickListener(this);
        btnSupersedeDocument.setOnClickListener(this);

        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();

        // The in-layout header is hidden in dialog mode, where the dialog title takes its place.
        if (getDialog() != null) {
            view.findViewById(R.id.docs_list_fragment_tv_header).setVisibility(View.GONE);
        }

        // The model is built only for a non-empty path to an existing file; its size text comes
        // from Utils.getFileSize applied to the length in bytes.
        if (!TextUtils.isEmpty(soldenorApp.getSharedFilePath())) {
            File file = new File(soldenorApp.getSharedFilePath());
            if (file.exists()) {
                fileModel = new FileModel();
                fileModel.setFileName(file.getName());
                fileModel.setFilePath(file.getPath());
                fileModel.setFileSize(Utils.getFileSize(String.valueOf(file.length())));
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
        // Buttons are matched by reference rather than by id.
        if (v == btnSendMail) {
            if (fileModel != null) {
                Intent intent = new Intent(getActivity(), NewMailActivity.class);
                intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                // All four actions share request code 508, so onActivityResult handles them alike.
                startActivityForResult(intent, 508);
            }
        } else if (v == btnReplyForward) {
            if (fileModel != null) {
                Intent intent = new Intent(getActivity(), MailActivity.class);
                intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                startActivityForResult(intent, 508);
            }
        } else if (v == btnUploadDocument) {
            if (fileModel != null) {
                Intent intent = new Intent(getActivity(), DocsSupersedeActivity.class);
                intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                startActivityForResult(intent, 508);
            }
        } else if (v == btnSupersedeDocument) {
            if (fileModel != null) {
                Intent intent = new Intent(getActivity(), DocsActivity.class);
                intent.putExtra(getString(R.string.intent_shared_file_model), fileModel);
                startActivityForResult(intent, 508);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (508 == requestCode) {
                // The path is cleared so the finished file is not offered again, and the host is
                // cast to TasksActivity, which another host type would fail with
                // ClassCastException.
                soldenorApp.setSharedFilePath("");
                ((TasksActivity) getActivity()).hideBackOnActionBar();
                ((TasksActivity) getActivity()).setContainerVisibility(View.GONE);

                // A dialog is dismissed; an embedded fragment is popped from the back stack
                // instead.
                if (getDialog() != null) {
                    dismiss();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing the dialog by any route, including a cancel, drops the shared file path.
        soldenorApp.setSharedFilePath("");
    }

    @Override
    public void onDestroy() {
        Log.i(FileOptionDialogFragment.class.getSimpleName(), "onDestroy");
        super.onDestroy();
    }
}
