/*
 * Shows a refine form with five text filters for a directory search and hands the result back to
 * the target fragment. It returns request code 501 with RESULT_OK and a DirectorySearchModel, or
 * RESULT_CANCELED. It works either as a real dialog or embedded in the activity when getDialog is
 * null. In embedded mode a dimmed overlay fades in, and closing fades it out, pops the back stack
 * and hides the host's container. The arguments prefill the fields and set a type. For type 1 the
 * search button and keyboard action stay disabled until some field holds non-blank text.
 */
package com.soldenor.aconexmobileandroid.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectorySearchModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.soldenor.aconexmobileandroid.view.DirectoryActivity;
import com.soldenor.aconexmobileandroid.view.NewMailDirectoryActivity;
import com.heapanalytics.android.internal.HeapInternal;

public class DirectoryOptionsDialogFragment extends DialogFragment implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
	private EditText etOrgName, etGroupName, etFamilyName, etDivision,
			etJobTitle;
	private Button btnSearch, btnReset;
	/**
	 * Dimmed overlay used only in embedded mode; its fade-out runs before every close.
	 */
	private FrameLayout backView;
	private DirectorySearchModel directorySearchModel;
	/**
	 * Value of type for which searching needs at least one non-blank field. type stays 0 when no
	 * arguments are given.
	 */
	private final int GLOBAL_DIRECTORY = 1;
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// In dialog mode the title is set and the soft keyboard is kept hidden for both the dialog
		// and the host activity.
		if (getDialog() != null) {
			getDialog().setTitle("Refine");
			// Get rid of the keyboard
			getDialog()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// Keep the keyboard hidden for the underlying activity
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		View view = inflater.inflate(R.layout.directory_options_dialog_fragment,
				null);
		btnSearch = (Button) view
				.findViewById(R.id.directory_options_dialog_fragment_btn_search);
		btnReset = (Button) view
				.findViewById(R.id.directory_options_dialog_fragment_btn_reset);

		etOrgName = (EditText) view
				.findViewById(R.id.directory_options_dialog_fragment_et_organization_name);
		etGroupName = (EditText) view
				.findViewById(R.id.directory_options_dialog_fragment_et_group_name);
		etFamilyName = (EditText) view
				.findViewById(R.id.directory_options_dialog_fragment_et_family_name);
		etDivision = (EditText) view
				.findViewById(R.id.directory_options_dialog_fragment_et_division);
		etJobTitle = (EditText) view
				.findViewById(R.id.directory_options_dialog_fragment_et_job_title);
		RelativeLayout rlParent = (RelativeLayout) view
				.findViewById(R.id.directory_options_dialog_fragment_rl_parent);
		backView = (FrameLayout) view
				.findViewById(R.id.directory_option_dialog_fragment_fl_bg);

		// In embedded mode the overlay fades from 0 to 0.7 alpha after a 250 ms delay and the
		// search-option label shows. In dialog mode both are gone.
		if (getDialog() == null) {
			AlphaAnimation alpAnimation = getAlphaAnimation(0.0f, 0.7f, true);
			backView.setVisibility(View.INVISIBLE);
			backView.startAnimation(alpAnimation);
			backView.setOnClickListener(this);
			view.findViewById(R.id.directory_options_dialog_fragment_tv_search_option)
					.setVisibility(View.VISIBLE);
		} else {
			backView.setVisibility(View.GONE);
			view.findViewById(R.id.directory_options_dialog_fragment_tv_search_option)
					.setVisibility(View.GONE);
		}

		backView.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnReset.setOnClickListener(this);
		etDivision.setOnEditorActionListener(this);
		etFamilyName.setOnEditorActionListener(this);
		etGroupName.setOnEditorActionListener(this);
		etJobTitle.setOnEditorActionListener(this);
		etOrgName.setOnEditorActionListener(this);
		// Every field reports edits to onTextChanged, so the search button follows the form's
		// contents.
		HeapInternal.instrument_android_widget_TextView_addTextChangedListener(etDivision, this);
		HeapInternal.instrument_android_widget_TextView_addTextChangedListener(etFamilyName, this);
		HeapInternal.instrument_android_widget_TextView_addTextChangedListener(etGroupName, this);
		HeapInternal.instrument_android_widget_TextView_addTextChangedListener(etJobTitle, this);
		HeapInternal.instrument_android_widget_TextView_addTextChangedListener(etOrgName, this);

		if (Utils.isTablet(getActivity())) {
			rlParent.setPadding(0, 0, 0, 0);
			view.findViewById(R.id.directory_option_dialog_fragment_view_divider)
					.setVisibility(View.GONE);
		}
		if (getArguments() != null) {
			type = getArguments().getInt(
					getString(R.string.intent_directory_type));
			directorySearchModel = (DirectorySearchModel) getArguments()
					.getSerializable(
							getString(R.string.intent_directory_search_model));
			boolean isValue = setDirectorySearchDataToView();
			// Type 1 with a saved organization name enables search, and type 1 with a null or
			// empty model disables it. Any other type always enables it.
			if (type == GLOBAL_DIRECTORY && isValue) {

				btnSearch.setEnabled(true);
			} else if (type == GLOBAL_DIRECTORY && !isValue) {

				btnSearch.setEnabled(false);
			} else {
				btnSearch.setEnabled(true);
			}

		} else {
			// Without arguments a blank model is used and type stays 0, so search is always
			// allowed.
			directorySearchModel = new DirectorySearchModel();
		}
		return view;
	}

	/**
	 * Copies each non-empty model value into its field and returns true if at least one was
	 * copied. A null model copies nothing and returns false.
	 */
	private boolean setDirectorySearchDataToView() {
		boolean isValueExist = false;
		if (directorySearchModel != null) {
			if (!TextUtils.isEmpty(directorySearchModel.getOrganizationName()) ){
				HeapInternal.suppress_android_widget_TextView_setText(etOrgName, directorySearchModel
						.getOrganizationName());
				isValueExist = true;
			}
			if (!TextUtils.isEmpty(directorySearchModel.getGroupName()) ) {
				HeapInternal.suppress_android_widget_TextView_setText(etGroupName, directorySearchModel
						.getGroupName());
				isValueExist = true;
			}
			if (!TextUtils.isEmpty(directorySearchModel.getFamilyName()) ){
				HeapInternal.suppress_android_widget_TextView_setText(etFamilyName, directorySearchModel
						.getFamilyName());
				isValueExist = true;
			}
			if (!TextUtils.isEmpty(directorySearchModel.getDivision())) {
				HeapInternal.suppress_android_widget_TextView_setText(etDivision, directorySearchModel
						.getDivision());
				isValueExist = true;
			}
			if (!TextUtils.isEmpty(directorySearchModel.getJobTitle())) {
				HeapInternal.suppress_android_widget_TextView_setText(etJobTitle, directorySearchModel
						.getJobTitle());
				isValueExist = true;
			}
		}
		return isValueExist;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Searches when type is 0, or when type is 1 and some field is non-blank; any other type
		// ignores the action. Returns true either way, so the editor does not handle it further.
		if ((type == GLOBAL_DIRECTORY && searchEnable()) || type == 0) {
			Utils.hideSoftKeyBoard(getActivity(), v);
			searchClick();
		}
		return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dialog dismissal, including the one searchClick makes, reports RESULT_CANCELED with
		// code 501. After a search in dialog mode the target therefore receives RESULT_OK and then
		// RESULT_CANCELED. A target fragment must be set.
		if (dialog != null) {
			Intent i = new Intent();
			getTargetFragment()
					.onActivityResult(
							501,
							Activity.RESULT_CANCELED, i);
		}
		super.onDismiss(dialog);
	}

	private void searchClick() {
		// A fresh model is built so values cleared by Reset do not carry over from the prefilled
		// one.
		directorySearchModel = new DirectorySearchModel();
		// Emptiness is checked on the raw text but the trimmed text is stored. "  Acme " becomes
		// "Acme", and a field of only spaces stores an empty string.
		if (etOrgName.getText().toString().length() > 0) {
			directorySearchModel
					.setOrganizationName(etOrgName.getText().toString().trim());
		}
		if (etGroupName.getText().toString().length() > 0) {
			directorySearchModel.setGroupName(etGroupName.getText().toString()
					.trim());
		}
		if (etFamilyName.getText().toString().length() > 0) {
			directorySearchModel.setFamilyName(etFamilyName.getText()
					.toString().trim());
		}
		if (etDivision.getText().toString().length() > 0)
			directorySearchModel.setDivision(etDivision.getText().toString()
					.trim());
		if (etJobTitle.getText().toString().length() > 0)
			directorySearchModel.setJobTitle(etJobTitle.getText().toString()
					.trim());

		Intent i = new Intent();
		i.putExtra(getString(R.string.intent_directory_search_model),
				directorySearchModel);
		// The result reaches the target before the form closes.
		getTargetFragment().onActivityResult(
				501,
				Activity.RESULT_OK, i);
		// In embedded mode the back stack is popped, and 500 ms later the container is hidden on a
		// DirectoryActivity or NewMailDirectoryActivity host; other hosts are left alone. In
		// dialog mode dismiss also runs onDismiss.
		if (getDialog() == null) {
			getFragmentManager().popBackStack();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getActivity() instanceof DirectoryActivity) {
						((DirectoryActivity) getActivity())
								.setContainerVisibility(View.GONE);
					}
					else if (getActivity() instanceof NewMailDirectoryActivity) {
						((NewMailDirectoryActivity) getActivity())
								.setContainerVisibility(View.GONE);
					}

				}
			}, 500);
		} else {
			getDialog().dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		HeapInternal.capture_android_view_View_OnClickListener_onClick(v);
		// The keyboard is hidden on every click, whichever view was tapped.
		Utils.hideSoftKeyBoard(getActivity(), v);
		if (btnSearch == v) {
			// Search fades the overlay from 0.7 to 0 over 250 ms and calls searchClick only when
			// the fade ends.
			AlphaAnimation alpAnimation = getAlphaAnimation(0.7f, 0.0f, false);
			alpAnimation.setFillAfter(true);
			alpAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					searchClick();

				}
			});
			backView.startAnimation(alpAnimation);

		} else if (btnReset == v) {
			// Reset only empties the fields; the target hears nothing until the next search or
			// close.
			HeapInternal.suppress_android_widget_TextView_setText(etOrgName, "");
			HeapInternal.suppress_android_widget_TextView_setText(etGroupName, "");
			HeapInternal.suppress_android_widget_TextView_setText(etFamilyName, "");
			HeapInternal.suppress_android_widget_TextView_setText(etDivision, "");
			HeapInternal.suppress_android_widget_TextView_setText(etJobTitle, "");
		} else if (v == backView) {
			// An overlay tap runs the same fade. For type 1 it then sends RESULT_CANCELED, and it
			// closes the same way searchClick does. The activity is null-checked because the
			// delayed step runs after the pop.
			AlphaAnimation alpAnimation = getAlphaAnimation(0.7f, 0.0f, false);
			alpAnimation.setFillAfter(true);
			alpAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (type == GLOBAL_DIRECTORY) {
						Intent i = new Intent();
						getTargetFragment()
								.onActivityResult(
										501,
										Activity.RESULT_CANCELED, i);
					}
					if (getDialog() == null) {

						getFragmentManager().popBackStack();
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (getActivity() != null
										&& getActivity() instanceof DirectoryActivity) {
									((DirectoryActivity) getActivity())
											.setContainerVisibility(View.GONE);
								} else if (getActivity() != null
										&& getActivity() instanceof NewMailDirectoryActivity) {
									((NewMailDirectoryActivity) getActivity())
											.setContainerVisibility(View.GONE);
								}

							}
						}, 500);
					} else {
						getDialog().dismiss();
					}

				}
			});
			backView.startAnimation(alpAnimation);

		}

	}

	/**
	 * With isAnimation true the fade waits 250 ms and lasts 500 ms, ending about 750 ms after
	 * start. Otherwise it lasts 250 ms with no delay. Fill-after keeps the final alpha, so a
	 * faded-out overlay stays transparent.
	 */
	private AlphaAnimation getAlphaAnimation(float start, float end,
			boolean isAnimation) {
		AlphaAnimation alpAnimation = new AlphaAnimation(start, end);
		alpAnimation.setFillAfter(true);
		if (isAnimation) {
			alpAnimation.setStartOffset(250);
			alpAnimation.setDuration(500);
		} else {
			alpAnimation.setDuration(250);
		}
		return alpAnimation;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// For type 1, search is enabled when the edited field or any field is non-blank. Typing
		// "a" into an empty form enables it; deleting it again disables it. Other types always
		// enable it.
		if (type == GLOBAL_DIRECTORY) {
			if (s.toString().trim().length() > 0 || searchEnable()) {

				btnSearch.setEnabled(true);
			} else {

				btnSearch.setEnabled(false);
			}
		} else {
			btnSearch.setEnabled(true);
		}

	}

	/**
	 * True if any of the five fields has non-whitespace text; a field holding only spaces counts
	 * as empty.
	 */
	private boolean searchEnable() {
		return (etDivision.getText().toString().trim().length() > 0
				|| etOrgName.getText().toString().trim().length() > 0
				|| etJobTitle.getText().toString().trim().length() > 0
				|| etGroupName.getText().toString().trim().length() > 0 || etFamilyName
				.getText().toString().trim().length() > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
