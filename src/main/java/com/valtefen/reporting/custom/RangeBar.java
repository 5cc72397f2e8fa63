package com.valtefen.reporting.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-thumb range selector between minVal and maxVal. The bar is a row of a left part, the left
 * thumb, a middle part, the right thumb and a right part; the three parts share a fixed total
 * weight, so a thumb's place is given by the weights and its value by the same share of the range.
 * Set the values, then call create().
 */
public class RangeBar extends LinearLayout {
    private int minVal, maxVal;
    private int leftThumbPos, rightThumbPos;
    private float leftWeight, middleWeight, rightWeight;
    private TextView textViewRange;
    /**
     * Thumb being dragged: 0 none, 1 left, 2 right. Chosen when a touch goes down.
     */
    private int dragging = 0;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setMinVal(int minVal) {
        this.minVal = minVal;
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
    }

    public void setLeftWeight(float leftWeight) {
        this.leftWeight = leftWeight;
    }

    public void setMiddleWeight(float middleWeight) {
        this.middleWeight = middleWeight;
    }

    public void setRightWeight(float rightWeight) {
        this.rightWeight = rightWeight;
    }

    public void setLeftThumbPos(int leftThumbPos) {
        this.leftThumbPos = leftThumbPos;
    }

    public void setRightThumbPos(int rightThumbPos) {
        this.rightThumbPos = rightThumbPos;
    }

    public int getLeftThumbPos() {
        return leftThumbPos;
    }

    public int getRightThumbPos() {
        return rightThumbPos;
    }

    public float getLeftWeight() {
        return leftWeight;
    }

    public float getMiddleWeight() {
        return middleWeight;
    }

    public float getRightWeight() {
        return rightWeight;
    }

    /**
     * Builds the range text and the bar from the values set. Weights that are all 0 (never set)
     * start as the full range: the middle part takes everything. The thumb values are kept as set
     * until a thumb is moved.
     */
    public void create() {
        removeAllViews();
        if (leftWeight < 0 || middleWeight < 0 || rightWeight < 0 || leftWeight + middleWeight + rightWeight <= 0) {
            leftWeight = 0;
            middleWeight = 1;
            rightWeight = 0;
        }
        float density = getResources().getDisplayMetrics().density;
        int thumbWidth = (int) (16 * density);
        int thumbHeight = (int) (28 * density);
        int lineHeight = (int) (4 * density);

        textViewRange = new TextView(getContext());
        textViewRange.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(textViewRange, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showRange();

        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, lineHeight, leftWeight);
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(0, lineHeight, middleWeight);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, lineHeight, rightWeight);

        View leftPart = new View(getContext());
        leftPart.setBackgroundColor(Color.LTGRAY);
        View middlePart = new View(getContext());
        middlePart.setBackgroundColor(Color.parseColor("#3F51B5"));
        View rightPart = new View(getContext());
        rightPart.setBackgroundColor(Color.LTGRAY);
        View leftThumb = new View(getContext());
        leftThumb.setBackgroundColor(Color.parseColor("#303F9F"));
        View rightThumb = new View(getContext());
        rightThumb.setBackgroundColor(Color.parseColor("#303F9F"));

        bar.addView(leftPart, leftParams);
        bar.addView(leftThumb, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
        bar.addView(middlePart, middleParams);
        bar.addView(rightThumb, new LinearLayout.LayoutParams(thumbWidth, thumbHeight));
        bar.addView(rightPart, rightParams);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bar.setOnTouchListener(new RangeBarTouchListener(this, bar, leftParams, middleParams, rightParams, leftThumb, rightThumb));
    }

    /**
     * Touch handler of the bar. On touch down the thumb nearer the touch is taken; every event then
     * moves it to the touch, within the other thumb and the bar's end. A thumb at its end gives
     * minVal or maxVal exactly.
     */
    boolean onBarTouch(LinearLayout bar, LinearLayout.LayoutParams leftParams, LinearLayout.LayoutParams middleParams, LinearLayout.LayoutParams rightParams, View leftThumb, View rightThumb, View view, MotionEvent event) {
        int available = bar.getWidth() - leftThumb.getWidth() - rightThumb.getWidth();
        if (available <= 0) return true;
        float x = event.getX();

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || dragging == 0) {
            float leftCenter = (leftThumb.getLeft() + leftThumb.getRight()) / 2f;
            float rightCenter = (rightThumb.getLeft() + rightThumb.getRight()) / 2f;
            dragging = Math.abs(x - leftCenter) <= Math.abs(x - rightCenter) ? 1 : 2;
            if (bar.getParent() != null) bar.getParent().requestDisallowInterceptTouchEvent(true);
        }

        float total = leftWeight + middleWeight + rightWeight;
        if (dragging == 1) {
            // Share of the parts' width left of the touch, the thumb's own width not counted.
            float share = (x - leftThumb.getWidth() / 2f) / available;
            leftWeight = Math.max(0, Math.min(total - rightWeight, share * total));
        } else {
            float share = (bar.getWidth() - x - rightThumb.getWidth() / 2f) / available;
            rightWeight = Math.max(0, Math.min(total - leftWeight, share * total));
        }
        middleWeight = Math.max(0, total - leftWeight - rightWeight);
        // Linear in the weights; rounding never lets the right value pass the left one.
        leftThumbPos = minVal + Math.round((maxVal - minVal) * leftWeight / total);
        rightThumbPos = Math.max(leftThumbPos, maxVal - Math.round((maxVal - minVal) * rightWeight / total));
        showRange();

        leftParams.weight = leftWeight;
        middleParams.weight = middleWeight;
        rightParams.weight = rightWeight;
        bar.requestLayout();

        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = 0;
        }
        return true;
    }

    private void showRange() {
        textViewRange.setText(leftThumbPos + " - " + rightThumbPos);
    }
}
