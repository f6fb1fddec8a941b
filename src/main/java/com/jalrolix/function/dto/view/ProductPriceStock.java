package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.PriceDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product as an order shows it: the order line (detail), the product's code, name and unit
 * conversion, the stock still available and the stock row the line moves (stockPair). A
 * promotion group (itemType 2) holds its choices in subItems; checked marks the chosen ones.
 */
public class ProductPriceStock implements Serializable {
	private static final long serialVersionUID = 1L;

	public PriceDto detail = new PriceDto();
	public ItemPair stockPair;
	public String productCode;
	public String productName;
	public int convfact;
	public long availableQuantity;
	public double grossWeight;
	public String quantityText;
	public String poQuantityText;
	public int promotionType;
	public int focusFlag;
	public int itemType;
	public int checked;
	public List<ProductPriceStock> subItems = new ArrayList<ProductPriceStock>();
	public long totalQuantity;
}
