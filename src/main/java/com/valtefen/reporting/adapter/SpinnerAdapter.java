package com.valtefen.reporting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtefen.reporting.R;
import com.valtefen.reporting.model.SpinnerItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing each SpinnerItem's value. It works on the caller's list itself, so add
 * and clear change that list too.
 */
public class SpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SpinnerItem> items;

    public SpinnerAdapter(Context context, ArrayList<SpinnerItem> items) {
        this.context = context;
        this.items = items;
    }

    public void add(SpinnerItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Position of the first item with this key. With no match it is 0, the placeholder's place,
     * so callers can pass it straight to setSelection.
     */
    public int getPos(int key) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKey() == key) return i;
        }
        return 0;
    }

    /**
     * Same as getPos(int) but matched on the string key.
     */
    public int getPos(String stringKey) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStringKey().equals(stringKey)) return i;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Also used for the drop-down rows, as BaseAdapter's getDropDownView calls it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewSpinnerItem)).setText(getItem(position).getValue());
        return convertView;
    }
}
