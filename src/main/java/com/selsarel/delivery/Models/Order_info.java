/*
 * Holds one delivery order: ids, address, amounts, payment split, products, and matching started,
 * completed, flag, time and log strings for homebase and for customer. It is built either empty,
 * for direct field assignment, or from the current row of a database Cursor, which reads each
 * column by name and parses numeric columns from their text form. Neither constructor fills the
 * three lists, so they stay empty until a caller adds to them.
 */
package com.selsarel.delivery.Models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Order_info {

    public String invoice_ref;
    public String order_no;
    public Integer order_route_line_id;
    public String phone;
    public Integer order_id;
    public String street;
    public String street2;
    public Float item_count;
    public String order_ref;
    public String payment_mode;
    public Integer sale_order_id;
    public Float order_value;
    public Integer order_priority;
    public String customer_name;
    public Float delivery_cut_off_time;
    public String status;
    public Float cod;
    public Float sodexo;
    public Float ticket;
    public String latitude;
    public String longitude;
    public String signature;
    /**
     * Not read from the cursor; these lists stay empty after either constructor.
     */
    public List<Product_info> product_info = new ArrayList<>();
    public List<String> thermocol_crates = new ArrayList<>();
    public List<Payment_mode_info> payment_mode_info = new ArrayList<>();

    public String homebase_started;
    public String homebase_completed;
    public String homebase_started_flag;
    public String homebase_completed_flag;
    public String homebase_started_time;
    public String homebase_completed_time;
    public String log_homebase_started;
    public String log_homebase_completed;
    public String customer_started;
    public String customer_completed;
    public String customer_started_flag;
    public String customer_completed_flag;
    public String customer_started_time;
    public String customer_completed_time;
    public String log_customer_started;
    public String log_customer_completed;

    /**
     * route_name, route_header and tour_name are not set by the cursor constructor, so they stay
     * null unless assigned later.
     */
    public String route_name;
    public Integer route_header;
    public String tour_name;
    public String locality;
    public String delivery_lat;
    public String delivery_lon;
    public String locus_response;
    public String locus_request;
    public String delivery_end_datatime;
    public String picked;

    /**
     * Leaves every scalar field null and every list empty.
     */
    public Order_info(){

    }

    /**
     * The cursor must already sit on a row; each value is read by column name from that row.
     */
    public Order_info(Cursor cursor ){

        this.invoice_ref=cursor.getString(cursor.getColumnIndex("invoice_ref"));
        this.order_no=cursor.getString(cursor.getColumnIndex("order_no"));
        // Numeric columns are read as text and parsed, so "12" becomes 12, but a NULL column gives
        // parseInt(null), which throws NumberFormatException and aborts construction.
        this.order_route_line_id= Integer.parseInt(cursor.getString(cursor.getColumnIndex("order_route_line_id")));
        this.phone=cursor.getString(cursor.getColumnIndex("phone"));
        this.order_id= Integer.parseInt(cursor.getString(cursor.getColumnIndex("order_id")));
        this.street=cursor.getString(cursor.getColumnIndex("street"));
        this.street2=cursor.getString(cursor.getColumnIndex("street2"));
        // Float.parseFloat("3") gives 3.0; a NULL column gives parseFloat(null), which throws
        // NullPointerException.
        this.item_count= Float.parseFloat(cursor.getString(cursor.getColumnIndex("item_count")));
        this.order_ref=cursor.getString(cursor.getColumnIndex("order_ref"));
        this.payment_mode=cursor.getString(cursor.getColumnIndex("payment_mode"));
        this.sale_order_id= Integer.parseInt(cursor.getString(cursor.getColumnIndex("sale_order_id")));
        this.order_value= Float.parseFloat(cursor.getString(cursor.getColumnIndex("order_value")));
        this.order_priority= Integer.parseInt(cursor.getString(cursor.getColumnIndex("order_priority")));
        this.customer_name=cursor.getString(cursor.getColumnIndex("customer_name"));
        this.delivery_cut_off_time= Float.parseFloat(cursor.getString(cursor.getColumnIndex("delivery_cut_off_time")));
        this.status=cursor.getString(cursor.getColumnIndex("status"));
        // cod, sodexo and ticket are parsed the same way, so each must hold numeric text such as
        // "0" or construction throws.
        this.cod= Float.parseFloat(cursor.getString(cursor.getColumnIndex("cod")));
        this.sodexo= Float.parseFloat(cursor.getString(cursor.getColumnIndex("sodexo")));
        this.ticket= Float.parseFloat(cursor.getString(cursor.getColumnIndex("ticket")));
        this.latitude=cursor.getString(cursor.getColumnIndex("latitude"));
        this.longitude=cursor.getString(cursor.getColumnIndex("longitude"));

        // Only this read is guarded: any exception while looking up or reading signature_path
        // leaves signature empty instead of aborting construction, and no other column has such a
        // fallback.
        try {
            this.signature=cursor.getString(cursor.getColumnIndex("signature_path"));
        }catch (Exception e){
            this.signature="";
        }


        // Fields named homebase_* come from columns named home_*, and customer_* fields from
        // cust_*, so renaming either side must update these pairs.
        this.homebase_started=cursor.getString(cursor.getColumnIndex("home_started"));
        this.homebase_completed=cursor.getString(cursor.getColumnIndex("home_completed"));
        this.homebase_started_flag=cursor.getString(cursor.getColumnIndex("home_started_flag"));
        this.homebase_completed_flag=cursor.getString(cursor.getColumnIndex("home_completed_flag"));
        this.homebase_started_time=cursor.getString(cursor.getColumnIndex("home_started_time"));
        this.homebase_completed_time=cursor.getString(cursor.getColumnIndex("home_completed_time"));
        this.log_homebase_started=cursor.getString(cursor.getColumnIndex("log_home_started"));
        this.log_homebase_completed=cursor.getString(cursor.getColumnIndex("log_home_completed"));
        this.customer_started=cursor.getString(cursor.getColumnIndex("cust_started"));
        this.customer_completed=cursor.getString(cursor.getColumnIndex("cust_completed"));
        this.customer_started_flag=cursor.getString(cursor.getColumnIndex("cust_started_flag"));
        this.customer_completed_flag=cursor.getString(cursor.getColumnIndex("cust_completed_flag"));
        this.customer_started_time=cursor.getString(cursor.getColumnIndex("cust_started_time"));
        this.customer_completed_time=cursor.getString(cursor.getColumnIndex("cust_completed_time"));
        this.log_customer_started=cursor.getString(cursor.getColumnIndex("log_cust_started"));
        this.log_customer_completed=cursor.getString(cursor.getColumnIndex("log_cust_completed"));

        // The column name is spelled delivery_end_datatime and must match the query's column
        // exactly.
        this.delivery_end_datatime=cursor.getString(cursor.getColumnIndex("delivery_end_datatime"));
        this.delivery_lat=cursor.getString(cursor.getColumnIndex("delivery_lat"));
        this.delivery_lon=cursor.getString(cursor.getColumnIndex("delivery_lon"));
        this.locus_request=cursor.getString(cursor.getColumnIndex("locus_request"));
        this.locus_response=cursor.getString(cursor.getColumnIndex("locus_response"));
        this.locality=cursor.getString(cursor.getColumnIndex("locality"));
        this.picked=cursor.getString(cursor.getColumnIndex("picked"));

    }

}
