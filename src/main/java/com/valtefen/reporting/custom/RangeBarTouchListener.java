/*
 * Forwards each touch on a RangeBar's bar to RangeBar.onBarTouch, together with the layout params
 * and thumb views that create() built for that bar; onBarTouch sets those params' weights in
 * place, so each listener serves only the bar from one create() call.
 */
package com.valtefen.reporting.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class RangeBarTouchListener implements View.OnTouchListener {
   public final RangeBar rangeBar;
   public final LinearLayout bar;
   public final LinearLayout.LayoutParams leftParams;
   public final LinearLayout.LayoutParams middleParams;
   public final LinearLayout.LayoutParams rightParams;
   public final View leftThumb;
   public final View rightThumb;

   public RangeBarTouchListener(RangeBar rangeBar, LinearLayout bar, LinearLayout.LayoutParams leftParams, LinearLayout.LayoutParams middleParams, LinearLayout.LayoutParams rightParams, View leftThumb, View rightThumb) {
      this.rangeBar = rangeBar;
      this.bar = bar;
      this.leftParams = leftParams;
      this.middleParams = middleParams;
      this.rightParams = rightParams;
      this.leftThumb = leftThumb;
      this.rightThumb = rightThumb;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // onBarTouch returns true on every path, so ACTION_DOWN is consumed and the bar keeps
      // getting the rest of the gesture.
      return this.rangeBar.onBarTouch(this.bar, this.leftParams, this.middleParams, this.rightParams, this.leftThumb, this.rightThumb, view, event);
   }
}
