/*
 * Shows a full-screen, white, title-less dialog fragment that points the user to an app download
 * in the store. The content comes from onCreateView, whose inflated layout holds a close icon and
 * a download text, and creating that view also records a flag in shared preferences. The close
 * icon dismisses the dialog and finishes the host activity, while the download text opens a store
 * page through a view intent. A helper rewrites the link spans in a Spannable so that links show
 * without underlines.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.URLSpanNoUnderline;
import com.heapanalytics.android.internal.HeapInternal;

public class AppUpdateFragment extends DialogFragment implements View.OnClickListener {
    private ImageView closeAlert;
    private View view;
    private TextView appDownloadText;
    private View viewDivider;

    /**
     * Puts the given title in the arguments bundle under the key "title", so it survives the
     * fragment being recreated.
     */
    public static AppUpdateFragment newInstance(String title) {
        AppUpdateFragment appUpdateFragment = new AppUpdateFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        appUpdateFragment.setArguments(bundle);

        return appUpdateFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setting dialog style to fullscreen
        RelativeLayout contentView = new RelativeLayout(getActivity());
        // The full-size RelativeLayout is only the first content; DialogFragment replaces it with
        // the view returned from onCreateView.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return mDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so setting the size afterwards applies match-parent
        // width and height to the visible window.
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            mDialog.getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Inflating with a null parent drops the layout root's own layout params, and the returned
        // view becomes the dialog's content.
        view = inflater.inflate(R.layout.fragment_app_update, null);
        appDownloadText = (TextView) view.findViewById(R.id.txt_download);
        closeAlert = (ImageView) view.findViewById(R.id.cross_icon);
        closeAlert.setOnClickListener(this);
        appDownloadText.setOnClickListener(this);
        // Writes DialogIntialized as true to the preferences file named by the app-name string
        // each time the view is created. apply saves in the background.
        SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("DialogIntialized", true);
        editor.apply();
        return view;
    }

    /**
     * Shows the download link on the text view without underline.
     */
    private void setAppAlertSupportCentralText() {
        String dontConsumeString ="<html> <font color=#3270E9; font-family: Roboto><a href=\"https://play.google.com/store/apps/details?id=com.oracle.soldenor\">Download Oracle Soldenor Mobile</a></font> </html>";
        Spannable spannable = (Spannable) Html.fromHtml(dontConsumeString);
        appDownloadText.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable s = removeUnderlines(spannable);
        HeapInternal.suppress_android_widget_TextView_setText(appDownloadText, s);
    }

    public static Spannable removeUnderlines(Spannable spannable) {
        // Spans are gathered into an array first, so removing and adding spans inside the loop
        // does not disturb the iteration. Each link keeps its URL and its exact range: a link over
        // characters 0 to 30 is replaced by a no-underline span over 0 to 30. The same Spannable
        // is changed in place and then returned.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for(URLSpan span:spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        return spannable;
    }

    @Override
    public void onClick(View v) {
        HeapInternal.capture_android_view_View_OnClickListener_onClick(v);

        // Closing ends the hosting activity as well, not just this dialog.
        if(v == closeAlert){

            dismiss();
            getActivity().finish();
        }

        if(v == appDownloadText){
            Intent storeIntent = new Intent(
                    Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.oracle.soldenor&hl=en_IN"));
            startActivity(storeIntent);
        }
    }
}
