/*
 * Holds the state of one line on the order screen: price detail, display texts, promotion and
 * discount data, and layout fields for the list rows. copyFrom duplicates a line. Only the
 * PriceDto is deeply copied, by serializing it and reading it back. The subItems list is rebuilt
 * but its elements are shared. stockPair, promotionProgram and discountInfo are shared between the
 * copy and its source.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.PriceDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
	/** Empty until the order is saved (DatabaseManager.saveSaleOrder fills it); the packet the order
	 * screen rebuilds on each refresh reads it. */
	public ItemPair stockPair = new ItemPair();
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
	/**
	 * The line's total in units, kept next to the text fields.
	 */
	public long totalQuantity;

	/** The promotion programme a promotion row comes from. */
	public static class ProgramInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String code;
		public String name;
	}

	/**
	 * The discount chosen for the line on the discount dialog: its type, amount or percent, the
	 * type saved before a reset, the line's default type and the amount the percent applies to.
	 */
	public static class DiscountInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * -1 in these fields means no discount has been chosen yet.
		 */
		public int discountType = -1;
		public double discountAmount = -1;
		public double discountPercent = -1;
		public int discountTypeSaved = -1;
		public int defaultDiscountType;
		public double baseAmount;
	}

	public ProgramInfo promotionProgram = new ProgramInfo();
	/** The promotion's content as the promotion lists show it. */
	public String content;
	public DiscountInfo discountInfo = new DiscountInfo();
	/** The line amount as typed/shown. */
	public String amountText = "";
	public Long promotionId;
	public String promotionLabel;
	/** 1 for a promotion of the whole order, 0 for one of a product. */
	public int promotionLevel;
	/** The quantities of the order's real (delivered) data, when it has some. */
	public String realOrder;
	public String realDelivery;
	public String note;
	public double oldDiscount;
	public int extraFlag;
	/** The line's place in its list, its kind of row and, for placeholder rows, which one. */
	public int rowIndex;
	public int rowKind;
	public int rowType;
	public int rowSection;
	public int rowFlag;
	public boolean visible;

	/**
	 * Makes this line a copy of another; the order line (detail) is copied, not shared.
	 */
	public void copyFrom(ProductPriceStock o) {
		// Only the detail is deeply copied, so edits to the copy's quantities or prices never
		// reach the source line.
		detail = copyOf(o.detail);
		// The same ItemPair object is now held by both lines, so a change to it through either
		// line shows in both.
		stockPair = o.stockPair;
		productCode = o.productCode;
		productName = o.productName;
		convfact = o.convfact;
		availableQuantity = o.availableQuantity;
		grossWeight = o.grossWeight;
		quantityText = o.quantityText;
		poQuantityText = o.poQuantityText;
		promotionType = o.promotionType;
		focusFlag = o.focusFlag;
		itemType = o.itemType;
		checked = o.checked;
		// A new list holding the same sub-item objects: adding to or removing from it leaves the
		// source alone, but editing a sub-item shows in both.
		subItems = new ArrayList<ProductPriceStock>(o.subItems);
		totalQuantity = o.totalQuantity;
		// The programme and discount objects are shared, so a discount changed on one line also
		// changes it on the other.
		promotionProgram = o.promotionProgram;
		content = o.content;
		discountInfo = o.discountInfo;
		amountText = o.amountText;
		promotionId = o.promotionId;
		promotionLabel = o.promotionLabel;
		promotionLevel = o.promotionLevel;
		realOrder = o.realOrder;
		realDelivery = o.realDelivery;
		note = o.note;
		oldDiscount = o.oldDiscount;
		extraFlag = o.extraFlag;
		rowIndex = o.rowIndex;
		rowKind = o.rowKind;
		rowType = o.rowType;
		rowSection = o.rowSection;
		rowFlag = o.rowFlag;
		visible = o.visible;
	}

	/**
	 * Copies by a Java serialization round trip, so PriceDto and everything it holds must be
	 * Serializable. A null detail stays null.
	 */
	private static PriceDto copyOf(PriceDto detail) {
		if (detail == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(detail);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			// The object read back is a new graph that shares nothing with the input.
			return (PriceDto) in.readObject();
		} catch (IOException e) {
			// Both checked failures are rethrown unchecked, so callers of copyFrom need no try
			// block.
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
