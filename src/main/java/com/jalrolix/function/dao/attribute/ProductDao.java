/*
 * Reads and writes rows of the PRODUCT table, and runs read-only searches and reports that join
 * products with prices, stock totals, categories and daily sales figures. Plain insert, update,
 * delete and lookup go through the BaseDao helpers, using the tableName and columns set in the
 * constructor; toContentValues and readRow convert a ProductDto to a row and back. Each search
 * builds its SQL text in a StringBuffer and adds each bound value to a parameter list in the same
 * order as its ? placeholder, so text and values always stay aligned. Paged searches take a count
 * query from the same text before LIMIT/OFFSET is appended, which lets both queries share one
 * parameter list. Cursors are closed in finally blocks, and exceptions from the queries are
 * rethrown to the caller.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.StopwatchRegistry;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.view.ItemPair;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.dto.view.ResultList;
import com.jalrolix.function.dto.view.SalePlanResult;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO bound to one database handle, fixed when the object is built; the BaseDao helpers it calls
 * rely on tableName, columns, COUNT_QUERY and createSql, all set in the constructors.
 */
public class ProductDao extends BaseDao {
	/**
	 * Used as tableName, so the base-class query, insert, update and delete helpers work on this
	 * table.
	 */
	public static final String TABLE_PRODUCT = "PRODUCT";

	// Product id
	public static final String COLUMN_PRODUCT_ID = "PRODUCT_ID";
	public static final String COLUMN_PRODUCT_NAME = "PRODUCT_NAME";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_UOM1 = "UOM1";
	public static final String COLUMN_UOM2 = "UOM2";
	public static final String COLUMN_CONVFACT = "CONVFACT";
	public static final String COLUMN_CATEGORY_CODE = "CATEGORY_CODE";
	public static final String COLUMN_SUBCATEGORY_ID = "SUBCATEGORY_ID";
	public static final String COLUMN_BRAND = "BRAND";
	public static final String COLUMN_FLAVOUR = "FLAVOUR";
	public static final String COLUMN_SAFETYSTOCK = "SAFETYSTOCK";
	public static final String COLUMN_COMMISSION = "COMMISSION";
	public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
	public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";
	public static final String COLUMN_VOLUMN = "VOLUMN";
	public static final String COLUMN_NET_WEIGHT = "NET_WEIGHT";
	public static final String COLUMN_GROSS_WEIGHT = "GROSS_WEIGHT";
	public static final String COLUMN_PACKING = "PACKING";
	public static final String COLUMN_PRODUCT_TYPE_ID = "PRODUCT_TYPE_ID";
	public static final String COLUMN_PRODUCT_CODE = "PRODUCT_CODE";
	public static final String COLUMN_CREATE_USER = "CREATE_USER";
	public static final String COLUMN_UPDATE_USER = "UPDATE_USER";
	public static final String COLUMN_PRODUCT_TYPE = "PRODUCT_TYPE";
	public static final String COLUMN_SUB_CAT = "SUB_CAT";


	/**
	 * constructor for this class
	 */
	public ProductDao() {
		
		// tableName must be set before COUNT_QUERY and createSql are extended below, because both
		// get the table name appended to them.
		this.tableName = TABLE_PRODUCT;
		// This column list also carries SYN_STATE, which neither readRow nor toContentValues
		// touches.
		this.columns = new String[] { COLUMN_PRODUCT_ID, COLUMN_PRODUCT_NAME,
				COLUMN_STATUS, COLUMN_UOM1, COLUMN_UOM2, COLUMN_CONVFACT,
				COLUMN_CATEGORY_CODE, COLUMN_SUBCATEGORY_ID, COLUMN_BRAND,
				COLUMN_FLAVOUR, COLUMN_SAFETYSTOCK, COLUMN_COMMISSION,
				COLUMN_CREATE_DATE, COLUMN_UPDATE_DATE, COLUMN_VOLUMN,
				COLUMN_NET_WEIGHT, COLUMN_GROSS_WEIGHT, COLUMN_PACKING,
				COLUMN_PRODUCT_TYPE_ID, COLUMN_PRODUCT_CODE, 
				COLUMN_CREATE_USER, COLUMN_UPDATE_USER, COLUMN_PRODUCT_TYPE, COLUMN_SUB_CAT, "SYN_STATE" };		
		// Completes the base-class statement prefixes by appending the table name and a semicolon;
		// count4 and createTable run the results.
		super.COUNT_QUERY += tableName + ";";
		super.createSql += tableName + ";";
		// Takes the shared handle from the DatabaseManager singleton, so this instance queries
		// whatever database that manager has open at construction time.
		database = DatabaseManager.getInstance().getDatabase();
	}
	
	/**
	 * Same setup as the default constructor, but it runs against the handle it is given instead of
	 * the DatabaseManager one.
	 */
	public ProductDao(SQLiteDatabase mDB) {
		
		this.tableName = TABLE_PRODUCT;
		// Same column list as the default constructor, minus SYN_STATE.
		this.columns = new String[] { COLUMN_PRODUCT_ID, COLUMN_PRODUCT_NAME,
				COLUMN_STATUS, COLUMN_UOM1, COLUMN_UOM2, COLUMN_CONVFACT,
				COLUMN_CATEGORY_CODE, COLUMN_SUBCATEGORY_ID, COLUMN_BRAND,
				COLUMN_FLAVOUR, COLUMN_SAFETYSTOCK, COLUMN_COMMISSION,
				COLUMN_CREATE_DATE, COLUMN_UPDATE_DATE, COLUMN_VOLUMN,
				COLUMN_NET_WEIGHT, COLUMN_GROSS_WEIGHT, COLUMN_PACKING,
				COLUMN_PRODUCT_TYPE_ID, COLUMN_PRODUCT_CODE, 
				COLUMN_CREATE_USER, COLUMN_UPDATE_USER, COLUMN_PRODUCT_TYPE, COLUMN_SUB_CAT };		
		super.COUNT_QUERY += tableName + ";";
		super.createSql += tableName + ";";
		// Every later query through this instance uses mDB.
		database = mDB;
	}
	
	/**
	 * Tao bang
	 */
	public void createTable() {
		// Runs the createSql text that the constructor built from the base-class prefix and the
		// table name.
		execSql(createSql);
	}

	/**
	 * xoa database
	 */
	public void dropDatabase() {
		// Deletes the whole "DMSDatabase" file through the application context, not just the
		// PRODUCT table; any failure is logged and swallowed, so the caller gets no signal that
		// the drop failed.
		try {
			GlobalInfo.getInstance().getAppContext().deleteDatabase("DMSDatabase");
			DebugLog.logInfo("DBAdapter", "Drop database success.......");
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			DebugLog.logInfo("DBAdapter", "Error drop database : " + e.toString());
		}
	}
	/**
	 * lay count so luong table
	 * 
	 * @return
	 */
	@Override
	public long count4() {
		// Compiles COUNT_QUERY (prefix plus table name) and reads the single long it returns, the
		// row count.
		long count = compileStatement(COUNT_QUERY).simpleQueryForLong();
		return count;
	}
	
	/**
	 *  Them 1 dong xuong CSDL
	 * @param productDTO
	 * @return
	 */
	public long insert(ProductDto productDTO) {
		// Writes all 24 mapped columns, PRODUCT_ID included, through insertRow with a null first
		// argument.
		ContentValues value = toContentValues(productDTO);
		return insertRow(null, value);
	}
	
	@Override
	protected long insert(BaseDto dto) {
		// Override used by generic BaseDto code; the cast throws ClassCastException if the dto is
		// not a ProductDto.
		ContentValues value = toContentValues((ProductDto) dto);
		return insertRow(null, value);
	}
	
	/**
	 *  Update 1 dong xuong CSDL
	 * @param productDTO
	 * @return
	 */
	public int update(ProductDto productDTO) {
		// The row is matched on PRODUCT_ID, and PRODUCT_ID is also in the values, so it is
		// rewritten with the same id; the return value is what updateRows reports.
		ContentValues value = toContentValues(productDTO);
		String where = COLUMN_PRODUCT_ID + " = ?";
		return updateRows(value, where, new String[] { String.valueOf(productDTO.productId) });
	}
	
	@Override
	public long update(BaseDto dto) {
		// Same as update(ProductDto), but takes a BaseDto and returns long for the BaseDao
		// contract; any other subtype fails on the cast.
		ProductDto productDTO = (ProductDto) dto;
		ContentValues value = toContentValues(productDTO);
		String where = COLUMN_PRODUCT_ID + " = ?";
		return updateRows(value, where, new String[] { String.valueOf(productDTO.productId) });
	}
	
	/**
	 * Ham xoa dong trong CSDL
	 * @param productId
	 * @return
	 */
	public int deleteById(String productId) {
		// productId is bound as a string parameter, so no quoting is needed; returns what
		// deleteRows reports.
		String where = COLUMN_PRODUCT_ID + " = ?";
		return deleteRows(where, new String[] { productId });
	}
	
