/*
 * Edits one product's discount in a sale order, either as a money amount (type 1) or as a percent
 * of the discount base amount (type 0). setProduct must be called before the dialog shows. onShow
 * loads the stored discount into the controls and locks them when the order fragment already has a
 * real order. Typing recomputes the money amount live, and switching the radio clears it. The save
 * button writes the result into product.discountInfo and notifies the fragment with item click 26.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Locale;

public class ProductDiscountDialog extends AbstractAlertDialog implements TextWatcher, RadioGroup.OnCheckedChangeListener {

	public DMSEditTextClearable discountInput;
	private RadioGroup discountTypeGroup;
	private RadioButton moneyRadio;
	private RadioButton percentRadio;
	private TextView discountValueView, productInfoView;
	private DMSButtonWhite saveButton;

	private ProductPriceStock product;

	/**
	 * discountAmount is always the money value, even in percent mode; discountPercent only matters
	 * when discountType is 0 (percent) rather than 1 (money).
	 */
	private double discountAmount = 0;
	private double discountPercent = 0;
	private int discountType = 1;
	private String inputHint;
	private Context hostContext;

	public SaleOrderFragment orderFragment;

	/**
	 * inflateContent must run before resetLayoutSize, which looks up the controls in the inflated
	 * layout.
	 */
	public ProductDiscountDialog(Context context, SaleOrderFragment listener, CharSequence title) {
		super(context, listener, title, -1, -2);
		this.hostContext = context;
		View layout = this.inflateContent(R.layout.od_layout_discount_product_view);
		orderFragment = listener;
		this.resetLayoutSize(layout);
	}

	/**
	 * Hides the base dialog's save button and routes this layout's own btSave to onClick.
	 */
	private void resetLayoutSize(View v) {
		this.setSaveBtnVisible(false);
		this.setCloseButtonVisible(true);

		productInfoView = (TextView) v.findViewById(R.id.tvProductInfo);

		discountTypeGroup = (RadioGroup) v.findViewById(R.id.rgDiscountType);
		moneyRadio = (RadioButton) v.findViewById(R.id.rbDiscountMoney);
		percentRadio = (RadioButton) v.findViewById(R.id.rbDiscountPercent);
		discountInput = (DMSEditTextClearable) v.findViewById(R.id.edDiscount);
		discountValueView = (TextView) v.findViewById(R.id.tvDiscount);
		saveButton = (DMSButtonWhite) v.findViewById(R.id.btSave);
		saveButton.setOnClickListener(this);

		discountTypeGroup.setOnCheckedChangeListener(this);
		discountInput.setPadding(10, 0, 10, 0);
	}

	@Override
	public void onClick(View v) {
		if (orderFragment != null && !orderFragment.hasRealOrder && v == saveButton) {
			if (discountAmount > 0) {
				product.discountInfo.discountType = discountType;
				product.discountInfo.discountAmount = discountAmount;
				if (discountType == 0) {
					product.discountInfo.discountPercent = discountPercent;
				} else {
					product.discountInfo.discountPercent = -1;
				}
				product.discountInfo.discountTypeSaved = product.discountInfo.defaultDiscountType;
			} else {
				product.discountInfo.discountType = -1;
				product.discountInfo.discountAmount = -1;
				product.discountInfo.discountPercent = -1;
				product.discountInfo.discountTypeSaved = -1;
			}

			// The fragment is told before dismissal so it can apply the changed product.
			orderFragment.onItemClick(26, v, product);

			super.dismiss();
		} else
			super.onClick(v);
	}

	/**
	 * Must precede show: onShow skips loading on null, but onClick and onTextChanged dereference
	 * product.
	 */
	public void setProduct(ProductPriceStock product) {
		this.product = product;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		moneyRadio.setText(GlobalInfo.getInstance().getCurrency());

		// inputs are locked once the order has been placed
		if (orderFragment.hasRealOrder) {
			setInputsEnabled(false);
		}
		else {
			setInputsEnabled(true);
		}

		// Detached while the stored value is put into the field, so that setText does not
		// recompute anything; it is reattached at the end.
		discountInput.removeTextChangedListener(this);
		if (product != null) {
			if (product.discountInfo.discountType == 0) {
				// setChecked comes before the values are loaded because, if it changes the
				// selection, onCheckedChanged clears the text and both values.
				percentRadio.setChecked(true);
				discountType = 0;
				inputHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_PERCENT);
				if (product.discountInfo.discountPercent > 0) {
					discountPercent = product.discountInfo.discountPercent;
					discountAmount = product.discountInfo.discountAmount;
					// The percent is shown as a plain double string, e.g. 10 becomes "10.0".
					discountInput.setText(discountPercent + "");
					discountInput.setPadding(10, 0, 10, 0);
				} else {
					discountPercent = 0;
					discountAmount = 0;
					discountInput.setText("");
					discountInput.setPadding(10, 0, 10, 0);
				}
				discountInput.setPadding(10, 0, 10, 0);
				discountInput.setTag(DateUtils.buildTag("PERCENT", ""));
			} else {
				moneyRadio.setChecked(true);
				discountType = 1;
				inputHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_MONEY);
				if (product.discountInfo.discountAmount > 0) {
					discountAmount = product.discountInfo.discountAmount;
					discountInput.setText(DateUtils.formatNumber(discountAmount, "f"));

					discountInput.setPadding(10, 0, 10, 0);
				} else {
					discountAmount = 0;
					discountInput.setText("");
					discountInput.setPadding(10, 0, 10, 0);
				}
				discountInput.setTag(DateUtils.buildTag("MONEY", ""));
				discountInput.setPadding(10, 0, 10, 0);
			}
			DateUtils.setInputHint(discountInput, inputHint, "");

			// The summary always shows the money amount with the currency, in both modes.
			discountValueView.setText(DateUtils.formatNumber(discountAmount, "f") + " " + GlobalInfo.getInstance().getCurrency());

			SpannableBuilder builder = new SpannableBuilder();
			builder.append(StringUtils.getString(hostContext, R.string.TEXT_TITLE_PRODUCT_COLON) + " ", BitmapUtil.getColor2(R.color.BLACK),
					Typeface.BOLD);
			builder.append(product.productCode + " - " + product.productName, BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
			productInfoView.setText(builder.build());
		}

		discountInput.addTextChangedListener(this);
	}

	/**
	 * Locks or unlocks the save button, the input with its clear button, and both radios together.
	 */
	private void setInputsEnabled(boolean isEnable) {
		ViewUtils.setViewEnabled(saveButton, isEnable);
		setEditTextEnabled(discountInput, isEnable);
		moneyRadio.setEnabled(isEnable);
		discountInput.setClearButtonEnabled(isEnable);
		percentRadio.setEnabled(isEnable);
	}

	/**
	 * Swaps the background drawable along with the enabled state; a null view is ignored.
	 */
	void setEditTextEnabled(EditText et, boolean enable) {
		if (et != null) {
			if (enable) {
				et.setEnabled(true);
				et.setBackgroundResource(R.drawable.bg_button_border);
			} else {
				et.setEnabled(false);
				et.setBackgroundResource(R.drawable.bg_button_send_help);
			}
		}
	}

	/**
	 * Same enable/background pairing as setEditTextEnabled, applied to a Button.
	 */
	private void setButtonEnabled(Button bt, boolean enable) {
		if (bt != null) {
			if (enable) {
				bt.setEnabled(true);
				bt.setBackgroundResource(R.drawable.bg_button_border);
			} else {
				bt.setEnabled(false);
				bt.setBackgroundResource(R.drawable.bg_button_send_help);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == discountTypeGroup) {
			switch (checkedId) {
			case R.id.rbDiscountMoney:
				discountType = 1;
				discountInput.setTag(DateUtils.buildTag("MONEY", ""));
				inputHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_MONEY);
				break;
			case R.id.rbDiscountPercent:
				discountType = 0;
				discountInput.setTag(DateUtils.buildTag("PERCENT", ""));
				inputHint = DateUtils.getString(R.string.TEXT_INPUT_DISCOUNT_PERCENT);
				break;
			default:
				break;
			}
		}

		discountInput.setText("");
		discountInput.setPadding(10, 0, 10, 0);
		discountAmount = 0;
		discountPercent = 0;
		DateUtils.setInputHint(discountInput, inputHint, "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!StringUtils.isNullOrEmpty(s.toString())) {
			try {
			if (discountType == 0) {
				// In percent mode the amount is baseAmount times percent/100, rounded to numFloat
				// decimals; with baseAmount 250000, 10% and numFloat 0 it gives 25000. Text that
				// is not a number counts as no discount.
				discountPercent = Double.parseDouble(s.toString());
				discountAmount = Double.valueOf(String.format(Locale.US, "%." + GlobalInfo.getInstance().numFloat + "f", product.discountInfo.baseAmount
						* (discountPercent / 100)));
			} else {
				// strip grouping separators before parsing
				discountAmount = Double.parseDouble(s.toString().replaceAll(",", ""));
			}
			} catch (NumberFormatException e) {
				discountPercent = 0;
				discountAmount = 0;
			}

		}else{
			// Empty text zeros only the amount; the old percent stays until a number or a type
			// switch replaces it.
			discountAmount = 0;
		}

		// The summary is refreshed on every text change, including cleared and unparsable input.
		discountValueView.setText(DateUtils.formatNumber(discountAmount, "f") + " "
				+ GlobalInfo.getInstance().getCurrency());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
