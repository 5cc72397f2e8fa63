/*
 * Shows stored persons as person_item rows with a picture, user name and login code. The picture
 * falls back to a default profile drawable. It works like MenuAdapter.bindCell but is written
 * inline and takes its inflater from the parent's context, so no Context is stored. The click
 * listener is rebound on every getView call, so a recycled row reports the person now at its
 * position.
 */
package com.valtefen.reporting.adapter;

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
import com.valtefen.reporting.model.Person;

import java.util.List;

/**
 * List adapter for the stored users: picture, name and login code. A tap on a row hands its
 * Person to the listener.
 */
public class PersonAdapter extends BaseAdapter {
    private final List<Person> persons;
    private final OnPersonClickListener onPersonClickListener;

    public interface OnPersonClickListener {
        void onClickPerson(Person person);
    }

    /**
     * Keeps the caller's list itself, and the listener must be non-null because taps call it
     * unchecked.
     */
    public PersonAdapter(List<Person> persons, OnPersonClickListener onPersonClickListener) {
        this.persons = persons;
        this.onPersonClickListener = onPersonClickListener;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Person getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is given, with attachToRoot false so the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_item, parent, false);
        }
        // Captured as final so the click lambda below refers to this row's person.
        final Person person = getItem(position);
        ((TextView) convertView.findViewById(R.id.textViewName)).setText(person.getUserName());
        ((TextView) convertView.findViewById(R.id.textViewCode)).setText(person.getLoginCode());

        // The stored image is Base64 text; a null, empty or undecodable one shows the default
        // picture.
        ImageView imageView = convertView.findViewById(R.id.imageViewPerson);
        // Stays null unless decoding yields a picture, which picks the default drawable below.
        Bitmap bitmap = null;
        try {
            // The null or empty check avoids decoding. A bad Base64 string throws in Base64.decode
            // and is swallowed by the catch.
            if (person.getImage() != null && !person.getImage().equals("")) {
                byte[] imageByteArray = Base64.decode(person.getImage().getBytes(), Base64.DEFAULT);
                // Null for bytes that are not a known picture format, which again leads to the
                // default picture.
                bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            }
        } catch (Exception ignored) {
        }
        // Both branches set an image, so a recycled row never keeps the previous person's picture.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageResource(R.drawable.ic_profile_picture);

        // Replaces the recycled row's earlier listener, so the tap reports this row's person.
        convertView.setOnClickListener(v -> onPersonClickListener.onClickPerson(person));
        return convertView;
    }
}
