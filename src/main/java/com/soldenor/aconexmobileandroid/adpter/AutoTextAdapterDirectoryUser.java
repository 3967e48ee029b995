/*
 * Supplies suggestion rows for an auto-complete field from a list of directory entries, each of
 * which may be a user or a group. The filter scans the full list for entries whose user name or
 * group name contains the typed text, ignoring case. It stores the matches in a second list, which
 * getCount, getItem and getView all read. The scan is posted to the UI thread of the hosting
 * NewMailActivity, so the context passed in must be that activity. publishResults then either
 * refreshes the view or invalidates it, depending on the result count.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.view.NewMailActivity;

import java.util.ArrayList;

public class AutoTextAdapterDirectoryUser extends ArrayAdapter<Object> implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Full source list set by the constructor; filtering reads it but never modifies it.
     */
    private ArrayList<DirectoryUserModel> directoryUserList = new ArrayList<>();
    /**
     * Current matches; it starts empty, so nothing is shown until a filter has run.
     */
    private ArrayList<DirectoryUserModel> searchedDirectoryUserList = new ArrayList<>();

    public AutoTextAdapterDirectoryUser(Context context, int textViewResourceId, ArrayList<DirectoryUserModel> directoryUserList) {
        // The base adapter is given no items; this class serves every count, item and row from
        // searchedDirectoryUserList instead.
        super(context, textViewResourceId);
        this.context = context;
        this.directoryUserList = directoryUserList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return  searchedDirectoryUserList.size();
    }

    @Override
    public Object getItem(int index) {
        // A non-null user id marks a user, whose user name becomes the text put into the field;
        // any other entry yields its group name.
        if(searchedDirectoryUserList.get(index).getUserId()!=null) {
            return searchedDirectoryUserList.get(index).getUserName();
        }
        else
        {
            return searchedDirectoryUserList.get(index).getGroupName();
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View mConvertView, ViewGroup parent) {
        Holder holder;
        if (mConvertView == null) {
            holder = new Holder();
            mConvertView = inflater.inflate(R.layout.row_directory_list, null);
            holder.userName = (TextView) mConvertView.findViewById(R.id.row_directory_list_tv_contact_name);
            holder.organizationName = (TextView) mConvertView.findViewById(R.id.row_directory_list_tv_address);
        } else {
            // Reused rows carry their Holder as the view tag, which is set at the end of every
            // call.
            holder = (Holder) mConvertView.getTag();
        }
        try {
            // Here a non-null group id selects the group form: the group name with an empty second
            // line. Otherwise the row shows the user name and the organization.
            if(searchedDirectoryUserList.get(position).getGroupId()!=null) {
                holder.userName.setText(searchedDirectoryUserList.get(position).getGroupName());
                holder.organizationName.setText("");
            }
            else{
                holder.userName.setText(searchedDirectoryUserList.get(position).getUserName());
                holder.organizationName.setText(searchedDirectoryUserList.get(position).getOrganizationName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mConvertView.setTag(holder);
        return mConvertView;
    }
    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // A non-empty result redraws the rows; a null or zero-count result invalidates the
                // data set instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                ((NewMailActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null constraint leaves the previous matches untouched and returns
                        // results with a count of zero.
                        if (constraint != null) {
                            searchedDirectoryUserList.clear();
                            try {
                                for(int i=0; i<directoryUserList.size();i++) {
                                    // Matching is a case-insensitive substring test, so "an"
                                    // matches "Dana". An entry whose user name and group name both
                                    // match is added twice.
                                    if (directoryUserList.get(i).getUserName()!=null && directoryUserList.get(i).getUserName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        searchedDirectoryUserList.add(directoryUserList.get(i));
                                    }
                                    if (directoryUserList.get(i).getGroupName()!=null && directoryUserList.get(i).getGroupName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        searchedDirectoryUserList.add(directoryUserList.get(i));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            filterResults.values = searchedDirectoryUserList;
                            filterResults.count = searchedDirectoryUserList.size();
                        }
                    }
                });
                return filterResults;
            }
        };
        return myFilter;
    }
    private class Holder {
        private TextView userName;
        private TextView organizationName;
    }
}
