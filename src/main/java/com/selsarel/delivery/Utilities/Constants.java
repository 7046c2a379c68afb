/*
 * Holds fixed values that the rest of the app refers to by name, grouped into nested types:
 * database table and column names with the state strings stored in them, preference keys, request
 * keys, remote operation, method and model names, user-facing messages, and connection status
 * codes. None of the nested types has methods or instance state, so every member is read
 * statically, as in Constants.DatabaseConstant.T_ROUTE. Many values repeat across groups under
 * different names, and some fields are not final. Check which group a caller uses before changing
 * any value.
 */
package com.selsarel.delivery.Utilities;

/**
 * General constants used across the application.
 */

public class Constants {
    /**
     * Fields of an interface are implicitly public, static and final, so each of these is a
     * compile-time constant that callers inline. T_ names are tables and C_ names are mostly
     * columns, while some C_ names hold row values instead. Changing a value changes the
     * identifier in any SQL built from it.
     */
    public interface DatabaseConstant {

        //Name of the database
        String DATABASE_NAME = "Delivery.db";
        //Version of the database
        int DATABASE_VERSION = 3;

        //Common Table Name
        String T_ORDER_INFO = "order_info";
        /**
         * Table names as they appear in SQL, written lowercase with underscores.
         */
        String T_PRODUCT_INFO = "product_info";
        String T_BAG_INFO = "bag_info";
        String T_LOCATION = "location";
        String T_SALE_RETURN_REASON = "sale_return_reason";
        String T_WAREHOUSE = "warehouse";
        String T_THERMOCOL_CRATES = "thermocol_crates";
        String T_PAYMENT_MODE_INFO = "payment_mode_info";
        String T_DISCOUNT_DESC = "discount_desc_rule";
        String T_ROUTE = "route";

