/*
 * Shows a caller-owned list of top-level Menu objects as grid cells. It also holds the static
 * bindCell, which ChildMenuAdapter uses too: it inflates or reuses a menu_item cell and sets its
 * label and image. getView then attaches a listener that reports the tapped Menu.
 */
package com.valtefen.reporting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtefen.reporting.R;
import com.valtefen.reporting.model.Menu;

import java.util.ArrayList;

/**
 * Grid adapter for the dashboard's top-level menus. A tap on a cell hands its Menu to the
 * listener.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Menu> menus;
    /**
     * Called by each cell's click lambda without a null check, so it must be set.
     */
    private final OnClickListenerMenu onClickListenerMenu;

    public interface OnClickListenerMenu {
        void onClickMenu(Menu menu);
    }

    public MenuAdapter(Context context, ArrayList<Menu> menus, OnClickListenerMenu onClickListenerMenu) {
        this.context = context;
        this.menus = menus;
        this.onClickListenerMenu = onClickListenerMenu;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Menu getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Menu menu = getItem(position);
        // bindCell may return a new view when convertView is null, so its result replaces the
        // local before the listener is attached.
        convertView = bindCell(context, convertView, parent, menu.getMenuName(), menu.getImage());
        convertView.setOnClickListener(v -> onClickListenerMenu.onClickMenu(menu));
        return convertView;
    }

    /**
     * Fills a menu_item cell, shared with ChildMenuAdapter. The image is Base64 text; a null,
     * empty or undecodable one shows the logo instead.
     */
    static View bindCell(Context context, View convertView, ViewGroup parent, String name, String image) {
        // Inflates only when there is no recycled view. attachToRoot is false because the
        // AdapterView adds the cell to the parent itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewMenu)).setText(name);
        // Fetched on every call because a recycled cell still holds the previous item's image.
        ImageView imageView = convertView.findViewById(R.id.imageViewMenu);
        // Stays null unless both decodes succeed, and null selects the logo below.
        Bitmap bitmap = null;
        try {
            // The null and empty checks skip decoding, so such an image goes straight to the logo.
            if (image != null && !image.equals("")) {
                // Base64.decode throws IllegalArgumentException on malformed text, and the empty
                // catch below turns that into the logo.
                byte[] imageByteArray = Base64.decode(image.getBytes(), Base64.DEFAULT);
                // Returns null when the bytes are not a picture format BitmapFactory knows, which
                // also falls through to the logo.
                bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            }
        } catch (Exception ignored) {
        }
        // Every path sets an image, so a reused cell never keeps the last menu's picture.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageResource(R.drawable.aks_logo);
        return convertView;
    }
}
