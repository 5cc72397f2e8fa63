/*
 * Reconfigures the filter dialog's value box each time the "search by" choice changes. It first
 * resets the box to plain, editable text with no icon and no click handler. It then either turns
 * typing off when the chosen key is empty or "0", or turns the box into a date field whose tap
 * opens a date picker. A picked date is written straight into the fragment's PublishFromDate and
 * PublishToDate, which the fragment's search later formats and sends.
 */
package com.valtefen.reporting.emp.student;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.valtefen.reporting.R;
import com.valtefen.reporting.model.SpinnerItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

class SearchByListener implements AdapterView.OnItemSelectedListener {
    final VideoFragment fragment;
    final EditText editTextValue;

    SearchByListener(VideoFragment fragment, EditText editTextValue) {
        this.fragment = fragment;
        this.editTextValue = editTextValue;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // The item's string key decides the mode, not its label, so these keys must match the ones
        // built in the fragment's search-by adapter.
        SpinnerItem spinnerItem = (SpinnerItem) adapterView.getItemAtPosition(pos);
        editTextValue.setText("");
        editTextValue.setHint(R.string.search);
        // This also drops any click handler set on the box earlier, so after each selection only
        // the date branch below leaves a handler in place.
        editTextValue.setOnClickListener(null);
        if (!editTextValue.isFocusable()) {
            editTextValue.setFocusable(true);
            editTextValue.setClickable(true);
            editTextValue.setFocusableInTouchMode(true);
        }
        editTextValue.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // The search-by placeholder has key "", so until a real field is chosen the box takes no
        // typed input.
        if (Objects.equals(spinnerItem.getStringKey(), "") || spinnerItem.getStringKey().equalsIgnoreCase("0")) {
            editTextValue.setInputType(InputType.TYPE_NULL);
        } else{
           if (spinnerItem.getStringKey().equalsIgnoreCase("PublishedOn")) {
                editTextValue.setHint(R.string.dd_mm_yyyy);
                // Made unfocusable so a tap reaches the click handler and opens the picker instead
                // of the keyboard; the text can then only come from the picker.
                if (editTextValue.isFocusable()) editTextValue.setFocusable(false);
                editTextValue.setInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
                editTextValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_calendar, 0, 0, 0);
                final EditText dateS = editTextValue;
                dateS.setOnClickListener(v -> {
                    // A new Calendar is created on every tap, so the picker always opens on today
                    // rather than on the last day chosen.
                    final Calendar myCalendar = Calendar.getInstance();
                    @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    DatePickerDialog.OnDateSetListener date = (view1, year, month, dayOfMonth) -> {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        if (!Objects.equals(sdf.format(myCalendar.getTime()), "")) {
                            dateS.setText(sdf.format(myCalendar.getTime()));
                            // From is the picked day and To is one day later; picking the last day
                            // of a month gives a To on the 1st of the next month, because
                            // Calendar.add rolls the month over. The time of day is the current
                            // one, but the fragment sends only the date part.
                            fragment.PublishFromDate = myCalendar.getTime();
                            myCalendar.add(Calendar.DATE, 1);
                            fragment.PublishToDate = myCalendar.getTime();
                        }
                    };

                    DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(fragment.getActivity()), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));

                    try {
                        dialog.show();
                    } catch (Exception ignored) {

                    }
                });
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