	@Override
	public long delete(BaseDto dto) {
		// Converts the int productId with Integer.toString so it can be bound in the same
		// PRODUCT_ID = ? clause as deleteById.
		return deleteRows(COLUMN_PRODUCT_ID + " = ?", new String[] {Integer.toString(((ProductDto) dto).productId)});
	}
	
	/**
	 * Lay 1 dong du lieu Product
	 */
	public ProductDto findById(String productId) {
		// Returns null when no row has this id; when several match, only the first row the cursor
		// returns is read.
		String where = COLUMN_PRODUCT_ID + " = ?";
		Cursor c = null;
		ProductDto productDTO = null;
		try {
			c = query(where, new String[] { productId }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					productDTO = readRow(c);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The cursor is closed here whether or not the query threw.
			if (c != null)
				c.close();
		}
		return productDTO;
	}
	
	/**
	 * Doc 1 dong tu Cursor vao ProductDTO
	 * @param c
	 * @return
	 */
	private ProductDto readRow(Cursor c) {
		// Looks each column up by name, so column order in the cursor does not matter; SYN_STATE
		// is not read.
		ProductDto productDTO = new ProductDto();
		// Get ProductDTO Id
		productDTO.productId = c.getInt(c.getColumnIndex(COLUMN_PRODUCT_ID));
		productDTO.productName = c.getString(c.getColumnIndex(COLUMN_PRODUCT_NAME));
		productDTO.status = c.getInt(c.getColumnIndex(COLUMN_STATUS));
		productDTO.uom1 = c.getString(c.getColumnIndex(COLUMN_UOM1));
		productDTO.uom2 = c.getString(c.getColumnIndex(COLUMN_UOM2));
		productDTO.convfact = c.getInt(c.getColumnIndex(COLUMN_CONVFACT));
		productDTO.categoryCode = c.getString(c.getColumnIndex(COLUMN_CATEGORY_CODE));
		productDTO.subcategoryId = c.getString(c.getColumnIndex(COLUMN_SUBCATEGORY_ID));
		productDTO.brand = c.getString(c.getColumnIndex(COLUMN_BRAND));
		productDTO.flavour = c.getString(c.getColumnIndex(COLUMN_FLAVOUR));
		// SAFETYSTOCK, VOLUMN, NET_WEIGHT and GROSS_WEIGHT are read as floats, matching the
		// float-typed DTO fields that toContentValues writes back.
		productDTO.safetyStock = c.getFloat(c.getColumnIndex(COLUMN_SAFETYSTOCK));
		productDTO.commission = c.getString(c.getColumnIndex(COLUMN_COMMISSION));
		productDTO.createDate = c.getString(c.getColumnIndex(COLUMN_CREATE_DATE));
		productDTO.updateDate = c.getString(c.getColumnIndex(COLUMN_UPDATE_DATE));
		productDTO.volumn = c.getFloat(c.getColumnIndex(COLUMN_VOLUMN));
		productDTO.netWeight = c.getFloat(c.getColumnIndex(COLUMN_NET_WEIGHT));
		productDTO.grossWeight = c.getFloat(c.getColumnIndex(COLUMN_GROSS_WEIGHT));
		productDTO.packing = c.getString(c.getColumnIndex(COLUMN_PACKING));
		productDTO.productTypeId = c.getInt(c.getColumnIndex(COLUMN_PRODUCT_TYPE_ID));
		productDTO.productCode = c.getString(c.getColumnIndex(COLUMN_PRODUCT_CODE));
		productDTO.createUser = c.getString(c.getColumnIndex(COLUMN_CREATE_USER));
		productDTO.updateUser = c.getString(c.getColumnIndex(COLUMN_UPDATE_USER));
		productDTO.productType = c.getString(c.getColumnIndex(COLUMN_PRODUCT_TYPE));
		productDTO.subCat = c.getString(c.getColumnIndex(COLUMN_SUB_CAT));

		return productDTO;
	}
	
	/**
	 * Lay tat ca cac san pham
	 * 
	 * @return
	 */
	public Vector<ProductDto> findAll() {
		// Always returns a Vector, never null: it stays empty when the table has no rows or the
		// query returns no cursor.
		Vector<ProductDto> v = new Vector<ProductDto>();
		Cursor c = null;
		try {
			c = query(null, null, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						ProductDto SaleMonthPlanDTO = readRow(c);
						v.addElement(SaleMonthPlanDTO);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (c != null)
				c.close();
		}

		return v;
	}
	
	/**
	 * Chuyen 1 ProductDto thanh doi tuong ContentValues
	 * 
	 * @param productDTO
	 * @return
	 */
	private ContentValues toContentValues(ProductDto productDTO) {
		// Puts the same 24 columns that readRow reads, so a DTO written here and read back keeps
		// every mapped field; SYN_STATE is left out.
		ContentValues value = new ContentValues();
		value.put(COLUMN_PRODUCT_ID, productDTO.productId);
		value.put(COLUMN_PRODUCT_NAME, productDTO.productName);
		value.put(COLUMN_STATUS, productDTO.status);
		value.put(COLUMN_UOM1, productDTO.uom1);
		value.put(COLUMN_UOM2, productDTO.uom2);
		value.put(COLUMN_CONVFACT, productDTO.convfact);
		value.put(COLUMN_CATEGORY_CODE, productDTO.categoryCode);
		value.put(COLUMN_SUBCATEGORY_ID, productDTO.subcategoryId);
		value.put(COLUMN_BRAND, productDTO.brand);
		value.put(COLUMN_FLAVOUR, productDTO.flavour);
		value.put(COLUMN_SAFETYSTOCK, productDTO.safetyStock);
		value.put(COLUMN_COMMISSION, productDTO.commission);
		value.put(COLUMN_CREATE_DATE, productDTO.createDate);
		value.put(COLUMN_UPDATE_DATE, productDTO.updateDate);
		value.put(COLUMN_VOLUMN, productDTO.volumn);
		value.put(COLUMN_NET_WEIGHT, productDTO.netWeight);
		value.put(COLUMN_GROSS_WEIGHT, productDTO.grossWeight);
		value.put(COLUMN_PACKING, productDTO.packing);
		value.put(COLUMN_PRODUCT_TYPE_ID, productDTO.productTypeId);
		value.put(COLUMN_PRODUCT_CODE, productDTO.productCode);
		value.put(COLUMN_CREATE_USER, productDTO.createUser);
		value.put(COLUMN_UPDATE_USER, productDTO.updateUser);
		value.put(COLUMN_PRODUCT_TYPE, productDTO.productType);
		value.put(COLUMN_SUB_CAT, productDTO.subCat);
		return value;
	}
	
	/**
	 * Tra ve SL ton kho va gia cua san pham
	 * @return
	 */
	public ProductPriceStock findPriceStock(String productCode, String shopId,
			int staffId, int customerId) {
		Cursor c = null;
		// Defaults are oId 0 with oType 3; "IN" switches to staffId with type 1 and "SO" to
		// customerId with type 2. The shopId argument acts only as this selector and is not bound
		// into the query.
		int oId = 0;
		int oType = 3;
		String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		// shopId must not be null, since equals is called on it.
		if (shopId.equals("IN")) {
			oType = 1;
			oId = staffId;
		} else if (shopId.equals("SO")) {
			oType = 2;
			oId = customerId;
		}
		ProductPriceStock productPriceStock = null;
		StringBuffer sqlObject = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		// LEFT OUTER JOINs keep the product row even when it has no stock row or no current price;
		// in that case the stock and price columns come back as SQL NULL.
		sqlObject
				.append("\tSELECT\t")
				.append("\t    p.product_code as PRODUCT_CODE,\t")
				.append("\t    p.GROSS_WEIGHT as GROSS_WEIGHT,\t")
				.append("\t    p.product_name as PRODUCT_NAME,\t")
				.append("\t    p.convfact AS CONVFACT ,\t")
				.append("\t    pr.price as PRICE,\t")
				.append("      pr.price_package AS PRICE_PACKAGE, ")
				.append("\t    pr.price_id as PRICE_ID,\t")
				.append("\t    st.quantity as QUANTITY,\t")
				.append("\t    st.available_quantity as AVAILABLE_QUANTITY\t")
				.append("\tFROM\t").append("\t    product p\t")
				.append("\tLEFT OUTER JOIN\t").append("\t    (\t")
				.append("\t        SELECT\t")
				.append("\t            product_id,\t")
				.append("\t            quantity,\t")
				.append("\t            available_quantity\t")
				.append("\t        FROM\t").append("\t            stock_total\t")
				.append("\t        WHERE\t").append("\t            object_id = ? ");
		// Bound values are added right after their placeholder text, so the list order matches the
		// ? order: object id, object type, product id, date, date, product id.
		params.add("" + oId);
		sqlObject.append("\t            AND object_type = ?\t");
		params.add("" + oType);
		sqlObject.append("\t            AND product_id = ? ");
		params.add(productCode);
		// The price subquery keeps rows with status 1, no customer_type_id and a date range that
		// covers today.
		sqlObject
				.append("\t    ) st\t")
				.append("\t        ON st.product_id = p.product_id\t")
				.append("\tLEFT OUTER JOIN\t")
				.append("\t    (\t")
				.append("\t        SELECT\t")
				.append("\t            product_id,\t")
				.append("\t            price,\t")
				.append("\t            price_package,\t")
				.append("\t            price_id\t")
				.append("\t        FROM\t")
				.append("\t            price\t")
				.append("\t        WHERE\t").append("\t            status = 1\t")
				.append("\t            AND customer_type_id is null ")
				.append("\t            AND substr(FROM_DATE,1,10) <= ? ");
		// Comparing only the first ten characters of FROM_DATE as text works as a date comparison
		// because both sides are yyyy-MM-dd strings.
		params.add(currentDate);
		// When TO_DATE is NULL the comparison yields NULL and IFNULL turns it into 1, so a price
		// with no end date counts as still valid.
		sqlObject
				.append("\t            AND IFNULL(substr(TO_DATE,1,10) >= ?, 1)\t");
		params.add(currentDate);
		sqlObject.append("\t    ) pr\t")
				.append("\t        ON pr.product_id = p.product_id\t")
				.append("\tWHERE\t").append("\t    p.product_id = ?\t");
		// The same productCode value is bound both here, against p.product_id, and inside the
		// stock subquery.
		params.add(productCode);
		try {
			// Only the first row is read; when more than one current price matches, which row
			// comes first depends on the join.
			c = rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					productPriceStock = readPriceStock(c);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// A failure while closing the cursor is only logged, so it cannot hide the result or
			// the original exception.
			try {

				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
		}
		return productPriceStock;
	}

	/**
	 * Package-private mapper for the findPriceStock cursor; item.detail is created first so the
	 * price fields always have an object to go into.
	 */
	ProductPriceStock readPriceStock(Cursor c) {
		ProductPriceStock item = new ProductPriceStock();
		item.detail = new PriceDto();
		try {
			item.productCode = c.getString(c.getColumnIndex("PRODUCT_CODE"));
			item.productName = c.getString(c.getColumnIndex("PRODUCT_NAME"));
			item.convfact = c.getInt(c.getColumnIndex("CONVFACT"));
			// With no matching stock row the column is SQL NULL, and Cursor.getLong then gives 0.
			item.availableQuantity = c.getLong(c.getColumnIndex("AVAILABLE_QUANTITY"));
			// When the cursor has no PRICE column at all, getColumnIndex gives -1 and the price is
			// set to -1; a PRICE column that is present but NULL goes through getDouble instead.
			if(c.getColumnIndex("PRICE") >= 0)  {
				item.detail.price = c.getDouble(c.getColumnIndex("PRICE"));
			} else
				item.detail.price = -1;
			if(c.getColumnIndex("PRICE_PACKAGE") >= 0)  {
				item.detail.pricePackage = c.getDouble(c.getColumnIndex("PRICE_PACKAGE"));
			} else
				item.detail.pricePackage = -1;
			// PRICE_ID is read as a float into priceId; without a matching price row this is the
			// NULL column value as getFloat returns it.
			item.detail.priceId = c.getFloat(c.getColumnIndex("PRICE_ID"));
			item.grossWeight = c.getDouble(c.getColumnIndex("GROSS_WEIGHT"));
		} catch (Exception ex) {
			throw ex;
		}
		return item;
	}
	
	/**
	 * Lay thong tin chi tiet san pham
	 * @param productId
	 * @param shopId
	 * @return
	 */
	public ProductDto findDetail(String productId, String shopId) {
		Cursor c = null;
		StringBuffer sqlObject = new StringBuffer();
		ProductDto productDTO = new ProductDto();

		// DISTINCT plus the LEFT JOINs return one row per product even when category, price, stock
		// or introduction are missing; the UOM1 and UOM2 subqueries turn the unit codes into
		// ap_param names, matched case-insensitively among active 'UOM' entries.
		sqlObject
				.append("SELECT DISTINCT p.product_code, ")
				.append("                p.product_id, ")
				.append("                p.product_name, ")
				.append("                p.convfact, ")
				.append("                pi.product_info_code         CATEGORY_CODE, ")
				.append("                pi.product_info_name         CATEGORY_NAME, ")
				.append("                (SELECT ap.ap_param_name ")
				.append("                 FROM   ap_param ap ")
				.append("                 WHERE  UPPER(p.uom2) = UPPER(ap.ap_param_code) ")
				.append("                        AND ap.status = 1 ")
				.append("                        AND ap.type = 'UOM') UOM2, ")
				.append("                (SELECT ap.ap_param_name ")
				.append("                 FROM   ap_param ap ")
				.append("                 WHERE  UPPER(p.uom1) = UPPER(ap.ap_param_code) ")
				.append("                        AND ap.status = 1 ")
				.append("                        AND ap.type = 'UOM') UOM1 ")
				.append("      , ")
				.append("       pr.price                   \t\t\tAS PRICE, ")
				.append("       pr.price_package           \t\t\tAS PRICE_PACKAGE ,")
				.append("       st.available_quantity AS STOCK_QUANTITY, ")
				.append("       pr_intro.content ")
				.append(" FROM   product p ")
				.append("       LEFT JOIN product_info pi ")
				.append("       ON pi.product_info_id = p.cat_id ")
				.append(" LEFT JOIN (SELECT price, ")
				.append(" \t\tprice_package, ")
				.append(" \t\tproduct_id ")
				.append(" FROM   price ")
				.append(" WHERE  shop_id = ? ")
				.append(" AND customer_type_id is null\t ")
				.append("               \t         \t AND substr(from_date,1,10) <= ? AND Ifnull(substr(to_date,1,10) >= ?, 1)  ")
				.append(" AND status = 1) pr ").append(" ON pr.product_id = p.product_id ")
				.append(" LEFT JOIN ")
				.append(" (SELECT available_quantity, ")
				.append("\t\tproduct_id ")
				.append(" FROM stock_total ")
				.append(" WHERE 1         =1 ")
				.append(" AND OBJECT_TYPE = 1 ").append(" AND shop_id     = ? ")
				.append(" ) st  ON st.product_id = p.product_id ")
				.append(" LEFT JOIN PRODUCT_INTRODUCTION pr_intro ")
				.append(" on pr_intro.product_id = p.product_id ").append("       AND pi.shop_id = ? ")
				.append("       AND pi.status = 1 ").append("       AND pi.type = 1 ")
				.append("WHERE  p.product_id = ? ").append("       AND p.shop_id = ? ");

		// The seven values follow the ? order: price shop, date, date, stock shop, category shop
		// (in the introduction join), product id, product shop.
		String dateNow = DateUtils.getCurrentDate("yyyy-MM-dd");
		String params[] = new String[] { shopId, dateNow, dateNow, shopId, shopId, productId, shopId };
		try {
			c = rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					// Fills the DTO from the first row only; with no row the method still returns
					// an empty ProductDto instead of null.
					productDTO.initFromCursor(c, false);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return productDTO;
	}

	/**
	 * Runs in two passes: the first query picks one page of active shop products with their stock,
	 * and the second adds units, category and price to exactly those products, so the extra joins
	 * never run on the full product list.
	 */
	public ResultList searchProducts(Bundle data, String actionType) {
		ResultList rl = new ResultList();
		ArrayList<ProductDto> list = null;
		String date_now = DateUtils.getCurrentDate("yyyy-MM-dd");
		int page = data.getInt("page");
		String productCode = data.getString("intentSearchProductInfo");
		int getProductTotal = data.getInt("GET_TOTAL_PAGE");
		String shopId = data.getString("shopId");
		String staffId = data.getString("staffId");
		String groupId = data.getString("GROUP_ID");
		Bundle stockData = new Bundle();
		stockData.putString("shopId", shopId);
		stockData.putString("staffId", staffId);
		stockData.putString("GROUP_ID", groupId);
		// Looks up the stock owner for this shop, staff and group; its objectId is used only when
		// actionType is "IN".
		ItemPair stockOwner = DatabaseManager.getInstance().loadOrderDetail(stockData);
		String objectId = "0";
		int objectType = 1;
		// actionType picks which stock rows count: "IN" uses the owner object with type 1, "SO"
		// uses staffId with type 2, and any other value keeps object "0" with type 1. A null
		// actionType throws here.
		if (actionType.equals("IN")) {
			objectType = 1;
			objectId = String.valueOf(stockOwner.objectId);
		} else if (actionType.equals("SO")) {
			objectType = 2;
			objectId = staffId;
		}
		// Page size; page is 1-based, so page 3 gives limit 20 offset 40, rows 41 to 60.
		int numTop = 20;
		StringBuffer countSql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sqlObject = new StringBuffer();
		// Only active products of this shop (the inner p subquery) are candidates, and DISTINCT
		// removes duplicates the stock join could produce.
		sqlObject.append("SELECT distinct p.product_id               \tAS PRODUCT_ID, ");
		sqlObject.append("       p.product_code             \t\t\tAS PRODUCT_CODE, ");
		sqlObject.append("       p.product_name             \t\t\tAS PRODUCT_NAME, ");
		sqlObject.append("       p.product_name_text        \t\t\tAS PRODUCT_NAME_TEXT, ");
		sqlObject.append("       p.convfact                 \t\t\tAS CONVFACT, ");
		sqlObject.append("       p.create_date              \t\t\tAS CREATE_DATE, ");
		sqlObject.append("       st.available_quantity      AS STOCK_QUANTITY ");

		sqlObject.append("FROM   (SELECT shop_id, ");
		sqlObject.append("               product_id, ");
		sqlObject.append("               product_code, ");
		sqlObject.append("               product_name, ");
		sqlObject.append("               product_name_text, ");
		sqlObject.append("               create_date, ");
		sqlObject.append("               convfact ");
		sqlObject.append("        FROM   product ");
		sqlObject.append("        WHERE  shop_id = ? ");
		params.add(shopId);
		sqlObject.append("               AND status = 1) p ");
		// For "IN" this becomes a LEFT JOIN, keeping products that have no matching stock row;
		// every other action uses an inner JOIN, so only products with a matching stock row are
		// listed.
		if (actionType.equals("IN")) {
			sqlObject.append("       LEFT ");
		}

		sqlObject.append("       JOIN (SELECT available_quantity, ");
		sqlObject.append("                    product_id ");
		sqlObject.append("             FROM   stock_total, ");
		// The sl subquery is a single row holding the latest approved stock_lock time for this
		// shop and staff, cut to 19 characters so it compares with update_date in the same form.
		sqlObject.append("\t\t\t\t\t (SELECT ");
		sqlObject.append("\t\t\t\t\t\t\tsubstr(max(sl.approved_date), 1, 19) last_approved_date ");
		sqlObject.append("\t\t\t\t\t\tFROM\t");
		sqlObject.append("\t\t\t\t\t\t\tstock_lock sl ");
		sqlObject.append("\t\t\t\t\t\tWHERE\t");
		sqlObject.append("\t\t\t\t\t\t\t1 = 1 ");
		sqlObject.append("\t\t\t\t\t\t\tAND sl.shop_id = ? ");
		params.add(shopId);
		sqlObject.append("\t\t\t\t\t\t\tAND sl.object_id = ? ");
		params.add(staffId);
		sqlObject.append("\t\t\t\t\t\t\tAND sl.object_type = 2) sl ");
		sqlObject.append("             WHERE  1=1 ").append("            AND OBJECT_TYPE = ? ");
		params.add(String.valueOf(objectType));
		sqlObject.append("\t\t\t\t\t AND object_id = ?\t");
		params.add(objectId);
		sqlObject.append("                    AND shop_id = ? ");
		params.add(shopId);
		// Outside "IN", a stock row is kept only when it has no update time, no lock has been
		// approved, or it was updated after the last approval.
		if (!actionType.equals("IN")) {
			sqlObject.append("\t\t\t\t\t AND (update_date is null ");
			sqlObject.append("\t\t\t\t\t\t OR sl.last_approved_date is null ");
			sqlObject.append("\t\t\t\t\t\t OR substr(update_date, 1, 19) > sl.last_approved_date) ");
		}
		sqlObject.append("                  ) st ");
		sqlObject.append("         ON st.product_id = p.product_id ");

		sqlObject.append("             WHERE  1=1 ");
		// The search text is normalized and LIKE-escaped, then wrapped in % wildcards for a
		// contains match; '^' is declared as the LIKE escape character.
		if (!StringUtils.isNullOrEmpty(productCode)) {
			String escaped = DatabaseUtils.sqlEscapeString("%"
					+ StringUtils.escapeLike(StringUtils.normalizeSearchText(productCode)) + "%");
			// bo dau nhay don bao quanh do sqlEscapeString them vao
			String likeParam = escaped.substring(1, escaped.length() - 1);
			// The same likeParam is bound twice, once for the product code and once for the name
			// text, so either match is enough.
			sqlObject.append("\tand (upper(PRODUCT_CODE) like upper(?) escape '^' ");
			params.add(likeParam);
			sqlObject.append("\tor upper(PRODUCT_NAME_TEXT) like upper(?) escape '^' )");
			params.add(likeParam);
		}

		// The ORDER BY becomes part of the count query as well; it has no effect on the count.
		sqlObject.append("ORDER  BY product_code ASC, ").append("          product_name ASC ");

		// countSql wraps the query before limit/offset are appended, so the total counts every
		// matching row and can reuse the same params list; when page is 0 or less neither the
		// limit nor countSql is built.
		if (page > 0) {
			countSql.append("select count(*) as TOTAL_ROW from (" + sqlObject + ")");
			sqlObject.append(" limit " + Integer.toString(numTop));
			sqlObject.append(" offset " + Integer.toString((page - 1) * numTop));
		}
		Cursor c = null;
		Cursor countData = null;
		try {
			// Times only the first-pass query and the count; the stopwatch is stopped in finally
			// so a failed query is timed too.
			StopwatchRegistry.createStopwatch("PRODUCT_LIST_VIEW");
			StopwatchRegistry.startStopwatch("PRODUCT_LIST_VIEW");
			c = rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					list = new ArrayList<ProductDto>();
					do {
						ProductDto pr = new ProductDto();
						pr.initFromCursor(c, false);
						list.add(pr);
					} while (c.moveToNext());

					rl.items = list;
				}else {
					rl.items = new ArrayList<ProductDto>();
				}
			}
			// The total is fetched only when the caller sets GET_TOTAL_PAGE to 1; it reads the
			// single count(*) value from column 0.
			if (getProductTotal == 1) { // lay tong so san pham
				countData = rawQuery(countSql.toString(), params);
				if (countData != null) {
					countData.moveToFirst();
					rl.count = countData.getInt(0);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// verifyStopwatch is called with its own key and a label text, separate from the
			// "PRODUCT_LIST_VIEW" key that was started.
			StopwatchRegistry.stopStopwatch("PRODUCT_LIST_VIEW");
			StopwatchRegistry.verifyStopwatch("GET_PRODUCT_LIST", "Lay danh sach san pham");
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
			if (countData != null) {
				try {
					countData.close();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
		}

		// lay the loai san pham
		int len = rl.items.size();
		// Ids of the products on this page, in page order; they drive the IN list of the second
		// query.
		int[] listId = new int[len];

		for (int i = 0; i < len; i++) {
			listId[i] = rl.items.get(i).productId;
		}

		// The buffer and the parameter list are reused for the second query, so both must be
		// emptied first, or the old text and values would be mixed into it.
		params.clear();
		sqlObject.delete(0, sqlObject.length());
		sqlObject.setLength(0);
		sqlObject.append("SELECT distinct p.product_id               AS PRODUCT_ID, ");
		sqlObject.append("       (SELECT ap.ap_param_name ");
		sqlObject.append("        FROM   ap_param ap ");
		sqlObject.append("        WHERE  upper(uom2) = upper(ap.ap_param_code) ");
		sqlObject.append("               AND ap.status = 1) UOM2, ");
		sqlObject.append("       (SELECT ap.ap_param_name ");
		sqlObject.append("        FROM   ap_param ap ");
		sqlObject.append("        WHERE  upper(uom1) = upper(ap.ap_param_code) ");
		sqlObject.append("              AND ap.status = 1) UOM1, ");
		sqlObject.append("       pi.product_info_code       \t\t\tAS CATEGORY_CODE, ");
		sqlObject.append("       pi.product_info_name       \t\t\tAS CATEGORY_NAME, ");
		sqlObject.append("       pr.price                   \t\t\tAS PRICE, ");
		sqlObject.append("       pr.price_package           \t\t\tAS PRICE_PACKAGE ");

		sqlObject.append("FROM   (SELECT shop_id, ");
		sqlObject.append("               product_id, ");
		sqlObject.append("               cat_id, ");
		sqlObject.append("               uom1, ");
		sqlObject.append("               uom2 ");
		sqlObject.append("        FROM   product ");
		sqlObject.append("        WHERE  shop_id = ? ");
		params.add(shopId);
		sqlObject.append("        AND status = 1");
		sqlObject.append("\t\tAND product_id in ( ");
		// The ids are int values appended straight into the SQL text as a comma-separated list,
		// for example 12, 15, 30; only shopId and the dates are bound.
		for (int i = 0; i < len; i++) {
			if (i == 0) // if first
			{
				sqlObject.append(listId[0]);
			} else {
				sqlObject.append(", " + listId[i]);
			}
		}
		sqlObject.append("\t)");
		sqlObject.append(") p ");
		sqlObject.append("       LEFT JOIN (SELECT shop_id, ");
		sqlObject.append("                         product_info_id, ");
		sqlObject.append("                         product_info_code, ");
		sqlObject.append("                         product_info_name ");
		sqlObject.append("                  FROM   product_info ");
		sqlObject.append("                  WHERE  shop_id = ? ");
		params.add(shopId);
		sqlObject.append("                         AND status = 1 ");
		sqlObject.append("                         AND type = 1) pi ");
		// The category must belong to the same shop and be active with type 1; otherwise the
		// category columns come back NULL.
		sqlObject.append("              ON p.shop_id = pi.shop_id ");
		sqlObject.append("                 AND p.cat_id = pi.product_info_id ");
		sqlObject.append("       LEFT JOIN (SELECT price, ");
		sqlObject.append("                         price_package, ");
		sqlObject.append("                         product_id ");
		sqlObject.append("                  FROM   price ");
		sqlObject.append("                  WHERE  shop_id = ? ");
		params.add(shopId);
		// Same date-window rule as the other price lookups: it starts on or before today, and a
		// NULL to_date counts as open-ended.
		sqlObject.append("               \t AND substr(from_date,1,10) <= ? AND Ifnull(substr(to_date,1,10) >= ?, 1) ");
		params.add(date_now);
		params.add(date_now);

		sqlObject.append("                    AND customer_type_id is null ");
		sqlObject.append("                    AND status = 1) pr ");
		sqlObject.append("              ON pr.product_id = p.product_id ");

		try {
			c = rawQuery(sqlObject.toString(), params);
			// Second-pass rows can arrive in any order, so each one is matched to its page item by
			// PRODUCT_ID, with 0 used when that column is missing.
			if (c != null && c.moveToFirst()) {
				do {
					int id = c.getColumnIndex("PRODUCT_ID") >= 0?
						(int)c.getInt(c.getColumnIndex("PRODUCT_ID")): 0;

					// Linear search over the page (at most 20 items when paged); initFromCursor
					// with true fills the added unit, category and price fields on the DTO already
					// in the list.
					for (int i = 0; i < len; i++) {
						ProductDto temp = rl.items.get(i);
						if (temp.productId == id) {
							temp.initFromCursor(c, true);
							break;
						}
					}
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
			// The shared buffer is cleared after the second query whether it succeeded or not.
			sqlObject.setLength(0);
		}
		
		return rl;
	}

	/**
	 * tim kiem bao cao ke hoach ban hang
	 * @param shopId
	 * @param staffId
	 * @param page
	 * @param getTotal
	 * @param productCode
	 * @param productInfoId
	 * @return: SalePlanResult
	 */
	public SalePlanResult findSalePlanReport(String shopId,
			String staffId, int page, boolean getTotal,
			String productCode, String productInfoId) {
		// Combines two selects with UNION ALL: products that have a monthly sale plan, with their
		// planned amount and quantity next to the month's actual sales, and products sold this
		// month that have no plan, shown with plan 0. Global settings decide which joins and
		// filters are added, and each added ? gets its value in the same step.
		SalePlanResult dto = new SalePlanResult();
		ArrayList<String> paramsObject = new ArrayList<String>();
		int numTop = 20;
		// startDate and endDate bound the sales rows: sale_date from startDate inclusive up to
		// endDate exclusive, comparing the first ten characters.
		String startDate  = DateUtils.getMonthStartDate("yyyy-MM-dd", 0);
		String endDate  = DateUtils.getMonthStartDate("yyyy-MM-dd", 1);
		String date_now = DateUtils.getCurrentDate("yyyy-MM-dd");
		// The search text is escaped once here and then bound in both halves of the UNION.
		if(!StringUtils.isNullOrEmpty(productCode)){
			String escaped = DatabaseUtils.sqlEscapeString("%"
					+ StringUtils.escapeLike(StringUtils.normalizeSearchText(productCode)) + "%");
			// bo dau nhay don bao quanh do sqlEscapeString them vao
			productCode = escaped.substring(1, escaped.length() - 1);
		}
		
		// The comma between product and sale_plan is a cross join; the WHERE clause below ties
		// sp.product_id to p.product_id.
		StringBuffer sqlObject = new StringBuffer();
		sqlObject.append("\tSELECT\t");
		sqlObject.append("\t    DISTINCT sp.product_id        AS product_id,\t");
		sqlObject.append("\t    p.product_code       AS product_code,\t");
		sqlObject.append("\t    p.product_name       AS product_name,\t");
		sqlObject.append("\t    pi.product_info_id   AS product_info_id,\t");
		sqlObject.append("\t    pi.product_info_name AS product_info_name,\t");
		sqlObject.append("\t    sp.amount           AS kehoach,\t");
		sqlObject.append("\t    sp.quantity as soluongKH,\t");
		sqlObject.append("\t    sum(sod.SLTHLe) as SLLe,\t");
		sqlObject.append("\t    sum(sod.SLTHThung) as SLThung,\t");
		sqlObject.append("\t    p.convfact as convfact,\t");
		sqlObject.append("\t    Sum(sod.thuchien)    AS thuchien\t");
		sqlObject.append("\tFROM\t");
		sqlObject.append("\t    product p,\t");
		sqlObject.append("\t    sale_plan sp\t");
		
	      //cau hinh tinh theo san pham
        if(GlobalInfo.getInstance().getStaffProduct() == 1){
			// When the staff-product setting is 1, this inner join keeps only products listed in
			// CONFIG_STAFF_DETAIL under the 'CF_STAFF_PRODUCT' config for this shop and staff,
			// with CS.VALUE 1.
			sqlObject.append(" JOIN (SELECT\t");
	        sqlObject.append("\t    CSD.OBJECT_ID PRODUCT_ID\t");
	        sqlObject.append("\tFROM\t");
	        sqlObject.append("\t    CONFIG_STAFF_DETAIL CSD,\t");
	        sqlObject.append("\t    CONFIG_STAFF CS,\t");
	        sqlObject.append("\t    CONFIG C\t");
	        sqlObject.append("\tWHERE\t");
	        sqlObject.append("\t    1 = 1\t");
	        sqlObject.append("\t    AND C.KEY = 'CF_STAFF_PRODUCT'\t");
	        sqlObject.append("\t    AND CS.SHOP_ID         = ? ");
	        paramsObject.add(shopId);
	        sqlObject.append("\t    AND CS.STAFF_ID        = ? ");
	        paramsObject.add(staffId);
	        sqlObject.append("\t    AND CS.VALUE           = 1 ");
	        sqlObject.append("\t    AND CSD.SHOP_ID        = ? ");
	        paramsObject.add(shopId);
	        sqlObject.append("\t    AND C.CONFIG_ID        = CS.CONFIG_ID\t");
	        sqlObject.append("\t    AND CS.CONFIG_STAFF_ID = CSD.CONFIG_STAFF_ID) CSD ");
        	sqlObject.append(" ON CSD.PRODUCT_ID = P.PRODUCT_ID ");
        }
		
		// Links sale-plan rows to visit_plan rows of this staff and shop whose status is 0 or 1
		// and whose date range covers today; an empty-string to_date also counts as open-ended.
		sqlObject.append("\tLEFT JOIN\t");
		sqlObject.append("\t    visit_plan vp\t");
		sqlObject.append("\t        ON sp.object_id = vp.routing_id\t");
		sqlObject.append("\t        AND vp.status in (0, 1)\t");
		sqlObject.append("\t        AND vp.staff_id = ?\t");
		paramsObject.add(staffId);
		sqlObject.append("\t        AND substr(vp.from_date, 1,\t10) <= ?\t");
		paramsObject.add(date_now);
		sqlObject.append("\t        AND (ifnull(substr(vp.to_date, 1, 10) >= ?, 1) OR vp.to_date = '') ");
		paramsObject.add(date_now);
		sqlObject.append("\t        AND vp.shop_id = ? ");
		paramsObject.add(shopId);
		// With a category id the join becomes inner and the subquery is filtered to that id, so
		// only products in that category remain; without one it is a LEFT JOIN and no product is
		// dropped for lacking a category.
		if(!StringUtils.isNullOrEmpty(productInfoId)){
			sqlObject.append("\t\t\tJOIN  ");
		}else{
			sqlObject.append("\t\tLEFT\tJOIN  ");
		}
		
		sqlObject.append("\t        (\t");
		sqlObject.append("\t            SELECT\t");
		sqlObject.append("\t                product_info_id,\t");
		sqlObject.append("\t                product_info_name\t");
		sqlObject.append("\t            FROM\t");
		sqlObject.append("\t                product_info\t");
		sqlObject.append("\t            WHERE\t");
		sqlObject.append("\t                1 = 1\t");
		sqlObject.append("\t                AND status = 1\t");
		sqlObject.append("\t                AND type = 1\t");
		sqlObject.append("\t                AND shop_id = ? ");
		paramsObject.add(shopId);
		
		if(!StringUtils.isNullOrEmpty(productInfoId)){
			sqlObject.append(" and product_info_id = ? ");
			paramsObject.add(productInfoId);
		}

		sqlObject.append("\t        ) pi\t");
		sqlObject.append("\t            ON p.cat_id = pi.product_info_id\t");
		// The sod subquery adds up per product the unit quantity, the package quantity and the
		// amount from rpt_sale_product_daily for the month range.
		sqlObject.append("\t    LEFT JOIN\t");
		sqlObject.append("\t        (\t");
		sqlObject.append("\t            SELECT\t");
		sqlObject.append("\t                rspd.product_id,\t");
		sqlObject.append("\t                sum(rspd.quantity) as SLTHLe,\t");
		sqlObject.append("\t                sum(rspd.quantity_package) as SLTHThung,\t");
		sqlObject.append("\t                sum(rspd.amount) AS thuchien\t");
		sqlObject.append("\t            FROM\t");
		sqlObject.append("\t                rpt_sale_product_daily rspd\t");
		sqlObject.append("\t            LEFT JOIN\t");
		sqlObject.append("\t                visit_plan vp\t");
		sqlObject.append("\t                    ON rspd.routing_id = vp.routing_id\t");
		sqlObject.append("\t                    AND vp.status in (0, 1)\t");
		sqlObject.append("\t                    AND vp.staff_id = ?\t");
		paramsObject.add(staffId);
		
		sqlObject.append("\t                    AND substr(vp.from_date, 1, 10) <= ?\t");
		paramsObject.add(date_now);
		sqlObject.append("\t                    AND (ifnull(substr(vp.to_date, 1, 10) >= ?, 1) OR vp.to_date = '') ");
		paramsObject.add(date_now);
		sqlObject.append("\t                    AND vp.shop_id = ? ");
		paramsObject.add(shopId);
		
		sqlObject.append("\t                WHERE\t");
		sqlObject.append("\t                    1 = 1\t");
		sqlObject.append("\t                    AND rspd.shop_id = ? ");
		paramsObject.add(shopId);

		// Both bounds compare yyyy-MM-dd text, so rows on endDate itself are excluded.
		sqlObject.append("\t                    AND substr(rspd.sale_date, 1, 10) >= ?\t");
		paramsObject.add(startDate);
		sqlObject.append("\t                    AND substr(rspd.sale_date, 1, 10) < ?\t");
		paramsObject.add(endDate);
		
		// The placeholder and its value are added only when the anchor setting is 1 or 2, so
		// the parameter list always matches the placeholders.
		if (GlobalInfo.getInstance().getAnchorDateToCalAmount() == 2) {
			sqlObject.append("\t                    AND rspd.order_type = ?\t");
			paramsObject.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAnchorDateToCalAmount() == 1) {
			sqlObject.append("\t                    AND rspd.order_type = ?\t");
			paramsObject.add(String.valueOf(1));
		}
		
		 // Cach tinh theo routing, sale_man
        if(GlobalInfo.getInstance().getAmountCalByObject() == 2){
            // Setting 2 keeps cal_type 2 rows whose routing matches a visit plan; setting 1 keeps
            // cal_type 1 rows of this staff and adds one more bound value. Any other setting adds
            // no filter.
            sqlObject.append("\t                    AND rspd.cal_type = 2\t");
            sqlObject.append("\t                    AND rspd.routing_id = vp.routing_id\t");
        }else if(GlobalInfo.getInstance().getAmountCalByObject() == 1){
            sqlObject.append("\t                    AND rspd.cal_type = 1\t");
            sqlObject.append("\t                    AND rspd.staff_id = ? ");
            paramsObject.add(staffId);
        }
		
		sqlObject.append("\t                GROUP BY\t");
		sqlObject.append("\t                    rspd.product_id\t");
		sqlObject.append("\t            ) sod\t");
		sqlObject.append("\t                ON sod.product_id = p.product_id\t");
		sqlObject.append("\t        WHERE\t");
		sqlObject.append("\t            1 = 1\t");
		// Only sale_plan rows of type 2 whose month and year equal those that strftime takes from
		// today's date are used; '%m' gives a two-digit month string.
		sqlObject.append("\t            AND sp.type = 2\t");
		sqlObject.append("\t            AND sp.month = Strftime('%m', ?)\t");
		paramsObject.add(date_now);
		sqlObject.append("\t            AND sp.year = Strftime('%Y', ?)\t");
		paramsObject.add(date_now);
		
		 //Cach tinh theo routing, sale_man
        if(GlobalInfo.getInstance().getAmountCalByObject() == 2){
            // The plan filter follows the same setting as the sales filter: 2 takes object type 1
            // with any non-null object, 1 takes object type 2 owned by this staff.
            sqlObject.append("\t            AND sp.object_type = 1\t");
            sqlObject.append("\t            AND sp.object_id is not null\t");
        }else if(GlobalInfo.getInstance().getAmountCalByObject() == 1){
            sqlObject.append("\t            AND sp.object_type = 2\t");
            sqlObject.append("\t            AND sp.object_id = ? ");
            paramsObject.add(staffId);
        }
		
		sqlObject.append("\t            AND p.shop_id = ?\t");
		paramsObject.add(shopId);
		sqlObject.append("\t            AND sp.product_id = p.product_id\t");
		
		// The filter names PRODUCT_CODE and PRODUCT_NAME_TEXT without a table prefix, so they
		// resolve to the product columns in this select.
		if(!StringUtils.isNullOrEmpty(productCode)){
			sqlObject.append("\tand (upper(PRODUCT_CODE) like upper(?) escape '^' ");
			paramsObject.add(productCode);
			sqlObject.append("\tor upper(PRODUCT_NAME_TEXT) like upper(?) escape '^') ");
			paramsObject.add(productCode);
		}
		
		sqlObject.append("\t        GROUP  BY\t");
		sqlObject.append("\t            sp.product_id\t");
		// The second half lists products that have sales this month but no plan, with kehoach and
		// soluongKH set to 0; UNION ALL adds these rows after the first half without removing
		// duplicates.
		sqlObject.append("\t        UNION\t");
		sqlObject.append("\t        ALL   SELECT\t");
		sqlObject.append("\t            DISTINCT sod.product_id        AS product_id,\t");
		sqlObject.append("\t            p.product_code       AS product_code,\t");
		sqlObject.append("\t            p.product_name       AS product_name,\t");
		sqlObject.append("\t            pi.product_info_id   AS product_info_id,\t");
		sqlObject.append("\t            pi.product_info_name AS product_info_name,\t");
		sqlObject.append("\t            0           AS kehoach,\t");
		sqlObject.append("\t            0 as soluongKH,\t");
		sqlObject.append("\t            sum(sod.SLTHLe) as SLLe,\t");
		sqlObject.append("\t            sum(sod.SLTHThung) as SLThung,\t");
		sqlObject.append("\t            p.convfact as convfact,\t");
		sqlObject.append("\t            Sum(sod.thuchien)    AS thuchien\t");
		sqlObject.append("\t        FROM\t");
		sqlObject.append("\t            product p\t");
		
	      //cau hinh tinh theo san pham
        if(GlobalInfo.getInstance().getStaffProduct() == 1){
			// Same staff-product restriction as in the first half, with its own three bound
			// values, since each half is a separate select.
			sqlObject.append(" JOIN (SELECT\t");
	        sqlObject.append("\t    CSD.OBJECT_ID PRODUCT_ID\t");
	        sqlObject.append("\tFROM\t");
	        sqlObject.append("\t    CONFIG_STAFF_DETAIL CSD,\t");
	        sqlObject.append("\t    CONFIG_STAFF CS,\t");
	        sqlObject.append("\t    CONFIG C\t");
	        sqlObject.append("\tWHERE\t");
	        sqlObject.append("\t    1 = 1\t");
	        sqlObject.append("\t    AND C.KEY = 'CF_STAFF_PRODUCT'\t");
	        sqlObject.append("\t    AND CS.SHOP_ID         = ? ");
	        paramsObject.add(shopId);
	        sqlObject.append("\t    AND CS.STAFF_ID        = ? ");
	        paramsObject.add(staffId);
	        sqlObject.append("\t    AND CS.VALUE           = 1 ");
	        sqlObject.append("\t    AND CSD.SHOP_ID        = ? ");
	        paramsObject.add(shopId);
	        sqlObject.append("\t    AND C.CONFIG_ID        = CS.CONFIG_ID\t");
	        sqlObject.append("\t    AND CS.CONFIG_STAFF_ID = CSD.CONFIG_STAFF_ID) CSD ");
        	sqlObject.append(" ON CSD.PRODUCT_ID = P.PRODUCT_ID ");
        }
        
		// Same category choice as in the first half: inner join with the id filter when one is
		// given, left join when not.
		if(!StringUtils.isNullOrEmpty(productInfoId)){
			sqlObject.append("\t\t\tJOIN  ");
		}else{
			sqlObject.append("\t\tLEFT\tJOIN  ");
		}
		
		sqlObject.append("\t            (\t");
		sqlObject.append("\t                SELECT\t");
		sqlObject.append("\t                    product_info_id,\t");
		sqlObject.append("\t                    product_info_name\t");
		sqlObject.append("\t                FROM\t");
		sqlObject.append("\t                    product_info\t");
		sqlObject.append("\t                WHERE\t");
		sqlObject.append("\t                    1 = 1\t");
		sqlObject.append("\t                    AND status = 1\t");
		sqlObject.append("\t                    AND type = 1\t");
		sqlObject.append("\t                    AND shop_id = ?\t");
		paramsObject.add(shopId);
		
		if(!StringUtils.isNullOrEmpty(productInfoId)){
			sqlObject.append(" and product_info_id = ? ");
			paramsObject.add(productInfoId);
		}
		
		sqlObject.append("\t            ) pi\t");
		// The trailing comma cross-joins the sod subquery; the WHERE clause below ties
		// sod.product_id to p.product_id.
		sqlObject.append("\t                ON p.cat_id = pi.product_info_id,\t");
		sqlObject.append("\t            (          SELECT\t");
		sqlObject.append("\t                rspd.product_id,\t");
		sqlObject.append("\t                sum(rspd.quantity) as SLTHLe,\t");
		sqlObject.append("\t                sum(rspd.quantity_package) as SLTHThung,\t");
		sqlObject.append("\t                sum(rspd.amount) AS thuchien\t");
		sqlObject.append("\t            FROM\t");
		sqlObject.append("\t                rpt_sale_product_daily rspd\t");
		sqlObject.append("\t            LEFT JOIN\t");
		sqlObject.append("\t                visit_plan vp\t");
		sqlObject.append("\t                    ON rspd.routing_id = vp.routing_id\t");
		sqlObject.append("\t                    AND vp.status in (0, 1)\t");
		sqlObject.append("\t                    AND vp.staff_id = ?\t");
		paramsObject.add(staffId);
		sqlObject.append("\t                    AND substr(vp.from_date, 1,\t10) <= ?\t");
		paramsObject.add(date_now);
		sqlObject.append("\t                    AND (ifnull(substr(vp.to_date, 1, 10) >= ?, 1) OR vp.to_date = '') ");
		paramsObject.add(date_now);
		sqlObject.append("\t                    AND vp.shop_id = ?\t");
		paramsObject.add(shopId);
		sqlObject.append("\t                WHERE\t");
		sqlObject.append("\t                    1 = 1\t");
		sqlObject.append("\t                    AND rspd.shop_id = ?\t");
		paramsObject.add(shopId);
		sqlObject.append("\t                    AND substr(rspd.sale_date, 1, 10) >= ?\t");
		paramsObject.add(startDate);
		sqlObject.append("\t                    AND substr(rspd.sale_date, 1, 10) < ?\t");
		paramsObject.add(endDate);
		
		// In this half the order type is written into the SQL text as a literal, so nothing is
		// added to paramsObject for it.
		if (GlobalInfo.getInstance().getAnchorDateToCalAmount() == 2) {
			sqlObject.append("\t                    AND rspd.order_type = 2\t");
		} else if (GlobalInfo.getInstance().getAnchorDateToCalAmount() == 1) {
			sqlObject.append("\t                    AND rspd.order_type = 1\t");
		}
		
        // Cach tinh theo routing, sale_man
        if(GlobalInfo.getInstance().getAmountCalByObject() == 2){
            sqlObject.append("\t                    AND rspd.cal_type = 2\t");
            sqlObject.append("\t                    AND rspd.routing_id = vp.routing_id\t");
        }else if(GlobalInfo.getInstance().getAmountCalByObject() == 1){
            sqlObject.append("\t                    AND rspd.cal_type = 1\t");
            sqlObject.append("\t                    AND rspd.staff_id = ? ");
            paramsObject.add(staffId);
        }
        
        sqlObject.append("\t                GROUP BY\t");
        sqlObject.append("\t                    rspd.product_id            ) sod\t");
        sqlObject.append("\t            WHERE\t");
        sqlObject.append("\t                1 = 1\t");
        sqlObject.append("\t                AND p.shop_id = ?\t");
        paramsObject.add(shopId);
        // NOT EXISTS drops every sold product that already has a matching plan row this month
        // under the same object rules, so it is not listed in both halves.
        sqlObject.append("\t                AND NOT EXISTS (\t");
        sqlObject.append("\t                    SELECT\t");
        sqlObject.append("\t                        DISTINCT 1\t");
        sqlObject.append("\t                    FROM\t");
        sqlObject.append("\t                        sale_plan sp\t");
        sqlObject.append("\t                    LEFT JOIN\t");
        sqlObject.append("\t                        visit_plan vp\t");
        sqlObject.append("\t                            ON sp.object_id = vp.routing_id\t");
        sqlObject.append("\t                            AND vp.status in (0, 1)\t");
        sqlObject.append("\t                            AND vp.staff_id = ?\t");
        paramsObject.add(staffId);
        sqlObject.append("\t                            AND substr(vp.from_date, 1,\t10) <= ?\t");
        paramsObject.add(date_now);
        sqlObject.append("\t                            AND (ifnull(substr(vp.to_date, 1, 10) >= ?, 1) OR vp.to_date = '')\t");
        paramsObject.add(date_now);
        sqlObject.append("\t                            AND vp.shop_id = ? ");
        paramsObject.add(shopId);
        sqlObject.append("\t                        WHERE\t");
        sqlObject.append("\t                            1 = 1\t");
        sqlObject.append("\t                            AND sp.type = 2\t");
        sqlObject.append("\t                            AND sp.month = Strftime('%m', ?)\t");
        paramsObject.add(date_now);
        sqlObject.append("\t                            AND sp.year = Strftime('%Y', ?)\t");
        paramsObject.add(date_now);
        
        //Cach tinh theo routing, sale_man
        if(GlobalInfo.getInstance().getAmountCalByObject() == 2){
            sqlObject.append("\t            AND sp.object_type = 1\t");
            sqlObject.append("\t            AND sp.object_id is not null\t");
        }else if(GlobalInfo.getInstance().getAmountCalByObject() == 1){
            sqlObject.append("\t            AND sp.object_type = 2\t");
            sqlObject.append("\t            AND sp.object_id = ? ");
            paramsObject.add(staffId);
        }
        
        sqlObject.append("\t                            AND sp.product_id = sod.product_id\t");
        sqlObject.append("\t                    )\t");
        // Without this equality the cross join with sod would pair every product with every sales
        // row.
        sqlObject.append("\t                    AND sod.product_id = p.product_id\t");
        if(!StringUtils.isNullOrEmpty(productCode)){
			sqlObject.append("\tand (upper(PRODUCT_CODE) like upper(?) escape '^' ");
			paramsObject.add(productCode);
			sqlObject.append("\tor upper(PRODUCT_NAME_TEXT) like upper(?) escape '^') ");
			paramsObject.add(productCode);
		}
        sqlObject.append("\t                GROUP  BY\t");
        sqlObject.append("\t                    sod.product_id\t");
        // The ORDER BY applies to the combined UNION result, sorting it by product code and then
        // name.
        sqlObject.append("\t                ORDER  BY\t");
        sqlObject.append("\t                    product_code,\t");
        sqlObject.append("\t                    product_name\t");

		Cursor c = null;
		try {			
			// The count wraps the complete UNION before limit/offset are added, so it counts all
			// rows, and it takes the same parameters in the same order.
			String queryGetNumList = "select count(*) as total from (" + sqlObject.toString() + ") where 1=1";
			// Runs the count only on request; the cursor is closed and set to null right away, so
			// the finally block does not close it a second time.
			if (getTotal) {
				// lay so luong dong
				c = rawQuery(queryGetNumList, paramsObject.toArray(new String[paramsObject.size()]));
				if (c != null && c.moveToFirst()) {
					do {
						if (c.getColumnIndex("total") >= 0) {
							dto.total = c.getInt(c.getColumnIndex("total"));
						}
					} while (c.moveToNext());
				}
				if (c != null) {
					c.close();
					c = null;
				}
			}
			
			// Phan trang
			sqlObject.append(" limit " + Integer.toString(numTop));
			// page is 1-based: page 1 gives offset 0, page 2 gives offset 20.
			sqlObject.append(" offset " + Integer.toString((page - 1) * numTop));

			// Each row is handed to dto.addItem, which reads the aliased columns such as kehoach,
			// thuchien, SLLe and SLThung.
			c = rawQuery(sqlObject.toString(), paramsObject);
			if (c != null && c.moveToFirst()) {
				do {
					dto.addItem(c);
				} while (c.moveToNext());
			}
			// The return happens inside try, so the finally block still closes the paging cursor.
			return dto;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
		}
	}

	/**
	 * Get list stock product for shop staff
	 * @param page
	 * @param getProductTotal
	 * @param productCode
	 * @param shopId
	 * @return
	 */
	public ResultList searchStockProducts(int page, int getProductTotal, String productCode,
			String shopId) {
		// Lists active products of any shop, each with its current general price, category and the
		// summed available stock of the warehouses linked to the sale groups found through shopId;
		// paging and the total follow the same pattern as searchProducts.
		ResultList rl = new ResultList();
		ArrayList<ProductDto> list = null;
		String date_now = DateUtils.getCurrentDate("yyyy-MM-dd");
		// The price CTE compares only the first ten characters, so the time part of this value
		// does not affect the result.
		String dateNowForStock = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		int numTop = 20; 
		StringBuffer countSql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();		
		StringBuffer sql = new StringBuffer();	
		
		// TB_SG collects the sale groups that are active today and mapped to staff groups with an
		// active member whose STAFF_OWNER_ID equals shopId and whose channel type has OBJECT_TYPE
		// 2.
		sql.append("WITH TB_SG AS ")
		.append("\t(SELECT DISTINCT SALE_GROUP_ID")
		.append("\t FROM SALE_GROUP_MAP ")
		.append("\t WHERE STATUS = 1 ")
		.append("\t\t   AND ((substr(TO_DATE, 1, 10) >= substr(?, 1, 10)) ");
		params.add(date_now);
		sql.append("\t\t\t\tOR TO_DATE IS NULL) ")
		.append("\t\t   AND (substr(FROM_DATE, 1, 10) <= substr(?, 1, 10)) ");
		params.add(date_now);
		// Both date checks use the first ten characters of the value, and a NULL TO_DATE counts as
		// no end date.
		sql.append("\t\t   AND STAFF_GROUP_ID IN ")
		.append("\t\t\t\t(SELECT SGD.STAFF_GROUP_ID ")
		.append("\t\t\t\t FROM \t STAFF ST, ")
		.append("\t\t\t\t\t\t STAFF_GROUP_DETAIL SGD, ")
		.append("\t\t\t\t\t\t STAFF_GROUP SG, ")
		.append("\t\t\t\t\t\t CHANNEL_TYPE CT ")
		.append("\t\t\t\t WHERE ST.STAFF_ID = SGD.STAFF_ID ")
		.append("\t\t\t\t\tAND CT.CHANNEL_TYPE_ID = ST.STAFF_TYPE_ID ")
		.append("\t\t\t\t\tAND SG.STAFF_GROUP_ID = SGD.STAFF_GROUP_ID ")
		.append("\t\t\t\t\tAND ST.STATUS = 1 ")
		.append("\t\t\t\t\tAND CT.OBJECT_TYPE = 2 ")
		.append("\t\t\t\t\tAND ST.STAFF_OWNER_ID = ? ");
		params.add(shopId);
		sql.append("\t\t\t\t\tAND SGD.STATUS = 1 )), ");
		
		sql.append(" tb_price as ( ");
		// With a single min() aggregate, SQLite takes the other columns from the row with the
		// smallest to_date, so each product keeps one current price row, the one ending soonest.
		sql.append("\tSELECT *, Min(to_date) ");
		sql.append("\tFROM   price  ");
		sql.append("\tWHERE  Substr(price.from_date, 1, 10) <= Substr(?, 1, 10) ");
		params.add(dateNowForStock);
		sql.append("\t\t\tAND Ifnull(Substr(price.to_date, 1, 10) >= Substr(?, 1, 10), 1) ");
		params.add(dateNowForStock);
		sql.append("\t\t\tAND price.customer_type_id IS NULL  ");
		sql.append("\t\t\tAND price.status = 1  ");
		sql.append("\tGROUP  BY product_id) ");
		
		// Column aliases match those that initFromCursor reads elsewhere, such as CATEGORY_CODE,
		// CATEGORY_NAME and STOCK_QUANTITY.
		sql.append(" SELECT PRODUCT.PRODUCT_ID,");
		sql.append("\t\tPRODUCT.PRODUCT_CODE,");
		sql.append("\t\tPRODUCT.PRODUCT_NAME,");
		sql.append("\t\tPRODUCT.UOM1 as UOM1,");
		sql.append("\t\tPRODUCT.UOM2 as UOM2,");
		sql.append("\t\tPRODUCT.CONVFACT as CONVFACT,");
		sql.append("\t\ttb_price.PRICE,");
		sql.append("\t\ttb_price.PRICE_PACKAGE,");
		sql.append("\t\tPRODUCT_INFO.PRODUCT_INFO_CODE as CATEGORY_CODE,");
		sql.append("\t\tPRODUCT_INFO.PRODUCT_INFO_NAME as CATEGORY_NAME,");
		sql.append("\t\tST.STOCK_QUANTITY as STOCK_QUANTITY ");
		sql.append("FROM PRODUCT ");
		sql.append("LEFT JOIN PRODUCT_INFO ");
		sql.append("ON PRODUCT_INFO.PRODUCT_INFO_ID = PRODUCT.CAT_ID ");
		sql.append("AND PRODUCT_INFO.STATUS = 1 ");
		// LEFT JOIN keeps products that have no current price; PRICE and PRICE_PACKAGE then come
		// back NULL.
		sql.append("LEFT JOIN tb_price ");
		sql.append("ON tb_price.PRODUCT_ID = PRODUCT.PRODUCT_ID ");
		sql.append("LEFT JOIN ( ");
		// Adds up available stock across every type-1 warehouse of the collected sale groups, so a
		// product kept in two such warehouses shows one total.
		sql.append("\t\tSELECT PRODUCT_ID, SUM(AVAILABLE_QUANTITY) as STOCK_QUANTITY ");
		sql.append("\t\tFROM STOCK_TOTAL ");
		sql.append("\t\tWHERE OBJECT_TYPE = 1 ");
		sql.append("\t\t\tAND OBJECT_ID IN ");
		sql.append("\t\t\t\t(SELECT WAREHOUSE_ID ");
		sql.append("\t\t\t\t FROM SALE_GROUP_STOCK ");
		sql.append("\t\t\t\t WHERE SALE_GROUP_ID IN ");
		// SELECT * works here because TB_SG has one column, SALE_GROUP_ID.
		sql.append("\t\t\t\t\t(SELECT * FROM TB_SG)) ");
		sql.append("\t\tGROUP BY PRODUCT_ID) ST ON ST.PRODUCT_ID = PRODUCT.PRODUCT_ID ");

		sql.append("WHERE ");
		sql.append("PRODUCT.STATUS = 1 ");
		// Same contains search as searchProducts, with the escaped text bound twice, for code and
		// for name text.
		if (!StringUtils.isNullOrEmpty(productCode)) {
			String escaped = DatabaseUtils.sqlEscapeString("%"
					+ StringUtils.escapeLike(StringUtils.normalizeSearchText(productCode)) + "%");
			// bo dau nhay don bao quanh do sqlEscapeString them vao
			String likeParam = escaped.substring(1, escaped.length() - 1);
			sql.append("\tand (upper(PRODUCT_CODE) like upper(?) escape '^' ");
			params.add(likeParam);
			sql.append("\tor upper(PRODUCT_NAME_TEXT) like upper(?) escape '^' ) ");
			params.add(likeParam);
		}

		sql.append("ORDER BY PRODUCT_CODE ASC, ");
		sql.append("\t\t PRODUCT_NAME ASC ");
		
		// The count is taken from the query before limit/offset are appended, so it covers every
		// row and shares params.
		if (page > 0) {
			countSql.append("select count(*) as TOTAL_ROW from (" + sql + ")");
			sql.append(" limit " + Integer.toString(numTop));
			sql.append(" offset " + Integer.toString((page - 1) * numTop));
		}
		Cursor c = null;
		Cursor countData = null;
		try {
			// Empty results give an empty items list rather than null, as long as a cursor is
			// returned.
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					list = new ArrayList<ProductDto>();
					do {
						ProductDto pr = new ProductDto();
						pr.initFromCursor(c, false);
						list.add(pr);
					} while (c.moveToNext());

					rl.items = list;
				}else {
					rl.items = new ArrayList<ProductDto>();
				}
			}
			// The total is read from column 0 of the count query and only when getProductTotal is
			// 1.
			if (getProductTotal == 1) { // Lay tong so dong
				countData = rawQuery(countSql.toString(), params);
				if (countData != null) {
					countData.moveToFirst();
					rl.count = countData.getInt(0);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
			if (countData != null) {
				try {
					countData.close();
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
				}
			}
		}
		
		// items holds at most one page (20 rows) when page is above 0, and count holds the total
		// only when it was requested.
		return rl;
	}
}
