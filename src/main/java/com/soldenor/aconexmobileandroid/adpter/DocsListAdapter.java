/*
 * Binds document rows for either the document list or the favourites list, depending on which
 * constructor created the adapter; the other fragment reference stays null, and row clicks go to
 * whichever one is set. Each row shows number, title, discipline, a file-type icon and favourite
 * and confidential markers, highlights the selected document, and shows a checkbox in multi-select
 * mode. Row clicks move the highlight and ask the fragment to load the document detail. Checkbox
 * clicks toggle the row position in selectedFileList, whose size is reported to the document list
 * fragment.
 */
package com.soldenor.aconexmobileandroid.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.aconexmobileandroid.R;
import com.soldenor.aconexmobileandroid.fragment.DocsListFragment;
import com.soldenor.aconexmobileandroid.fragment.FavoritesListFragment;
import com.soldenor.aconexmobileandroid.model.DocsListModel;
import com.soldenor.aconexmobileandroid.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter class for document list holder
 */
public class DocsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DocsListModel> docsListModels;
    private LayoutInflater inflater;
    /**
     * view and holder are fields that each getView call overwrites, so the listeners work from
     * their own arguments and captured values instead.
     */
    private View view = null;
    private DocsListFragment docsListFragment;
    private FavoritesListFragment favoritesListFragment;
    /**
     * Position of the last clicked row, -1 until the first click; used to clear that row's
     * highlight when another row is selected.
     */
    private int previousPosition = -1;
    private Holder holder = null;
    private boolean isCheckBoxVisible = false;
    /**
     * Row positions, as strings, whose checkbox has been clicked an odd number of times.
     */
    private ArrayList<String> selectedFileList;
    /**
     * Static, so shared by every instance. Each constructor resets it to true, and the first row
     * click afterwards skips clearing the previous highlight.
     */
    private static boolean isFirstTime;

    /**
     * Adapter method for Docfragment
     */
    public DocsListAdapter(Context context, ArrayList<DocsListModel> documentList, DocsListFragment docsListFragment) {
        isFirstTime = true;
        this.context = context;
        this.docsListModels = documentList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.docsListFragment = docsListFragment;
        selectedFileList = new ArrayList<>();
    }

    /**
     * Adapter method for favorite fragment
     */
    public DocsListAdapter(Context context, ArrayList<DocsListModel> documentList,
                           FavoritesListFragment favoritesListFragment) {
        isFirstTime = true;
        this.context = context;
        this.docsListModels = documentList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.favoritesListFragment = favoritesListFragment;
        selectedFileList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return docsListModels.size();
    }

    @Override
    public Object getItem(int i) {
        return docsListModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ArrayList<String> getSelectedFileList() {
        return selectedFileList;
    }

    /**
     * getView method of adapter class
     *
     * @param position - item position
     * @param convertView - view parameter
     * @param parent - parent view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        view = convertView;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.row_docs_list, null);
            holder.tvDocNo = view.findViewById(R.id.row_doc_list_tv_doc_no);
            holder.tvTitle = view.findViewById(R.id.row_doc_list_tv_doc_title);
            holder.tvDiscipline = view.findViewById(R.id.row_doc_list_tv_disc);
            holder.chkBox = view.findViewById(R.id.row_doc_list_cb_transmit);
            holder.ivConfidential = view.findViewById(R.id.row_doc_list_iv_confidential);
            holder.ivFileType = view.findViewById(R.id.row_doc_list_iv_file_type);
            holder.ivFavorite = view.findViewById(R.id.row_doc_list_iv_favorite);
            // The checkbox carries its current row position as a tag, refreshed on reuse below, so
            // its click listener indexes the right model.
            holder.chkBox.setTag(position);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
            ((Holder) view.getTag()).chkBox.setTag(position);
        }

        if (isCheckBoxVisible) {
            holder.chkBox.setVisibility(View.VISIBLE);
        } else {
            holder.chkBox.setVisibility(View.GONE);
        }

        final DocsListModel model = docsListModels.get(position);

        holder.tvDocNo.setText(model.getDocumentNo());
        holder.tvTitle.setText(model.getTitle());
        holder.tvDiscipline.setText(model.getDiscipline());
        holder.ivFileType.setImageDrawable(Utils.getFileTypeImage(context, model.getFileName()));
        holder.ivFavorite.setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);

        // Selection is stored on the model, so the highlight survives recycling and redraws.
        if (model.isSelected()) {
            view.setBackgroundColor(context.getResources().getColor(R.color.doc_detail_bg));
        } else {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // Checked state is applied only to visible checkboxes. Hidden ones are updated when
        // showMultiSelect shows them again and the rows rebind.
        if (holder.chkBox.getVisibility() == View.VISIBLE) {
            holder.chkBox.setChecked(model.isCheckBoxSelected());
        }

        if (model.isConfidential()) {
            holder.ivConfidential.setVisibility(View.VISIBLE);
        } else {
            holder.ivConfidential.setVisibility(View.GONE);
        }

        // A click on an unselected row selects it and, except on the first click, clears the row
        // at previousPosition if that position is still in range. For example, clicking row 2 and
        // then row 5 leaves only row 5 selected. Clicking the selected row again only reloads the
        // detail.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyBoard(context, view);
                if (!model.isSelected()) {
                    model.setSelected(true);
                    if (!isFirstTime){
                        if (previousPosition >= 0 && docsListModels.size() > previousPosition) {
                            docsListModels.get(previousPosition).setSelected(false);
                        }
                    } else {
                        isFirstTime = false;
                    }
                }
                previousPosition = position;

                // The row's id is its position, set at the end of getView, so it indexes the model
                // list for the detail call.
                int id = view.getId();
                if (docsListFragment != null) {
                    docsListFragment.loadDocDetailFragment(docsListModels.get(id).getDocumentId(), id);
                } else if (favoritesListFragment != null) {
                    favoritesListFragment.loadMailOrDocumentDetailFragment(docsListModels.get(id).getDocumentId(), id);
                }
                // Redraws so the old highlight disappears and the new one shows.
                notifyDataSetChanged();
            }
        });

        holder.chkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List membership is toggled independently of isChecked. For example, two clicks
                // on row 3 add "3" and then remove it, reporting counts 1 and then 0. Only the
                // document list fragment receives the count.
                int getPosition = (Integer) v.getTag();
                Log.e("Position",""+getPosition);

                docsListModels.get(getPosition)
                        .setCheckBoxSelected(((CheckBox) v).isChecked());

                if (selectedFileList.contains(String.valueOf(getPosition))){
                    selectedFileList.remove(String.valueOf(getPosition));
                } else {
                    selectedFileList.add(String.valueOf(getPosition));
                }

                if (docsListFragment != null){
                    docsListFragment.setSelectedDocumentCount(selectedFileList.size());
                }
            }
        });

        // Stores the position that the row click listener reads back with getId.
        view.setId(position);
        return view;
    }

    /**
     * Method to show the checkbox forthe documents
     * @param isCheckBoxVisible whether the checkboxes are shown
     */
    public void showMultiSelect(boolean isCheckBoxVisible) {
        // Rebinding applies the new checkbox visibility to the rows on screen.
        this.isCheckBoxVisible = isCheckBoxVisible;
        notifyDataSetChanged();
    }

    /**
     * Holder class for the adapter.
     *
     */
    private class Holder {
        private TextView tvDocNo;
        private TextView tvTitle;
        private TextView tvDiscipline;
        private CheckBox chkBox;
        private ImageView ivConfidential;
        private ImageView ivFileType;
        private ImageView ivFavorite;
    }

}
