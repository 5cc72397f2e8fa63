package com.valtefen.reporting.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valtefen.reporting.R;
import com.valtefen.reporting.core.AsyncRequest;

import org.json.JSONObject;

/**
 * Dialog showing the picture the API returns for a link, as Base64 text in "dataObject". When
 * there is none, a "not available" text shows instead.
 */
public class ImagePopUp extends DialogFragment {

    public ImagePopUp() {
        // Required empty public constructor
    }

    /**
     * @param link - API path of the picture, relative to the stored API base.
     */
    public static ImagePopUp newInstance(String link) {
        ImagePopUp fragment = new ImagePopUp();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_popup, container, false);
        ImageView imageView = view.findViewById(R.id.imageViewPopUp);
        TextView textView = view.findViewById(R.id.textViewPopUp);

        new AsyncRequest((response, requestCode) -> {
            Bitmap bitmap = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status")) {
                    byte[] decodedString = Base64.decode(jsonObject.getString("dataObject").getBytes(), Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are no picture.
                    bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }
            } catch (Exception ignored) {
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(R.string.not_available);
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }, getActivity(), "Get", null, null, 1).execute(requireArguments().getString("link"));
        return view;
    }
}
