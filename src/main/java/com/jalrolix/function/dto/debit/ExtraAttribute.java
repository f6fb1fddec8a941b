/*
 * Carries one extra customer attribute between the form and storage. The raw option texts stay as
 * loaded, while the split option arrays and the selection map are filled by the form.
 */
package com.jalrolix.function.dto.debit;

import android.support.v4.util.LongSparseArray;

import java.io.Serializable;

/**
 * An extra attribute of the customer form (ATTRIBUTE of CUSTOMER) or a customer's value of it.
 * type: 1 text, 2 number, 3 date (value yyyy-MM-dd), 4 single choice, 5 multiple choice (values
 * joined by ";@;"). The choices (ATTRIBUTE_DETAIL) come as two ";@;"-joined texts, their ids and
 * their names; the form splits them into optionIds / optionNames. selectedValues holds the choices
 * ticked in a multiple-choice spinner, by position.
 */
public class ExtraAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	public long attributeId;
	public String name;
	public int type;
	public String value;
	public String optionIdText;
	public String optionNameText;
	/**
	 * Set by the form; null until setOptionIds is called.
	 */
	private String[] optionIds;
	private String[] optionNames;
	/**
	 * Marked transient, so it is not serialized and is null after the object is read back.
	 */
	private transient LongSparseArray<String> selectedValues = new LongSparseArray<String>();

	public long getAttributeId() {
		return attributeId;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getOptionIdText() {
		return optionIdText;
	}

	public String getOptionNameText() {
		return optionNameText;
	}

	public String[] getOptionIds() {
		return optionIds;
	}

	public void setOptionIds(String[] optionIds) {
		this.optionIds = optionIds;
	}

	public String[] getOptionNames() {
		return optionNames;
	}

	public void setOptionNames(String[] optionNames) {
		this.optionNames = optionNames;
	}

	public LongSparseArray<String> getSelectedValues() {
		// Recreates the map when deserialization has left it null, so callers always get a usable
		// map; selections made before serializing are not restored.
		if (selectedValues == null) {
			selectedValues = new LongSparseArray<String>();
		}
		return selectedValues;
	}
}
