/*
 * Builds a directory search request from five text fields and a directory-type spinner and passes
 * it to the DirectoryListFragment held by the same fragment manager. onCreateView must run first,
 * because it looks up every view and registers this fragment as the click and editor-action
 * listener, and the handlers and setGlobalDirectory read those fields later. A search first asks
 * the host activity, when it is a DirectoryActivity or NewMailDirectoryActivity, to change its
 * displayed fragment. It then encodes the non-empty fields into an ampersand-joined query and
 * picks project or global scope from the spinner position. Reset only empties the text fields.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.NewMailDirectoryActivity;

import java.net.URLEncoder;

/**
 * Search options form for the directory. Pressing the keyboard action in any text field and
 * tapping Search both switch the host activity's display and hand the same query to the list.
 */
public class DirectoryOptionsFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener{

    private SoldenorApp soldenorApp;

    /**
     * Scope codes passed to DirectoryListFragment.searchDirectory; spinner position 0 maps to
     * PROJECT_DIRECTORY and any other position maps to GLOBAL_DIRECTORY.
     */
    private final int PROJECT_DIRECTORY = 0;
    private final int GLOBAL_DIRECTORY = 1;


    private Button btnSearch;
    private Button btnReset;
    private EditText etOrgName;
    private EditText etGroupName;
    private EditText etFamilyName;
    private EditText etDivision;
    private EditText etJobTitle;
    private Spinner spnrDirectoryOption;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directory_options_fragment, null);
        // The cast requires the application object to be an SoldenorApp.
        soldenorApp = (SoldenorApp) getActivity().getApplicationContext();

        btnSearch = (Button) view.findViewById(R.id.directory_options_fragment_btn_search);
        btnReset = (Button) view.findViewById(R.id.directory_options_fragment_btn_reset);

        etOrgName = (EditText)view.findViewById(R.id.directory_options_fragment_et_organization_name);
        etGroupName = (EditText)view.findViewById(R.id.directory_options_fragment_et_group_name);
        etFamilyName = (EditText)view.findViewById(R.id.directory_options_fragment_et_family_name);
        etDivision = (EditText)view.findViewById(R.id.directory_options_fragment_et_division);
        etJobTitle = (EditText)view.findViewById(R.id.directory_options_fragment_et_job_title);

        View viewDivider = view.findViewById(R.id.directory_options_fragment_view_divider);

        btnSearch.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        // All five fields share one listener, so the keyboard action in any of them runs the full
        // search over every field, not just the one being edited.
        etDivision.setOnEditorActionListener(this);
        etFamilyName.setOnEditorActionListener(this);
        etGroupName.setOnEditorActionListener(this);
        etJobTitle.setOnEditorActionListener(this);
        etOrgName.setOnEditorActionListener(this);

        spnrDirectoryOption = (Spinner) view.findViewById(R.id.directory_options_fragments_spnr_directory);
        String[] directoryType = getResources().getStringArray(R.array.directory_type);
        // Each spinner row uses row_simple_spinner_item and shows its text in
        // row_simple_spinner_item_tv_title. The entries come from the directory_type string array,
        // whose order decides which position counts as the project directory.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.row_simple_spinner_item,R.id.row_simple_spinner_item_tv_title, directoryType);
        spnrDirectoryOption.setAdapter(adapter);

        spnrDirectoryOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Reaches into the spinner's first child, expecting a LinearLayout whose first
                // child is the TextView from row_simple_spinner_item, and turns the shown
                // selection white; a different row layout would make these casts fail.
                TextView textView = (TextView) ((LinearLayout) parent.getChildAt(0)).getChildAt(0);
                textView.setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Divider is made visible on tablets
        if(Utils.isTablet(getActivity()))
            viewDivider.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Runs for any actionId and returns true, so the editor action is always consumed. The soft
     * keyboard is hidden before the search starts.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Utils.hideSoftKeyBoard(getActivity(), v);

        // Hosts other than these two activities get no display change, but the search below still
        // runs.
        if(getActivity() instanceof DirectoryActivity)
            ((DirectoryActivity)getActivity()).setDisplayFragment(0, 1);
        else if(getActivity() instanceof NewMailDirectoryActivity)
            ((NewMailDirectoryActivity)getActivity()).setDisplayFragment(1);

        // The host layout must hold a DirectoryListFragment under directory_list_fragment in this
        // fragment manager, since the result is used without a null check.
        DirectoryListFragment directoryList = (DirectoryListFragment)getFragmentManager().findFragmentById(R.id.directory_list_fragment);
        // Each non-empty field adds &key=value with its value URL-encoded, so the query starts
        // with & unless every field is blank, in which case it stays empty. For example,
        // organization "A B" and job title "Eng" give "&org_name=A+B&job_title=Eng". The
        // group-name field is sent under the given_name key.
        String queryString = "";
        if (etOrgName.getText().toString().length() > 0) {
            queryString += "&org_name=" + URLEncoder.encode(etOrgName.getText().toString());
        }
        if (etGroupName.getText().toString().length() > 0) {
            queryString += "&given_name=" + URLEncoder.encode(etGroupName.getText().toString());
        }
        if (etFamilyName.getText().toString().length() > 0) {
            queryString += "&family_name=" + URLEncoder.encode(etFamilyName.getText().toString());
        }
        if (etDivision.getText().toString().length() > 0) {
            queryString += "&division=" + URLEncoder.encode(etDivision.getText().toString());
        }
        if (etJobTitle.getText().toString().length() > 0) {
            queryString += "&job_title=" + URLEncoder.encode(etJobTitle.getText().toString());
        }

        int directoryType = PROJECT_DIRECTORY;
        // Position 0 means project scope; after setGlobalDirectory selects position 1,
        // directoryType becomes GLOBAL_DIRECTORY (1).
        if(spnrDirectoryOption.getSelectedItemPosition() != 0){
            directoryType = GLOBAL_DIRECTORY;
        }
        directoryList.searchDirectory(queryString, directoryType);

        return true;
    }

    @Override
    public void onClick(View v) {
        // Builds the same query and scope as onEditorAction, but leaves the soft keyboard as it
        // is.
        if(btnSearch == v) {

            if(getActivity() instanceof DirectoryActivity)
                ((DirectoryActivity)getActivity()).setDisplayFragment(0, 1);
            else if(getActivity() instanceof NewMailDirectoryActivity)
                ((NewMailDirectoryActivity)getActivity()).setDisplayFragment(1);

            DirectoryListFragment directoryList = (DirectoryListFragment)getFragmentManager().findFragmentById(R.id.directory_list_fragment);
            String queryString = "";
            if (etOrgName.getText().toString().length() > 0) {
                queryString += "&org_name=" + URLEncoder.encode(etOrgName.getText().toString());
            }
            if (etGroupName.getText().toString().length() > 0) {
                queryString += "&given_name=" + URLEncoder.encode(etGroupName.getText().toString());
            }
            if (etFamilyName.getText().toString().length() > 0) {
                queryString += "&family_name=" + URLEncoder.encode(etFamilyName.getText().toString());
            }
            if (etDivision.getText().toString().length() > 0) {
                queryString += "&division=" + URLEncoder.encode(etDivision.getText().toString());
            }
            if (etJobTitle.getText().toString().length() > 0) {
                queryString += "&job_title=" + URLEncoder.encode(etJobTitle.getText().toString());
            }

            int directoryType = PROJECT_DIRECTORY;
            if(spnrDirectoryOption.getSelectedItemPosition() != 0){
                directoryType = GLOBAL_DIRECTORY;
            }
            directoryList.searchDirectory(queryString, directoryType);
        } if(btnReset == v){
            etOrgName.setText("");
            etGroupName.setText("");
            etFamilyName.setText("");
            etDivision.setText("");
            etJobTitle.setText("");
        }
    }

    /**
     * Selects spinner position 1 so that the next search uses GLOBAL_DIRECTORY. It reads the
     * spinner set up in onCreateView, so it has to be called after the view exists.
     */
    public void setGlobalDirectory() {
        spnrDirectoryOption.setSelection(1);
    }
}
