package com.valtefen.reporting.emp.student;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

/**
 * Holds the nine spinners, the edit text and the dialog at creation, so a click can hand them to
 * the fragment.
 */
public final class VideoFragmentClickListener implements View.OnClickListener {
    public final VideoFragment fragment;
    public final Spinner spinner1;
    public final Spinner spinner2;
    public final Spinner spinner3;
    public final Spinner spinner4;
    public final Spinner spinner5;
    public final Spinner spinner6;
    public final Spinner spinner7;
    public final Spinner spinner8;
    public final Spinner spinner9;
    public final EditText editText;
    public final AlertDialog dialog;

    public VideoFragmentClickListener(VideoFragment videoFragment, Spinner spinner, Spinner spinner2, Spinner spinner3, Spinner spinner4, Spinner spinner5, Spinner spinner6, Spinner spinner7, Spinner spinner8, Spinner spinner9, EditText editText, AlertDialog alertDialog) {
        this.fragment = videoFragment;
        this.spinner1 = spinner;
        this.spinner2 = spinner2;
        this.spinner3 = spinner3;
        this.spinner4 = spinner4;
        this.spinner5 = spinner5;
        this.spinner6 = spinner6;
        this.spinner7 = spinner7;
        this.spinner8 = spinner8;
        this.spinner9 = spinner9;
        this.editText = editText;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Arguments follow constructor order, with the clicked view last.
        this.fragment._lambda$null$6$VideoFragment(this.spinner1, this.spinner2, this.spinner3, this.spinner4, this.spinner5, this.spinner6, this.spinner7, this.spinner8, this.spinner9, this.editText, this.dialog, view);
    }
}
