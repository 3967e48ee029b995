/*
 * Binds TaskListMailModel rows into the shared mail row layout for a ListView, with an optional
 * checkbox per row for multi-select. It records selections by mail id, not by position. It also
 * attaches a new click listener on every bind instead of once per row view. The caller's list is
 * kept by reference, so getCount and getListMailModels reflect outside changes once
 * notifyDataSetChanged runs. showMultiSelect sets the flag that every bind reads to show or hide
 * the checkboxes.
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
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class MailListOutBoxAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TaskListMailModel> listMailModels;
    private boolean isCheckBoxVisible = false;
    /**
     * Holds the mail ids of ticked rows. Each click adds the id if it is absent and removes it if
     * present.
     */
    private ArrayList<String> selectedMailList;

    public MailListOutBoxAdapter(Context context, ArrayList<TaskListMailModel> inbox) {
        this.context = context;
        listMailModels = inbox;
        inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        selectedMailList = new ArrayList<>();
    }

    /**
     * Visible rows rebind to pick up the flag. Selections and model flags are left as they are.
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

    public ArrayList<TaskListMailModel> getListMailModels() {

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

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A row view is built only when none is recycled. The Holder in the view tag caches its
        // child views.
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
            // The position travels in the checkbox tag so the listener can find the model at click
            // time.
            holder.chkBox.setTag(position);
        } else {
            // A recycled view gets its tag moved to the position it now shows.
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
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvMailType, taskListMailModel.getCorrespondenceType());
        HeapInternal.suppress_android_widget_TextView_setText(holder.tvSentDate, taskListMailModel.getSentDate());

        // A count of zero or less hides the icon but keeps its space, so the row layout does not
        // shift.
        if (taskListMailModel.getTotalAttachment() > 0) {
            holder.ivAttachments.setVisibility(View.VISIBLE);
        } else {
            holder.ivAttachments.setVisibility(View.INVISIBLE);
        }
        // The checked state is restored from the model only while boxes are visible. Turning
        // multi-select on rebinds rows, so hidden boxes are set then.
        if (holder.chkBox.getVisibility() == View.VISIBLE) {
            holder.chkBox.setChecked(taskListMailModel.isCheckBoxSelected());
        }

        // Setting the listener again on each bind replaces the previous one, so a row view carries
        // one listener at a time.
        holder.chkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(v);

                // The position comes from the tag. For example, a view rebound to row 7 updates
                // model 7 to the box's new checked state.
                int pos = (Integer) v.getTag();
                listMailModels.get(pos).setCheckBoxSelected(
                        ((CheckBox) v).isChecked());

                // Selection is keyed by getMailId, so it follows the mail rather than its place in
                // the list.
                if (selectedMailList.contains(listMailModels.get(pos).getMailId())) {
                    selectedMailList.remove(listMailModels.get(pos)
                            .getMailId());
                } else {
                    selectedMailList.add(listMailModels.get(pos)
                            .getMailId());
                }
            }
        });

        return convertView;
    }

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
