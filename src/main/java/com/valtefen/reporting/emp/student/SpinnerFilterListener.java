/*
 * Drives the cascading academic filter in the fragment's filter dialog, with one shared instance
 * that tells its spinners apart by view id. A faculty or session change reloads courses, a course
 * change reloads semesters and branches, a semester change reloads subjects, and a subject change
 * reloads units. Each reload is a GET request whose JSON reply replaces the next spinner's adapter
 * with a placeholder plus the returned rows. After a load, the value saved in the fragment's
 * SCourse, SSemester, SBranch, SSubject or SUnit field is selected again, so reopening the dialog
 * can restore the last search's choices. Any parse error is shown as a toast.
 */
package com.valtefen.reporting.emp.student;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtefen.reporting.R;
import com.valtefen.reporting.adapter.SpinnerAdapter;
import com.valtefen.reporting.core.AsyncRequest;
import com.valtefen.reporting.model.SpinnerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class SpinnerFilterListener implements AdapterView.OnItemSelectedListener {

    final VideoFragment fragment;
    final Spinner facultySpinner;
    final Spinner sessionSpinner;
    final Spinner courseSpinner;
    final Spinner semesterSpinner;
    final Spinner branchSpinner;
    final Spinner subjectSpinner;
    final Spinner unitSpinner;

    SpinnerFilterListener(VideoFragment fragment, Spinner spinnerFaculty, Spinner spinnerSession, Spinner spinnerCourse, Spinner spinnerSemester, Spinner spinnerBranch, Spinner spinnerSubject, Spinner spinnerUnit) {
        this.fragment = fragment;
        this.facultySpinner = spinnerFaculty;
        this.sessionSpinner = spinnerSession;
        this.courseSpinner = spinnerCourse;
        this.semesterSpinner = spinnerSemester;
        this.branchSpinner = spinnerBranch;
        this.subjectSpinner = spinnerSubject;
        this.unitSpinner = spinnerUnit;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // A view whose id matches none of the cases below is ignored. The session spinner uses the
        // id spinnerAdmissionType, which is why that id shares the course case with faculty.
        if (adapterView instanceof Spinner) {
            if (adapterView.getId() == R.id.spinnerAdmissionType || adapterView.getId() == R.id.spinnerFaculty) {
                // Both keys come from the current selections. The placeholders are created with
                // key 0, so courses are requested only when a real faculty and a real session are
                // both chosen; otherwise the course list goes back to its placeholder alone.
                final int facultyID = ((SpinnerItem) facultySpinner.getSelectedItem()).getKey();
                final int sessionID = ((SpinnerItem) sessionSpinner.getSelectedItem()).getKey();
                if (facultyID != 0 && sessionID != 0) {
                  //Course
                    new AsyncRequest((result, requestCode) ->
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                // If the status is true but the array is empty, nothing is
                                // replaced and the course spinner keeps its current items.
                                if (jsonArray.length() > 0) {
                                    final SpinnerAdapter courseAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                    courseAdapter.add(new SpinnerItem(0," Select Course"));
                                    if (jsonArray.length() > 1) {
                                        // Row 0 of the reply is skipped, so a reply of n rows
                                        // gives the placeholder plus n-1 courses. For example, 4
                                        // rows give a 4-item list: the placeholder and rows 1 to
                                        // 3.
                                        for (int j = 1; j < jsonArray.length(); j++) {
                                            JSONObject json = jsonArray.getJSONObject(j);
                                            courseAdapter.add(new SpinnerItem(json.getInt("CourseID"), json.getString("CourseName")));
                                        }
                                    }
                                    courseSpinner.setAdapter(courseAdapter);
                                    // The saved course is restored only when at least one real
                                    // course came back and a course had been saved; getPos maps
                                    // the saved key to its position in the new adapter.
                                    if (courseAdapter.getCount() > 1 && fragment.SCourse > 0) {
                                        courseSpinner.setSelection(courseAdapter.getPos(fragment.SCourse));
                                    }
                                }
                            }else{
                                final SpinnerAdapter courseAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                courseAdapter.add(new SpinnerItem(0," Select Course"));
                                courseSpinner.setAdapter(courseAdapter);
                            }
                        } catch (Exception e) {
                            // A non-JSON reply or a missing field ends here, and the spinner keeps
                            // whatever adapter it had.
                            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, fragment.getActivity(), "get", null, null, 0).execute("videolecture/course/" + facultyID + "/" + sessionID);
                } else {
                    final SpinnerAdapter courseAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                    courseAdapter.add(new SpinnerItem(0," Select Course"));
                    courseSpinner.setAdapter(courseAdapter);
                }
            } else if (adapterView.getId() == R.id.spinnerCourse) {//Semester
                // Semesters need both the course and the session, while branches further down need
                // only the course. For one course change, the two requests are therefore
                // independent and may both be sent.
                final int courseID = ((SpinnerItem) courseSpinner.getSelectedItem()).getKey();
                final int sessionID = ((SpinnerItem) sessionSpinner.getSelectedItem()).getKey();

                if (courseID != 0 && sessionID != 0) {
                    new AsyncRequest((result, requestCode) -> {
                        try {  JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                final SpinnerAdapter semesterAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                semesterAdapter.add(new SpinnerItem(0, "Select Semester"));
                                // As with courses, row 0 is skipped. Each semester item takes
                                // CourseAllotID as its key and the Duration text as its label.
                                for (int c = 1; c < jsonArray.length(); c++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(c);
                                    semesterAdapter.add(new SpinnerItem(jsonObject1.getInt("CourseAllotID"), jsonObject1.getString("Duration")));
                                }
                                semesterSpinner.setAdapter(semesterAdapter);
                                // A saved semester is matched by its label text, because the
                                // fragment stores SSemester by parsing that label. When no
                                // semester is saved, or only the placeholder came back, the server
                                // is asked for the current semester instead.
                                if (semesterAdapter.getCount() > 1 && fragment.SSemester > 0) {
                                    fragment.selectSpinnerValue(semesterAdapter, semesterSpinner, String.valueOf(fragment.SSemester));
                                } else {
                                    // The faculty is read when the semester list arrives, not when
                                    // the course was picked, so the request uses whatever faculty
                                    // is selected at that moment.
                                    int orgID = ((SpinnerItem) facultySpinner.getSelectedItem()).getKey();
                                    new AsyncRequest((result1, requestCode1) -> {
                                        try {  JSONObject jsonObject1 = new JSONObject(result1);
                                        if (jsonObject1.getBoolean("status")) {
                                            int courseAllotID = jsonObject1.getInt("dataObject");

                                            // Every item whose key equals the returned
                                            // CourseAllotID is selected in turn, so with duplicate
                                            // keys the last one wins. If nothing matches, the
                                            // selection the new adapter started with stays.
                                            for (int c = 0; c < semesterSpinner.getCount(); c++) {

                                                SpinnerItem item = (SpinnerItem) semesterSpinner.getItemAtPosition(c);
                                                if (item.getKey() == courseAllotID) {
                                                    semesterSpinner.setSelection(c);
                                                }
                                            }
                                        }
                                    }catch(Exception e){
                                        Toast.makeText(fragment.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    }, fragment.getActivity(), "get", null, null, 2).execute("videolecture/currentsem/" + sessionID + "/" + orgID + "/" + courseID);
                                }
                            }else{
                                final SpinnerAdapter  semesterAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                semesterAdapter.add(new SpinnerItem(0, "Select Semester"));
                                semesterSpinner.setAdapter(semesterAdapter);
                            }
                        }
                        catch(Exception e){
                            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, fragment.getActivity(), "get", null, null, 2).execute("videolecture/semester/" + courseID + "/" + sessionID);
                } else {
                    final SpinnerAdapter semesterAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                    semesterAdapter.add(new SpinnerItem(0, "Select Semester"));
                    semesterSpinner.setAdapter(semesterAdapter);
                }

                // This request is sent right after the semester request has been started, whatever
                // the semester outcome, so the two replies may arrive in either order.
                if (courseID != 0) {
                 //Branch
                    new AsyncRequest((result, requestCode) -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                if (jsonArray.length() > 0) {
                                    final SpinnerAdapter branchAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                    branchAdapter.add(new SpinnerItem("0","Select Branch"));

                                    // This loop starts at index 0, unlike the course and semester
                                    // loops.
                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject json = jsonArray.getJSONObject(j);
                                            branchAdapter.add(new SpinnerItem(json.getInt("CourseBranchID"), json.getString("CourseBranchName")));
                                        }
                                    }
                                    branchSpinner.setAdapter(branchAdapter);

                                    // The saved branch is restored by key through getPos, and only
                                    // when at least one real branch was added after the
                                    // placeholder.
                                    if (branchAdapter.getCount() > 1 && fragment.SBranch > 0) {
                                        branchSpinner.setSelection(branchAdapter.getPos(fragment.SBranch));
                                    }
                                }
                            }
                            else {
                                final SpinnerAdapter branchAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                branchAdapter.add(new SpinnerItem("0","Select Branch"));
                                branchSpinner.setAdapter(branchAdapter);
                            }
                        } catch (Exception e) {
                            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, fragment.getActivity(), "get", null, null, 1).execute("videolecture/branch/" + courseID);
                } else {
                    final SpinnerAdapter branchAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                    branchAdapter.add(new SpinnerItem("0","Select Branch"));
                    branchSpinner.setAdapter(branchAdapter);
                }
            } else if (adapterView.getId() == R.id.spinnerSemester) {
                final int semesterID = ((SpinnerItem) semesterSpinner.getSelectedItem()).getKey();
                // Branch and session are read at the moment the semester changes and are sent with
                // the subject request. This listener has no case for the branch spinner, so
                // picking a branch later does not reload subjects by itself.
                final int branchID = ((SpinnerItem) branchSpinner.getSelectedItem()).getKey();
                final int sessionID = ((SpinnerItem) sessionSpinner.getSelectedItem()).getKey();

                if (semesterID != 0) {
            //Subject
                    new AsyncRequest((result, requestCode) -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                if (jsonArray.length() > 0) {
                                    // On success the subject list gets no placeholder, so the
                                    // first subject becomes the selection. The placeholder appears
                                    // only on the failure and no-semester paths.
                                    final SpinnerAdapter subjectAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject json = jsonArray.getJSONObject(j);
                                            subjectAdapter.add(new SpinnerItem(json.getInt("_SubjectID"), json.getString("_SubjectName")));
                                        }
                                    }
                                    subjectSpinner.setAdapter(subjectAdapter);
                                    // With a single subject, the saved SSubject is not checked;
                                    // that one subject simply stays selected.
                                    if (subjectAdapter.getCount() > 1 && fragment.SSubject > 0) {
                                        subjectSpinner.setSelection(subjectAdapter.getPos(fragment.SSubject));
                                    }
                                }
                            }
                            else{
                                final SpinnerAdapter subjectAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                subjectAdapter.add(new SpinnerItem("0","Select Subject"));
                                subjectSpinner.setAdapter(subjectAdapter);
                            }
                        } catch (Exception e) {
                            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, fragment.getActivity(), "get", null, null, 1).execute("videolecture/Subject/" + semesterID + "/"+branchID+"/"+sessionID);
                } else {
                    final SpinnerAdapter subjectAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                    subjectAdapter.add(new SpinnerItem("0","Select Subject"));
                    subjectSpinner.setAdapter(subjectAdapter);
                }
            } else if (adapterView.getId() == R.id.spinnerSubject) {
//Subject
                final int subjectID = ((SpinnerItem) subjectSpinner.getSelectedItem()).getKey();
                final int sessionID = ((SpinnerItem) sessionSpinner.getSelectedItem()).getKey();

                // Units are keyed by strings rather than ints. The saved SUnit is restored only
                // when it is non-empty, the value it holds when no unit filter is set.
                if (subjectID != 0) {
//Unit
                    new AsyncRequest((result, requestCode) -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getBoolean("status")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
                                if (jsonArray.length() > 0) {
                                    final SpinnerAdapter unitAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                    unitAdapter.add(new SpinnerItem("0","Select Unit"));
                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject json = jsonArray.getJSONObject(j);
                                            // Both fields are trimmed, so surrounding spaces in
                                            // the reply never reach the key that is later saved
                                            // into SUnit and sent with the search.
                                            unitAdapter.add(new SpinnerItem(json.getString("UnitID").trim(), json.getString("UnitName").trim()));
                                        }
                                    }
                                    unitSpinner.setAdapter(unitAdapter);
                                    if (unitAdapter.getCount() > 1 && !fragment.SUnit.equals("")) {
                                        unitSpinner.setSelection(unitAdapter.getPos(fragment.SUnit));
                                    }
                                }
                            }
                            else{
                                final SpinnerAdapter unitAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                                unitAdapter.add(new SpinnerItem("0","Select Unit"));
                                unitSpinner.setAdapter(unitAdapter);
                            }
                        } catch (Exception e) {
                            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }, fragment.getActivity(), "get", null, null, 1).execute("videolecture/Unit/" + subjectID+"/"+sessionID);
                } else {
                    final SpinnerAdapter unitAdapter = new SpinnerAdapter(fragment.getActivity(), new ArrayList<>());
                    unitAdapter.add(new SpinnerItem("0","Select Unit"));
                    unitSpinner.setAdapter(unitAdapter);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
