/*
 * A FrameLayout that is always square. It measures as usual, then reports its measured width as
 * both its width and its height.
 */
package com.weldanor.lightspots.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.weldanor.lightspots.utils.AppLog;

/**
 * Square layout: its height is set to its measured width
 */
public class SquaredFrameLayout extends FrameLayout {

    private final String TAG="SquaredFrameLayout";

    // Context reference
    private Context context;

    // Measure cache
    private int measuredWidth;

    private final Rect tmpContainerRect = new Rect();
    private final Rect tmpChildRect = new Rect();

    private int childCount;

    public SquaredFrameLayout(Context context) {
        super(context);
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    public SquaredFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Children show their pressed state at once instead of after the tap delay, as in a container
     * that does not scroll.
     */
    @Override
    public boolean shouldDelayChildPressedState(){
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original specs first and are not measured again for
        // the square. For example, 720x1280 becomes 720x720 for this layout only.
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
