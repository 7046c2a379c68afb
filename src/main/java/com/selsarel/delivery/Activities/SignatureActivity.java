/*
 * Records the customer's signature and completes delivery of the order whose id comes from
 * preferences. On open, it requests storage write permission and shows the amount collected and
 * the number of returned items. On completion, the signature is drawn on white, saved as a JPEG,
 * announced to the media scanner, then read back and stored as Base64. The same database update
 * stores the status, completion flags and delivery location in the order row. On success the order
 * list opens as a fresh task; otherwise a toast is shown and the screen stays.
 */
package com.selsarel.delivery.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Models.Product_info;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.GPSHelper;
import com.selsarel.delivery.Utilities.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SignatureActivity extends BaseActivity implements View.OnClickListener{

    private SignaturePad mSignaturePad;
    private Button mCompleteDelivery;
    private TextView mTvClearSign,mTvAmountCollected,mTvReturnedItems;
    private Order_info mOrderInfo;
    private DbHandler db;
    private String mOrderId;
    /**
     * Total of removed_item over the order's products, summed in init. addJpgSignatureToGallery
     * reads it to choose the delivery status.
     */
    float removedItems=0f;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Requests permission only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult with code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        verifyStoragePermissions(this);
        mOrderId=AppPreferences.getInstance(this).getOrderId();
        db=new DbHandler(this);
        // init dereferences this order at once, so the id in preferences must match a stored
        // order.
        mOrderInfo=db.getOrderByOrderId(mOrderId);
        init();

    }

    private void init() {

        mTvAmountCollected=(TextView)findViewById(R.id.tv_amount_collected);
        mTvReturnedItems=(TextView)findViewById(R.id.tv_returned_items);
        mTvClearSign=(TextView)findViewById(R.id.tv_clear);
        mTvClearSign.setOnClickListener(this);
        mCompleteDelivery=(Button) findViewById(R.id.btn_complete_delivery);
        mCompleteDelivery.setOnClickListener(this);
        mSignaturePad=(SignaturePad)findViewById(R.id.signature_pad);
        // For example, cod 100, sodexo 50 and ticket 0 are shown as the rupee symbol followed by
        // "150.00", always with two decimals.
        final float amountCollected = mOrderInfo.cod + mOrderInfo.sodexo + mOrderInfo.ticket;
        String amount=getString(R.string.rupee_symbol)+" "+String.format("%.02f",amountCollected);
        mTvAmountCollected.setText(amount);
        ArrayList<Product_info>mProductsList=db.getProductsByOrderId(mOrderId);
        for(int i=0;i<mProductsList.size();i++)
        {
            removedItems+=mProductsList.get(i).removed_item;
        }

        if(removedItems>0) {
            mTvReturnedItems.setVisibility(View.VISIBLE);
            // The float total is rounded for display; for example, 1.0 plus 2.0 shows as 3.
            mTvReturnedItems.setText(getResources().getString(R.string.returned_items)+Math.round(removedItems));
        }
        else
        {
            mTvReturnedItems.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                mSignaturePad.clear();

                break;
            case R.id.btn_complete_delivery:
                saveImage();
                break;
        }
    }

    public boolean addJpgSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
             // The order id and current milliseconds in the name make each save a new file rather
             // than overwriting one.
             File photo = new File(Utility.getAlbumStorageDir(getString(R.string.delivery_app)), String.format("Signature_"+mOrderId+"_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            // Set once the file is written. Later, only a failed database update turns it back to
            // false, and an IOException from the write skips this line and leaves it false.
            result = true;
            //*****************************
            String mBase64="";
            // The stored signature is the saved file re-read and recompressed at quality 90. If
            // the file is missing or empty, an empty string is stored instead.
            if (photo.exists()&&photo.length() > 0)
            {
                Bitmap b = BitmapFactory.decodeFile(photo.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] imageBytes = baos.toByteArray();
                mBase64 = Base64.encodeToString(imageBytes,  Base64.DEFAULT);
                Log.d("Base64",mBase64);
            }
            //******************************
            ContentValues values=new ContentValues();
            values.put("signature_path",mBase64);

            String status="";
            // With item_count 5: 0 removed gives delivered and COMPLETED; 2 removed gives
            // partially_return and COMPLETED. Any other total, such as 5 or more, falls to
            // fully_return and CANCELLED.
            if(removedItems==0)
            {
                status="delivered";
                values.put("cust_completed","COMPLETED");
                values.put("cust_completed_flag","Pending");
                values.put("cust_completed_time", Utility.getTime());
            }
            else if(removedItems>0 && removedItems<mOrderInfo.item_count)
            {
                status="partially_return";
                values.put("cust_completed","COMPLETED");
                values.put("cust_completed_flag","Pending");
                values.put("cust_completed_time", Utility.getTime());
            }
            else
            {
                status="fully_return";
                values.put("cust_completed","CANCELLED");
                values.put("cust_completed_flag","Pending");
                values.put("cust_completed_time", Utility.getTime());
            }
            values.put("status",status);

            // With GPS on, it uses the location service's last fix only if it has one. Otherwise
            // GPSHelper is tried, and any failure there is swallowed, so the row may be saved
            // without coordinates.
            if(checkForGps(getApplicationContext()))
            {
                if (LocusLocationService.mCurrentLocation != null)
                {
                    values.put("delivery_lat",LocusLocationService.mCurrentLocation.getLatitude());
                    values.put("delivery_lon",LocusLocationService.mCurrentLocation.getLongitude());
                }
            }
            else
            {
                try
                {
                    GPSHelper helper=new GPSHelper(getApplicationContext());
                    values.put("delivery_lat", helper.getLatitude());
                    values.put("delivery_lon", helper.getLongitude());
                }
                catch (Exception e){}
            }
            try
            {
                db.updateOrderTable(values,mOrderId);
            }
            catch (Exception e){ result = false; }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * JPEG has no alpha channel, so the signature is painted onto a white bitmap first to give it
     * a white background. An IOException is logged and rethrown so the caller stops before
     * building the database values.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        try {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            OutputStream stream = new FileOutputStream(photo);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void scanMediaFile(File photo) {
        // Asks the media scanner to index the new file so it appears in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        SignatureActivity.this.sendBroadcast(mediaScanIntent);
    }

    private void saveImage() {
        Bitmap bitmap = mSignaturePad.getSignatureBitmap();
        if (addJpgSignatureToGallery(bitmap)) {
            Intent intent=new Intent(this,OrderListActivity.class);
            // Clears the task so Back from the order list cannot return to this finished delivery.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.unable_store_sign, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial only shows a toast; a later save still runs and succeeds or fails on whether
        // the file can be written.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, R.string.cannot_write_external_storage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForGpsNNet(this);
    }
}
