/*
 * Binds a list of TaskListMailModel rows into the shared mail row layout for a ListView, with an
 * optional multi-select mode. The adapter keeps the caller's list by reference, so outside changes
 * show once notifyDataSetChanged runs. showMultiSelect switches every row's checkbox on or off and
 * asks for a redraw. Each tick is written to the row's model and tracked in selectedMailList by
 * row position. Rows are recycled through a Holder kept in the view tag. The checkbox tag is
 * refreshed to the current position on each bind, so the single listener a row view gets at
 * creation acts on the right model.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.MailListFragment;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class MailListDraftBoxAdapter extends BaseAdapter {

    private MailListFragment mailListFragment;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TaskListMailModel> listMailModels;
    /**
     * Shared by all rows: every bind reads it to show or hide that row's checkbox.
     */
    private boolean isCheckBoxVisible = false;
    /**
     * Holds row positions as strings, such as "3", not mail ids. Each click flips a position's
     * membership.
     */
    private ArrayList<String> selectedMailList;
    public MailListDraftBoxAdapter(Context context, ArrayList<TaskListMailModel> inbox,
                                   MailListFragment commonTasksListFragment) {
        this.context = context;
        listMailModels = inbox;
        inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        selectedMailList = new ArrayList<>();
        this.mailListFragment = commonTasksListFragment;
    }

    /**
     * Visible rows rebind and pick up the new checkbox visibility. Neither selectedMailList nor
     * the models' selected flags are cleared.
     */
    public void showMultiSelect(boolean isVisible) {
        isCheckBoxVisible = isVisible;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see later ticks.
     */
    public ArrayList<String> getSelectedMailList() {
        return selectedMailList;
    }

    public ArrayList<TaskListMailModel> getListMailModels(){
        return listMailModels;
    }
    @Override
    public int getCount() {
        return listMailModels.size();
    }

    @Override
    public Object getItem(int position) {
        return listMailModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A row view is built only when the ListView has none to recycle. The Holder caches its
        // child views so later binds skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_mail_list, null);

            holder.tvMailNo = (TextView) convertView.findViewById(R.id.row_mail_list_tv_mail_no);
            holder.tvSubject = (TextView) convertView
                    .findViewById(R.id.row_mail_list_tv_mail_subject);
            holder.tvSentDate = (TextView) convertView.findViewById(R.id.row_mail_list_tv_date);
            holder.ivAttachments = (ImageView) convertView
                    .findViewById(R.id.row_mail_list_iv_attachment);
            holder.tvFromName = (TextView) convertView.findViewById(R.id.row_mail_list_tv_from_name);
            holder.tvToName = (TextView) convertView.findViewById(R.id.row_mail_list_tv_to_name);
            holder.tvMailStatus = (TextView) convertView.findViewById(R.id.row_mail_list_tv_status);
            holder.tvMailType = (TextView) convertView.findViewById(R.id.row_mail_list_tv_type);
            holder.ivConfidential = (ImageView) convertView.findViewById(R.id.row_mail_list_iv_confidential);
            holder.chkBox = (CheckBox) convertView.findViewById(R.id.row_mail_list_chkbox_remove);
            convertView.setTag(holder);
            // The tag is the only way the listener learns which model the row now shows.
            holder.chkBox.setTag(position);
            // A tick is stored in the row's model and in the selected list, by the position the
            // checkbox tag holds.
            holder.chkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag at click time because this listener
                    // outlives the position it was created for. For example, a view rebound to row
                    // 7 reports 7.
                    int checkedPosition = (Integer) v.getTag();
                    listMailModels.get(checkedPosition).setCheckBoxSelected(((CheckBox) v).isChecked());
                    if (selectedMailList.contains(String.valueOf(checkedPosition))) {
                        selectedMailList.remove(String.valueOf(checkedPosition));
                    } else {
                        selectedMailList.add(String.valueOf(checkedPosition));
                    }
                }
            });
        } else {
            // A recycled view keeps the listener from its creation, so only the tag is updated.
            // Without this, a tick would land on the row the view first showed.
            holder = (Holder) convertView.getTag();
            ((Holder) convertView.getTag()).chkBox.setTag(position);
        }

        if (isCheckBoxVisible) {
            holder.chkBox.setVisibility(View.VISIBLE);
        } else {
            holder.chkBox.setVisibility(View.GONE);
        }

        TaskListMailModel taskListMailModel = listMailModels.get(position);

        HeapInternal.suppress_android_widget_TextView_setText(holder.tvMailNo, taskListMailModel.getMailNo());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvSubject, taskListMailModel.getSubject());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvMailStatus, taskListMailModel.getStatus());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvToName, taskListMailModel.getToUserName());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvFromName, taskListMailModel.getFromUserName());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvMailType, taskListMailModel.getCorrespondenceType());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvSentDate, taskListMailModel.getSentDate());

        // A count of zero or less makes the icon INVISIBLE rather than GONE, so its space stays
        // reserved and the row layout does not shift.
        if (taskListMailModel.getTotalAttachment() > 0) {
            holder.ivAttachments.setVisibility(View.VISIBLE);
        } else {
            holder.ivAttachments.setVisibility(View.INVISIBLE);
        }
        // The checked state is restored from the model only while boxes are shown. Turning
        // multi-select on rebinds every row, so hidden boxes get their state then.
        if (holder.chkBox.getVisibility() == View.VISIBLE) {
            holder.chkBox.setChecked(taskListMailModel.isCheckBoxSelected());
        }

        if(taskListMailModel.isConfidential()){
            holder.ivConfidential.setVisibility(View.VISIBLE);
        }else{
            holder.ivConfidential.setVisibility(View.GONE);
        }

        // The row view's id is set to its position, so the fifth row gets id 4.
        convertView.setId(position);
        return convertView;
    }

    public void remove(int position) {

    }

    /**
     * Caches a row's child views so each bind only fills in data.
     */
    private class Holder {
        private TextView tvMailNo;
        private TextView tvSubject;
        private TextView tvSentDate;
        private ImageView ivAttachments;
        private TextView tvFromName;
        private TextView tvToName;
        private TextView tvMailStatus;
        private TextView tvMailType;
        private ImageView ivConfidential;
        private CheckBox chkBox;
    }

}