        //Constant Column Name
        String C_ID = "id";
        String C_INVOICE_LINE_ID = "invoice_line_id";
        String C_INVOICE_REF = "invoice_ref";
        String C_STREET = "street";
        String C_STREET2 = "street2";
        String C_STORE_REF_ID = "store_ref_id";
        String C_STATUS = "status";
        String C_PHONE = "phone";
        String C_CUSTOMER_STATUS = "customer_status";
        String C_COD = "cod";
        String C_TICKET = "ticket";
        String C_SODEXO = "sodexo";
        String C_SUB_TOTAL = "sub_total";
        String C_DISCOUNT_AMOUNT = "discount_amount";
        String C_PAID_WALLET_AMOUNT = "paid_wallet_amount";
        String C_BAG = "bag";
        String C_CUSTOMER_NAME = "customer_name";
        String C_ORDER_REF = "order_ref";
        String C_PAYMENT_MODE = "payment_mode";
        String C_ORDER_NO = "order_no";
        String C_ORDER_VALUE = "order_value";
        String C_SIGNATURE = "signature_path";
        String C_CUSTOMER_FLAG = "customer_flag";
        String C_ORDER_PRIORITY = "order_priority";
        String C_ROUTE_NAME = "route_name";
        String C_REASON_ID = "reason_id";
        String C_REASON = "reason";
        String C_WAREHOUSE_ID = "warehouse_id";
        /**
         * The stored column name is delivery_end_datatime, and it does not follow from the
         * constant's name, so always reach it through C_DELIVERY_TIME rather than retyping the
         * text.
         */
        String C_DELIVERY_TIME = "delivery_end_datatime";
        String C_DELIVERY_LAT = "delivery_lat";
        String C_DELIVERY_LON = "delivery_lon";
        String C_ADDED_PRODUCT = "added_product";
        String C_REMOVED_PRODUCT = "removed_product";
        String C_ADDED_BIZERBA = "added_bizerba";
        String C_REMOVED_BIZERBA = "removed_bizerba";
        String C_HOMEBASE_STATUS = "homebase_status";
        String C_HOMEBASE_FLAG = "homebase_flag";
        String C_ORDER_ROUTE_LINE_ID = "order_route_line_id";
        String C_ORDER_ROUTE_ID = "order_route_id";
        String C_PRODUCT_ID = "product_id";
        String C_PRODUCT_NAME = "product_name";
        String C_QUANTITY = "quantity";
        String C_PRICE = "price";
        String C_PICKED = "picked";
        String C_ORDER_COUNT = "order_count";
        String C_PENDING_QUANTITY = "pending_quantity";
        String C_REMOVED_QUANTITY = "removed_quantity";
        String C_PICKED_QUANTITY = "picked_quantity";
        String C_GS1_CODE = "gs1_code";
        String C_CRATE_STATE = "crate_state";
        /**
         * The column text is book_inventry_loss and must be matched character for character.
         */
        String C_BOOK_INVENTORY_LOSS = "book_inventry_loss";
        String C_IS_LOOSE_ITEM = "is_loose_item";
        String C_IS_CRATABLE = "is_cratable";
        String C_IS_VOUCHER = "is_voucher_applicable";
        String C_MAX_QUANTITY_APPLY = "max_qty_apply";
        String C_SALE_ORDER_ID = "sale_order_id";
        String C_LOCATION_TIME = "location_time";
        String C_LATITUDE = "latitude";
        String C_LONGITUDE = "longitude";
        String C_LOCATION_ACCURACY = "accuracy";
        String C_LOCATION_STATE = "location_state";
        String C_LOCUS_REQUEST = "locus_request";
        String C_LOCUS_RESPONSE = "locus_response";
        String C_BIZERBA_CODE = "bizerba_code";
        String C_ORDER_ID = "order_id";
        String C_BAG_ID = "bag_id";
        String C_NAME = "name";
        String C_VALID_FOR = "valid_for";
        String C_LOCALITY = "locality";
        String C_THERMO_CRATE_NAME = "thermo_crate_name";
        String C_BAG_TYPE = "bag_type";
        String C_BAG_COUNT = "bag_count";
        String C_PAYMENT_METHOD = "payment_method";
        String C_LOG_HOME_FLAG = "log_home_flag";
        String C_LOG_CUST_FLAG = "log_cust_flag";
        String C_NEW_DISCOUNT_AMOUNT = "new_discount_amount";
        String C_DELIVERY_CUT_OFF_TIME = "delivery_cut_off_time";
        String C_MRP = "mrp";
        String C_VEHICLE_SKILL = "vehicle_skill";
        String C_ITEM_COUNT = "item_count";
        /**
         * The value is delivery_boy_code while the constant is C_DELIVERYBOY_CODE, so a search by
         * one spelling will not find the other.
         */
        String C_DELIVERYBOY_CODE = "delivery_boy_code";


        //Product Status Constant
        String C_STATE_PENDING = "Pending";
        /**
         * These are row values, not column names, and are capitalised words, so a case-sensitive
         * equals against "pending" is false.
         */
        String C_STATE_SENT = "Sent";
        String C_STATE_PROGRESS = "Progress";

        //Bag and crate state constants
        String C_BAG_STATE = "bag_state";
        /**
         * Picked and Default are values stored under the bag_state column named by C_BAG_STATE
         * just above, not column names themselves.
         */
        String C_BAG_STATE_PICKED = "Picked";
        String C_BAG_STATE_DEFAULT = "Default";

        /**
         * Crate states use exactly the same strings as bag states, so equals cannot tell a crate
         * value from a bag value; only the column it was read from decides which it is.
         */
        String C_CRATE_STATE_PICKED = "Picked";
        String C_CRATE_STATE_DEFAULT = "Default";

        /**
         * Status values are lowercase with underscores, unlike the capitalised C_STATE_ values, so
         * the two sets are never equal to each other.
         */
        String C_STATUS_PARTIAL_RETURN = "partially_return";
        String C_STATUS_FULL_RETURN = "fully_return";
        String C_STATUS_DELIVERED = "delivered";

