/*
 * Shows a caller-owned list of Menu.ChildMenu as grid cells. Each cell is built by
 * MenuAdapter.bindCell, so child cells look like top-level menu cells and use the same logo
 * fallback. getView rebinds the click listener on every call, so a recycled cell reports the child
 * now at its position.
 */
package com.valtefen.reporting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtefen.reporting.model.Menu;

import java.util.ArrayList;

/**
 * Grid adapter for one menu's children, in the same cells as MenuAdapter. A tap on a cell hands
 * its ChildMenu to the listener.
 */
public class ChildMenuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Menu.ChildMenu> childMenus;
    /**
     * Must be non-null: the click lambda in getView calls it without a check.
     */
    private final OnClickListenerChildMenu onClickListenerChildMenu;

    public interface OnClickListenerChildMenu {
        void onClickChildMenu(Menu.ChildMenu childMenu);
    }

    public ChildMenuAdapter(Context context, ArrayList<Menu.ChildMenu> childMenus, OnClickListenerChildMenu onClickListenerChildMenu) {
        this.context = context;
        // The list is kept by reference, so caller changes show once the grid is told its data
        // changed.
        this.childMenus = childMenus;
        this.onClickListenerChildMenu = onClickListenerChildMenu;
    }

    @Override
    public int getCount() {
        return childMenus.size();
    }

    @Override
    public Menu.ChildMenu getItem(int position) {
        return childMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable when the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Menu.ChildMenu childMenu = getItem(position);
        convertView = MenuAdapter.bindCell(context, convertView, parent, childMenu.getMenuName(), childMenu.getImage());
        // Replaces any listener the recycled view had, so a tap never reports the child the cell
        // showed before.
        convertView.setOnClickListener(v -> onClickListenerChildMenu.onClickChildMenu(childMenu));
        return convertView;
    }
}
