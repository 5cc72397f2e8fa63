/*
 * Lists the people stored in SQLite so the user can switch the active one or add another. "Add New
 * User" opens the login screen. Tapping a person makes that person the stored active one and
 * restarts on the dashboard with a cleared task and no animation.
 */
package com.valtefen.reporting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtefen.reporting.adapter.PersonAdapter;
import com.valtefen.reporting.core.AppUtility;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.model.Person;

import java.util.Objects;

public class UsersFragment extends Fragment implements PersonAdapter.OnPersonClickListener {

    /**
     * Created in `onCreateView` and used later in `onClickPerson`.
     */
    private SqLite sqLite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Objects.requireNonNull(getActivity()).setTitle("Change/Add User");

        View view = inflater.inflate(R.layout.fragment_users, container, false);
        sqLite = new SqLite(getActivity());
        ListView listView = view.findViewById(R.id.listView);
        TextView textView = view.findViewById(R.id.textViewAddNew);
        textView.setText(AppUtility.getHTMLText("<u><font color='blue'>Add New User</font></u>"));
        textView.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            Objects.requireNonNull(getActivity()).overridePendingTransition(0, 0);
        });
        // The list is read once, when the view is created, so people added elsewhere appear only
        // after this view is created again.
        PersonAdapter personAdapter = new PersonAdapter(sqLite.getPersons(), this);
        listView.setAdapter(personAdapter);
        return view;
    }

    @Override
    public void onClickPerson(Person person) {
        // Marks the current person as no longer active first, then activates the chosen one, so
        // the dashboard finds only the new selection active.
        sqLite.unActiveAndDeletePerson(0, null);
        sqLite.ActivePerson(person.getPersonID());
        Intent intent = new Intent(getActivity(), DashboardActivity.class);
        // These flags clear the back stack, and together with the zero-duration transition they
        // make the switch immediate.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).overridePendingTransition(0, 0);
    }
}
