/*
 * Keeps the delivery app's login details, picking state, warehouse and vendor selections, server
 * addresses, route-tracking settings and similar values in one private SharedPreferences file,
 * reached through a single shared instance. Each getter reads one key and falls back to a default,
 * mostly the empty string, so callers cannot tell a value that was never set from one saved as
 * empty. Each setter puts one key through a shared editor and commits it before returning. Callers
 * must go through getInstance, which opens the file with the first Context it receives; later
 * calls reuse that instance and ignore their argument.
 */
package com.selsarel.delivery.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import static com.selsarel.delivery.Utilities.Constants.PrefConst.*;

public class AppPreferences {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static AppPreferences instance;
    private SharedPreferences sPreferences;
    /**
     * Obtained once in the constructor and reused by every setter, so any pending puts on it are
     * written by whichever commit runs next.
     */
    private SharedPreferences.Editor sEditor;

    // Sharedpref file name
    private String APP_PREFERENCES = "delivery_prefs";
    private String validationRefId;

    private AppPreferences(Context context)
    {
        // Opens the "delivery_prefs" file in private mode. Only the SharedPreferences handle is
        // kept, not the Context itself.
        this.sPreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        this.sEditor = this.sPreferences.edit();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from each building an instance.
     */
    public static AppPreferences getInstance(Context context)
    {
        if (instance == null){
            synchronized (AppPreferences.class){
                if (instance == null)
                    instance =  new AppPreferences(context);
            }
        }
        return instance;
    }

    //IS PICKED
    public boolean isPicked()
    {
        // Uses a literal key instead of a PrefConst constant, so the literal here and in
        // setIsPicked must stay identical.
        return this.sPreferences.getBoolean("isPicked", false);
    }
    public void setIsPicked(boolean isPicked)
    {
        this.sEditor.putBoolean("isPicked", isPicked);
        // commit writes to storage synchronously and blocks until done. Every setter in this class
        // follows this put-then-commit pattern, so a value is persisted by the time the setter
        // returns.
        this.sEditor.commit();
    }

    // E-MAIL
    public String getUserEmail()
    {
        return this.sPreferences.getString(USEREMAIL, "");
    }
    public void setUserEmail(String userEmail)
    {
        this.sEditor.putString(USEREMAIL, userEmail);
        this.sEditor.commit();
    }

    // Password
    public String getUserPassword() {
        return this.sPreferences.getString(USER_PASSWORD, "");
    }
    public void setUserPassword(String userPassword)
    {
        this.sEditor.putString(USER_PASSWORD, userPassword);
        this.sEditor.commit();
    }

    //TYPE OF LIST
    public String getListType()
    {
        return this.sPreferences.getString(LIST_TYPE,"");
    }
    public void setListType(String listType)
    {
        this.sEditor.putString(LIST_TYPE, listType);
        this.sEditor.commit();
    }

    // USER ID
    public String getUserId() {
        // Reads the literal key "userId", which must match the one written in setUserId. Renaming
        // either side would make saved ids read back as "".
        return this.sPreferences.getString("userId", "");
    }

    public void setUserId(String userId)
    {   this.sEditor.putString("userId", userId);
        this.sEditor.commit();
    }

    // VENDOR
    public String getVendor()
    {
        // Reads VENDOR_LOCATION, the key written by setVendorLocation. The getter and setter names
        // differ but share this key.
        return this.sPreferences.getString(VENDOR_LOCATION,"");
    }
    public void setVendorLocation(String vendorLocation)
    {
        this.sEditor.putString(VENDOR_LOCATION, vendorLocation);
        this.sEditor.commit();
    }

    //VENDORID
    public String getVendorId()
    {
        // Pairs with setVendorLocationId through the VENDOR_LOCATION_ID key.
        return this.sPreferences.getString(VENDOR_LOCATION_ID,"");
    }
    public void setVendorLocationId(String vendorLocationId)
    {
        this.sEditor.putString(VENDOR_LOCATION_ID, vendorLocationId);
        this.sEditor.commit();
    }

    // SECTION
    public String getSection()
    {
        return this.sPreferences.getString(LIST_SECTION, "");
    }
    public void setSection(String section)
    {
        this.sEditor.putString(LIST_SECTION, section);
        this.sEditor.commit();
    }

    // SESSION
    public String getSession()
    {
        return this.sPreferences.getString(SESSION, "");
    }
    public void setSession(String session) {
        this.sEditor.putString(SESSION, session);
        this.sEditor.commit();
    }

    //PICKLIST IDS
    public String getPickListId()
    {
        return this.sPreferences.getString(PICK_LIST_ID, "");
    }
    public void setPickListId(String pickListId) {
        this.sEditor.putString(PICK_LIST_ID, pickListId);
        this.sEditor.commit();
    }

    public String getAppOpenStatus() {
        return this.sPreferences.getString(APP_OPEN_STATUS, "");
    }

    public void setAppOpenStatus(String appOpenStatus) {
        this.sEditor.putString(APP_OPEN_STATUS, appOpenStatus);
        this.sEditor.commit();
    }

    public String getDate() {
        return this.sPreferences.getString(LIST_DATE,"");
    }
    public void setDate(String date) {
        this.sEditor.putString(LIST_DATE, date);
        this.sEditor.commit();
    }

    public String getDeliverySlot()
    {
        return this.sPreferences.getString(LIST_DELIVERY_SLOT,"");
    }
    public void setDeliverySlot(String deliverySlot)
    {
        this.sEditor.putString(LIST_DELIVERY_SLOT,deliverySlot);
        this.sEditor.commit();
    }

    public String getWarehouseId() {
        return this.sPreferences.getString(WAREHOUSE_ID,"");
    }
    public void setWarehouseId(String warehouseId)
    {
        this.sEditor.putString(WAREHOUSE_ID,warehouseId);
        this.sEditor.commit();
    }

    public String getWarehouseName() {
        return this.sPreferences.getString(WAREHOUSE_NAME,"");
    }
    public void setWarehouseName(String hub_name)
    {
        this.sEditor.putString(WAREHOUSE_NAME, hub_name);
        this.sEditor.commit();
    }

    public boolean getIS_LOGIN_REMEMBER()
    {
        // Defaults to false, so until setIS_LOGIN_REMEMBER(true) has been committed the login is
        // treated as not remembered.
        return this.sPreferences.getBoolean(LOGIN_REMEMBER,false);
    }
    public void setIS_LOGIN_REMEMBER(boolean IS_LOGIN_REMEMBER)
    {
        this.sEditor.putBoolean(LOGIN_REMEMBER, IS_LOGIN_REMEMBER);
        this.sEditor.commit();
    }

    public String getLoginUrl() {
        return this.sPreferences.getString(MAIN_URL, "");
    }
    public void setLoginUrl(String main_url) {
        this.sEditor.putString(MAIN_URL, main_url);
        this.sEditor.commit();
    }

    public String getLogUrl() {
        return this.sPreferences.getString(LOG_URL, "");
    }
    public void setLogUrl(String log_url) {
        this.sEditor.putString(LOG_URL, log_url);
        this.sEditor.commit();
    }

    public String getOtherUrl() {
        return this.sPreferences.getString(OTHER_URL, "");
    }
    public void setOtherUrl(String other_url) {
        this.sEditor.putString(OTHER_URL, other_url);
        this.sEditor.commit();
    }

    //DB URL
    public String getDbUrl() {
        return this.sPreferences.getString(DB_URL,"");
    }
    public void setDbUrl(String db_url) {
        this.sEditor.putString(DB_URL, db_url);
        this.sEditor.commit();
    }

    public String getDb() {
        return this.sPreferences.getString(DB,"");
    }
    public void setDb(String db) {
        this.sEditor.putString(DB, db);
        this.sEditor.commit();
    }

    //DRIVER CODE
    public String getDriverCode() {
        return this.sPreferences.getString(DRIVER_CODE, "");
    }
    public void setDriverCode(String driver_code) {
        this.sEditor.putString(DRIVER_CODE, driver_code);
        this.sEditor.commit();
    }

    public String getDeliveryRefId() {
        return this.sPreferences.getString(DELIVERY_REF_ID, "");
    }
    public void setDeliveryRefId(String delivery_ref_id) {
        this.sEditor.putString(DELIVERY_REF_ID, delivery_ref_id);
        this.sEditor.commit();
    }

    public String getOrderId() {
        return this.sPreferences.getString(ORDER_ID, "");
    }
    public void setOrderId(String id) {
        this.sEditor.putString(ORDER_ID, id);
        this.sEditor.commit();
    }

    //LOCUS TOUR
    public String getLocusTourId() {
        return this.sPreferences.getString(LOCUS_TOUR_ID, "");
    }
    public void setLocusTourId(String tour_id) {
        this.sEditor.putString(LOCUS_TOUR_ID, tour_id);
        this.sEditor.commit();
    }

    public String getLocusUrl() {
        // The Locus settings here and below use literal keys. Changing one of these strings moves
        // the value to a new key, and anything saved under the old key reads back as "".
        return this.sPreferences.getString("locus_url", "");
    }
    public void setLocusUrl(String locus_url) {
        this.sEditor.putString("locus_url", locus_url);
        this.sEditor.commit();
    }

    public String getLocusKey() {
        return this.sPreferences.getString("locus_key", "");
    }
    public void setLocusKey(String locus_key) {
        this.sEditor.putString("locus_key", locus_key);
        this.sEditor.commit();
    }

    public String getLocusUserId() {
        return this.sPreferences.getString("locus_user_id", "");
    }
    public void setLocusUserId(String locus_userId) {
        this.sEditor.putString("locus_user_id", locus_userId);
        this.sEditor.commit();
    }

    public String getLocusAppUrl() {
        return this.sPreferences.getString("locus_app_url", "");
    }
    public void setLocusAppUrl(String locus_app_url) {
        this.sEditor.putString("locus_app_url", locus_app_url);
        this.sEditor.commit();
    }

    //LOGIN TIME
    public Long getLoginTime() {
        // Returns a boxed Long, with 0 meaning no login time has been stored yet.
        return this.sPreferences.getLong(LOGIN_TIME, 0);
    }
    public void setLoginTime(Long loginTime) {
        // putLong takes a primitive long, so passing null here unboxes and throws
        // NullPointerException before anything is written.
        this.sEditor.putLong(LOGIN_TIME, loginTime);
        this.sEditor.commit();
    }

    public void setLocusEnabled(boolean b) {
        this.sEditor.putBoolean("locusEnabled", b);
        this.sEditor.commit();
    }

    public boolean isLocusEnabled() {
        // Defaults to false, so the Locus features count as off until setLocusEnabled(true) has
        // been committed.
        return this.sPreferences.getBoolean("locusEnabled", false);
    }

    // Locus - Route ID
    public void setRouteId(int val) {
        this.sEditor.putInt("route_id", val);
        this.sEditor.commit();
    }

    public int getRouteId() {
        // Returns 0 when no route id has been stored. Callers cannot tell that apart from a route
        // actually saved as 0.
        return this.sPreferences.getInt("route_id", 0);
    }

    public void setLocationEnabled(boolean b) {
        this.sEditor.putBoolean("locationEnabled", b);
        this.sEditor.commit();
    }

    public boolean isLocationEnabled() {
        // Defaults to false until setLocationEnabled stores a value.
        return this.sPreferences.getBoolean("locationEnabled", false);
    }

    public String getDeviceId() {
        return this.sPreferences.getString("device_id", "");
    }
    public void setDeviceId(String device_id) {
        this.sEditor.putString("device_id", device_id);
        this.sEditor.commit();
    }

    // Offline DB
    public void setDBStatus(String status) {
        // The generic key "status" is shared only with getDBStatus. Any other code writing
        // "status" to this file would overwrite the database status.
        this.sEditor.putString("status", status);
        this.sEditor.commit();
    }

    public String getDBStatus() {
        // Unlike the other string getters, this one defaults to "offline" rather than "". A fresh
        // install therefore reports offline until setDBStatus is called.
        return this.sPreferences.getString("status",  "offline");
    }

    //Vehicle Skill
    public void setVehicleSkill(String skill) {
        this.sEditor.putString("vehicle_skill", skill);
        this.sEditor.commit();
    }

    public String getVehicleSkill() {
        // Returns "" when no vehicle skill has been stored through setVehicleSkill.
        return this.sPreferences.getString("vehicle_skill",  "");
    }

}
