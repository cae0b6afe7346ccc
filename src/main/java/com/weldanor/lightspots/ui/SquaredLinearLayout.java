/*
 * A LinearLayout that is always square. It lets LinearLayout measure normally, then reports the
 * measured width as both its width and its height.
 */
package com.weldanor.lightspots.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.weldanor.lightspots.utils.AppLog;

/**
 * Square layout: its height is set to its measured width
 */
public class SquaredLinearLayout extends LinearLayout {

    private final String TAG="SquaredLinearLayout";

    // Context reference
    private Context context;

    // Measure cache
    private int measuredWidth;

    private final Rect tmpContainerRect = new Rect();
    private final Rect tmpChildRect = new Rect();

    private int childCount;

    public SquaredLinearLayout(Context context) {
        super(context);
    }

    public SquaredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    public SquaredLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Returning false tells the framework this layout does not scroll, so pressed feedback on
     * children is not delayed.
     */
    @Override
    public boolean shouldDelayChildPressedState(){
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are laid out against the original specs and are not measured again. For
        // example, a 1080x1700 result becomes 1080x1080 for this layout only.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AppLog.v(TAG, "onMeasure");

        // Width and height must match, so use the measured width
        measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);

        AppLog.v(TAG, "measuredWidth=" + measuredWidth);

        // Required
        setMeasuredDimension(measuredWidth, measuredWidth);

        // Stored only for the log line below.
        childCount=getChildCount();
        AppLog.v(TAG, "childCount=" + childCount);


    }


}