        /**
         * A member interface of an interface is implicitly public and static, so this group is
         * reachable from anywhere. Columns come in home and customer pairs for started and
         * completed, each as a flag, a value, a time and a log flag. The values shorten the names:
         * HOMEBASE_ becomes home_ and CUSTOMER_ becomes cust_.
         */
        interface TABLE_ORDER_INFO {
            String HOMEBASE_COMPLETED_FLAG = "home_completed_flag";
            String CUSTOMER_COMPLETED_FLAG = "cust_completed_flag";
            String HOMEBASE_STARTED_FLAG = "home_started_flag";
            String CUSTOMER_STARTED_FLAG = "cust_started_flag";
            String HOMEBASE_STARTED = "home_started";
            String CUSTOMER_STARTED = "cust_started";
            String HOMEBASE_COMPLETED = "home_completed";
            String CUSTOMER_COMPLETED = "cust_completed";
            String HOMEBASE_STARTED_TIME = "home_started_time";
            String CUSTOMER_STARTED_TIME = "cust_started_time";
            String HOMEBASE_COMPLETED_TIME = "home_completed_time";
            String CUSTOMER_COMPLETED_TIME = "cust_completed_time";
            String LOG_HOME_STARTED_FLAG = "log_home_started";
            String LOG_HOME_COMPLETED_FLAG = "log_home_completed";
            String LOG_CUST_STARTED_FLAG = "log_cust_started";
            String LOG_CUST_COMPLETED_FLAG = "log_cust_completed";
        }
    }

    /**
     * An inner class, but its static final String fields are constant variables, so they are read
     * as Constants.HomeVariables.VALIDATION without any instance. Values contain capitals and
     * spaces, for example Customer Return.
     */
    public class HomeVariables {

        public static final String VALIDATION = "Validation";
        public static final String PACKING = "Packing";
        public static final String CUSTOMER_RETURN = "Customer Return";
        public static final String STORE_RETURN = "Store Return";
        public static final String PICKLIST = "Picklist";

    }

    /**
     * Mixes request keys with status words. The short keys differ from the database columns:
     * LATITUDE is lat and LONGITUDE is lng, while DatabaseConstant.C_LATITUDE is latitude.
     */
    public class LocusVariables {

        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final String CUSTOMER = "customerbase";
        public static final String HOMEBASE = "homebase";
        public static final String TIMESTAMP = "timestamp";
        public static final String ACCURACY = "accuracy";
        public static final String ROUTE_ID = "route_id";
        /**
         * Status words are all uppercase, so an equals test against "Done" or "done" is false.
         */
        public static final String DONE = "DONE";
        public static final String INPROCESS = "INPROCESS";
        public static final String DRAFT = "DRAFT";
        public static final String COMPLETED = "COMPLETED";
        public static final String STARTED = "STARTED";
        public static final String CANCELLED = "CANCELLED";
        public static final String ACCEPTED = "ACCEPTED";
        public static final String LOCUS_APP_URL = "locus_app_url";
        public static final String LOCUS_URL = "locus_url";
        public static final String LOCUS_USER_ID = "locus_user_id";
        public static final String LOCUS_KEY = "locus_key";
        /**
         * LOCUS_STATUS has the same text as DatabaseConstant.C_STATUS, UrlConstant.TAG_STATUS and
         * PrefConst.PREF_STATUS. These are separate constants that happen to be equal, so changing
         * one leaves the others as they are.
         */
        public static final String LOCUS_STATUS = "status";
        public static final String LOCUS_TASK_ID = "taskId";
        public static final String LOCUS_CHECKLIST_VALUES = "checklistValues";
        public static final String LOCUS_UPDATED_BY_USER = "updatedByUser";
        public static final String LOCUS_PLAN_DATA = "plan_data";
        public static final String LOCATION = "location";
        public static final String EXPECTED_LIFE = "expectedLife";
        public static final String CHARGING_STATUS = "chargingStatus";
        public static final String CHARGE = "charge";
        public static final String BATTERY_STATUS = "batteryStatus";
        public static final String LOCUS_TRIGGER_TIME = "triggerTime";
        /**
         * The trailing underscore separates this field from LOCUS_USER_ID. This one holds userId
         * and that one holds locus_user_id, so they are two different keys.
         */
        public static final String LOCUS_USER_ID_ = "userId";
    }

    public class ToastMessage {

        /**
         * Texts shown to the user as they stand; editing them changes what the user reads.
         */
        public static final String TOAST_LOGIN_SUCCESS = "User successfully login";
        public static final String TOAST_CONFIGURATION_ERROR = "Please set the server configuration.";

    }

