/*
 * Backs a directory search result list in which each row shows a group, user or guest entry. When
 * the adapter is hosted by NewMailDirectoryActivity, each row also has To, Cc and Bcc buttons that
 * append an encoded recipient string to the public nameTo, nameCc and nameBcc lists. Two lists are
 * kept: directoryUserList is the unfiltered source, and filteredDirectoryUserList is what rows and
 * getItem read; both start as the same list. ItemFilter builds a filtered list, and publishResults
 * swaps it in and calls notifyDataSetChanged, which refreshes the cached row count. setFlag
 * switches every later binding to the plain user layout.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.model.DirectoryUserModel;
import com.soldenor.aconexmobileandroid.view.NewMailDirectoryActivity;

import java.util.ArrayList;

/**
 * Adapter class for search result list
 */
public class DirectoryUserAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows are bound from this list. publishResults replaces it wholesale, with either a new list
     * of matches or directoryUserList itself when the query is empty.
     */
    private ArrayList<DirectoryUserModel> filteredDirectoryUserList;
    /**
     * Unfiltered source. Every filter pass searches this list, so a new query is never narrowed
     * from a previous result.
     */
    private ArrayList<DirectoryUserModel> directoryUserList;
    private LayoutInflater inflater;
    /**
     * When true, rows are drawn by search result type; after setFlag it is false and every row is
     * drawn as a user with name and organisation.
     */
    private boolean flag = true;
    /** Row count as last published: the lists are filled by a background task until notifyDataSetChanged. */
    private int count;

    /**
     * Recipients picked with the To button, one string per click, so repeated clicks on the same
     * row add duplicate entries. Users are stored as name, separator, user id; groups as group
     * name, two separators, group id.
     */
    public ArrayList<String> nameTo = new ArrayList<>();
    /**
     * Same format as nameTo, filled by the Cc button.
     */
    public ArrayList<String> nameCc = new ArrayList<>();
    /**
     * Same format as nameTo, filled by the Bcc button.
     */
    public ArrayList<String> nameBcc = new ArrayList<>();

    /**
     * A single filter instance is returned by every getFilter call, so repeated queries share it.
     */
    private ItemFilter itemFilter = new ItemFilter();

    /**
     * Constructor for this adapter class
     *
     * @param context           Context of calling
     * @param searchResultArray Array object of search result item
     */
    public DirectoryUserAdapter(Context context, ArrayList<DirectoryUserModel> searchResultArray) {
        this.context = context;
        this.directoryUserList = searchResultArray;
        this.filteredDirectoryUserList = searchResultArray;
        this.count = searchResultArray.size();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<DirectoryUserModel> getFilteredDirectoryUserList() {
        return filteredDirectoryUserList;
    }

    @Override
    public int getCount() {
        // Returns the cached count rather than the live list size, so the size the ListView sees
        // changes only through notifyDataSetChanged.
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is refreshed before super so that the redraw triggered there reads the size of
        // the list just published.
        count = filteredDirectoryUserList.size();
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return filteredDirectoryUserList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder holder;
        // A row is inflated only when there is no recycled view. Recipient buttons are shown only
        // when the hosting context is the new-mail directory screen; elsewhere they are hidden and
        // take no space.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.row_directory_list, null);
            holder.userName = view.findViewById(R.id.row_directory_list_tv_contact_name);
            holder.organizationName = view.findViewById(R.id.row_directory_list_tv_address);
            holder.ivUserType = view.findViewById(R.id.row_directory_list_iv_contact_image);
            holder.btnTo = view.findViewById(R.id.row_directory_list_btn_to);
            holder.btnCc = view.findViewById(R.id.row_directory_list_btn_cc);
            holder.btnBcc = view.findViewById(R.id.row_directory_list_btn_bcc);
            if (context instanceof NewMailDirectoryActivity) {
                holder.btnTo.setVisibility(View.VISIBLE);
                holder.btnCc.setVisibility(View.VISIBLE);
                holder.btnBcc.setVisibility(View.VISIBLE);
            } else {
                holder.btnTo.setVisibility(View.GONE);
                holder.btnCc.setVisibility(View.GONE);
                holder.btnBcc.setVisibility(View.GONE);
            }
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Group rows show the group name with an empty organisation; user and guest rows show name
        // and organisation and differ only in icon. A type string matching none of the three sets
        // none of the row's views.
        if (flag) {
            if (filteredDirectoryUserList.get(position).getSearchResultType().equals("GROUP_TYPE")) {
                holder.userName.setText(filteredDirectoryUserList.get(position).getGroupName());
                holder.organizationName.setText("");
                holder.ivUserType.setImageResource(R.drawable.directory_group_type_logo);
            } else if (filteredDirectoryUserList.get(position).getSearchResultType().equals("USER_TYPE")) {
                holder.userName.setText(filteredDirectoryUserList.get(position).getUserName());
                holder.organizationName.setText(filteredDirectoryUserList.get(position).getOrganizationName());
                holder.ivUserType.setImageResource(R.drawable.icon_branding_logo);
            } else if (filteredDirectoryUserList.get(position).getSearchResultType().equals("GUEST_TYPE")) {
                holder.userName.setText(filteredDirectoryUserList.get(position).getUserName());
                holder.organizationName.setText(filteredDirectoryUserList.get(position).getOrganizationName());
                holder.ivUserType.setImageResource(R.drawable.directory_guest_type_logo);
            }
        } else {
            holder.userName.setText(filteredDirectoryUserList.get(position).getUserName());
            holder.organizationName.setText(filteredDirectoryUserList.get(position).getOrganizationName());
            holder.ivUserType.setImageResource(R.drawable.icon_branding_logo);
        }

        // Listeners are reattached on every bind so that a recycled row acts on its current
        // position. An entry with a user id is stored as user name + split + user id; one without
        // is stored as group name + split + split + group id, the doubled separator marking the
        // group form. With separator S, a group named Design with id 7 becomes DesignSS7.
        holder.btnTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredDirectoryUserList.get(position).getUserId() != null) {
                    nameTo.add(filteredDirectoryUserList.get(position).getUserName()
                            + context.getString(R.string.split) + filteredDirectoryUserList.get(position).getUserId());
                } else {
                    nameTo.add(filteredDirectoryUserList.get(position).getGroupName()
                            + context.getString(R.string.split) + context.getString(R.string.split)
                            + filteredDirectoryUserList.get(position).getGroupId());
                }
                Toast.makeText(context, "Contact added to To field"
                        , Toast.LENGTH_SHORT).show();

            }
        });

        // Same encoding as the To button, appended to nameCc.
        holder.btnCc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredDirectoryUserList.get(position).getUserId() != null) {
                    nameCc.add(filteredDirectoryUserList.get(position).getUserName()
                            + context.getString(R.string.split) + filteredDirectoryUserList.get(position).getUserId());
                } else {
                    nameCc.add(filteredDirectoryUserList.get(position).getGroupName()
                            + context.getString(R.string.split) + context.getString(R.string.split)
                            + filteredDirectoryUserList.get(position).getGroupId());
                }
                Toast.makeText(context, "Contact added to Cc field"
                        , Toast.LENGTH_SHORT).show();

            }
        });

        // Same encoding as the To button, appended to nameBcc.
        holder.btnBcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filteredDirectoryUserList.get(position).getUserId() != null) {
                    nameBcc.add(filteredDirectoryUserList.get(position).getUserName()
                            + context.getString(R.string.split) + filteredDirectoryUserList.get(position).getUserId());
                } else {
                    nameBcc.add(filteredDirectoryUserList.get(position).getGroupName()
                            + context.getString(R.string.split) + context.getString(R.string.split)
                            + filteredDirectoryUserList.get(position).getGroupId());
                }
                Toast.makeText(context, "Contact added to Bcc field"
                        , Toast.LENGTH_SHORT).show();

            }
        });

        return view;
    }

    /**
     * One-way switch: nothing sets flag back to true, and rows already on screen change only when
     * they are next bound.
     */
    public void setFlag() {
        this.flag = false;
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private class Holder {
        private TextView userName;
        private TextView organizationName;
        private ImageView ivUserType;
        private Button btnTo;
        private Button btnCc;
        private Button btnBcc;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is case-insensitive because both the query and each field are lower-cased
            // before the substring test.
            String filterString = constraint.toString().toLowerCase();

            Log.v("Adapter String", filterString);
            FilterResults results = new FilterResults();

            // An empty query returns the source list itself, which restores the full list.
            if (!TextUtils.isEmpty(filterString)) {
                final ArrayList<DirectoryUserModel> list;
                list = new ArrayList<>();
                // This local count shadows the adapter's cached count field, which changes only in
                // notifyDataSetChanged.
                int count = directoryUserList.size();
                for (int i = 0; i < count; i++) {
                    String filterableUserString = directoryUserList.get(i).getUserName();
                    String filterableOrganizationString = directoryUserList.get(i).getOrganizationName();
                    String filterableGroupString = directoryUserList.get(i).getGroupName();

                    // A row matches when any non-empty one of user name, organisation name or
                    // group name contains the query. For example, query "ac" keeps a user named
                    // Jack or an organisation named Acme (lower-cased to acme).
                    if ((!TextUtils.isEmpty(filterableUserString) && filterableUserString.toLowerCase().contains(filterString))
                            || ((!TextUtils.isEmpty(filterableOrganizationString) && filterableOrganizationString.toLowerCase().contains(filterString))
                            || (!TextUtils.isEmpty(filterableGroupString) && filterableGroupString.toLowerCase().contains(filterString)))) {
                        list.add(directoryUserList.get(i));
                    }
                }
                results.values = list;
                results.count = list.size();
            } else {
                results.values = directoryUserList;
                results.count = directoryUserList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs after performFiltering. Swapping the list before notifying keeps the cached
            // count and the bound rows in step.
            filteredDirectoryUserList = (ArrayList<DirectoryUserModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
