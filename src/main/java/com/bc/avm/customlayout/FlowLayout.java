package com.bc.avm.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bc.avm.customlayout.listner.OnRearrangeListener;

/**
 * Lays its children out left to right and wraps to a new row when the next child would not fit.
 * While a listener is set, a child can be dragged and dropped on another child's place; the
 * dragged child is then moved to that index and the listener is told both positions.
 */
public class FlowLayout extends ViewGroup {
    private static final String TAG = FlowLayout.class.getSimpleName();

    private OnRearrangeListener onRearrangeListener;
    // Gap between two children and between two rows, in px.
    private final int spacing;

    private View draggedView;
    private int dragFrom = -1;
    private float downX;
    private float downY;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxWidth) {
                widest = Math.max(widest, lineWidth);
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        widest = Math.max(widest, lineWidth);
        height += lineHeight;

        int width = widest + getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRearrangeListener == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dragFrom = childIndexAt(x, y);
            if (dragFrom < 0) {
                return false;
            }
            draggedView = getChildAt(dragFrom);
            downX = x;
            downY = y;
            draggedView.setAlpha(0.6f);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (draggedView != null) {
                draggedView.setTranslationX(x - downX);
                draggedView.setTranslationY(y - downY);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (draggedView != null) {
                View child = draggedView;
                int from = dragFrom;
                endDrag();
                int to = dropIndexAt(x, y, from);
                if (to >= 0 && to != from) {
                    Log.i(TAG, "move " + from + " to " + to);
                    removeViewAt(from);
                    addView(child, to);
                    requestLayout();
                    if (onRearrangeListener != null) {
                        onRearrangeListener.onRearrange(from, to);
                    }
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            return true;
        default:
            return true;
        }
    }

    private void endDrag() {
        if (draggedView != null) {
            draggedView.setTranslationX(0);
            draggedView.setTranslationY(0);
            draggedView.setAlpha(1f);
        }
        draggedView = null;
        dragFrom = -1;
    }

    /** Index of the child laid out under the point, or -1. */
    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /** The child under the drop point, otherwise the one whose centre is nearest to it. */
    private int dropIndexAt(float x, float y, int from) {
        int index = childIndexAt(x, y);
        if (index >= 0) {
            return index;
        }
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            float dx = (child.getLeft() + child.getRight()) / 2f - x;
            float dy = (child.getTop() + child.getBottom()) / 2f - y;
            float distance = dx * dx + dy * dy;
            if (distance < best) {
                best = distance;
                index = i;
            }
        }
        return index;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
