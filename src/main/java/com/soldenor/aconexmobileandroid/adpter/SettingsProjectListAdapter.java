/*
 * Lists project name strings and gives the row whose text equals the name set through selectedText
 * the selected background colour. selectedText only stores the name. The caller must refresh the
 * list for the highlight to move. Rows are recycled through a Holder in the view tag, and binding
 * errors are printed per row.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class SettingsProjectListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<String> projectList;
    /**
     * Name of the highlighted project. When it is null, every row gets a white background.
     */
    private String name;

    public SettingsProjectListAdapter(Context context, ArrayList<String> projectList) {

        this.projectList = projectList;
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return projectList.size();
    }

    @Override
    public Object getItem(int position) {
        return projectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder viewHolder = null;
        if (convertView == null) {
            viewHolder = new Holder();
            convertView = inflater.inflate(R.layout.row_project_list, null);

            viewHolder.tvProject = (TextView) convertView
                    .findViewById(R.id.row_project_list_tv_project);
            viewHolder.llParent = (LinearLayout) convertView
                    .findViewById(R.id.row_project_list_rl_parent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        try {
            // Colour and typeface are reset on each bind, so a recycled row drops any earlier
            // styling.
            viewHolder.tvProject.setTextColor(mContext.getResources().getColor(R.color.Black));
            viewHolder.tvProject.setTypeface(null, Typeface.NORMAL);
            HeapInternal.suppress_android_widget_TextView_setText(viewHolder.tvProject, projectList.get(position));
            // The match is exact and case-sensitive, so "Site A" highlights only a row reading
            // "Site A", not "site a".
            if (name != null && (name.equals(projectList.get(position)))) {
                viewHolder.llParent.setBackgroundColor(mContext.getResources().getColor(R.color.mail_list_selected));
            } else {
                // Other rows are set back to white, so a recycled row that was highlighted loses
                // its highlight.
                viewHolder.llParent.setBackgroundColor(Color.WHITE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Stores the name only, with no redraw.
     */
    public void selectedText(String txt){
        this.name = txt;
    }

    private class Holder {

        private TextView tvProject;
        private LinearLayout llParent;
    }
}
