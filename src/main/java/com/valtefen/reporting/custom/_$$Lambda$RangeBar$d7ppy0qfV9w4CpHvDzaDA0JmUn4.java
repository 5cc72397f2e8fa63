package com.valtefen.reporting.custom;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Touch listener that hands each event, with the layout, three layout params and two views
 * captured at creation, to RangeBar's handler.
 */
public final class _$$Lambda$RangeBar$d7ppy0qfV9w4CpHvDzaDA0JmUn4 implements View.OnTouchListener {
   public final RangeBar f$0;
   public final LinearLayout f$1;
   public final LinearLayout.LayoutParams f$2;
   public final LinearLayout.LayoutParams f$3;
   public final LinearLayout.LayoutParams f$4;
   public final View f$5;
   public final View f$6;

   public _$$Lambda$RangeBar$d7ppy0qfV9w4CpHvDzaDA0JmUn4(RangeBar bar, LinearLayout layout, LinearLayout.LayoutParams params, LinearLayout.LayoutParams params1, LinearLayout.LayoutParams params2, View view, View view1) {
      this.f$0 = bar;
      this.f$1 = layout;
      this.f$2 = params;
      this.f$3 = params1;
      this.f$4 = params2;
      this.f$5 = view;
      this.f$6 = view1;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Returns whatever the RangeBar handler returns, which decides whether this touch is
      // consumed.
      return this.f$0._lambda$create$0$RangeBar(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view, event);
   }
}
