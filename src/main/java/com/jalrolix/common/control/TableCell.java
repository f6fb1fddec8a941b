/*
 * Describes one table header cell as text, pixel width and layout weight, plus optional child
 * cells for a two-level header. Cells can copy these values from existing views' text and layout
 * params. resolveWidth turns a weight into a width for the leaf or for the direct children. build
 * then makes a TextView, or a container with the parent text above a row of child cells.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;

/**
 * Build view to use in table
 */
public class TableCell {
	public String text;
	public int width = 0;
	/**
	 * Stays 0 unless the cell was made from a view, because the text-based constructors never set
	 * it.
	 */
	public float weight = 0;
	/**
	 * Null or empty means a leaf cell.
	 */
	public TableCell[] children;

	/**
	 * Text, width and weight are all copied from the view. A null view gives empty text, 0 width
	 * and 0 weight.
	 */
	public TableCell(View v) {
		this.text = getViewText(v);
		this.width = getViewWidth(v);
		this.weight = getViewWeight(v);
		this.children = null;
	}
	
	public TableCell(View v, String text) {
		this.text = text;
		this.width = getViewWidth(v);
		this.weight = getViewWeight(v);
		this.children = null;
	}

	public TableCell(String text, int width) {
		this(text, width, null);
	}
	
	public TableCell(String text, int width, TableCell[] children) {
		this.text = text;
		this.width = width;
		this.children = children;
	}
	
	public TableCell(String text, TableCell[] children) {
		this.text = text;
		this.width = 0;
		this.children = children;
	}
	
	/**
	 * Get view width param
	 * @param v
	 * @return
	 */
	public static int getViewWidth(View v) {
		// This is the raw params width, so it may be a MATCH_PARENT or WRAP_CONTENT constant
		// instead of pixels.
		if (v != null && v.getLayoutParams() != null) {
			return v.getLayoutParams().width;
		} else {
			return 0;
		}
	}
	
	/**
	 * Get view weight param
	 * @param v
	 * @return
	 */
	private float getViewWeight(View v) {
		float result = 0f;
		if (v != null && v.getLayoutParams() != null) {
			if (v.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				result = ((LinearLayout.LayoutParams) v.getLayoutParams()).weight;
			} else if (v.getLayoutParams() instanceof TableRow.LayoutParams) {
				result = ((TableRow.LayoutParams) v.getLayoutParams()).weight;
			} else if (v.getLayoutParams() instanceof TableLayout.LayoutParams) {
				result = ((TableLayout.LayoutParams) v.getLayoutParams()).weight;
			}
		}
		return result;
	}
	
	/**
	 * Get view text param
	 * @param v
	 * @return
	 */
	public static String getViewText(View v) {
		// A TextView gives its shown text. Any other view gives its tag's toString(), or an empty
		// string when there is no tag.
		String text = "";
		if (v == null) 
			return text;
		
		if (v instanceof TextView) {
			text = ((TextView) v).getText().toString();
		} else if (v.getTag() != null) {
			text = v.getTag().toString();
		}
		return text;
	}

	/**
	 * Create view
	 * @param context
	 * @return
	 */
	private View createView(Context context, int txtColor, int bgColor, boolean inLayout) {
		TextView textView = new TextView(context);
		if (!inLayout) {
			TableRow.LayoutParams lpTV = new TableRow.LayoutParams();
			lpTV.width = this.width;
			lpTV.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lpTV.bottomMargin = ViewUtils.dpToPx(1);
			lpTV.topMargin = ViewUtils.dpToPx(1);
			lpTV.leftMargin = ViewUtils.dpToPx(1);
			lpTV.rightMargin = ViewUtils.dpToPx(1);
			textView.setLayoutParams(lpTV);
		} else {
			LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpTV.bottomMargin = ViewUtils.dpToPx(1);
			lpTV.topMargin = ViewUtils.dpToPx(1);
			lpTV.leftMargin = ViewUtils.dpToPx(1);
			lpTV.rightMargin = ViewUtils.dpToPx(1);
			textView.setLayoutParams(lpTV);
		}
		textView.setMinHeight(ViewUtils.dpToPx(35));
		textView.setText(text);
		textView.setPadding(0, ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5));
		textView.setTextColor(txtColor);
		textView.setBackgroundColor(bgColor);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	/**
	 * Create container
	 * @param context
	 * @return
	 */
	private ViewGroup createContainer(Context context) {
		LinearLayout llContainer = new LinearLayout(context);
		TableRow.LayoutParams lpTL = new TableRow.LayoutParams();
		lpTL.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lpTL.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		llContainer.setLayoutParams(lpTL);
		llContainer.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_BG));
		llContainer.setOrientation(LinearLayout.VERTICAL);
		return llContainer;
	}

	/**
	 * A leaf becomes a single TextView. Otherwise a vertical container holds the parent text on
	 * top and, below it, a horizontal row in which each child is built recursively.
	 */
	public View build(Context context, int txtColor, int bgColor) {
		if (this.children == null || this.children.length == 0) {
			return createView(context, txtColor, bgColor, false);
		} else {
			ViewGroup llContainer = createContainer(context);
			llContainer.addView(createView(context, txtColor, bgColor, true)); // parent
			LinearLayout subContainer = new LinearLayout(context);
			for (int i = 0; i < children.length; i++) {
				subContainer.addView(children[i].build(context, txtColor, bgColor));
			}
			llContainer.addView(subContainer); // children
			return llContainer;
		}
	}
	
	/**
	 * Only cells with a positive weight change. For example, a total of 1000 and a weight of 0.3
	 * give 300 minus two dpToPx(1) margins. Cells without a weight keep their width.
	 */
	private static void resolveWidthOf(TableCell cell, int avtWidth) {
		int childWidth = cell.width;
		if (cell.weight > 0) {
			childWidth = (int) ((float) avtWidth * cell.weight) - ViewUtils.dpToPx(1) - ViewUtils.dpToPx(1);
		}
		cell.width = childWidth;
	}
	
	// có weight thì resolve width
	public void resolveWidth(int totalWidth) {
		if (this.children == null || this.children.length == 0) {
			resolveWidthOf(this, totalWidth);
		} else {
			for (int i = 0, l = this.children.length; i < l; i++) {
				TableCell child = this.children[i];
				resolveWidthOf(child, totalWidth);
			}
		}
	}
}
