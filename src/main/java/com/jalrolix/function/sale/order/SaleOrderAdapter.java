/*
 * Builds the rows of a sales-order list from a list of ProductPriceStock items and picks one of
 * four layouts for each item: product row, promotion row, promotion section title or promotion
 * column header. Hidden title and header items become zero-size gone views. Product and promotion
 * rows reuse recycled views through a ViewHolder stored as the view tag. The init methods fill the
 * holder once when a view is inflated, and a bind method for the row kind plus bindRowCommon
 * refresh its content on every call. Typed edits and icon taps go to the owning SaleOrderFragment
 * through onItemClick with a numeric action code, and flags on that fragment and in GlobalInfo
 * decide which fields are shown or editable.
 */
package com.jalrolix.function.sale.order;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * The adapter is also the click listener for row icons. Each clickable view carries its row
 * position as its tag, which onClick reads back to find the item.
 */
public class SaleOrderAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Row kinds that getItemViewType returns. getView uses them to pick the builder for a row.
	 */
	public static final int VIEW_TYPE_EMPTY = 0;
	public static final int VIEW_TYPE_PROMOTION_TITLE = 1;
	public static final int VIEW_TYPE_PROMOTION_HEADER = 2;
	public static final int VIEW_TYPE_UNKNOWN = 3;
	public static final int VIEW_TYPE_PRODUCT_ROW = 4;
	public static final int VIEW_TYPE_PROMOTION_ROW = 5;
	private static final int DEFAULT_HEADER_TYPE = 2;
	/**
	 * When true, the ivAction and ivPromotionAction icons are hidden during binding.
	 */
	boolean readOnly;
	Context context;
	/**
	 * Receives every action code. Its public flags (promotionType, hasRealOrder, hasRealDelivery,
	 * hasMultiplePromotions) are also read while binding.
	 */
	SaleOrderFragment listener;
	/**
	 * Backing list used directly by position, both in getView and later when a text watcher fires.
	 */
	ArrayList<ProductPriceStock> items;

	/**
	 * One holder type serves both product and promotion rows. Each row kind fills only the fields
	 * its init method looks up, so fields for the other kind stay null in that holder.
	 */
	public static class ViewHolder {
		TextView tvSTT;
		TextView tvProductCode;
		TextView tvProductName;
		TextView tvStock;
		TextView tvStockLabel;
		LinearLayout llStock;
		TextView tvPrice1;
		TextView tvPrice;
		EditText etPrice;
		EditText etRealOrder;
		TextView tvRealOrder;
		LinearLayout llRealDelivery;
		EditText etRealDelivery;
		TextView tvRealDelivery;
		TextView tvRealDeliveryTit;
		LinearLayout llCTKM;
		ImageView ivCTKM;
		LinearLayout llDiscountProduct;
		ImageView ivDiscountProduct;
		TextView tvAmount;
		ImageView ivAction;
		TextView tvTitlePromotion;
		/**
		 * Row this holder was last bound to. The product-row watchers compare it with the position
		 * they captured before reporting an edit.
		 */
		int position = 0;
		LinearLayout llTotal;
		EditText etTotal;
		TextView tvMaxQuantityFree;
		TextView tvDiscount;
		TextView tvPromo;
		LinearLayout llActionRow;
		ImageView ivActionRow;
		LinearLayout llActionDelete;
		ImageView ivPromotionAction;
		/**
		 * Kept so that the next bind on a recycled view can detach the previous watcher before
		 * attaching a new one.
		 */
		TextWatcher priceWatcher;
		TextWatcher quantityWatcher;
		TextView tvExtra;
	}

	/**
	 * a must be a GlobalBaseActivity, because the row builders cast it to get the layout inflater.
	 */
	public SaleOrderAdapter(Context a, ArrayList<ProductPriceStock> b,
			SaleOrderFragment c, boolean d) {
		this.items = b;
		this.context = a;
		listener = c;
		this.readOnly = d;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// itemType 2 maps to header and itemType 1 to title. itemType 0 is split by
		// detail.productKind (0 gives product row, 1 gives promotion row), so detail must be set
		// for those items. For example, itemType 0 with productKind 1 returns 5.
		ProductPriceStock obj = (ProductPriceStock) getItem(position);
		if (obj.itemType == 2)
			return VIEW_TYPE_PROMOTION_HEADER;
		else if (obj.itemType == 0 && obj.detail.productKind == 0)
			return VIEW_TYPE_PRODUCT_ROW;
		else if (obj.itemType == 0 && obj.detail.productKind == 1)
			return VIEW_TYPE_PROMOTION_ROW;
		else if (obj.itemType == 1)
			return VIEW_TYPE_PROMOTION_TITLE;
		else
			return VIEW_TYPE_UNKNOWN;
	}

	/**
	 * so loai view
	 */
	@Override
	public int getViewTypeCount() {
		// Covers ids 0 through 5 of the VIEW_TYPE constants; ListView needs every returned type to
		// be below this count.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null for VIEW_TYPE_UNKNOWN, since none of the branches below handles that kind.
		View vi = null;
		ProductPriceStock obj = (ProductPriceStock) getItem(position);

		if (getItemViewType(position) == VIEW_TYPE_PRODUCT_ROW) {
			vi = getProductRowView(convertView, position, obj);
			// promotion row
		} else if (getItemViewType(position) == VIEW_TYPE_PROMOTION_ROW) {
			vi = getPromotionRowView(convertView, position, obj);
		} else if (getItemViewType(position) == VIEW_TYPE_PROMOTION_HEADER) {
			// Hidden headers get a new plain View with GONE visibility, so the row takes no space.
			if (obj.visible) {
				vi = buildPromotionHeaderView(position);
			} else {
				vi = new View(context); // fake view (empty, with no size) for
										// hidden row
				vi.setVisibility(View.GONE);
			}
		} else if (getItemViewType(position) == VIEW_TYPE_PROMOTION_TITLE) {
			if (obj.visible) {
				vi = buildPromotionTitleView(position);
			} else {
				vi = new View(context); // fake view (empty, with no size) for
										// hidden row
				vi.setVisibility(View.GONE);
			}
		}

		// Every built row, including the gone placeholders, gets the shared row listener from
		// DateUtils.
		if (vi != null)
			vi.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
		return vi;
	}

	/**
	 * Inflates a new view on every call and does not use convertView. Order-level promotions
	 * (promotionLevel 1) get the order title, other promotion items the product-promotion title,
	 * and non-promotion items the sale-product title.
	 */
	private View buildPromotionTitleView(int position) {
		View mView;
		LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = vi.inflate(R.layout.od_layout_promotion_title,
				null);
		TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
		ImageView btAction = (ImageView) mView
				.findViewById(R.id.ivActionChange);
		ProductPriceStock obj = (ProductPriceStock) getItem(position);

		// Title
		if (obj.detail.productKind == 1) {
			if (obj.promotionLevel == 1) {
				tvTitle.setText(StringUtils.getString(context,
						R.string.TEXT_PROMOTION_ORDER));
			} else {
				tvTitle.setText(StringUtils.getString(context,
						R.string.TEXT_PROMOTION_PRODUCT));
			}
		} else {
			tvTitle.setText(StringUtils.getString(context,
					R.string.TEXT_SALE_PRODUCT));
		}

		// neu la khuyen mai don hang -> them icon Thay doi CTKM
		if (!AppConfig.isMockEnabled()
				&& this.listener.hasMultiplePromotions
				&& obj.promotionLevel == 1) {
			btAction.setVisibility(View.VISIBLE);
			btAction.setOnClickListener(this);
			// onClick reads this tag to locate the item that follows the title.
			btAction.setTag(position);
		} else {
			btAction.setVisibility(View.GONE);
			btAction.setOnClickListener(null);
		}

		return mView;
	}

	/**
	 * Inflates a fresh header row and gives each column cell the button background with white bold
	 * text. The change-promotion icon here depends on the fragment flag and promotionLevel only,
	 * without the mock-mode check used for titles.
	 */
	public View buildPromotionHeaderView(int position) {
		View mView;
		LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = vi.inflate(R.layout.od_layout_promotion_header,
				null);
		ProductPriceStock obj = (ProductPriceStock) getItem(position);

		// Mo ta Tong/Giam gia/ Don vi
		TextView tvSTT = (TextView) mView.findViewById(R.id.tvSTT);
		tvSTT.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvSTT.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvSTT.setTypeface(null, Typeface.BOLD);
		// mo ta mhtt
		LinearLayout llMHTT = (LinearLayout) mView.findViewById(R.id.llMHTT);
		llMHTT.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));

		TextView tvProductCode = (TextView) mView.findViewById(R.id.tvProductCode);
		tvProductCode.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvProductCode.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvProductCode.setTypeface(null, Typeface.BOLD);

		TextView tvProductName = (TextView) mView
				.findViewById(R.id.tvProductName);
		tvProductName.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvProductName.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvProductName.setTypeface(null, Typeface.BOLD);
		tvProductName.setGravity(Gravity.CENTER);

		TextView tvStock = (TextView) mView.findViewById(R.id.tvStock);
		tvStock.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvStock.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvStock.setTypeface(null, Typeface.BOLD);

		// With stock totals disabled, the stock header column is removed.
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
			tvStock.setVisibility(View.GONE);
		}

		LinearLayout llTotal = (LinearLayout) mView.findViewById(R.id.llTotal);
		llTotal.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));

		// The header has no input. tvMaxQuantityFree holds the total column caption instead.
		EditText etTotal = (EditText) mView.findViewById(R.id.etTotal);
		etTotal.setVisibility(View.GONE);
		TextView tvMaxQuantityFree = (TextView) mView
				.findViewById(R.id.tvMaxQuantityFree);
		tvMaxQuantityFree.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvMaxQuantityFree.setText(StringUtils.getString(context,
				R.string.TEXT_HEADER_TABLE_RESULT_TOTAL));
		tvMaxQuantityFree.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvMaxQuantityFree.setVisibility(View.VISIBLE);
		tvMaxQuantityFree.setTypeface(null, Typeface.BOLD);

		TextView tvDiscount = (TextView) mView.findViewById(R.id.tvDiscount);
		tvDiscount.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvDiscount.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvDiscount.setTypeface(null, Typeface.BOLD);
		tvDiscount.setGravity(Gravity.CENTER);

		TextView tvPromo = (TextView) mView.findViewById(R.id.tvPromo);
		tvPromo.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));
		tvPromo.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
		tvPromo.setTypeface(null, Typeface.BOLD);
		tvPromo.setGravity(Gravity.CENTER);
		LinearLayout llActionRow = (LinearLayout) mView
				.findViewById(R.id.llActionRow);
		llActionRow.setBackgroundColor(DateUtils
				.getColor(R.color.COLOR_BG_BUTTON));

		// neu la khuyen mai don hang -> them icon Thay doi CTKM
		ImageView btAction = (ImageView) mView
				.findViewById(R.id.ivActionChange);
		if (this.listener.hasMultiplePromotions && obj.promotionLevel == 1) {
			btAction.setVisibility(View.VISIBLE);
			btAction.setOnClickListener(this);
			btAction.setTag(position);
		} else {
			btAction.setVisibility(View.GONE);
			btAction.setOnClickListener(null);
		}

		return mView;
	}

	/**
	 * 
	 * 
	 * Lay ra view cho hang san pham
	 * 
	 * @param convertView
	 * @param position
	 * @param obj
	 * @return: View
	 */
	private View getProductRowView(View convertView, int position,
			ProductPriceStock obj) {
		// A new view is inflated only when no recycled one is given; otherwise the holder comes
		// back from the tag that initHolderViews stored.
		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.od_layout_order_product_row,
					null);

			initProductViews(position, v, holder, obj);
			initHolderViews(v, holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		// bindRowCommon runs after the product-specific bind because its colouring writes to the
		// product fields filled here.
		bindProductRow(position, holder, obj);
		bindRowCommon(position, holder, obj);
		return v;
	}

	private void bindProductRow(final int position,
			final ViewHolder holder, ProductPriceStock obj) {
		// Old watchers are detached before the setText calls below, so refilling a recycled row
		// does not report its own values back as edits.
		holder.position = position;
		// unselect watchers for recycle row
		if (holder.priceWatcher != null)
			holder.etPrice.removeTextChangedListener(holder.priceWatcher);
		if (holder.quantityWatcher != null)
			holder.etRealOrder.removeTextChangedListener(holder.quantityWatcher);

		// Outside promotionType 2, the discount column is shown with a checked icon when
		// detail.discount is above 0. In promotionType 2, the promotion-programme column is shown
		// instead, with a clickable icon only when the item has a programCode.
		if (this.listener.promotionType != 2) {
			holder.llCTKM.setVisibility(View.GONE);
			holder.llDiscountProduct.setVisibility(View.VISIBLE);
			if (obj.detail.discount > 0) {
				holder.ivDiscountProduct.setImageResource(R.drawable.ic_discount_check);
			} else {
				holder.ivDiscountProduct.setImageResource(R.drawable.ic_discount_uncheck);
			}
		} else {
			holder.llCTKM.setVisibility(View.VISIBLE);
			holder.llDiscountProduct.setVisibility(View.GONE);

			// chuong trinh khuyen mai cho san pham
			if (!StringUtils.isNullOrEmpty(obj.detail.programCode)) {
				holder.ivCTKM.setVisibility(View.VISIBLE);
				holder.ivCTKM.setOnClickListener(this);
				holder.ivCTKM.setTag(position);
			} else {
				holder.ivCTKM.setVisibility(View.GONE);
			}
		}
		// Thong tin don vi/kho
		if (readOnly) {
			holder.ivAction.setVisibility(View.GONE);
		} else {
			holder.ivAction.setVisibility(View.VISIBLE);
		}
		holder.ivAction.setTag(position);
		holder.ivDiscountProduct.setTag(position);

		// llStock is looked up only outside mock mode (see initHolderViews), which is why hiding
		// it is guarded the same way.
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			holder.tvStock.setText(DateUtils.formatQuantity(obj.availableQuantity, obj.convfact));
		} else {
			holder.tvStock.setVisibility(View.GONE);
			if (!AppConfig.isMockEnabled()) {
				holder.llStock.setVisibility(View.GONE);
			}
		}

		holder.tvAmount.setText(DateUtils
				.formatNumber(obj.detail.amount, "f"));

		// Neu khong cho phep sua gia hoac don hang da co du lieu thuc dat thi
		// chi hien thi gia, nguoc lai mo ra cho sua gia
		if (GlobalInfo.getInstance().getPriceEditingAllowed() == 0
				|| listener.hasRealOrder) {
			if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
				holder.tvPrice.setText(DateUtils.formatNumber(
						obj.detail.price, "f"));
			} else {
				holder.tvPrice.setText(DateUtils.formatNumber(
						obj.detail.pricePackage, "f")
						+ "/ "
						+ DateUtils.formatNumber(
								obj.detail.price, "f"));
			}

			holder.tvPrice.setVisibility(View.VISIBLE);
			holder.etPrice.setVisibility(View.GONE);
		} else {
			holder.tvPrice.setVisibility(View.GONE);
			holder.etPrice.setVisibility(View.VISIBLE);
			if (GlobalInfo.getInstance().getHowToShowPrice() == 1) {
				// The tag built from the kind string and the product code replaces the position
				// tag this field does not use.
				holder.etPrice.setTag(DateUtils.buildTag("MONEY", obj.productCode));
				holder.etPrice.setText(DateUtils.formatNumber(obj.detail.price, "f"));
			} else {
				holder.etPrice.setTag(DateUtils.buildTag("PRICE", obj.productCode));
				holder.etPrice.setText(DateUtils.formatNumber(
						obj.detail.pricePackage, "f")
						+ "/"
						+ DateUtils.formatNumber(
								obj.detail.price, "f"));
			}
		}

		// On each change to the bound row, sends action 24 with position, the text with commas
		// stripped, productKind and "0", then redraws the list. Typing "12,500" sends "12500".
		holder.priceWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (holder.position == position) {
					ArrayList<String> list = new ArrayList<String>();
					list.add("" + position);
					list.add(holder.etPrice.getText().toString()
							.replaceAll(",", ""));
					list.add("" + items.get(position).detail.productKind);
					list.add("0");
					listener.onItemClick(24, null, list);
					notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// Sau khi co don hang thi khong sua gia nua
		if (listener.hasRealOrder) {
			holder.etPrice.setEnabled(false);
		} else {
			holder.etPrice.addTextChangedListener(holder.priceWatcher);
		}

		// With delivery data, the order field shows realOrder and the delivery field shows
		// realDelivery, each falling back to "0" when empty. Without it, the order field shows
		// realDelivery.
		if (listener.hasRealDelivery) {
			if (!StringUtils.isNullOrEmpty(obj.realOrder)) {
				holder.etRealOrder.setTextKeepState(String
						.valueOf(obj.realOrder));
			} else {
				holder.etRealOrder.setText("0");
			}
			holder.tvRealOrder.setText(String.valueOf(obj.realOrder));

			if (!StringUtils.isNullOrEmpty(obj.realDelivery)) {
				holder.etRealDelivery.setTextKeepState(String
						.valueOf(obj.realDelivery));
			} else {
				holder.etRealDelivery.setText("0");
			}
			// The delivery field stays read-only. The enable call on its title is guarded because
			// that view is looked up only outside mock mode.
			holder.etRealDelivery.setEnabled(false);
			if (!AppConfig.isMockEnabled()) {
				ViewUtils.setViewEnabled((View) holder.tvRealDeliveryTit, true);
			}
			ViewUtils.setViewEnabled(holder.llRealDelivery, true);
		} else {
			if (!StringUtils.isNullOrEmpty(obj.realDelivery)) {
				holder.etRealOrder.setTextKeepState(String
						.valueOf(obj.realDelivery));
			} else {
				holder.etRealOrder.setText("0");
			}
			holder.tvRealOrder.setText(String.valueOf(obj.realDelivery));
		}
		holder.etRealOrder.setTag(DateUtils.buildTag(
				"QUANTITY", obj.productCode));

		// Same guard as the price watcher, but sends action 9 with the raw quantity text, so
		// commas and slashes reach the fragment unchanged.
		holder.quantityWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (holder.position == position) {
					ArrayList<String> list = new ArrayList<String>();
					list.add("" + position);
					list.add(holder.etRealOrder.getText().toString());
					list.add("" + items.get(position).detail.productKind);
					list.add("0");
					listener.onItemClick(9, null, list);
					notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// Sau khi co don hang thi khong sua so luong nua
		if (listener.hasRealOrder) {
			holder.etRealOrder.setEnabled(false);
		} else {
			holder.etRealOrder.addTextChangedListener(holder.quantityWatcher);
		}
	}

	private View getPromotionRowView(View convertView, int position,
			ProductPriceStock obj) {
		// Same recycling scheme as getProductRowView, using the promotion layout.
		ViewHolder holder;
		View v = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.od_layout_promotion_row,
					null);

			initPromotionViews(v, holder, obj);
			initHolderViews(v, holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		bindPromotionRow(position, holder, obj);
		bindRowCommon(position, holder, obj);
		return v;
	}

	private void bindPromotionRow(final int position,
			final ViewHolder holder, final ProductPriceStock obj) {
		// etTotal is made visible again because an earlier bind of this recycled view may have
		// hidden it when promotion editing was off.
		holder.position = position;
		// unselect watchers for recycle row
		if (holder.quantityWatcher != null)
			holder.etTotal.removeTextChangedListener(holder.quantityWatcher);
		holder.etTotal.setVisibility(View.VISIBLE);

		// chuong trinh khuyen mai don hang
		if (!StringUtils.isNullOrEmpty(obj.detail.programCode)) {
			holder.tvPromo.setText(obj.detail.programCode);
			holder.tvPromo.setOnClickListener(this);
			holder.tvPromo.setTag(position);
		} else {
			holder.tvPromo.setText(DateUtils
					.getString(R.string.TEXT_BLANK_N_A));
		}
		// Dau 3 cham danh dau chuong trinh/Xoa
		if (this.listener.promotionType == 1) {
			holder.llActionDelete.setVisibility(View.VISIBLE);
			holder.ivPromotionAction.setVisibility(View.VISIBLE);
			holder.llActionRow.setVisibility(View.GONE);
			holder.ivActionRow.setVisibility(View.GONE);
			holder.ivPromotionAction.setOnClickListener(this);
			holder.ivPromotionAction.setTag(position);
		} else {
			holder.llActionDelete.setVisibility(View.GONE);
			holder.ivPromotionAction.setVisibility(View.GONE);
			if (obj.rowFlag == 1) {
				holder.llActionRow.setVisibility(View.VISIBLE);
				holder.ivActionRow.setVisibility(View.VISIBLE);
				holder.ivActionRow.setOnClickListener(this);
				holder.ivActionRow.setTag(position);
			} else {
				holder.llActionRow.setVisibility(View.GONE);
				holder.ivActionRow.setVisibility(View.GONE);
			}
		}
		// che do chi xem thi an nut thao tac
		if (readOnly) {
			holder.ivPromotionAction.setVisibility(View.GONE);
		} else {
			holder.ivPromotionAction.setVisibility(View.VISIBLE);
		}

		// For programType 2, the item's own promotionType chooses the content. Type 1 edits a
		// quantity against maxQuantityFree. Types 2 and 3 edit a discount amount against
		// maxAmountFree, and type 3 also shows discountPercent with a percent sign.
		if (obj.detail.programType == 2) {
			if (obj.promotionType == 1) {
				holder.etTotal.setText(obj.realDelivery);
				holder.tvMaxQuantityFree.setText(DateUtils
						.formatQuantity(obj.detail.maxQuantityFree, obj.convfact));
				holder.etTotal.setTag(DateUtils.buildTag(
						"QUANTITY", obj.productCode));

				if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
					holder.tvStock.setText(DateUtils.formatQuantity(obj.availableQuantity,
							obj.convfact));
				} else {
					holder.tvStock.setVisibility(View.GONE);
					if (!AppConfig.isMockEnabled()) {
						holder.llStock.setVisibility(View.GONE);
					}
				}
				holder.tvDiscount.setText("");
			} else if (obj.promotionType == 2) {
				holder.etTotal.setText(DateUtils.formatNumber(
						obj.detail.discount, "f"));
				holder.tvMaxQuantityFree.setText(DateUtils.formatNumber(
						obj.detail.maxAmountFree, "f"));
				holder.etTotal.setTag(DateUtils.buildTag(
						"MONEY", ""));

				if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
					holder.tvStock.setText("");
				} else {
					holder.tvStock.setVisibility(View.GONE);
					if (!AppConfig.isMockEnabled()) {
						holder.llStock.setVisibility(View.GONE);
					}
				}
				holder.tvDiscount.setText("");
			} else if (obj.promotionType == 3) {
				holder.etTotal.setText(DateUtils.formatNumber(
						obj.detail.discount, "f"));
				holder.tvMaxQuantityFree.setText(DateUtils.formatNumber(
						obj.detail.maxAmountFree, "f"));
				holder.etTotal.setTag(DateUtils.buildTag(
						"MONEY", ""));

				if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
					holder.tvStock.setText("");
				} else {
					holder.tvStock.setVisibility(View.GONE);
					if (!AppConfig.isMockEnabled()) {
						holder.llStock.setVisibility(View.GONE);
					}
				}
				holder.tvDiscount.setText(DateUtils
						.formatNumber(obj.detail.discountPercent, "f")
						+ DateUtils
								.getString(R.string.TEXT_SYMBOL_PERCENT));
			}

			// When promotion editing is allowed, the maximum is shown in brackets beside the
			// editable total, so 500 reads "(500)". When it is not allowed, the total field is
			// hidden and the maximum is right-aligned in its place.
			holder.tvMaxQuantityFree.setVisibility(View.VISIBLE);
			if (GlobalInfo.getInstance().getAllowEditPromotion() == 1) {
				holder.tvMaxQuantityFree.setText("("
						+ holder.tvMaxQuantityFree.getText().toString() + ")");
			} else {
				holder.etTotal.setVisibility(View.GONE);
				holder.llTotal.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		} else {
			// Other programme types edit a quantity with no maximum shown. Here only tvStock is
			// hidden, without touching llStock.
			holder.etTotal.setText(obj.realDelivery);
			holder.tvMaxQuantityFree.setText("");
			holder.etTotal.setTag(DateUtils.buildTag(
					"QUANTITY", obj.productCode));

			if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
				holder.tvStock.setText(DateUtils.formatQuantity(obj.availableQuantity,
						obj.convfact));
			} else {
				holder.tvStock.setVisibility(View.GONE);
			}
			holder.tvDiscount.setText("");
		}

		// Two paths follow. Amount-style promotions (order level, or product level of type 2 or 3)
		// edit a money discount; the rest edit a free quantity through action 13 or 18.
		holder.quantityWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Amount path. The text is parsed without commas, and empty or unparsable input
				// counts as 0.
				if (obj.promotionLevel == 1
						|| (obj.promotionLevel == 0 && (obj.promotionType == 2 || obj.promotionType == 3))) {
					// ngan truong hop gui 2 lan
					double valueChange = 0;
					if (holder.etTotal.getText().toString().length() > 0) {
						try {
							valueChange = Double.valueOf(holder.etTotal
									.getText().toString().replace(",", ""));
						} catch (NumberFormatException e) {
							valueChange = 0;
						}
					}
					// The clamping setText below re-enters this watcher at once. The flag makes
					// that nested call skip its work, so the fragment gets one report per edit.
					if (skipNextChange) {
						skipNextChange = false;
					} else {
						obj.oldDiscount = obj.detail.discount;
						// With maxAmountFree 500, typing 700 resets the field to 500, sets
						// discount to 500 and still reports once through the outer call.
						if (valueChange > obj.detail.maxAmountFree) {
							skipNextChange = true;
							holder.etTotal.setText(DateUtils
									.formatNumber(obj.detail.maxAmountFree, "f"));
							obj.detail.discount = obj.detail.maxAmountFree;
						} else {
							obj.detail.discount = valueChange;
						}


						Bundle bundle = new Bundle();
						bundle.putSerializable(
								"INTENT_SALE_ORDER", obj);
						// indexPromotion subtracts the rows above the promotions: 2 at product
						// level, 4 at order level. So an order-level row at position 6 sends index
						// 2.
						if (obj.promotionLevel == 0) {
							bundle.putInt("indexPromotion", position - 2);
							listener.onItemClick(17, null, bundle);
						} else {
							bundle.putInt("indexPromotion", position - 4);
							listener.onItemClick(17, null, bundle);
						}
					}
				} else {
					// truong hop khuyen mai dong

					int value;
					// Quantity path. Text is parsed against convfact, and empty text counts as 0.
					if (holder.etTotal.getText().toString().length() > 0) {
						try {
							value = DateUtils
									.parseQuantity(holder.etTotal
											.getText().toString(),
											obj.convfact);
						} catch (Exception e) {
							DebugLog.logStackTrace(e);
							// A parse failure becomes one above the maximum, so it is treated as
							// exceeding the limit.
							value = obj.detail.maxQuantityFree + 1;
						}
					} else {
						value = 0;
					}

					// gia tri da thay doi
					if (obj.detail != null
							&& value != obj.detail.quantity) {
						// Over the limit in fragment promotionType 2, the field is reset to the
						// maximum. That setText re-enters this watcher with the maximum, which is
						// then reported if it differs from the current quantity.
						if (value > obj.detail.maxQuantityFree
								&& listener.promotionType == 2) {
							// so luong khuyen mai khong duoc vuot qua so luong
							// toi da
							holder.etTotal.setText(String
									.valueOf(obj.detail.maxQuantityFree));
						} else {
							ArrayList<String> list = new ArrayList<String>();
							list.add("" + position);
							list.add(holder.etTotal.getText().toString());
							list.add("" + items.get(position).detail.productKind);
							// Product-level rows send action 13 with "2" appended; order-level
							// rows send action 18 with "4".
							if (obj.promotionLevel == 0) {
								list.add("2");
								listener.onItemClick(13,
										null, list);
							} else {
								list.add("4");
								listener.onItemClick(18,
										null, list);
							}
						}
					}
				}
				// Runs after either path, including the nested call caused by a clamping setText.
				notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		// Sau khi co chot don thi khong sua so luong nua
		if (listener.hasRealOrder) {
			holder.etTotal.setEnabled(false);
		} else {
			holder.etTotal.addTextChangedListener(holder.quantityWatcher);
		}
	}

	private void bindRowCommon(int position, ViewHolder holder,
			ProductPriceStock obj) {
		// rowIndex is zero-based, so 0 shows as "1".
		holder.tvSTT.setText(String.valueOf(obj.rowIndex + 1));
		// Ma hang hoa (Note neu co)
		if (!StringUtils.isNullOrEmpty(obj.note)) {
			holder.tvProductCode.setVisibility(View.VISIBLE);
			holder.tvProductCode.setText(obj.note);
			holder.tvProductCode.setOnClickListener(this);
			holder.tvProductCode.setTag(position);
		} else {
			if (AppConfig.isMockEnabled()) {
				holder.tvProductCode.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			} else {
				holder.tvProductCode.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}
			holder.tvProductCode.setOnClickListener(null);
		}

		// The name column shows the productCode value.
		String productName = obj.productCode;
		holder.tvProductName.setText(productName);

		// To mau dong: het ton (RED), ton khong du (ORANGE)
		int colorStock;
		// Stock colouring applies only with stock totals enabled and to items whose promotionType
		// is not 2 or 3. For example, available 0 turns the row red, and available 5 with quantity
		// 8 turns it orange.
		if (obj.availableQuantity <= 0
				&& GlobalInfo.getInstance().getStockTotalAllowed() == 1
				&& obj.promotionType != 3 && obj.promotionType != 2) {
			colorStock = DateUtils.getColor(R.color.RED);
			setRowTextColors(holder, colorStock, obj.detail.productKind);
		} else if (obj.detail.quantity > obj.availableQuantity
				&& GlobalInfo.getInstance().getStockTotalAllowed() == 1
				&& obj.promotionType != 3 && obj.promotionType != 2) {
			colorStock = DateUtils.getColor(R.color.OGRANGE);
			setRowTextColors(holder, colorStock, obj.detail.productKind);
		} else {
			// The normal colour also restores the accent colours that a recycled row may have lost
			// to red or orange.
			colorStock = DateUtils.getColor(R.color.BLACK);
			setRowTextColors(holder, colorStock, obj.detail.productKind);
			holder.tvProductCode.setTextColor(BitmapUtil
					.getColor2(R.color.COLOR_BG_BUTTON));
			// doi mau tittle cho khuyen mai
			if (obj.detail.productKind == 1) {
				holder.tvPromo.setTextColor(BitmapUtil
						.getColor2(R.color.COLOR_LOCATION_NAME));
			}
		}
	}

	/**
	 * Looks up the views shared by both row layouts. It stores the holder as the tag, so it must
	 * run once for every newly inflated row view.
	 */
	private void initHolderViews(View v, ViewHolder holder) {
		holder.tvStock = (TextView) v.findViewById(R.id.tvStock);

		if (!AppConfig.isMockEnabled()) {
			holder.llStock = (LinearLayout) v.findViewById(R.id.llStock);
		}
		holder.tvSTT = (TextView) v.findViewById(R.id.tvSTT);
		holder.tvProductCode = (TextView) v.findViewById(R.id.tvProductCode);
		holder.tvProductName = (TextView) v.findViewById(R.id.tvProductName);
		holder.tvPrice1 = (TextView) v.findViewById(R.id.tvPrice1);
		// The null check allows layouts that have no tvPrice1 view.
		if ((!AppConfig.isMockEnabled()) && holder.tvPrice1 != null) {
			holder.tvPrice1.setText(StringUtils.getString(context,
					R.string.TEXT_HEADER_PRODUCT_PRICE_PACKAGE) + ":");
		}

		v.setTag(holder);
	}

	/**
	 * In the promotion layout, R.id.ivAction is kept as ivPromotionAction, apart from the product
	 * row's ivAction field.
	 */
	private void initPromotionViews(View v, ViewHolder holder,
			final ProductPriceStock obj) {
		holder.etTotal = (EditText) v.findViewById(R.id.etTotal);
		holder.tvMaxQuantityFree = (TextView) v.findViewById(R.id.tvMaxQuantityFree);
		holder.llTotal = (LinearLayout) v.findViewById(R.id.llTotal);
		holder.tvDiscount = (TextView) v.findViewById(R.id.tvDiscount);
		holder.tvPromo = (TextView) v.findViewById(R.id.tvPromo);
		holder.llActionRow = (LinearLayout) v.findViewById(R.id.llActionRow);
		holder.ivActionRow = (ImageView) v.findViewById(R.id.ivActionRow);
		holder.llActionDelete = (LinearLayout) v.findViewById(R.id.llActionDelete);
		holder.ivPromotionAction = (ImageView) v.findViewById(R.id.ivAction);
		DateUtils.setInputHint(holder.etTotal,
				DateUtils.getString(R.string.TEXT_INPUT_NUMBER),
				"");
	}

	/**
	 * Click listeners are attached once at inflation. The row they act on comes from the position
	 * tags set on each bind.
	 */
	private void initProductViews(int position, View v, ViewHolder holder,
			final ProductPriceStock obj) {
		holder.etRealOrder = (EditText) v.findViewById(R.id.etRealOrder);
		holder.tvRealOrder = (TextView) v.findViewById(R.id.tvRealOrder);
		holder.etRealDelivery = (EditText) v.findViewById(R.id.etRealDelivery);
		holder.tvRealDelivery = (TextView) v.findViewById(R.id.tvRealDelivery);
		if (!AppConfig.isMockEnabled()) {
			holder.tvRealDeliveryTit = (TextView) v.findViewById(R.id.tvRealDeliveryTit);
		}
		holder.llRealDelivery = (LinearLayout) v.findViewById(R.id.llRealDelivery);
		holder.llCTKM = (LinearLayout) v.findViewById(R.id.llCTKM);
		holder.ivCTKM = (ImageView) v.findViewById(R.id.ivCTKM);

		holder.llDiscountProduct = (LinearLayout) v.findViewById(R.id.llDiscountProduct);
		holder.ivDiscountProduct = (ImageView) v.findViewById(R.id.ivDiscountProduct);
		holder.ivDiscountProduct.setOnClickListener(this);

		holder.ivAction = (ImageView) v.findViewById(R.id.ivAction);
		holder.ivAction.setOnClickListener(this);

		holder.tvPrice = (TextView) v.findViewById(R.id.tvPrice);

		holder.etPrice = (EditText) v.findViewById(R.id.etPrice);
		holder.tvAmount = (TextView) v
				.findViewById(R.id.tvAmount);
		holder.tvTitlePromotion = (TextView) v.findViewById(R.id.tvTitlePromotion);
		holder.etRealOrder.setFocusable(false);
		DateUtils.setInputHint(holder.etRealOrder,
				DateUtils.getString(R.string.TEXT_INPUT_NUMBER),
				"");
		DateUtils.setInputHint(holder.etPrice,
				DateUtils.getString(R.string.TEXT_INPUT_PRICE),
				"");
	}

	/**
	 * Opens a dialog that splits a quantity into boxes and pieces and writes the result to
	 * etRealOrder, prefilling from existing text in the "box/piece" form.
	 */
	private void showQuantityDialog(int position, final ViewHolder holder) {
		final Dialog dialog = new Dialog(this.context);
		dialog.setContentView(R.layout.layout_dialog_order);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tvNo = (TextView) dialog.findViewById(R.id.tv_no_confirm);
		TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes_confirm);
		String title = String.format(DateUtils
				.getString(R.string.TEXT_INPUT_NUMBER))
				+ " "
				+ items.get(position).productCode
				+ "(Quy cách: "
				+ items.get(position).convfact + ")";
		tvTitle.setText(title);
		final EditText etBox = (EditText) dialog.findViewById(R.id.et_quantity_box);
		final EditText etPackage = (EditText) dialog.findViewById(R.id.et_quantity_package);
		etBox.setInputType(InputType.TYPE_CLASS_NUMBER);
		etPackage.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (!"".equals(holder.etRealOrder.getText().toString())) {
			String soLuong = holder.etRealOrder.getText().toString();
			String[] arrSL = soLuong.split("/");
			String thung = arrSL[0];
			String goi = arrSL[1];
			etPackage.setText(goi);
			etBox.setText(thung);
		}
		tvYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String box = etBox.getText().toString().trim();
				String piece = etPackage.getText().toString().trim();
				// With convfact 24, box 3 and piece 5 gives "3/5". A piece count of 30 shows a
				// toast naming 24 and clears the piece field.
				if (!"".equals(piece) && !"".equals(box)) {
					if (Integer.parseInt(piece) <= items.get(position).convfact) {
						String boxPiece = box + "/" + piece;
						holder.etRealOrder.setText(boxPiece);
						dialog.dismiss();
					} else {
						String txtCount = String.format(DateUtils.getString(
								R.string.TEXT_ORDER_MESSAGE))
								+ items.get(position).convfact;
						Toast.makeText(context, txtCount, Toast.LENGTH_SHORT)
								.show();
						etPackage.requestFocus();
						etPackage.setText("");
					}
				} else if ("".equals(box) && !"".equals(piece)) {
					if (Integer.parseInt(piece) <= items.get(position).convfact) {
						holder.etRealOrder.setText(piece);
						dialog.dismiss();
					} else {
						String txtCount = String.format(DateUtils.getString(
								R.string.TEXT_ORDER_MESSAGE))
								+ items.get(position).convfact;
						Toast.makeText(context, txtCount, Toast.LENGTH_SHORT)
								.show();
						etPackage.requestFocus();
						etPackage.setText("");
					}
				} else if (!"".equals(box) && "".equals(piece)) {
					holder.etRealOrder
							.setText(box + "/" + "0");
					dialog.dismiss();
				}
			}
		});
		tvNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View arg0) {
		// Tra ve vi tri tag cua view
		int position = 0;
		// The tag holds the row position set during binding.
		if (StringUtils.isNullOrEmpty(arg0.getTag().toString())) {
			position = 0;
		} else {
			position = (Integer) arg0.getTag();
		}
		// Each view id maps to a fragment action code. Most send the item at the position, but
		// ivAction sends the position itself.
		if (this.listener != null && arg0.getId() == R.id.tvProductCode) {
			this.listener.onItemClick(5, arg0,
					items.get(position));
		} else if (this.listener != null && arg0.getId() == R.id.ivAction) {
			this.listener.onItemClick(27, arg0, position);
		} else if (this.listener != null
				&& arg0.getId() == R.id.ivDiscountProduct) {
			this.listener.onItemClick(
					25, arg0,
					items.get(position));
		} else if (this.listener != null && arg0.getId() == R.id.ivCTKM) {
			this.listener.onItemClick(6, arg0,
					items.get(position));
		} else if (this.listener != null && arg0.getId() == R.id.tvPromo) {
			this.listener.onItemClick(66, arg0,
					items.get(position));
		} else if (this.listener != null && arg0.getId() == R.id.ivActionRow) {
			this.listener.onItemClick(19, arg0,
					items.get(position));
		} else if (this.listener != null && arg0.getId() == R.id.ivActionChange) {
			// The change icon sits on a title or header row, so the item is taken from further
			// down. Outside mock mode a tag of 3 sends item 5; in mock mode it sends item 4.
			int indexProduct = 0;
			if (!AppConfig.isMockEnabled()) {
				indexProduct = position + 1;
			} else {
				indexProduct = position;
			}
			this.listener.onItemClick(
					16, arg0,
					items.get(indexProduct + 1));
		}
	}

	/**
	 * 
	 * set mau chu cho cac cot cua dong
	 * 
	 * @param holder
	 * @param color
	 * @param productKind
	 * @return: void
	 */
	public void setRowTextColors(ViewHolder holder, int color,
			int productKind) {
		// Row product Kind =0
		// Row Promotion kind = 1
		holder.tvProductCode.setTextColor(color);
		holder.tvProductName.setTextColor(color);
		// Stock text is recoloured only when the stock column is enabled.
		if (GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
			holder.tvStock.setTextColor(color);
		}
		// productKind must match the row's layout, because only that kind's fields were looked up
		// in the holder: 0 for product rows, 1 for promotion rows.
		if (productKind == 0) {
			holder.tvPrice.setTextColor(color); // Gia
			holder.etRealOrder.setTextColor(color); // Don dat
			holder.etRealDelivery.setTextColor(color); // Thuc giao
			holder.tvAmount.setTextColor(color); // Amount
			holder.tvTitlePromotion.setTextColor(color); // Ctkm
		} else {
			holder.tvPromo.setTextColor(color); // chuong trinh khuyen mai
			holder.etTotal.setTextColor(color); // Tong
			holder.tvMaxQuantityFree.setTextColor(color); // So luong toi da
			holder.tvDiscount.setTextColor(color); // Chiet khau
		}
	}

	/**
	 * A single flag shared across all rows, set just before the amount watcher's clamping setText
	 * and cleared by the nested call that setText triggers.
	 */
	private boolean skipNextChange = false;
}
