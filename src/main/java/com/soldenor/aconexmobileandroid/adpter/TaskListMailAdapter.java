/*
 * Binds task mail models into the mail row layout. It formats the sent date and shows each user's
 * organisation in brackets after the name. It has no multi-select. Callers page data in through
 * updateData, which appends to the held list, and clearList, which empties it. Neither method
 * calls notifyDataSetChanged, so the caller must refresh the view. The list is the caller's own,
 * so both methods change it in place. Rows are recycled through a Holder in the view tag, and
 * binding errors are caught per row.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.TaskListMailModel;
import com.soldenor.aconexmobileandroid.utils.Utils;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class TaskListMailAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference. updateData and clearList change it in place.
     */
    private ArrayList<TaskListMailModel> taskListMailModelArrayList;
    private LayoutInflater inflater;
    private Context context;

    public TaskListMailAdapter(ArrayList<TaskListMailModel> taskListMailModels, Context context) {

        this.taskListMailModelArrayList = taskListMailModels;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return taskListMailModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskListMailModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        // A row view is built only when none is recycled. The Holder caches its child views for
        // later binds.
        if(convertView == null){
            holder = new Holder();
            convertView = inflater.inflate(R.layout.row_mail_list, null);
            holder.tvMailNo = (TextView)convertView.findViewById(R.id.row_mail_list_tv_mail_no);
            holder.tvDate = (TextView) convertView.findViewById(R.id.row_mail_list_tv_date);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.row_mail_list_tv_mail_subject);
            holder.tvFromName = (TextView) convertView.findViewById(R.id.row_mail_list_tv_from_name);
            holder.tvToName = (TextView) convertView.findViewById(R.id.row_mail_list_tv_to_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.row_mail_list_tv_status);
            holder.tvType = (TextView) convertView.findViewById(R.id.row_mail_list_tv_type);
            holder.ivAttachment = (ImageView) convertView.findViewById(R.id.row_mail_list_iv_attachment);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        // If binding fails partway, fields set before the failure keep their new values. Later
        // fields keep what the recycled view last showed.
        try{
            TaskListMailModel taskListMailModel = taskListMailModelArrayList.get(position);

            HeapInternal.suppress_android_widget_TextView_setText(holder.tvMailNo, taskListMailModel.getMailNo());
            // The sent date is reformatted with the "dd-MMM-yy" pattern before display.
            String sendDate = Utils.getFormatedDate(taskListMailModel.getSentDate(),"dd-MMM-yy");
            HeapInternal.suppress_android_widget_TextView_setText(holder.tvDate, sendDate);
            HeapInternal.suppress_android_widget_TextView_setText(holder.tvSubject, taskListMailModel.getSubject());
            // Name and organisation are joined as name, space, organisation in brackets, so "A"
            // and "B" give "A (B)".
            HeapInternal.suppress_android_widget_TextView_setText(holder.tvFromName, taskListMailModel.getFromUserName() + " (" + taskListMailModel
                    .getFromUserOrganizationName() + ")");

            // The to-name is set only when non-empty. Otherwise the field is cleared.
            if(taskListMailModel.getToUserName() != null && taskListMailModel.getToUserName().length() > 0){
                HeapInternal.suppress_android_widget_TextView_setText(holder.tvToName, taskListMailModel.getToUserName() + " (" + taskListMailModel
                        .getToUserOrganizationName() + ")");
            }else{
                HeapInternal.suppress_android_widget_TextView_setText(holder.tvToName, "");
            }

            HeapInternal.suppress_android_widget_TextView_setText(holder.tvStatus, taskListMailModel.getStatus());
            HeapInternal.suppress_android_widget_TextView_setText(holder.tvType, taskListMailModel.getCorrespondenceType());

            // The attachment count is parsed from the string with Integer.valueOf. A non-numeric
            // value throws into the catch, and the icon keeps its previous visibility.
            int count = Integer.valueOf(taskListMailModel.getAttachmentFileSize());
            // A count of zero or less hides the icon but keeps its space in the row.
            if(count > 0){
                holder.ivAttachment.setVisibility(View.VISIBLE);
            }else{
                holder.ivAttachment.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Appends, so earlier rows stay. Call clearList first to replace them.
     */
    public void updateData(ArrayList<TaskListMailModel> data){
        taskListMailModelArrayList.addAll(data);
    }

    /**
     * Also empties the caller's list, since it is the same object.
     */
    public void clearList(){
        taskListMailModelArrayList.clear();
    }

    private class Holder {
        private TextView tvMailNo;
        private TextView tvDate;
        private TextView tvSubject;
        private TextView tvFromName;
        private TextView tvToName;
        private TextView tvStatus;
        private TextView tvType;
        private ImageView ivAttachment;
    }
}
