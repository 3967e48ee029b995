/*
 * Shows each project's short name in a list row. Projects whose flags rule them out get the
 * disable text colour and a help icon. Which flags count depends on the app-wide
 * isEnterpriseVersion value read from SoldenorApp. The enterprise build checks only the mobile
 * access flag. Other builds also mark projects whose MDM flag is "true". Rows are recycled through
 * a Holder in the view tag. Each bind sets both the text colour and the drawable, so a recycled
 * row never keeps the previous project's styling.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldenor.aconexmobileandroid.SoldenorApp;
import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.ProjectDetailModel;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class ProjectListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This empty list is replaced by the constructor argument, which may be null.
     */
    private ArrayList<ProjectDetailModel> projectList = new ArrayList<>();

    public ProjectListAdapter(Context context, ArrayList<ProjectDetailModel> projectList) {

        this.projectList = projectList;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows.
        if (projectList != null) {
            return projectList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return projectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder viewHolder = null;

        if (convertView == null) {
            viewHolder = new Holder();
            convertView = inflater.inflate(R.layout.row_project_list, null);

            viewHolder.tvProject = convertView.findViewById(R.id.row_project_list_tv_project);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // Any exception in binding, including a failed cast, is printed. The row is then returned
        // with whatever was set before the failure.
        try {
            final ProjectDetailModel projectDetailModel = projectList.get(position);

            HeapInternal.suppress_android_widget_TextView_setText(viewHolder.tvProject, projectDetailModel.getShortName());
            String grantDBMSAccess = projectDetailModel.getGrantMobileAppAccess();
            String mdmRequired = projectDetailModel.getMdmRequired();

            // The application context must be an SoldenorApp. Otherwise the cast throws, the catch
            // below handles it, and the row stays unstyled.
            boolean isEnterpriseVersion =
                    ((SoldenorApp)context.getApplicationContext()).isEnterpriseVersion();
            if(isEnterpriseVersion)
            {
                // The access string is compared ignoring case, so "FALSE" and "false" both mark
                // the row. A null, empty or any other value leaves it white.
                if (!TextUtils.isEmpty(grantDBMSAccess) && grantDBMSAccess
                        .equalsIgnoreCase("false")) {
                    viewHolder.tvProject.setTextColor(ContextCompat.getColor(context,R.color.project_selection_disable_text));
                    viewHolder.tvProject.setCompoundDrawablesWithIntrinsicBounds(null, null,ContextCompat.getDrawable(
                            context, R.drawable.icon_help), null);
                } else {
                    // Colour and drawable are both reset because the view may be recycled from a
                    // marked row.
                    viewHolder.tvProject.setTextColor(Color.WHITE);
                    viewHolder.tvProject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            else
            {
                // Either condition marks the row. For example, access "true" with MDM "TRUE" is
                // still shown with the help icon.
                if ((!TextUtils.isEmpty(grantDBMSAccess) && grantDBMSAccess
                        .equalsIgnoreCase("false")) || (!TextUtils.isEmpty(mdmRequired) && mdmRequired
                        .equalsIgnoreCase("true"))) {
                    viewHolder.tvProject.setTextColor(context.getResources().getColor(R.color.project_selection_disable_text));
                    viewHolder.tvProject.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(
                            context, R.drawable.icon_help), null);
                } else {
                    viewHolder.tvProject.setTextColor(Color.WHITE);
                    viewHolder.tvProject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return convertView;
    }

    private class Holder {
        private TextView tvProject;
    }
}
