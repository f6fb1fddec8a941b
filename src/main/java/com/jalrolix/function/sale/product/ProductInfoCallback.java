package com.jalrolix.function.sale.product;

/**
 * Events from the image pager: nearing the last pages, and a page tap.
 */
public interface ProductInfoCallback {
	/** near end */
	void onNearEnd();
	/** image click */
	void onImageClicked();
}
