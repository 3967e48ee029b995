/*
 * Shows a list of strings as tappable rows, where each tap toggles whether that string is
 * selected, marked by a check icon and a highlight colour. Selection is kept as a list of the
 * string values themselves. As a result it survives replacing the displayed list through
 * searchedItem, and rows with equal text share one selection state. Callers preload selections
 * with selectedItem or selectedItemList and read them back with getSelectedItems.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldenor.aconexmobileandroid.R;

import java.util.ArrayList;

public class CommonListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> itemList;
    /**
     * Holds selected values rather than positions.
     */
    private ArrayList<String> selectedItemList = new ArrayList<>();
    private LayoutInflater inflater;
    public CommonListAdapter(Context context, ArrayList<String> itemList) {
        mContext = context;
        this.itemList = itemList;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int index) {
        return itemList.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Swaps the displayed list while keeping the selections. Nothing here notifies the list view,
     * so the caller refreshes it.
     */
    public void searchedItem(ArrayList<String> searchItem) {
        itemList = searchItem;
    }

    /**
     * Returns the live list, so changes the caller makes to it alter what is shown as selected.
     */
    public ArrayList<String> getSelectedItems() {
        return selectedItemList;
    }

    /**
     * Clears the selection, not the displayed items.
     */
    public void clearSearchedItems() {
        selectedItemList.clear();
    }

    @Override
    public View getView(final int position, View mConvertView, ViewGroup parent) {
        final Holder holder;
        if (mConvertView == null) {
            holder = new Holder();
            mConvertView = inflater.inflate(R.layout.row_common_list_item, null);
            holder.dataValue = (TextView) mConvertView.findViewById(R.id.row_common_list_tv_item_name);
            mConvertView.setTag(holder);

        } else {
            holder = (Holder) mConvertView.getTag();
        }
        holder.dataValue.setText(itemList.get(position));
        // Each bind sets both the icon and the background, since a recycled row may still show
        // another item's selection state.
        if (selectedItemList.contains(itemList.get(position))) {
            holder.dataValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_correct_mark), null);
            holder.dataValue.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mail_list_selected));
        } else {
            holder.dataValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.dataValue.setBackgroundColor(0);
        }
        holder.dataValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle keys on the row's current text, which equals itemList.get(position)
                // as set during binding.
                String value = ((TextView) v).getText().toString();
                if (selectedItemList.contains(value)) {
                    holder.dataValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    selectedItemList.remove(value);
                    holder.dataValue.setBackgroundColor(0);
                } else {
                    holder.dataValue.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.icon_correct_mark), null);
                    selectedItemList.add(value);
                    holder.dataValue.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mail_list_selected));
                }
            }
        });
        return mConvertView;
    }

    private class Holder {
        private TextView dataValue;

    }

    public void selectedItem(String str) {
        selectedItemList.clear();
        // Parses a comma-separated string and skips empty pieces, so "a,,b" gives [a, b] and an
        // empty string gives an empty selection.
        String[] strArray = str.split(",");
        for (String item : strArray) {
            if (item.length() > 0)
                selectedItemList.add(item);
        }
    }
    public void selectedItemList(ArrayList<String> selectedItemList) {
        // Copies the given values into a fresh list, so later edits by the caller do not change
        // the selection; null leaves the selection empty.
        this.selectedItemList = new ArrayList<>();
        if(selectedItemList!=null)
        this.selectedItemList.addAll(selectedItemList);
    }
}
