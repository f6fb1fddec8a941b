/*
 * Builds a two-level tree of FAQ entries in which only top-level items own a child list. Each
 * entry also keeps the expanded and selected flags used for display.
 */
package com.jalrolix.common.dto.db;

import java.util.ArrayList;

/**
 * One FAQ entry: a question (top level, with its answers as children) or an answer (child).
 */
public class FaqItem {
	private CharSequence content;
	private boolean child;
	private boolean expanded;
	private boolean selected;
	private ArrayList<FaqItem> children;

	public FaqItem(CharSequence content, boolean child) {
		this.content = content;
		this.child = child;
		if (!child) {
			// Answers get no list, so getChildren returns null for a child entry; check isChild
			// first.
			children = new ArrayList<FaqItem>();
		}
	}

	public CharSequence getContent() {
		return content;
	}

	public boolean isChild() {
		return child;
	}

	public ArrayList<FaqItem> getChildren() {
		return children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}
}
