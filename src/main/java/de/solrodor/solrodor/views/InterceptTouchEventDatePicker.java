package de.solrodor.solrodor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.DatePicker;

/**
 * A DatePicker that keeps its touches: once touched, its parents (such as a ScrollView) don't take
 * the gesture over.
 */
public class InterceptTouchEventDatePicker extends DatePicker {

    public InterceptTouchEventDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
