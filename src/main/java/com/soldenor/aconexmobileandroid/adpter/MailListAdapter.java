/*
 * Shows mail rows for either MailListFragment or FavoritesListFragment, whichever constructor was
 * used, and forwards a row tap to that fragment to load the mail detail. Two kinds of selection
 * coexist. One is a single highlighted row driven by isSelected and previousPosition. The other is
 * a set of multi-select check boxes, shown after showMultiSelect(true), that record
 * checkBoxSelected and a list of position strings. Every row tap redraws the list, so the
 * highlight and the check state are always taken from the models.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.FavoritesListFragment;
import com.soldenor.aconexmobileandroid.fragment.MailListFragment;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.util.ArrayList;

/** Adapter class to show the list of mails in the mail list and favorites */
public class MailListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TaskListMailModel> mailModels;

	private LayoutInflater inflater;
	/**
	 * Position of the last tapped row, or -1 until a row is tapped.
	 */
	private int previousPosition = -1;
	/**
	 * The last row view prepared by getView; the click listener uses its own argument instead of
	 * this field.
	 */
	private View view = null;
	/**
	 * Read on each bind, so after showMultiSelect the new value reaches every row once the list
	 * redraws.
	 */
	private boolean isCheckBoxVisible = false;
	private FavoritesListFragment favoritesListFragment;
	private ArrayList<String> selectedMailList;
	private MailListFragment mailListFragment;
	/**
	 * Static, so every instance shares it, and each constructor sets it back to true. While it is
	 * true, the first tap selects its row without clearing the row at previousPosition.
	 */
	private static boolean isFirstTime;

	/**
	 * Instantiates a new mail list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param mailModels
	 *            the mail models
	 * @param mailListFragment
	 *            the mail list fragment
	 */
	public MailListAdapter(Context context, ArrayList<TaskListMailModel> mailModels, MailListFragment mailListFragment) {
		isFirstTime = true;
		this.mContext = context;
		this.mailModels = mailModels;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mailListFragment = mailListFragment;
		selectedMailList = new ArrayList<String>();

	}

	/**
	 * Instantiates a new mail list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param mailModels
	 *            the mail models
	 * @param favoritesListFragment
	 *            the favorites list fragment
	 */
	public MailListAdapter(Context context, ArrayList<TaskListMailModel> mailModels,
			FavoritesListFragment favoritesListFragment) {
		isFirstTime = true;
		this.mContext = context;
		this.mailModels = mailModels;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.favoritesListFragment = favoritesListFragment;
		selectedMailList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mailModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mailModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gets the selected item position list.
	 * 
	 * @return the selected item position list
	 */
	public ArrayList<String> getSelectedMailList() {
		// Returns the live list of checked positions as strings, not a copy.
		return selectedMailList;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.row_mail_list, null);
			holder.tvMailNo = (TextView) view.findViewById(R.id.row_mail_list_tv_mail_no);
			holder.tvSentDate = (TextView) view.findViewById(R.id.row_mail_list_tv_date);
			holder.ivAttachments = (ImageView) view.findViewById(R.id.row_mail_list_iv_attachment);
			holder.tvMailSubject = (TextView) view.findViewById(R.id.row_mail_list_tv_mail_subject);
			holder.tvFromName = (TextView) view.findViewById(R.id.row_mail_list_tv_from_name);
			holder.tvToName = (TextView) view.findViewById(R.id.row_mail_list_tv_to_name);
			holder.tvMailStatus = (TextView) view.findViewById(R.id.row_mail_list_tv_status);
			holder.tvMailType = (TextView) view.findViewById(R.id.row_mail_list_tv_type);
			holder.ivConfidential = (ImageView) view.findViewById(R.id.row_mail_list_iv_confidential);
			holder.chkBox = (CheckBox) view.findViewById(R.id.row_mail_list_chkbox_remove);
			holder.llParent = (LinearLayout) view.findViewById(R.id.row_mail_list_ll_parent);

			// The tag holds the bound position for the check box listener and is set again for
			// recycled rows.
			holder.chkBox.setTag(position);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
			holder.chkBox.setTag(position);
		}

		if (isCheckBoxVisible) {
			holder.chkBox.setVisibility(View.VISIBLE);
		} else {
			holder.chkBox.setVisibility(View.GONE);
		}

		final TaskListMailModel model = mailModels.get(position);

		holder.tvMailNo.setText(model.getMailNo());
		holder.tvSentDate.setText(Utils.getFormatedDate(model.getSentDate(),
				mContext.getString(R.string.mail_detail_fragment_date_format_view_thread)));
		holder.tvMailSubject.setText(model.getSubject());

		// Shows "name (organization)", or empty text when the name is null or empty, so a recycled
		// row drops the previous mail's name.
		if (model.getFromUserName() != null && model.getFromUserName().length() > 0) {
			holder.tvFromName.setText(model.getFromUserName() + " (" + model.getFromUserOrganizationName() + ")");
		} else {
			holder.tvFromName.setText("");
		}

		if (model.getToUserName() != null && model.getToUserName().length() > 0) {
			holder.tvToName.setText(model.getToUserName() + " (" + model.getToUserOrganizationName() + ")");
		} else {
			holder.tvToName.setText("");
		}

		holder.tvMailStatus.setText(model.getStatus());
		holder.tvMailType.setText(model.getCorrespondenceType());

		// Only the exact string "0" hides the attachment icon; any other size value, such as
		// "0.0", shows it.
		if (!model.getAttachmentFileSize().equals("0")) {
			holder.ivAttachments.setVisibility(View.VISIBLE);
		} else {
			holder.ivAttachments.setVisibility(View.GONE);
		}

		if (model.isConfidential()) {
			holder.ivConfidential.setVisibility(View.VISIBLE);
		} else {
			holder.ivConfidential.setVisibility(View.GONE);
		}
		// The check state is applied only while the box is shown, so hidden boxes keep whatever
		// state they had.
		if (holder.chkBox.getVisibility() == View.VISIBLE) {
			holder.chkBox.setChecked(model.isCheckBoxSelected());
		}

		// The highlight follows the model, so a row recycled for another mail gains or loses it to
		// match that mail.
		if (model.isSelected()) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.mail_list_selected));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.hideSoftKeyBoard(mContext, v);

				// Selecting an unselected row clears the row at previousPosition, unless this is
				// the first tap since construction or that position is out of range. Example:
				// tapping row 2 and then row 5 selects 2, then selects 5 and clears 2, leaving
				// previousPosition at 5. Tapping a row that is already selected changes no flags.
				if (model.isSelected() == false) {
					model.setSelected(true);
					if (!isFirstTime) {
						if (previousPosition >= 0 && mailModels.size() > previousPosition) {
							mailModels.get(previousPosition).setSelected(false);
						}
					} else {
						isFirstTime = false;
					}

				}
				previousPosition = position;
				// The row's view id holds its position
				final int id = v.getId();

				// Only the fragment given to the constructor that was used is non-null; if neither
				// is set, no detail loads.
				if (mailListFragment != null) {
					mailListFragment.loadMailDetailFragment(mailModels.get(id).getMailId(), id);
				} else if (favoritesListFragment != null) {
					favoritesListFragment.loadMailOrDocumentDetailFragment(mailModels.get(id).getMailId(), id);
				}
				notifyDataSetChanged();
			}
		});

		holder.chkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// Stores the box's new state on the model, then toggles the position string; for
				// example, checking row 4 adds "4" and unchecking it removes "4". Because the
				// positions are Strings, remove drops the element rather than an index.
				mailModels.get(position).setCheckBoxSelected(((CheckBox) v).isChecked());

				if (selectedMailList.contains(String.valueOf(position))) {
					selectedMailList.remove(String.valueOf(position));
				} else {
					selectedMailList.add(String.valueOf(position));
				}
			}
		});

		// Set on every bind so that the row click listener reads the position this recycled view
		// now shows.
		view.setId(position);
		return view;
	}

	/**
	 * Show multi select.
	 * 
	 * @param isCheckedBoxVisible
	 *            whether the selection check boxes are shown
	 */
	public void showMultiSelect(boolean isCheckedBoxVisible) {
		// The redraw makes each visible row apply the new check box visibility in getView.
		this.isCheckBoxVisible = isCheckedBoxVisible;
		notifyDataSetChanged();
	}

	/**
	 * The Class Holder.
	 */
	private class Holder {
		private TextView tvMailNo;
		private TextView tvSentDate;
		private ImageView ivAttachments;
		private TextView tvMailSubject;
		private LinearLayout llParent;
		private TextView tvFromName;
		private TextView tvToName;
		private TextView tvMailStatus;
		private TextView tvMailType;
		private CheckBox chkBox;
		private ImageView ivConfidential;
	}

}