    /**
     * Alert titles and bodies. PICKLIST_GS1_CODE_MESSAGE ends with a dash and a space, so any text
     * appended to it follows directly.
     */
    public class ValidationAlertMessage {
        public static final String PICKLIST_OPENED_MESSAGE = "This PickList has been opened by other user.";
        public static final String PICKLIST_ALREADY_COMPLETED_MESSAGE = "This PickList has been already completed.";
        public static final String PICKLIST_BACK_MESSAGE = "Do you want to go back for another PickList?";
        public static final String PICKLIST_BACK_MESSAGE1 = "Press complete to exit!!";
        public static final String PICKLIST_COMPLETE_MESSAGE = "Do you want to complete this PickList?";
        public static final String PICKLIST_ITEM_NOT_FOUND = "Data not found?";
        public static final String PICKLIST_GS1_CODE = "Show Gs1 Code";
        public static final String PICKLIST_GS1_CODE_MESSAGE = "This Product's GS1 Code are - ";
        public static final String PICKLIST_IMAGE_DOWNLOAD = "Image download";
        public static final String LOGIN_FAIL = "Login Failed,Do you want to retry?";
        public static final String PICKLIST_CANCELL_MESSAGE = "This PickList has been cancelled now .";
        public static final String PICKLIST_SELECT_OPTION = "Select PickList option -";
        public static final String TITLE_MESSAGE = "PickList";
    }

    /**
     * Its one value is lowercase and ends with an ellipsis.
     */
    public class CONSTANTMessage {
        public static final String CONS_PLEASE_WAIT = "please wait...";
    }

    /**
     * Operation names mix camelCase and snake_case. Four of them equal a GlobalConst METHOD_
     * value: change_delivery_boy_status, create_locus_log, set_route_for_delivery and
     * set_tour_data. Others differ, such as getTourData against get_tour_data, so the two groups
     * cannot be swapped in general.
     */
    public class OperationPerformName {
        public static final String OPERATION_CHANGE_DBOY_STATUS = "change_delivery_boy_status";
        public static final String OPERATION_CLOSE_ADHOC_ROUTE = "closeAdhocRoute";
        public static final String OPERATION_CREATE_LOCUS_LOG = "create_locus_log";
        public static final String OPERATION_DRIVER_CODE = "driverCode";
        public static final String OPERATION_GET_ADHOC_ROUTE_DETAIL = "getAdhocRouteDetail";
        public static final String OPERATION_GET_ROUTE_REF = "routeReference";
        public static final String OPERATION_LOGIN = "login";
        public static final String OPERATION_ROUTE_LIST = "routeList";
        public static final String OPERATION_SET_ADHOC_DRIVER = "setAdhocDriver";
        public static final String OPERATION_SET_ROUTE_REF = "setRouteReference";
        public static final String OPERATION_SET_ROUTE_FOR_DELIVERY = "set_route_for_delivery";
        public static final String OPERATION_WAREHOUSE_DATA = "warehouseData";
        public static final String OPERATION_SET_TOURS_DATA = "set_tour_data";
        public static final String OPERATION_GET_TOURS_DATA = "getTourData";
        public static final String OPERATION_GET_RAZORPAY_INVOICE_ID = "getRazorpayInvoiceId";
    }

