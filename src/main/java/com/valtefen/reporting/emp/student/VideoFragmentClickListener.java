/*
 * Forwards a click to VideoFragment together with the filter dialog's widgets, so that fragment's
 * onFilterDialogSearch can read every spinner and the search text and handle the dialog. The
 * constructor captures all the widgets once. Each click hands them over unchanged, with the
 * clicked view added as the last argument.
 */
package com.valtefen.reporting.emp.student;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

/**
 * The listener keeps no state of its own. Every field is final and set in the constructor, so each
 * click reports the same widget instances.
 */
public final class VideoFragmentClickListener implements View.OnClickListener {
    public final VideoFragment fragment;
    public final Spinner spinnerFaculty;
    public final Spinner spinnerSemester;
    public final Spinner spinnerCourse;
    public final Spinner spinnerSession;
    public final Spinner spinnerBranch;
    public final Spinner spinnerSubject;
    public final Spinner spinnerUnit;
    public final Spinner spinnerVideoType;
    public final Spinner spinnerSearchBy;
    public final EditText editText;
    public final AlertDialog dialog;

    public VideoFragmentClickListener(VideoFragment videoFragment, Spinner spinnerFaculty, Spinner spinnerSemester, Spinner spinnerCourse, Spinner spinnerSession, Spinner spinnerBranch, Spinner spinnerSubject, Spinner spinnerUnit, Spinner spinnerVideoType, Spinner spinnerSearchBy, EditText editText, AlertDialog alertDialog) {
        this.fragment = videoFragment;
        this.spinnerFaculty = spinnerFaculty;
        this.spinnerSemester = spinnerSemester;
        this.spinnerCourse = spinnerCourse;
        this.spinnerSession = spinnerSession;
        this.spinnerBranch = spinnerBranch;
        this.spinnerSubject = spinnerSubject;
        this.spinnerUnit = spinnerUnit;
        this.spinnerVideoType = spinnerVideoType;
        this.spinnerSearchBy = spinnerSearchBy;
        this.editText = editText;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are passed in constructor order with the clicked view last, so the parameter
        // order of onFilterDialogSearch must match.
        this.fragment.onFilterDialogSearch(this.spinnerFaculty, this.spinnerSemester, this.spinnerCourse, this.spinnerSession, this.spinnerBranch, this.spinnerSubject, this.spinnerUnit, this.spinnerVideoType, this.spinnerSearchBy, this.editText, this.dialog, view);
    }
}
