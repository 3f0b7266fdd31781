/*
 * Reads and writes four SQLite tables through the shared HomeDBAdapter: product prices,
 * categories, service details and the shopping cart. Every method after the constructor locks on
 * that adapter, so calls from different threads run one at a time. Writes follow one pattern
 * inside a transaction: query rows by a key, insert when none match, otherwise update the matches.
 * Reads walk a cursor from its first row and turn each row into a bean, parsing numbers from the
 * stored strings. Price and cart names are constants here, while category and service-details
 * names are written inline.
 */
package com.talbeza.mobilepos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.talbeza.mobilepos.commodity.bean.CodeInforBean;
import com.talbeza.mobilepos.commodity.bean.DbProjectBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.utils.LogsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作数据库
 */
public class DBHelper {
	/**
	 * Shared adapter instance, used both to obtain databases and as the lock for every method.
	 */
	private HomeDBAdapter helper;
	@SuppressWarnings("unused")
	private SQLiteDatabase db;
	/**
	 * Static, so each new DBHelper reassigns it in the constructor.
	 */
	static HousekeepingApplication app;
	/** 产品价格表 */
	public static final String PRODUCE_PRICE_TABLE = "PRODUCE_PRICE_TABLE";
	public static final String PRODUCE_ID = "PRODUCE_ID";
	public static final String PRODUCE_NAME = "PRODUCE_NAME";
	public static final String PRODUCE_LEVEL = "PRODUCE_LEVEL";
	public static final String PRODUCE_PRICE = "PRODUCE_PRICE";

	/** 购物车表 */
	public static final String SHOP_CAR_TABLE = "SHOP_CAR_TABLE";
	public static final String SHOP_CAR_id = "SHOP_CAR_id";
	public static final String SHOP_CAR_orgid = "SHOP_CAR_orgid";
	public static final String SHOP_CAR_itemtype = "SHOP_CAR_itemtype";
	public static final String SHOP_CAR_itemName = "SHOP_CAR_itemName";
	public static final String SHOP_CAR_islimit = "SHOP_CAR_islimit";
	public static final String SHOP_CAR_content = "SHOP_CAR_content";
	public static final String SHOP_CAR_price = "SHOP_CAR_price";
	public static final String SHOP_CAR_unit = "SHOP_CAR_unit";
	public static final String SHOP_CAR_status = "SHOP_CAR_status";
	public static final String SHOP_CAR_remark = "SHOP_CAR_remark";
	public static final String SHOP_CAR_memberlevelid = "SHOP_CAR_memberlevelid";
	public static final String SHOP_CAR_memberlevelname = "SHOP_CAR_memberlevelname";
	public static final String SHOP_CAR_memberprice = "SHOP_CAR_memberprice";
	public static final String SHOP_CAR_countIncart = "SHOP_CAR_countIncart";
	public static final String SHOP_CAR_select = "SHOP_CAR_select";


	/**
	 * The context is passed to HomeDBAdapter.getInstance, and a writable database is opened once
	 * at construction.
	 */
	public DBHelper(HousekeepingApplication context) {
		helper = HomeDBAdapter.getInstance(context);
		db = helper.getWritableDatabase();
		app = HousekeepingApplication.getApplication();
	}