    /**
     * A static nested class, so its fields need no enclosing instance.
     */
    public static class UrlConstant {
        public static final String TAG_STATUS = "status";
        /**
         * TAG_ODDOO_URL and TAG_REQUEST_BASE_TYPE below both hold request_base_type, so either one
         * names the same key.
         */
        public static final String TAG_ODDOO_URL = "request_base_type";
        public static final String TAG_REQUEST_TYPE = "request_type";
        public static final String TAG_REQUEST_BASE_TYPE = "request_base_type";
        public static final String TAG_RAZORPAY_INVOICE_ID = "razorpay_invoice_id";
        public static final String TAG_AMOUNT = "amount";
        public static final String TAG_SALE_ORDER_ID = "sale_order_id";
        /**
         * Same text as DELIVERY_ROUTE_REF_ID further down, so both resolve to one key.
         */
        public static final String TAG_DELIVERY_REF_ID = "delivery_route_ref_id";
        public static final String TAG_DEVICE_ID = "app_device_id";
        public static final String TAG_STORE_STATUS = "store_status";
        public static final String TAG_MAINDATA = "maindata";
        public static final String TAG_REQUEST_DATA = "request_data";
        public static final String TAG_RESPONSE_DATA = "response_data";
        public static final String TAG_STORE_REF_ID = "store_ref_id";
        public static final String TAG_WAREHOUSE_ID = "warehouse_id";
        /**
         * The only int in this group; it is 0, not the string "0".
         */
        public static final int DELIVERY_ZERO = 0;
        public static final String DELIVERY_ROUTE_REF_ID = "delivery_route_ref_id";
        public static final String ROUTE_NAME = "route_name";
        public static final String TAG_NAME = "name";
        public static final String LOCUS_TOUR_ID = "locus_tour_id";
        public static final String VEHICLE_SKILL = "vehicle_skill";
        public static final String DRIVER_CODE = "code";
        public static final String ORDER_ROUTE_ID = "order_route_id";
    }

    /**
     * COD, PRIMARY, YES and NO are static but not final. They can be reassigned at runtime, every
     * read sees the current value, and they cannot serve as switch case labels.
     */
    public static class GlobalConst {
        public static final String LOGIN_USERNAME = "admin";
        public static String COD = "COD";
        public static final String FROM = "from";
        /**
         * A string, not a number: equals against "0" or "0.00" is false, and only the exact text
         * 0.0 matches.
         */
        public static final String CONSTANT_ZERO = "0.0";
        public static final String ONLINE = "online";
        public static final String OFFLINE = "offline";
        public static final String TAG = "Delivery";
        public static final String IS_EDITABLE = "is_editable";
        public static final String BIKE = "bike";
        public static final String CAR = "car";
        public static final String RESPONSE = "response";
        /**
         * A final compile-time false, so code guarded by it does not run unless this value is
         * changed and the code rebuilt.
         */
        public static final boolean IS_DEBUG_MODE = false;
        public static String PRIMARY = "primary";
        public static String YES = "Yes";
        public static String NO = "No";

        /**
         * Remote method names are lowercase snake_case and must match the receiving side exactly.
         */
        public static final String METHOD_GET_WAREHOUSE_LIST = "get_warehouse_list";
        public static final String METHOD_GET_DELIVERY_ROUTE_REF = "get_delivery_route_reference";
        public static final String METHOD_GET_ROUTE_FOR_DELIVERY = "get_route_for_delivery";
        public static final String METHOD_GET_DELIVERY_BOY_CODE = "get_delivery_boy_code";
        public static final String METHOD_GET_TOUR_DATA = "get_tour_data";
        public static final String METHOD_SET_DELIVERY_ROUTE_REF = "set_delivery_route_reference";
        public static final String METHOD_SET_ROUTE_FOR_DELIVERY = "set_route_for_delivery";
        public static final String METHOD_SET_ADHOC_DRIVER = "set_adhoc_driver_detail";
        public static final String METHOD_SET_TOUR_DATA = "set_tour_data";
        public static final String METHOD_GET_ADHOC_ROUTE_DETAIL = "get_adhoc_route_detail";
        public static final String METHOD_CLOSE_ADHOC_ROUTE = "close_adhoc_route";
        public static final String METHOD_CHANGE_DBOY_STATUS = "change_delivery_boy_status";
        public static final String METHOD_CREATE_LOCUS_LOG = "create_locus_log";

        // Models name of Request
        public static final String MODEL_ORDER_ROUTE = "order.route";
        /**
         * Model names are dot-separated, unlike the underscore-separated method names above.
         */
        public static final String MODEL_DELIVERY_BOY = "delivery.boy";
        public static final String MODEL_DELIVERY_ROUTE_REF = "delivery.route.reference";
        public static final String MODEL_STOCK_WAREHOUSE = "stock.warehouse";
        public static final String MODEL_LOCUS_LOG = "locus.app.log";
        public static final String MODEL_RAZORPAY_AUTH = "razorpay.auth.config";

    }

