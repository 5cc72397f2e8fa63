/*
 * Fragment that shows one employee's profile fetched from the server. onCreate picks a login code,
 * either from the arguments or from the person stored in SQLite, and starts an asynchronous GET
 * for "employee/<code>" tagged with request type 1. asyncResponse parses the reply into a
 * JSONArray, keeps it in data and passes it to setData, which fills the views that init looked up.
 * Because the instance is retained, onCreateView reapplies the kept data to each new view. Tapping
 * the photo opens a popup for the personID that setData stored, and tapping the email starts a
 * send chooser.
 */
package com.valtefen.reporting.emp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valtefen.reporting.R;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.core.SqLite;
import com.valtefen.reporting.custom.ImagePopUp;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Responsible for loading the profile screen for the employee.
 */
public class Profile extends Fragment implements AsyncRequest.OnAsyncRequestComplete {

    /**
     * Each of these view references points into the current layout; init rebinds all of them every
     * time onCreateView inflates a new one.
     */
    private TextView txtNameValue, txtEmployeeCodeValue, txtEmployeePrimaryMobileValue, txtEmployeeEmailValue, txtEmployeePrimaryPhoneValue;
    private TextView txtEmployeeFatherNameValue, txtEmployeeAddressValue, txtEmployeeMobile;
    private ImageView imgEmployee;
    private View viewDetailVisible;
    /**
     * Stays 0 until setData reads PersonID, and is also 0 when that field is null; the photo popup
     * link is built from it.
     */
    private int personID;
    /**
     * Last parsed reply, kept so that onCreateView can refill fresh views without requesting
     * again.
     */
    private JSONArray data;

    public Profile() {
        // Required empty public constructor
    }

