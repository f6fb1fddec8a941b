/*
 * Holder of the customer form's choice lists; all three start as empty lists. setFormInfo replaces
 * the customer types and setPlans replaces the channel types, each keeping the list it is given.
 * extraAttributes has no setter and is filled through its getter.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.ExtraAttribute;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The choices of the customer form: the customer types (CHANNEL_TYPE of TYPE 3) and the channel
 * types the customer can be put in.
 */
public class CustomerFormData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<ChannelType> customerTypes = new ArrayList<ChannelType>();
	private ArrayList<ChannelType> channelTypes = new ArrayList<ChannelType>();
	private ArrayList<ExtraAttribute> extraAttributes = new ArrayList<ExtraAttribute>();

	public ArrayList<ChannelType> getCustomerTypes() {
		return customerTypes;
	}

	/**
	 * Keeps the given list itself, not a copy. A null argument makes getCustomerTypes return null.
	 */
	public void setFormInfo(ArrayList<ChannelType> customerTypes) {
		this.customerTypes = customerTypes;
	}

	public ArrayList<ChannelType> getChannelTypes() {
		return channelTypes;
	}

	public void setPlans(ArrayList<ChannelType> channelTypes) {
		this.channelTypes = channelTypes;
	}

	/**
	 * The extra attributes of the customer form, with their choices.
	 */
	public ArrayList<ExtraAttribute> getExtraAttributes() {
		return extraAttributes;
	}
}
