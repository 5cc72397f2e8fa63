/*
 * Supplies autocomplete suggestions by querying the server for the typed text and listing the
 * people it returns. The filter's performFiltering runs off the UI thread and calls
 * findNameValues. That method builds the URL from the stored API base, the path given at
 * construction and the encoded keyword, then parses the JSON array with Gson. publishResults, on
 * the UI thread, replaces resultList, which getCount, getItem and getView all read.
 */
package com.valtefen.reporting.core;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valtefen.reporting.R;
import com.valtefen.reporting.model.PersonList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
    private final ArrayList<PersonList> resultList = new ArrayList<>();
    private final Context context;
    /**
     * Path placed between the stored API base and the encoded keyword in each query.
     */
    private final String URL;

    public AutoCompleteAdapter(Context context, String URL) {
        this.context = context;
        this.URL = URL;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public PersonList getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes whenever the list is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates the autocomplete layout only for
        // new rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.autocomplete, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.textViewName)).setText(getItem(position).getName());
        // A null or empty code hides the value text for that row; a recycled row shows it again.
        if (getItem(position).getCode() != null && !getItem(position).getCode().equals("")) {
            ((TextView) convertView.findViewById(R.id.textViewValue)).setText(getItem(position).getCode());
            convertView.findViewById(R.id.textViewValue).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.textViewValue).setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    ArrayList<PersonList> personLists = findNameValues(context, constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = personLists;
                    filterResults.count = personLists.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // No results, or a null constraint, keep the previous suggestions in resultList
                // but invalidate the view.
                if (results != null && results.count > 0) {
                    Object personLists = results.values;
                    resultList.clear();

                    // Each item is type-checked instead of casting the whole list, so entries that
                    // are not PersonList are skipped.
                    for (Object object : (ArrayList<?>) personLists) {
                        if (object instanceof PersonList) {
                            resultList.add((PersonList) object);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }};
    }

    /**
     * Blocks on the network and is called only from performFiltering, off the UI thread. Any
     * exception, from the stored session, the request or JSON parsing, is swallowed and the empty
     * list is returned. One case is the status-false object Connection returns on failure, which
     * does not parse as an array.
     */
    private ArrayList<PersonList> findNameValues(Context context, final String keyword) {
        String result;
        String strToken;
        String strMac;
        String strSerial;
        ArrayList<PersonList> personsList = new ArrayList<>();

        try {
            SqLite db = new SqLite(context);
            strToken = db.getPerson().getApiKey();
            strMac = AppUtility.getMac();
            strSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The keyword is URL-encoded, with spaces as "%20", so "ab cd" is sent as "ab%20cd".
            String uri = db.getValues("API") + URL + URLEncoder.encode(keyword.trim(), "UTF-8").replace("+", "%20");
            result = Connection.getAPIResponse(uri, strToken, strMac, strSerial);
            Type listType = new TypeToken<ArrayList<PersonList>>() {
            }.getType();
            personsList = (new Gson()).fromJson(result, listType);

        } catch (Exception ignored) {

        }

        return personsList;
    }

}