    public static class WebServiceResponseParameter {
        /**
         * The key is ListValue with capitals; lookups by key are case-sensitive.
         */
        public static final String LIST_VALUE = "ListValue";
    }

    public static class UrlString {
        public static final String EXECUTE_TAG = "execute";
        public static final String LOGIN_TAG = "login";
        /**
         * The URL ends in a slash, so a path segment appended to it needs no separator of its own.
         */
        public static final String LOCUS_API = "https://locus-api.com/v1/client/CLIENT_ID/user/";
    }

    /**
     * Preference keys, some final and some not. Non-final keys can be reassigned at runtime, which
     * would make later reads and writes use a different key from earlier ones.
     */
    public static class PrefConst {
        public static String SESSION = "session";
        public static String DB = "db";
        public static String MAIN_URL = "main_url";
        public static String OTHER_URL = "other_url";
        public static String APP_OPEN_STATUS = "app_open_status";
        /**
         * The key text is timestamp, the same as LocusVariables.TIMESTAMP, and not login_time.
         */
        public static String LOGIN_TIME = "timestamp";
        public static String LOG_URL = "log_url";
        public static String DB_URL = "db_url";
        /**
         * Same text as LocusVariables.LOCUS_USER_ID_, so both name the key userId.
         */
        public static final String USERID = "userId";
        public static final String LOGIN_STATUS = "loginStatus";
        public static final String VEHICLE_SKILL = "vehicle_skill";

        public static String AUTH_PASS = "auth_pass";
        public static String PICK_LIST_ID = "pick_list_id";
        public static String DELIVERY_REF_ID = "delivery_ref_id";
        public static String ORDER_ID = "order_id";
        public static String USEREMAIL = "userEmail";
        public static String USER_PASSWORD = "userPassword";
        public static String LIST_TYPE = "listType";
        public static String LOGIN_REMEMBER = "login_remember";
        public static String VALIDATION_REF_ID = "validation_ref_id";
        public static String LOCUS_TOUR_ID = "locus_tour_id";
        public static String LIST_DATE = "list_date";
        public static String DRIVER_CODE = "driver_code";

        /**
         * Keys for stored on/off settings; the names locusEnabled and locationEnabled are
         * camelCase, unlike most keys here.
         */
        public static final String IS_LOCUS_ENABLED = "locusEnabled";
        public static final String PREF_STATUS = "status";
        public static final String IS_LOCATION_ENABLE = "locationEnabled";
        public static final String PREF_DEVICE_ID = "device_id";
        public static String WAREHOUSE_ID = "warehouse_id";
        public static String WAREHOUSE_NAME = "warehouse_name";
        public static final String IS_PICKED = "isPicked";
        public static final String ROUTE_ID = "route_id";
        public static String LIST_SECTION = "list_section";
        public static String LIST_DELIVERY_SLOT = "list_delivery_slot";
        public static String VENDOR_LOCATION = "vendor_location";
        public static String VENDOR_LOCATION_ID = "vendor_location_id";
    }

    /**
     * Int codes cover 0, 1, 2, 3 and 5, with no 4. They are separate from the string codes below:
     * the int 1 boxed as an Integer is never equal to the String "1".
     */
    public static class ConnectionStatus {
        public static final int CONNECTION_STATUS_ZERO = 0;
        public static final int CONNECTION_STATUS_ONE = 1;
        public static final int CONNECTION_STATUS_TWO = 2;
        public static final int CONNECTION_STATUS_THREE = 3;
        public static final int CONNECTION_STATUS_FIVE = 5;
        public static final String CONNECTION_ERROR = "connection_error";
        public static final String SUCCESS = "connection_success";
        /**
         * Fault codes are strings and must be compared with equals, not ==; STATUS_CODE_FIVE is
         * the string counterpart of CONNECTION_STATUS_FIVE.
         */
        public static final String FAULT_CODE_SUCCESS = "1";
        public static final String FAULT_CODE_PREVIOUS = "2";
        public static final String FAULT_CODE_NOT_EXIST = "3";
        public static final String FAULT_CODE_FAIL = "0";
        public static final String STATUS_CODE_FIVE = "5";

    }


}
