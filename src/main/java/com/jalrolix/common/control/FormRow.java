/*
 * Abstract table row whose cells come from the subclass's createViews or, when that returns null,
 * from the children of an inflated layout, which are moved into the row itself. Subclasses fill
 * cells through bind and setTexts. The other helpers style, colour, reset or size the row's direct
 * children through ViewUtils and BitmapUtil. applyColumnWeights keeps each column's weight in the
 * child's tag, and setTexts writes strings into those same tags for children that are not
 * TextViews.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FormRow extends TableRow implements View.OnClickListener {
    protected final Context context;
    protected boolean selectable;
    private ViewGroup content;

    @Override
    public Object clone() {
        // Delegates to copy, so each subclass decides what a duplicate row holds.
        return copy();
    }

    public FormRow(Context context, int layoutID) {
        // The boolean is boxed into a one-element options array, and that array is what
        // createViews receives for rows built this way.
        this(context, layoutID, false);
    }

    private FormRow(Context context, int layoutID, Object... options) {
        super(context);
        this.context = context;
        // rowClickListener is an instance field that is already initialised once super returns, so
        // it is not null here.
        setOnClickListener(rowClickListener);
        inflateContent(layoutID, options);
    }

    // Moves the created views (or the inflated layout's children) into this row
    private void inflateContent(int layoutID, Object... options) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this row as parent for its layout parameters but is not
        // attached, so its children can be moved out below.
        content = (ViewGroup) inflater.inflate(layoutID, this, false);

        // createViews runs inside FormRow's constructor, before the subclass's field initialisers
        // and constructor body have run.
        View[] views = createViews(options);

        if (views == null) {
            List<View> list = new ArrayList<View>();
            int count = content.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = content.getChildAt(i);
                if (v != null) {
                    list.add(v);
                }
            }

            views = list.toArray(new View[0]);
        }

        if (content != null) {
            // The children must leave the inflated group before addView, because a view that
            // already has a parent cannot be added elsewhere. After this, content is the row
            // itself, so findContentView searches the row's cells.
            content.removeAllViews();
            content = this;

        }

        for (View view : views) {
            addView(view);
        }
    }

    /**
     * Children and texts are paired by index and the loop stops at the shorter of the two: with
     * three children and two texts, only the first two children are set. A child that is not a
     * TextView gets the string as its tag, which replaces any Float weight stored there.
     */
    public void setTexts(String... texts) {
        int i = 0;
        int count = getChildCount();
        int textCount = texts.length;
        while (i < count && i < textCount) {
            View v = getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setText(texts[i]);
            } else {
                v.setTag(texts[i]);
            }

            i++;
        }
    }

    protected final View findContentView(int id) {
        // Returns null for rows built by the AttributeSet constructor, which never inflates and
        // leaves content unset.
        return content != null ? content.findViewById(id) : null;
    }

    protected abstract View[] createViews(Object... options);

    public abstract void bind(int index, Object item);

    public abstract FormRow copy();

    //=================================================================================================
    //	Child Element Management (For styling)
//	=================================================================================================

    public FormRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // This registers the row itself as click listener, so the subclass's onClick handles taps
        // instead of the keyboard-hiding listener, and no cells are created.
        this.setOnClickListener(this);
    }

    protected void styleChildren(ViewGroup container, int formKey) {
        int count = container.getChildCount();
        View column;
        for (int i = 0; i < count; i++) {
            column = container.getChildAt(i);
            ViewUtils.applyStyle(column, formKey);
        }
    }

    protected void styleViews(View[] views, int formKey) {
        ViewUtils.applyStyle(views, formKey);
    }

    protected void styleRow(int formKey) {
        styleChildren(this, formKey);
    }

    protected void resetChildren(ViewGroup container) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewUtils.resetStyle(container.getChildAt(i));
        }
    }

    protected void resetViews(View[] views) {
        ViewUtils.resetStyle(views);
    }

    protected void resetRow() {
        resetChildren(this);
    }

    public void setChildrenColor(ViewGroup container, int colorResID) {
        int count = container.getChildCount();
        View column;
        for (int i = 0; i < count; i++) {
            column = container.getChildAt(i);
            BitmapUtil.setBackgroundColorResource(column, colorResID);
        }
    }

    public void setRowColor(int colorResID) {
        setChildrenColor(this, colorResID);
    }

    public void setViewsColor(View[] views, int colorResID) {
        for (View column : views) {
            BitmapUtil.setBackgroundColorResource(column, colorResID);
        }
    }

    public void setChildrenBackground(ViewGroup container, int drawableResID) {
        int count = container.getChildCount();
        View column;
        for (int i = 0; i < count; i++) {
            column = container.getChildAt(i);
            BitmapUtil.setBackgroundResource(column, drawableResID);
        }
    }

    public void setRowBackground(int colorResID) {
        setChildrenBackground(this, colorResID);
    }

    public void setViewsBackground(View[] views, int drawableResID) {
        for (View column : views) {
            BitmapUtil.setBackgroundResource(column, drawableResID);
        }
    }

    public TableCell[] getVisibleChildren() {
        View column;
        TableBuilder result = new TableBuilder();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            column = getChildAt(i);
            // Only VISIBLE children count; INVISIBLE and GONE children are both skipped.
            if (column.getVisibility() == View.VISIBLE) {
                result.add(column);
            }
        }

        return result.getCells();
    }

    // Turns weighted columns into fixed widths; the original weight is kept in the tag
    public void applyColumnWeights(int visibleWidth) {
        View children;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            children = getChildAt(i);
            if (children.getVisibility() == View.VISIBLE) {
                LayoutParams params = (LayoutParams) children.getLayoutParams();
                float weight = params.weight;
                // The int cast truncates, so any weight below 1, such as 0.5, also falls back to a
                // Float tag when one exists. This is how a column already fixed, whose params
                // weight is 0, recovers its weight on a later call.
                if ((int) weight == 0) {
                    if (children.getTag() instanceof Float) {
                        weight = (Float) children.getTag();
                    }
                }

                if (weight > 0) {
                    // The weight is a fraction of visibleWidth: at 1000 px and weight 0.25 the
                    // column gets 250 px minus twice ViewUtils.dpToPx(1).
                    int w = (int) (visibleWidth * weight) - ViewUtils.dpToPx(1) - ViewUtils.dpToPx(1);

                    params.weight = 0;
                    params.width = w;
                    children.setLayoutParams(params);
                    children.setTag(weight);
                }
            }
        }
    }

    View.OnClickListener rowClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the soft keyboard when the row is tapped; only rows built through the layout
            // constructor get this listener.
            ViewUtils.hideKeyboard(getContext(), FormRow.this);

        }

    };
}