	/**
	 * 删除产品价格表
	 */
	public void deleteProduceTable() {
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			// A null where clause removes every row in the table.
			readableDatabase.delete(PRODUCE_PRICE_TABLE, null, null);
		}
	}


	/**
	 * 删除分类表
	 */
	public void deleteClassifyTable() {
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			readableDatabase.delete("CLASSIFY_TABLE", null, null);
		}
	}

	/**
	 * 插入分类表
	 */
	public void insertClassifyTable(ContentValues values) {
		// Upsert keyed on CLASSIFYDBNAME_codeNo: if code "A1" has no row it is inserted, otherwise
		// every row with "A1" is updated. An exception is printed and the transaction ends without
		// being marked successful. The finally block also closes the database, and each later
		// method fetches one again from helper.
		synchronized (helper) {
			SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				String whereClause = "CLASSIFYDBNAME_codeNo = ?";
				// String.valueOf turns a missing code into the text "null", so the lookup then
				// matches that literal.
				String[] whereArgs = { String.valueOf(values.getAsString("CLASSIFYDBNAME_codeNo")) };
				Cursor cursor = sqLiteDatabase.query("CLASSIFY_TABLE", null, whereClause, whereArgs, null, null, null);
				if (cursor.getCount() == 0) {
					sqLiteDatabase.insert("CLASSIFY_TABLE", null, values);
				} else {
					sqLiteDatabase.update("CLASSIFY_TABLE", values, whereClause, whereArgs);
				}
				if (cursor != null) {
					cursor.close();
				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.close();
			}
		}
	}

	/**
	 * 查询分类表
	 */
	public ArrayList<CodeInforBean> getClassifyTable() {
		synchronized (helper) {
			ArrayList<CodeInforBean> listForClassify = new ArrayList<CodeInforBean>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// query查询,返回一个游标
			String[] columns = { "CLASSIFYDBNAME_codeNo", "CLASSIFYDBNAME_codeName", };
			Cursor cursor = null;
			try {
				cursor = db.query("CLASSIFY_TABLE", columns, null, null, null, null, null);
				// An empty table gives an empty list, and so does a null code in the first row,
				// even if later rows have codes.
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getString(0) != null) {
						while (!cursor.isAfterLast()) {
							CodeInforBean classifyTableBean = new CodeInforBean();
							classifyTableBean.setCodeNo(cursor.getString(0));
							classifyTableBean.setCodeName(cursor.getString(1));
							listForClassify.add(classifyTableBean);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			return listForClassify;
		}

	}

	/**
	 * 删除项目服务表
	 */
	public void deleteServiceDetailsTable() {
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			readableDatabase.delete("SERVICEDETAILS_TABLE", null, null);
		}
	}

	/**
	 * 插入项目服务表
	 */
	public void insertServiceDetailsTable(ContentValues values) {
		// Same upsert as insertClassifyTable, keyed on SERVICEDETAILS_ID, with the writes made
		// through the handle from getReadableDatabase.
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			readableDatabase.beginTransaction();	
			try {
				String whereClause = "SERVICEDETAILS_ID = ?";
				String[] whereArgs = { String.valueOf(values.getAsString("SERVICEDETAILS_ID")) };
				Cursor cursor = readableDatabase.query("SERVICEDETAILS_TABLE", null, whereClause, whereArgs, null, null, null);
				if (cursor.getCount() == 0) {
					readableDatabase.insert("SERVICEDETAILS_TABLE", null, values);
				} else {
					readableDatabase.update("SERVICEDETAILS_TABLE", values, whereClause, whereArgs);
				}
				if (cursor != null) {
					cursor.close();
				}
				readableDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				readableDatabase.endTransaction();
				readableDatabase.close();
			}
		}
		  

	}


	/**
	 * 删除购物车数据
	 */
	public void deleteShopCar() {
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			readableDatabase.delete(SHOP_CAR_TABLE, null, null);
		}

	}
	
	/**
	 * 删除购物车数据 by id
	 */
	public void deleteShopCarBy(String id) {
		synchronized (helper) {
			SQLiteDatabase readableDatabase = helper.getReadableDatabase();
			// Removes only the cart rows whose SHOP_CAR_id equals the given id.
			readableDatabase.delete(DBHelper.SHOP_CAR_TABLE, SHOP_CAR_id + " = ?", new String[] { String.valueOf(id) });
		}

	}
	

	/**
	 * 更新购物车信息
	 */
	public void updateShopCarTable(ContentValues values) {
		// Upsert keyed on SHOP_CAR_id. An existing row is logged and then updated. Unlike the
		// category and service inserts, the database is not closed afterwards.
		synchronized (helper) {
			SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				String shopCarId = String.valueOf(values.getAsString(SHOP_CAR_id));
				String whereClause = SHOP_CAR_id + " = ?";
				String[] whereArgs = { shopCarId };
				Cursor cursor = sqLiteDatabase.query(SHOP_CAR_TABLE, null, whereClause, whereArgs, null, null, null);
				if (cursor.getCount() == 0) {
					sqLiteDatabase.insert(SHOP_CAR_TABLE, null, values);
				} else {
					LogsUtils.e(SHOP_CAR_id + " = \"" + shopCarId + "\"" + " ehere is ");
					sqLiteDatabase.update(SHOP_CAR_TABLE, values, whereClause, whereArgs);
				}
				if (cursor != null) {
					cursor.close();
				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqLiteDatabase.endTransaction();
			}
		}
	}

	/**
	 * 查找购物车数据
	 */
	public ArrayList<SaleServiceInfoBean> getShopCar() {
		// Maps eleven cart columns into SaleServiceInfoBean. id, islimit, status and countIncart
		// are parsed as integers and price as a float. The member-level columns are not read.
		synchronized (helper) {
			ArrayList<SaleServiceInfoBean> listForShopCar = new ArrayList<SaleServiceInfoBean>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// query查询,返回一个游标
			String[] columns = { SHOP_CAR_id, SHOP_CAR_orgid, SHOP_CAR_itemtype, SHOP_CAR_itemName, SHOP_CAR_islimit, SHOP_CAR_content, SHOP_CAR_price, SHOP_CAR_unit,
					SHOP_CAR_status, SHOP_CAR_countIncart, SHOP_CAR_select };
			Cursor cursor = null;
			try {
				cursor = db.query(SHOP_CAR_TABLE, columns, null, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getString(0) != null) {
						while (!cursor.isAfterLast()) {
							SaleServiceInfoBean saleServiceInfoBean = new SaleServiceInfoBean();
							saleServiceInfoBean.setId(Integer.parseInt(cursor.getString(0)));
							saleServiceInfoBean.setOrgid((cursor.getString(1)));
							saleServiceInfoBean.setItemtype(cursor.getString(2));
							saleServiceInfoBean.setItemName(cursor.getString(3));
							saleServiceInfoBean.setIsLimit(Integer.parseInt(cursor.getString(4)));
							saleServiceInfoBean.setContent(cursor.getString(5));
							saleServiceInfoBean.setPrice(Float.parseFloat(cursor.getString(6)));
							saleServiceInfoBean.setUnit(cursor.getString(7));
							saleServiceInfoBean.setStatus(Integer.parseInt(cursor.getString(8)));
							saleServiceInfoBean.setCountIncart(Integer.parseInt(cursor.getString(9)));
							// Case-sensitive: only the exact text "true" selects the row, so
							// "TRUE" or "1" gives false. A null in this column throws and ends the
							// loop.
							if (cursor.getString(10).equals("true")) {
								saleServiceInfoBean.setSelect(true);
							} else {
								saleServiceInfoBean.setSelect(false);
							}
							listForShopCar.add(saleServiceInfoBean);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			return listForShopCar;
		}

	}

	/**
	 * 更新产品价格表
	 */
	public void updateProducePriceTable(ContentValues values) {
		// Key is the pair of product id and level. For id "7" and level "2" the clause is
		// "PRODUCE_ID = ? and PRODUCE_LEVEL = ?" with args ["7","2"].
		synchronized (helper) {
			SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
			sqLiteDatabase.beginTransaction();
			try {
				String produceId = values.getAsString(PRODUCE_ID);
				String produceLevel = values.getAsString(PRODUCE_LEVEL);
				String whereClause = PRODUCE_ID + " = ?";
				// The leading " and " lets the two fragments join into one valid clause.
				String whereClause2 = " and " + PRODUCE_LEVEL + " = ?";
				String[] whereArgs = { String.valueOf(produceId), String.valueOf(produceLevel) };
				Cursor cursor = sqLiteDatabase.query(PRODUCE_PRICE_TABLE, null, whereClause + whereClause2, whereArgs, null, null, null);
				if (cursor.getCount() == 0) {
					sqLiteDatabase.insert(PRODUCE_PRICE_TABLE, null, values);
				} else {
					sqLiteDatabase.update(PRODUCE_PRICE_TABLE, values, whereClause + whereClause2, whereArgs);
				}
				if (cursor != null) {
					cursor.close();
				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				sqLiteDatabase.endTransaction();
			}
		}
	}

	/**
	 * 查找对应产品ID和等级的价格
	 */
	public String getProducePrice(String produceid, String producelevel) {
		// Returns the price of the first row matching both level and id, or "" when none match or
		// an exception occurs.
		synchronized (helper) {
			String price = "";
			SQLiteDatabase db = helper.getReadableDatabase();
			String[] columns = { PRODUCE_ID, PRODUCE_NAME, PRODUCE_LEVEL, PRODUCE_PRICE };
			Cursor cursor = null;
			try {
				String PRODUCEPRICELEVEL = PRODUCE_LEVEL + " = ?";
				String PRODUCEID = " and " + PRODUCE_ID + " = ?";
				// Level comes first here, matching the clause order, which is the reverse of
				// updateProducePriceTable.
				String[] selectionArgs = { String.valueOf(producelevel), String.valueOf(produceid) };
				cursor = db.query(PRODUCE_PRICE_TABLE, columns, PRODUCEPRICELEVEL + PRODUCEID, selectionArgs, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getString(0) != null) {
						price = String.valueOf(cursor.getString(3));
					}
				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
			return price;
		}
	}

	
	/**
	 * 根据产品名称模糊搜索，名称为空时按类型查询
	 */
	public List<DbProjectBean> queryProductByItemName(String queryByItemName, String queryByType) {
		synchronized (helper) {
			List<DbProjectBean> listForSearchByName = new ArrayList<DbProjectBean>();
			SQLiteDatabase db = helper.getReadableDatabase();
			// query查询,返回一个游标
			String[] columns = { "SERVICEDETAILS_CONTENT", "SERVICEDETAILS_ITEMTYPE", "SERVICEDETAILS_ITEMNAME",
					"SERVICEDETAILS_MEMBERPRICE", "SERVICEDETAILS_ISLIMIT", "SERVICEDETAILS_STATUS", "SERVICEDETAILS_ID", "SERVICEDETAILS_unit", "SERVICEDETAILS_remark" };

			Cursor cursor = null;
			try {

				// A null name selects the exact item type. Otherwise LIKE '%name%' is used, so
				// "clean" matches "deep cleaning", and % or _ in the input act as wildcards.
				// SQLite column names ignore case, so "SERVICEDETAILS_itemtype" refers to the
				// ITEMTYPE column.
				if (queryByItemName == null) {
					cursor = db.query("SERVICEDETAILS_TABLE", columns, "SERVICEDETAILS_itemtype=?", new String[] { queryByType }, null, null, null);

				} else {
					cursor = db
							.query("SERVICEDETAILS_TABLE", columns, "SERVICEDETAILS_itemName like ?", new String[] { "%" + queryByItemName + "%" }, null, null, null);
				}
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getString(0) != null) {
						while (!cursor.isAfterLast()) {
							DbProjectBean dbProjectBean = new DbProjectBean();
							dbProjectBean.setContent(cursor.getString(0));
							dbProjectBean.setItemtype((cursor.getString(1)));
							dbProjectBean.setItemName(cursor.getString(2));
							// The bean's price comes from the member-price column.
							dbProjectBean.setPrice(Float.parseFloat(cursor.getString(3)));
							dbProjectBean.setIsLimit(Integer.parseInt(cursor.getString(4)));
							dbProjectBean.setStatus(Integer.parseInt(cursor.getString(5)));
							dbProjectBean.setId(Integer.parseInt(cursor.getString(6)));
							dbProjectBean.setUnit(cursor.getString(7));
							dbProjectBean.setRemark(cursor.getString(8));
							listForSearchByName.add(dbProjectBean);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				// After an exception the list keeps the rows parsed before the failing row.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return listForSearchByName;
		}
	}
	
	/**
	 * 根据产品ID搜索
	 */
	public List<DbProjectBean> queryProductById(String queryById) {
		// Exact match on the service id, with the same column mapping as queryProductByItemName.
		// Several rows with one id all appear in the list.
		synchronized (helper) {
			List<DbProjectBean> listForSearchById = new ArrayList<DbProjectBean>();
			SQLiteDatabase db = helper.getReadableDatabase();
			String[] columns = { "SERVICEDETAILS_CONTENT", "SERVICEDETAILS_ITEMTYPE", "SERVICEDETAILS_ITEMNAME",
					"SERVICEDETAILS_MEMBERPRICE", "SERVICEDETAILS_ISLIMIT", "SERVICEDETAILS_STATUS", "SERVICEDETAILS_ID", "SERVICEDETAILS_unit", "SERVICEDETAILS_remark" };
			Cursor cursor = null;
			try {
				cursor = db.query("SERVICEDETAILS_TABLE", columns, "SERVICEDETAILS_id=?", new String[] { queryById }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getString(0) != null) {
						while (!cursor.isAfterLast()) {
							DbProjectBean dbProjectBean = new DbProjectBean();
							dbProjectBean.setContent(cursor.getString(0));
							dbProjectBean.setItemtype((cursor.getString(1)));
							dbProjectBean.setItemName(cursor.getString(2));
							dbProjectBean.setPrice(Float.parseFloat(cursor.getString(3)));
							dbProjectBean.setIsLimit(Integer.parseInt(cursor.getString(4)));
							dbProjectBean.setStatus(Integer.parseInt(cursor.getString(5)));
							dbProjectBean.setId(Integer.parseInt(cursor.getString(6)));
							dbProjectBean.setUnit(cursor.getString(7));
							dbProjectBean.setRemark(cursor.getString(8));
							listForSearchById.add(dbProjectBean);
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return listForSearchById;
		}
	}

}
