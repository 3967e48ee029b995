/*
 * Shows a list of strings and gives the row equal to the string passed to selectedItem the
 * selected background colour, ignoring case. Each getView call inflates a new row view and never
 * reuses convertView.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;

public class SingleChoiceListAdapter extends BaseAdapter {

    private ArrayList<String> item;
    private Context mContext;
    private LayoutInflater inflater;
    private String data="";

    public SingleChoiceListAdapter(Context context, ArrayList<String> mItem){
        mContext = context;
        item = mItem;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view=inflater.inflate(R.layout.row_common_list_item, null);
        TextView tv_item_name=(TextView) view.findViewById(R.id.row_common_list_tv_item_name);
        HeapInternal.suppress_android_widget_TextView_setText(tv_item_name, item.get(position));
        // The comparison ignores case, so an item "Open" matches a selection "open".
        if (item.get(position).equalsIgnoreCase(data))
        {
            tv_item_name.setBackgroundColor(mContext.getResources().getColor(R.color.mail_list_selected));
        }
        else
        {
            // Other rows get a transparent background.
            tv_item_name.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    /**
     * Stores the value only. The highlight moves when the caller refreshes the list.
     */
    public void selectedItem(String str){
        this.data=str;
    }
}
