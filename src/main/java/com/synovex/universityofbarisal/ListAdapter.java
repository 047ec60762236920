/*
 * Feeds two parallel lists to a ListView. The row count comes from ids, while each row's text and
 * getItem read names at the same position, so names must be at least as long as ids. The
 * designation, cell and email lists passed to the constructor are not kept.
 */
package com.synovex.universityofbarisal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The offline list of a staff screen: one row per stored id, showing the name. The screens keep
 * the other columns for their own click handlers.
 */
public class ListAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> ids;
    ArrayList<String> names;

    public ListAdapter(Context context, ArrayList<String> ids, ArrayList<String> names,
                       ArrayList<String> designations, ArrayList<String> cells, ArrayList<String> emails) {
        this.context = context;
        this.ids = ids;
        this.names = names;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is set again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.listview_row_design_without_image, parent, false);
        }
        TextView name = view.findViewById(R.id.rd_textview);
        name.setText(names.get(position));
        return view;
    }
}
