/*
 * Stores a delivery run's data in a local SQLite database of ten tables, and maps rows to model
 * objects and back. DataBaseHelper builds the schema the first time the database is opened. On a
 * version change it drops and rebuilds every table, discarding stored rows. Most public methods
 * follow one pattern: Open() puts a writable database into the shared db field, one query or
 * update runs, the cursor is closed, and close() shuts the helper. insertIntoTable, clearTable,
 * clearDeliveryTable, deleteWarehouse and the no-argument getLocationList use db as it stands, so
 * the caller must call Open() before them and close() after.
 */
package com.selsarel.delivery.Handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selsarel.delivery.Models.Bag_info;
import com.selsarel.delivery.Models.Discount_desc_rule;
import com.selsarel.delivery.Models.LocationPojo;
import com.selsarel.delivery.Models.Maindatum;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Payment_mode_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.Models.Sales_return_reason;
import com.selsarel.delivery.Models.Thermocol_info;
import com.selsarel.delivery.Utilities.Constants.DatabaseConstant;
import com.selsarel.delivery.Utilities.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbHandler {
 
	/**
	 * Kept from the constructor; the helper is built with the same context.
	 */
	Context ctx;
	DataBaseHelper dbHelper; 
	/**
	 * Shared handle assigned by Open(); every query and update goes through it. After close() it
	 * still refers to the closed database until Open() runs again.
	 */
	SQLiteDatabase db;
	public DbHandler(Context ctx) {
		this.ctx = ctx;
		// Building the helper neither opens nor creates the database file; that waits for the
		// first getWritableDatabase call in Open().
		dbHelper = new DataBaseHelper(ctx);
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate when the database file is new, and onUpgrade when
	 * DATABASE_VERSION is higher than the version stored in the file.
	 */
	public static class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context) {
			super(context, DatabaseConstant.DATABASE_NAME, null,
					DatabaseConstant.DATABASE_VERSION);	
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failure is logged and swallowed, so the open still succeeds with whatever tables
			// were created before the failing statement.
			try {
				
				createDb(db);
				
			} catch (SQLException e) {
				e.printStackTrace();
				MyLog.e("DBHandler", e);
			}


		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped and rebuilt whatever oldVersion and newVersion are, so all
			// stored delivery data is lost on any version bump.
			try {
				// Drops run in this order. A table that does not exist yet is skipped, so the
				// tables listed after it are still dropped.
				try {
					
					db.execSQL("drop table if exists warehouse");
					db.execSQL("drop table if exists route");
					db.execSQL("drop table if exists bag_info");
					db.execSQL("drop table if exists order_info");
					db.execSQL("drop table if exists product_info");
					db.execSQL("drop table if exists thermocol_crates");
					db.execSQL("drop table if exists payment_mode_info");
					db.execSQL("drop table if exists sale_return_reason");
					db.execSQL("drop table if exists discount_desc_rule");
					db.execSQL("drop table if exists location");
					
				} catch (Exception e) {
					/*
					 * Only a failure other than a missing table lands here
					 */
					e.printStackTrace();
					MyLog.e("DBHandler", e);
				}

				// Runs in its own try so the tables are rebuilt even when a drop failed.
				try {					
						
					createDb(db);
					
				} catch (SQLException e) {
					MyLog.e("DBHandler", e);
				}
			} catch (SQLException e) {
				MyLog.e("DBHandler", e);
			}
		}
		

			/**
			 * Runs the ten create statements in turn. Each uses "if not exists", so on a database
			 * that already has some of the tables only the missing ones are added. No table
			 * references another, so the order carries no dependency. A statement that throws
			 * stops the ones after it.
			 */
			void createDb(SQLiteDatabase db) {
				
				db.execSQL(createWarehouseTable);
				db.execSQL(createRouteTable);
				db.execSQL(createBagInfoTable);
				db.execSQL(createOrderInfoTable);
				db.execSQL(createProductInfoTable);
				db.execSQL(createThermocolTable);
				db.execSQL(createPaymentModeInfoTable);
				db.execSQL(createSaleReturnReasonTable);
				db.execSQL(createDiscountRuleTable);
				db.execSQL(createLocationTable);
			}
	}

	
	/**
	 * Every column in every table is TEXT, so numbers and flags come back from the cursor as
	 * strings and are parsed by the getters below.
	 */
	private static final String createLocationTable = "create table if not exists location(latitude TEXT, longitude TEXT, location_time TEXT, accuracy TEXT, location_state TEXT);";
	private static final String createDiscountRuleTable = "create table if not exists discount_desc_rule(discount_amount TEXT, max_qty_apply TEXT, invoice_line_id TEXT, order_id TEXT);";
	private static final String createSaleReturnReasonTable = "create table if not exists sale_return_reason(reason TEXT, book_inventry_loss TEXT, reason_id TEXT, valid_for TEXT);";
	private static final String createPaymentModeInfoTable = "create table if not exists payment_mode_info(order_id TEXT, payment_method TEXT, paid_wallet_amount TEXT);";
	private static final String createThermocolTable = "create table if not exists thermocol_crates(thermo_crate_name TEXT, crate_state TEXT, order_id TEXT);";
	/**
	 * A product row is addressed by the pair order_id and invoice_line_id in the update methods,
	 * and by order_id alone in getProductsByOrderId.
	 */
	private static final String createProductInfoTable = "create table if not exists product_info(order_id TEXT, product_id TEXT, is_loose_item TEXT, sub_total TEXT, price TEXT, mrp TEXT, gs1_code TEXT, invoice_line_id TEXT, is_cratable TEXT, bizerba_code TEXT, discount_amount TEXT, product_name TEXT, picked_quantity TEXT, removed_quantity TEXT, reason_id TEXT, new_discount_amount TEXT, is_voucher_applicable TEXT, quantity TEXT);";
	/**
	 * order_id is the lookup key for getOrderByOrderId and updateOrderTable.
	 */
	private static final String createOrderInfoTable = "create table if not exists order_info(invoice_ref TEXT, order_no TEXT, order_route_line_id TEXT, phone TEXT, order_id TEXT, street2 TEXT, item_count TEXT, order_ref TEXT, payment_mode TEXT, sale_order_id TEXT, street TEXT, order_value TEXT, order_priority TEXT, customer_name TEXT, status TEXT, cod TEXT, sodexo TEXT, ticket TEXT, signature_path TEXT, latitude TEXT, longitude TEXT, home_started TEXT, home_completed TEXT, home_started_time TEXT, home_completed_time TEXT, home_started_flag TEXT, home_completed_flag TEXT, log_home_started TEXT, log_home_completed TEXT, cust_started TEXT, cust_started_time TEXT, cust_started_flag TEXT, cust_completed TEXT, cust_completed_time TEXT, cust_completed_flag TEXT, log_cust_started TEXT, log_cust_completed TEXT, locus_request TEXT, locus_response TEXT, delivery_end_datatime TEXT, delivery_lat TEXT, delivery_lon TEXT, locality TEXT, picked TEXT, delivery_cut_off_time TEXT);";
	private static final String createBagInfoTable = "create table if not exists bag_info(bag TEXT, bag_state TEXT, bag_id TEXT, delivery_boy_code TEXT, bag_type TEXT);";
	private static final String createRouteTable = "create table if not exists route(order_route_id TEXT, order_count TEXT, route_name TEXT, delivery_cut_off_time TEXT, vehicle_skill TEXT, bag_count TEXT);";
	private static final String createWarehouseTable = "create table if not exists warehouse(store_ref_id TEXT, name TEXT, warehouse_id TEXT);";
	
	/**
	 * Returns one map per warehouse row with the keys warehouse_id, store_ref_id and name, with
	 * surrounding whitespace trimmed from name; an empty table gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getWarehouseData() {
		ArrayList<HashMap<String, String>> array_list = new ArrayList<HashMap<String, String>>();
		Open();

		String selectQuery = "SELECT * FROM warehouse";
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				HashMap<String, String> wareHouse = new HashMap<String, String>();
				wareHouse.put("warehouse_id", cursor.getString(cursor
						.getColumnIndex("warehouse_id")));
				wareHouse.put("store_ref_id", cursor.getString(cursor
						.getColumnIndex("store_ref_id")));
				wareHouse.put("name", cursor.getString(
						cursor.getColumnIndex("name")).trim());

				array_list.add(wareHouse);

			} while (cursor.moveToNext());
		}
		cursor.close();

		close();
		return array_list;
	}
	    
    /**
     * Closes the helper and with it the database that Open() returned; the db field keeps that
     * reference, so Open() must run before the next use.
     */
    public void close() {
		dbHelper.close();
	}
    
    /**
     * Uses db without opening it, so Open() must come first. SQLiteDatabase.insert returns the new
     * row id, or -1 when the insert fails; the initial 0 is returned only when an exception is
     * thrown and logged.
     */
    public long insertIntoTable(String tableName, ContentValues values) {
		long id = 0;
		try {
			id = db.insert(tableName, null, values);
			Log.d("INSERTED", "Inserted to table "+tableName);
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		
		return id;
	}
	
	/**
	 * Reads only the first route row; with an empty table the Maindatum keeps its field defaults.
	 * Number columns are parsed, for example bag_count "4" becomes 4 and delivery_cut_off_time
	 * "18.5" becomes 18.5f. Text that is not numeric throws NumberFormatException out of this
	 * method.
	 */
	public Maindatum getMaindata()
	{
		Maindatum od = new Maindatum();
		Open();
		
		String query = "SELECT * FROM route";
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{
			od.bag_count = Integer.parseInt(c.getString(c.getColumnIndex("bag_count")));
			od.route_name = c.getString(c.getColumnIndex("route_name"));
			od.order_route_id = Integer.parseInt(c.getString(c.getColumnIndex("order_route_id")));
			od.delivery_cut_off_time = Float.parseFloat(c.getString(c.getColumnIndex("delivery_cut_off_time")));
			od.order_count = Integer.parseInt(c.getString(c.getColumnIndex("order_count")));
			od.vehicle_skill = c.getString(c.getColumnIndex("vehicle_skill"));
		}
		c.close();
		close();
		
		return od;
	}
	
	
	/**
	 * Maps every bag_info row: the bag_state column goes to state and delivery_boy_code to
	 * deliveryboy_code, while bag_id must hold integer text.
	 */
	public ArrayList<Bag_info> getAllBags()
	{
		ArrayList<Bag_info> array_list = new ArrayList<Bag_info>();
		Open();
		
		String query = "SELECT * FROM bag_info";
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{
			
			do{
				Bag_info bag = new Bag_info();
				
				bag.bag = c.getString(c.getColumnIndex("bag"));
				bag.bag_type = c.getString(c.getColumnIndex("bag_type"));
				bag.state = c.getString(c.getColumnIndex("bag_state"));
				bag.deliveryboy_code = c.getString(c.getColumnIndex("delivery_boy_code"));
				bag.bag_id = Integer.parseInt(c.getString(c.getColumnIndex("bag_id")));
				array_list.add(bag);
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * Only the name and state of each crate are mapped; the order_id column is not read.
	 */
	public ArrayList<Thermocol_info> getAllThermocolCrates()
	{
		ArrayList<Thermocol_info> array_list = new ArrayList<Thermocol_info>();
		Open();
		
		String query = "SELECT * FROM thermocol_crates";
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{
			
			do{
				Thermocol_info thermo = new Thermocol_info();
				
				thermo.name = c.getString(c.getColumnIndex("thermo_crate_name"));
				thermo.state = c.getString(c.getColumnIndex("crate_state"));
				
				array_list.add(thermo);
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * The filter matches the exact lowercase text 'false', since SQLite's default comparison is
	 * case-sensitive. Boolean.valueOf gives true only for "true" in any letter case, so null or
	 * any other text reads as false. Unlike getProductsByOrderId, reason_id and new_discount_amt
	 * are left unset.
	 */
	public ArrayList<Product_info> getNonCratableItems()
	{
		ArrayList<Product_info> array_list = new ArrayList<Product_info>();
		Open();
		
		String query = "SELECT * FROM product_info WHERE is_cratable = 'false'";
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{
			
			do{
				
				Product_info p = new Product_info();
				
				p.order_id = Integer.parseInt(c.getString(c.getColumnIndex("order_id")));
				p.product_id = Integer.parseInt(c.getString(c.getColumnIndex("product_id")));
				p.is_loose_item = Boolean.valueOf(c.getString(c.getColumnIndex("is_loose_item")));
				p.sub_total = Float.parseFloat(c.getString(c.getColumnIndex("sub_total")));
				p.price = Float.parseFloat(c.getString(c.getColumnIndex("price")));
				p.mrp = Float.parseFloat(c.getString(c.getColumnIndex("mrp")));
				p.gs1_code = c.getString(c.getColumnIndex("gs1_code"));
				p.invoice_line_id = Integer.parseInt(c.getString(c.getColumnIndex("invoice_line_id")));
				p.is_cratable = Boolean.valueOf(c.getString(c.getColumnIndex("is_cratable")));				
				p.bizerba_code = c.getString(c.getColumnIndex("bizerba_code"));
				p.discount_amount = Float.parseFloat(c.getString(c.getColumnIndex("discount_amount")));
				p.product_name  = c.getString(c.getColumnIndex("product_name"));
				p.quantity = Float.parseFloat(c.getString(c.getColumnIndex("quantity")));
				p.picked_quantity = Float.parseFloat(c.getString(c.getColumnIndex("picked_quantity")));
				p.removed_item = Float.parseFloat(c.getString(c.getColumnIndex("removed_quantity")));
				p.is_voucher_applicable = Boolean.valueOf(c.getString(c.getColumnIndex("is_voucher_applicable")));
				array_list.add(p);
				
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * Counts matching rows with the cursor's getCount. String.valueOf turns a null state into the
	 * text "null", which matches only rows whose bag_state holds that text.
	 */
	public int getBagsCountByState(String state)
	{
		int size = 0;
		Open();
		String query = "SELECT * FROM bag_info WHERE bag_state =?";
		Log.d("query", query);
		
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(state) });
		if(c != null)
		{
			try {
				size = c.getCount();
			} catch (Exception e) {
				
			}

			
		}
		c.close();
		close();
		return size;
	}
	
	
	/**
	 * Counts crates the same way as getBagsCountByState, over thermocol_crates filtered by
	 * crate_state.
	 */
	public int getThermoCrateSizeByState(String state)
	{
		int size = 0;
		Open();
		String query = "SELECT * FROM thermocol_crates WHERE crate_state =?";
		Log.d("query", query);
		
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(state) });
		if(c != null)
		{
			try {
				size = c.getCount();
			} catch (Exception e) {
				
			}

		}
		c.close();
		close();
		return size;
	}
	
	/**
	 * Both quantities are TEXT, so <> compares strings: "2" and "2.0" count as different. The
	 * result is the cursor's row count, set again on each pass of the loop, or 0 when no row
	 * matches. The loop itself only logs each row's two quantities.
	 */
	public int getNonCratableProductsSize()
	{
		int size = 0;
		Open();
		String query = "SELECT * FROM product_info WHERE picked_quantity <> quantity AND is_cratable = 'false'";
		Log.d("query", query);
		
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{			
			
			do{
				
				size = 0;
				try {
					Log.d("quantity", c.getString(c.getColumnIndex("quantity")));
					Log.d("picked quantity", c.getString(c.getColumnIndex("picked_quantity")));
					size = c.getCount();
				} catch (Exception e) {
					
				}
				
				
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return size;
	}
	
	/**
	 * Applies values to every bag_info row whose bag column equals the given code. Errors are
	 * logged and swallowed, so the caller gets no sign of failure.
	 */
	public void updateBagsPicked(ContentValues values, String bag)
	{
		Open();
		try {	
			
			db.update("bag_info", values,"bag=?",
					new String[] { bag });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
		Log.d("You have picked ->", bag);
	}
	
	/**
	 * Applies values at once to all bags assigned to the given delivery_boy_code.
	 */
	public void updateBagsStatus(ContentValues values, String delivery_boy_code)
	{
		Open();
		try {	
			
			db.update("bag_info", values,"delivery_boy_code=?",
					new String[] { delivery_boy_code });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
		
	}
	
	/**
	 * Rows are matched by crate name, so every crate sharing that name is updated.
	 */
	public void updateThermoCratePicked(ContentValues values, String crate_name)
	{
		Open();
		try {	
			
			db.update("thermocol_crates", values, "thermo_crate_name=?", new String[] { crate_name });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
		Log.d("You have picked ->", crate_name);
	}
	
	/**
	 * Both Integers are bound as text to match the TEXT columns, for example 12 and 345 become
	 * "12" and "345". A null argument becomes "null" through String.valueOf.
	 */
	public void updateProductByInvoiceLineId(ContentValues values, Integer invoice_line_id, Integer order_id)
	{
		Open();
		try {	
			
			db.update("product_info", values, "invoice_line_id =? AND order_id =? ", new String[] { String.valueOf(invoice_line_id), String.valueOf(order_id) });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}

	/**
	 * Deletes every row of the named table but keeps the table; it uses db without calling Open(),
	 * so the caller opens the handler first.
	 */
	public  void clearTable(String table)	
    {

		db.delete(table, null, null);
		
    }
	
	/**
	 * Empties all ten tables but keeps the schema. It needs Open() first, and a delete that throws
	 * stops the deletes after it.
	 */
	public void clearDeliveryTable()
	{
		db.execSQL("delete from warehouse");
		db.execSQL("delete from route");
		db.execSQL("delete from bag_info");
		db.execSQL("delete from order_info");
		db.execSQL("delete from product_info");
		db.execSQL("delete from thermocol_crates");
		db.execSQL("delete from payment_mode_info");
		db.execSQL("delete from sale_return_reason");
		db.execSQL("delete from discount_desc_rule");
		db.execSQL("delete from location");
	}

	/**
	 * Same precondition as clearTable: db must already be open.
	 */
	public void deleteWarehouse() {
		db.execSQL("delete from warehouse");
	}

	/**
	 * Each row becomes an Order_info through its cursor constructor. An exception while mapping
	 * ends the loop silently; the orders built so far are returned, and the finally block still
	 * closes the cursor.
	 */
	public ArrayList<Order_info> getAllOrders()
	{
		ArrayList<Order_info> orderArray = new ArrayList<Order_info>();
		Open();
		
		String query = "SELECT * FROM order_info";
		Cursor c = db.rawQuery(query, null);
		try {
			if(c.moveToFirst())
			{
				do{

					Order_info order = new Order_info(c);
					orderArray.add(order);
					
				}while(c.moveToNext());
			}
		} catch(Exception e) {} finally {
			if(c !=null) c.close();
		}
		close();
		
		return orderArray;
	}
	/**
	 * col is placed into the SQL text and must be a column name of order_info; only value is
	 * bound. status is TEXT, so the ascending order is lexical: "10" sorts before "9".
	 */
	public ArrayList<Order_info> getOrdersForLocus(String col, String value)
	{
		ArrayList<Order_info> orderArray = new ArrayList<Order_info>();
		String query = "SELECT * FROM order_info WHERE " + col +" =? ORDER BY status ASC";

		Open();
		
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(value) });
		try {
			if(c.moveToFirst())
			{
				do{

					Order_info order = new Order_info(c);
					orderArray.add(order);
				}while(c.moveToNext());
				
			}
		} catch(Exception e) {} finally {
			if(c !=null) c.close();
		}
		close();
		
		return orderArray;
	}
	
	
	/**
	 * reason_id must hold integer text; the other three fields are copied as strings.
	 */
	public List<Sales_return_reason> getAllReasons()
	{
		Cursor cursor ;
		List<Sales_return_reason> rList = new ArrayList<Sales_return_reason>();
		Open();
		String selectQuery = "SELECT * FROM sale_return_reason";
		cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				Sales_return_reason reason = new Sales_return_reason();
				reason.reason = cursor.getString(cursor.getColumnIndex("reason"));
				reason.book_inventry_loss = cursor.getString(cursor.getColumnIndex("book_inventry_loss"));
				reason.reason_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("reason_id")));
				reason.valid_for = cursor.getString(cursor.getColumnIndex("valid_for"));
				
				rList.add(reason);	
							
				} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return rList;
	}
	
	/**
	 * Returns null when no row matches. If several rows share the order_id, only the first one
	 * SQLite returns is used.
	 */
	public Order_info getOrderByOrderId(String order_id)
	{
		Order_info order = null;
	
		String query = "SELECT * FROM order_info WHERE order_id =?";

		Open();
		
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(order_id) });
		if(c.moveToFirst())
		{
			
			order = new Order_info(c);
			
			
		}
		c.close();
		close();
		return order;
	
	}
	
	/**
	 * Maps every product column, including reason_id as a raw string and new_discount_amount
	 * parsed to new_discount_amt. Each parsed column must hold numeric text; a null there makes
	 * parseFloat or parseInt throw.
	 */
	public ArrayList<Product_info> getProductsByOrderId(String order_id)
	{
		ArrayList<Product_info> array_list = new ArrayList<Product_info>();
		String query = "SELECT * FROM product_info WHERE order_id = ?";
		Open();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(order_id) });
		if(c.moveToFirst())
		{
			
			do{
				
				Product_info p = new Product_info();
				
				p.order_id = Integer.parseInt(c.getString(c.getColumnIndex("order_id")));
				p.product_id = Integer.parseInt(c.getString(c.getColumnIndex("product_id")));
				p.is_loose_item = Boolean.valueOf(c.getString(c.getColumnIndex("is_loose_item")));
				p.sub_total = Float.parseFloat(c.getString(c.getColumnIndex("sub_total")));
				p.price = Float.parseFloat(c.getString(c.getColumnIndex("price")));
				p.mrp = Float.parseFloat(c.getString(c.getColumnIndex("mrp")));
				p.gs1_code = c.getString(c.getColumnIndex("gs1_code"));
				p.invoice_line_id = Integer.parseInt(c.getString(c.getColumnIndex("invoice_line_id")));
				p.is_cratable = Boolean.valueOf(c.getString(c.getColumnIndex("is_cratable")));				
				p.bizerba_code = c.getString(c.getColumnIndex("bizerba_code"));
				p.discount_amount = Float.parseFloat(c.getString(c.getColumnIndex("discount_amount")));
				p.product_name  = c.getString(c.getColumnIndex("product_name"));
				p.quantity = Float.parseFloat(c.getString(c.getColumnIndex("quantity")));
				p.picked_quantity = Float.parseFloat(c.getString(c.getColumnIndex("picked_quantity")));
				p.removed_item = Float.parseFloat(c.getString(c.getColumnIndex("removed_quantity")));
				p.reason_id = c.getString(c.getColumnIndex("reason_id"));
				p.new_discount_amt = Float.parseFloat(c.getString(c.getColumnIndex("new_discount_amount")));
				p.is_voucher_applicable = Boolean.valueOf(c.getString(c.getColumnIndex("is_voucher_applicable")));
				
				array_list.add(p);
				
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * order_id serves only as the filter; only paid_wallet_amount and payment_method are copied
	 * into each Payment_mode_info.
	 */
	public ArrayList<Payment_mode_info> getPaymentInfoByOrderId(String order_id)
	{
		ArrayList<Payment_mode_info> array_list = new ArrayList<Payment_mode_info>();
		String query = "SELECT * FROM payment_mode_info WHERE order_id = ?";
		Open();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(order_id) });
		
		if(c.moveToFirst())
		{
			
			do{
				
				Payment_mode_info pInfo = new Payment_mode_info();
				pInfo.paid_wallet_amount = Float.parseFloat(c.getString(c.getColumnIndex("paid_wallet_amount")));
				pInfo.payment_method = c.getString(c.getColumnIndex("payment_method"));
				
				array_list.add(pInfo);
				
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * Same row key as updateProductByInvoiceLineId but takes strings. The arguments bind in the
	 * order of the where clause: order_id first, then invoice_line_id.
	 */
	public void updateAllProductsStatus(ContentValues values, String order_id, String invoice_line_id)
	{
		Open();
		try {	
			
			db.update("product_info", values, "order_id=? AND invoice_line_id =?", new String[] { order_id, invoice_line_id });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}
	
	/**
	 * Updates every order_info row with that order_id.
	 */
	public void updateOrderTable(ContentValues values, String order_id)
	{
		Open();
		try {	
			
			db.update("order_info", values, "order_id=?", new String[] { order_id });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}

	/**
	 * With a null where clause every route row is updated, while getMaindata reads only the first
	 * one.
	 */
	public void updateRouteTable(ContentValues values)
	{
		Open();
		try {	
			
			db.update("route", values, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}
	/**
	 * The arguments come as invoice_line_id then order_id and bind in that order to the two
	 * placeholders. The discount_amount column maps to discountamt.
	 */
	public ArrayList<Discount_desc_rule> getDiscountDescriptionList(String invoice_line_id, String order_id)
	{
		ArrayList<Discount_desc_rule> array_list = new ArrayList<Discount_desc_rule>();
		String query = "SELECT * FROM discount_desc_rule WHERE invoice_line_id =? AND order_id =?";
		Open();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(invoice_line_id), String.valueOf(order_id) });
		if(c.moveToFirst())
		{
			
			do{
				
				Discount_desc_rule discount_desc_rule = new Discount_desc_rule();
				discount_desc_rule.invoice_line_id = Integer.parseInt(c.getString(c.getColumnIndex("invoice_line_id")));
				discount_desc_rule.order_id = Integer.parseInt(c.getString(c.getColumnIndex("order_id")));
				discount_desc_rule.max_qty_apply = Float.parseFloat(c.getString(c.getColumnIndex("max_qty_apply")));
				discount_desc_rule.discountamt = Float.parseFloat(c.getString(c.getColumnIndex("discount_amount")));
				array_list.add(discount_desc_rule);
				
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}
	
	/**
	 * location_time is TEXT, so rows come back in string order. That order is chronological only
	 * when timestamps are written in a fixed-width form that sorts as text.
	 */
	public ArrayList<LocationPojo> getLocationList(String state)
	{
		ArrayList<LocationPojo> array_list = new ArrayList<LocationPojo>();
		String query = "SELECT * FROM location WHERE location_state =? ORDER BY location_time ASC";
		
		Open();
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(state) });
		if(c.moveToFirst())
		{
			
			do{				
				LocationPojo l = new LocationPojo();
				l.latitude = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
				l.longitude = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));
				l.time = c.getString(c.getColumnIndex("location_time"));	
				l.state = c.getString(c.getColumnIndex("location_state"));
				l.accuracy = Double.parseDouble(c.getString(c.getColumnIndex("accuracy")));
				array_list.add(l);
			}while(c.moveToNext());
			
		}
		c.close();
		close();
		return array_list;
		
	}

	/**
	 * Maps rows the same way as the filtered overload but returns every row in no set order. It
	 * neither opens nor closes the handler, so the caller must call Open() first.
	 */
	public ArrayList<LocationPojo> getLocationList()
	{
		ArrayList<LocationPojo> array_list = new ArrayList<LocationPojo>();
		String query = "SELECT * FROM location";
		
		Cursor c = db.rawQuery(query, null);
		if(c.moveToFirst())
		{
			
			do{				
				LocationPojo l = new LocationPojo();
				l.latitude = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
				l.longitude = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));
				l.time = c.getString(c.getColumnIndex("location_time"));	
				l.state = c.getString(c.getColumnIndex("location_state"));
				l.accuracy = Double.parseDouble(c.getString(c.getColumnIndex("accuracy")));
				array_list.add(l);
			}while(c.moveToNext());
			
		}
		c.close();
		return array_list;
		
	}
	/**
	 * location_time works as the row key: every row with that exact timestamp text gets the
	 * values.
	 */
	public void updateLocationState(ContentValues values, String timeStamp)
	{
		Open();
		try {	
			
			db.update("location", values, "location_time=?",	new String[] { timeStamp });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}
	
	/**
	 * Removes every location row whose location_time equals the given text.
	 */
	public void deleteLocationState(String timeStamp)
	{
		Open();
		try {	
			
			db.delete("location", "location_time=?",new String[] { timeStamp });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}
	/**
	 * Builds a ContentValues holding only location_state, then updates by timestamp the same way
	 * as the other overload.
	 */
	public void updateLocationState(String timeStamp, String state)
	{
		Open();
		try {	
			ContentValues values = new ContentValues();
			values.put("location_state", state);
			db.update("location", values, "location_time=?",	new String[] { timeStamp });

		} catch (Exception e) {
			e.printStackTrace();
			MyLog.e("DBHandler", e);
		}
		close();
	}
	
	
	/**
	 * On the first open, getWritableDatabase creates the file and runs onCreate, or runs onUpgrade
	 * after a version change. Returning this lets calls chain; the public getters call it
	 * themselves.
	 */
	public DbHandler Open() {
		db = dbHelper.getWritableDatabase();
		return this;
	
	}

}