    /**
     * Returns the instance of the fragment.
     *
     * @param loginCode    - Login name of the person.
     * @param isFromNavBar - <code>true</code> to load the profile of the logged-in person instead.
     */
    public static Profile newInstance(String loginCode, boolean isFromNavBar) {
        // onCreate reads the keys "loginCode" and "isProfile"; the isFromNavBar flag is stored
        // under "isProfile".
        Profile fragment = new Profile();
        Bundle args = new Bundle();
        args.putString("loginCode", loginCode);
        args.putBoolean("isProfile", isFromNavBar);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void asyncResponse(String response, int type) {
        // Type 1 matches the request built in onCreate; replies of any other type are ignored.
        if (type == 1) { //Employee Profile Data.
            try {
                // This stays null until init has run, so a reply that arrives before the view
                // exists skips the visibility change.
                if (viewDetailVisible != null) {
                    viewDetailVisible.setVisibility(View.VISIBLE);
                }
                // An empty array is caught as text before parsing; it only shows a toast and
                // leaves data unchanged. A null response throws inside the try and lands in the
                // catch.
                if (response.trim().equals("[]")) {
                    Toast.makeText(getActivity(), "No data for that person", Toast.LENGTH_LONG).show();
                } else {
                    // The field is assigned before setData so that a later onCreateView can reuse
                    // the same reply.
                    setData(data = new JSONArray(response));
                }
            } catch (Exception e) {
                Log.d("", e.getMessage());
                Toast.makeText(getActivity(), "All data not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not re-created on configuration change, so onCreate and its
        // request run only once per instance; onCreateView fills new views from the kept reply.
        setRetainInstance(true);

        String link;
        // Arguments are assumed present, as newInstance always sets them.
        if (getArguments().getBoolean("isProfile")) {
            SqLite sqLite = new SqLite(getActivity());
            // The login code of the person stored locally in SQLite.
            link = "employee/" + sqLite.getPerson().getLoginCode();
        } else {
            link = "employee/" + getArguments().getString("loginCode");
        }
        // The final 1 is the request type that comes back to asyncResponse as its type argument.
        AsyncRequest request = new AsyncRequest(this, getActivity(), "GET", null, null, 1);
        request.execute(link);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.requireNonNull(getActivity()).setTitle("Profile");
        View view = inflater.inflate(R.layout.fragment_employee_profile, container, false);
        view = init(view);
        // A non-null value means a reply already arrived, for example when the retained instance
        // gets new views after a configuration change.
        if (data != null) setData(data);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private View init(View view) {
        viewDetailVisible = view.findViewById(R.id.scrollViewDetail);
        txtNameValue = view.findViewById(R.id.txtEmployeeNameValue);
        txtEmployeeCodeValue = view.findViewById(R.id.txtEmployeeCodeValue);
        txtEmployeePrimaryMobileValue = view.findViewById(R.id.txtEmployeePrimaryMobileValue);
        txtEmployeePrimaryPhoneValue = view.findViewById(R.id.txtEmployeePrimaryPhoneValue);
        txtEmployeeEmailValue = view.findViewById(R.id.txtEmployeeEmailValue);
        txtEmployeeFatherNameValue = view.findViewById(R.id.txtEmployeeFatherNameValue);
        txtEmployeeAddressValue = view.findViewById(R.id.txtEmployeeAddressValue);
        txtEmployeeMobile = view.findViewById(R.id.txtEmployeeMobile);
        imgEmployee = view.findViewById(R.id.imgStudentImage);
        imgEmployee.setOnClickListener(v -> {
            // setData sets the tag to "ic_profile_picture" when there is no photo, and the tag
            // stays null before any data arrives; both cases show the toast. Otherwise a personID
            // of 42 gives the link "utility/photo/PersonID/42".
            if (imgEmployee.getTag() != null && !imgEmployee.getTag().equals("ic_profile_picture")) {
                String imageLink = "utility/photo/PersonID/" + personID;
                FragmentManager manager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                ImagePopUp popUp = ImagePopUp.newInstance(imageLink);
                popUp.show(manager, "Image");
            } else Toast.makeText(getActivity(), "Image not available", Toast.LENGTH_SHORT).show();
        });

        txtEmployeeEmailValue.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.item/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{txtEmployeeEmailValue.getText().toString().replaceFirst("^: ", "")});
            intent.putExtra(Intent.EXTRA_SUBJECT, "My Email Subject");
            intent.putExtra(Intent.EXTRA_TEXT, "My email content");
            startActivity(Intent.createChooser(intent, "Send mail using..."));
        });
        return view;
    }

    /**
     * Set the data in the screen fields.
     * @param response Server response of data.
     */
    private void setData(JSONArray response) {
        try {
            // A null or empty array leaves the screen untouched.
            if (response != null && response.length() > 0) {
                if (viewDetailVisible != null)
                    viewDetailVisible.setVisibility(View.VISIBLE);

                JSONObject employee = response.getJSONObject(0);
                // Only a reply with exactly one record is shown; with two or more records a toast
                // appears and the fields keep their previous values.
                if (response.length() == 1) {
                    // The phone is shown only when it is non-null and non-blank. INVISIBLE hides
                    // it but keeps its layout space.
                    if (!employee.isNull("PrimaryPhoneNo") && !employee.getString("PrimaryPhoneNo").trim().equals("")) {
                        txtEmployeePrimaryPhoneValue.setVisibility(View.VISIBLE);
                        txtEmployeeMobile.setVisibility(View.VISIBLE);
                        // When the host activity's intent carries "employeeCodeProfile", the phone
                        // views are made visible but their text is not set.
                        if (!Objects.requireNonNull(getActivity()).getIntent().hasExtra("employeeCodeProfile")) {
                            txtEmployeePrimaryPhoneValue.setText(String.format(": %s",
                                    employee.getString("PrimaryPhoneNo").trim()));
                        }
                    } else {
                        txtEmployeePrimaryPhoneValue.setVisibility(View.INVISIBLE);
                    }
                    // This check runs after the phone block, so a null mobile hides the shared
                    // label even if the phone branch had just made it visible.
                    if (employee.isNull("PrimaryMobileNo")) {
                        txtEmployeeMobile.setVisibility(View.INVISIBLE);
                        txtEmployeePrimaryMobileValue.setVisibility(View.INVISIBLE);
                    } else {
                        txtEmployeePrimaryMobileValue.setText(String.format(": %s",
                                employee.getString("PrimaryMobileNo").trim()));
                    }

                    // Present values get a ": " prefix; the not_available string is set without
                    // it.
                    if (employee.isNull("PrimaryEmail")) {
                        txtEmployeeEmailValue.setText(getString(R.string.not_available));
                    } else {
                        txtEmployeeEmailValue.setText(String.format(": %s",
                                employee.getString("PrimaryEmail").trim()));
                    }

                    if (employee.isNull("FatherName")) {
                        txtEmployeeFatherNameValue.setText(getString(R.string.not_available));
                    } else {
                        txtEmployeeFatherNameValue.setText(String.format(": %s",
                                employee.getString("FatherName").trim()));
                    }

                    if (employee.isNull("PostalAddress")) {
                        txtEmployeeAddressValue.setText(getString(R.string.not_available));
                    } else {
                        txtEmployeeAddressValue.setText(String.format(": %s",
                                employee.getString("PostalAddress").trim()));
                    }

                    // Name and code are set without the ": " prefix that the detail fields use.
                    if (employee.isNull("Name")) {
                        txtNameValue.setText(getString(R.string.not_available));
                    } else {
                        txtNameValue.setText(employee.getString("Name").trim());
                    }

                    if (employee.isNull("EmployeeCode")) {
                        txtEmployeeCodeValue.setText(getString(R.string.not_available));
                    } else {
                        txtEmployeeCodeValue.setText(employee.getString("EmployeeCode").trim());
                    }

                    // The tag is what the photo click listener checks. A real photo gets a
                    // drawable id as its tag, which only needs to differ from the placeholder
                    // string.
                    if (employee.isNull("Photo")) {
                        imgEmployee.setImageResource(R.drawable.ic_profile_picture);
                        imgEmployee.setTag("ic_profile_picture");
                    } else {
                        imgEmployee.setTag(R.drawable.aks_logo);
                        // The Photo field is Base64 text; it is decoded to bytes and then into a
                        // Bitmap.
                        byte[] decodedString = Base64.decode(employee.getString("Photo").getBytes(), Base64.DEFAULT);
                        Bitmap decodeByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imgEmployee.setImageBitmap(decodeByte);
                    }

                    if (employee.isNull("PersonID")) {
                        personID = 0;
                    } else {
                        // getInt throws when the value is not numeric, which ends this method in
                        // the catch below.
                        personID = employee.getInt("PersonID");
                    }
                } else {
                    Toast.makeText(getActivity(), "No data !", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Any exception stops at the failing field, so fields set before it keep their new
            // values while later ones keep their old values.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

}
