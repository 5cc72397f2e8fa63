package com.valtefen.reporting.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures every row at full height instead of scrolling, so it can sit inside a
 * ScrollView.
 */
public class ExpendListView extends ListView {

    public ExpendListView(Context context) {
        super(context);
    }

    public ExpendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry, so the list asks for all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
