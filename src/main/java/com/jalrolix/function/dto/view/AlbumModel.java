/*
 * Serializable model of a customer's album screen. albums and customer start non-null; albums is
 * filled in place, and customer can be swapped through setCustomer.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.CustomerDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's photo albums (one per album type, with its photo count and latest photo) and how
 * near the user must be to take a photo (maxDistance, metres).
 */
public class AlbumModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and also returned by getAlbums, so both reach the same list.
	 */
	public ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	public CustomerDto customer = new CustomerDto();
	public double maxDistance;
	/** Set when a photo was added since the albums were read. */
	public boolean needsReload;

	public ArrayList<AlbumInfo> getAlbums() {
		return albums;
	}

	public CustomerDto getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDto customer) {
		this.customer = customer;
	}
}
