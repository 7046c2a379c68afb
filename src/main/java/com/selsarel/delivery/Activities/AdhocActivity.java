/*
 * Displays the user's email and the stored driver code, draws that code as a QR bitmap, and asks
 * the server for an adhoc route when Next is pressed. The request goes out through
 * SendObjectAsynTask with this activity as the ResponseServer callback, and the reply arrives in
 * the string form of onResultShow. On status "1", the raw reply is handed to AdhocPickupActivity
 * and this screen closes. Being offline and a failed request both show the no-internet message.
 */
package com.selsarel.delivery.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selsarel.delivery.AsyncTask.SendObjectAsynTask;
import com.selsarel.delivery.Interface.ResponseServer;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;
import com.selsarel.delivery.Utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows the QR code of the driver code and requests the adhoc route data from the server
 */

public class AdhocActivity extends AppCompatActivity implements View.OnClickListener,ResponseServer {

    /**
     * Filled once by generateQRCode. The button field is kept only so the click listener can be
     * attached.
     */
    private ImageView mIvQRCode;
    private Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adhoc);
        init();
    }

    /**
     * view init
     */
    private void init(){
        mIvQRCode = (ImageView)findViewById(R.id.iv_qr_code);
        mBtnNext = (Button)findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        TextView mTvName = (TextView)findViewById(R.id.tv_name);
        TextView mTvPID = (TextView)findViewById(R.id.tv_code);

        mTvName.setText(AppPreferences.getInstance(AdhocActivity.this).getUserEmail());
        // The label from the string resource is joined directly to the driver code, with no
        // separator added.
        mTvPID.setText(getString(R.string.code)+ AppPreferences.getInstance(AdhocActivity.this).getDriverCode());

        // This must run after mIvQRCode is looked up, because generateQRCode writes into that
        // view.
        generateQRCode();
    }

    /**
     * Generate QR code of the driver code
     */
    private void generateQRCode(){
        // The whole driver code string is the QR payload, so the same preference value is both
        // shown as text and encoded.
        String data = AppPreferences.getInstance(AdhocActivity.this).getDriverCode();
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // The bitmap is sized from the width and height that the matrix reports rather than
            // from the requested 512.
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a picture that is only black and
            // white.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each module that is set becomes a black pixel and every other one becomes
                    // white. At 512 by 512 this makes 262,144 setPixel calls on the UI thread.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            mIvQRCode.setImageBitmap(bmp);
        } catch (WriterException e) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.btn_next){

            // Connectivity is checked before anything is built. When offline, only the long toast
            // appears and no request is made.
            if (Utility.isNetworkConnected(AdhocActivity.this)) {

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("warehouse_id", AppPreferences.getInstance(this).getWarehouseId());
                    jsonObject.put("app_device_id", Utility.getDeviceId(this));
                } catch (Exception e){
                    // A failed put is only logged, and the request is still sent with whatever
                    // fields were already added.
                    e.printStackTrace();
                }

                // The task tag "getAdhocRouteDetail" must match the string onResultShow compares
                // against, so the two must change together. The next two strings choose the server
                // call.
                SendObjectAsynTask sendObjectAsynTask = new SendObjectAsynTask(
                        AdhocActivity.this, AdhocActivity.this, "getAdhocRouteDetail",
                        "delivery.boy", "get_adhoc_route_detail", jsonObject.toString());
                sendObjectAsynTask.execute();

            } else {
                Toast.makeText(AdhocActivity.this,R.string.no_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This screen does not use the list form of the callback.
     */
    @Override
    public void onResultShow(ArrayList<HashMap<Object, Object>> list, String task) {

    }

    @Override
    public void onResultShow(String task, String data) {
        // Only this screen's own task tag is handled. Malformed JSON or a missing "status" shows
        // the error message.
        if (task.equals("getAdhocRouteDetail")){
            // The raw reply is logged before parsing.
            Log.d("route response",data);

            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getString("status").equals("1")){
                    Intent intent = new Intent(AdhocActivity.this, AdhocPickupActivity.class);
                    // The full unparsed reply is forwarded, and AdhocPickupActivity parses it with
                    // Gson.
                    intent.putExtra("response",data);
                    startActivity(intent);
                    // Finishing here keeps Back on the next screen from returning to this one.
                    finish();
                } else {
                    Toast.makeText(AdhocActivity.this,R.string.no_adhoc_route, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                Toast.makeText(AdhocActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResultError(String error) {
        // Every error string gets the same no-internet message, whatever its content.
        Toast.makeText(AdhocActivity.this,R.string.no_internet, Toast.LENGTH_LONG).show();
    }
}
