/*
 * Hands a bag, named by the "bag" intent extra, to another delivery person by scanning that
 * person's code. A scanned code is kept in mCode, and the scan counts as valid only when it
 * differs, ignoring case, from the logged-in driver code shown on screen. Assign then stores the
 * bag as Picked with that code and closes the screen. Without a valid scan, Assign only shows a
 * toast.
 */
package com.selsarel.delivery.Activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.R;
import com.selsarel.delivery.Utilities.AppPreferences;

public class ScanAdhocActivity extends AppCompatActivity implements View.OnClickListener{

    private Button mBtnAssign,mBtnScan;
    private DbHandler db;
    private String mBag,mCode;
    /**
     * Gates the assign button; only a scan that differs from the driver's own code sets it true.
     */
    private boolean isScanned=false;
    private IntentIntegrator integrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_adhoc);
        init();

    }

    private void init() {

        db=new DbHandler(this);
        mBag=getIntent().getStringExtra("bag");

        mBtnAssign=(Button)findViewById(R.id.btn_assign);
        mBtnScan=(Button)findViewById(R.id.btn_scan_code);

        mBtnAssign.setOnClickListener(this);
        mBtnScan.setOnClickListener(this);

        TextView mTvCode=(TextView)findViewById(R.id.tv_code);
        mTvCode.setText(AppPreferences.getInstance(this).getDriverCode());

        integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("Scan Code");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_assign:

                if(isScanned)
                {
                    ContentValues values=new ContentValues();
                    values.put("bag_state","Picked");
                    values.put("delivery_boy_code",mCode);
                    // The bag id from the intent extra is the key; a missing extra passes null.
                    db.updateBagsPicked(values,mBag);
                    finish();
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.scan_code), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_scan_code:
                integrator.initiateScan();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Null means the result was not from the scanner integrator, so it goes to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if(result.getContents()==null)
            {
                Toast.makeText(this,R.string.pls_scan_again,Toast.LENGTH_LONG).show();
            }
            else
            {
                mCode=result.getContents();
                if(mCode.equalsIgnoreCase(AppPreferences.getInstance(this).getDriverCode()))
                {
                    // Scanning the driver's own code clears an earlier valid scan, so Assign stays
                    // blocked until a different code is scanned. mCode still holds the rejected
                    // code.
                    isScanned=false;
                    Toast.makeText(this,R.string.scan_different_driver,Toast.LENGTH_LONG).show();
                }
                else {
                    isScanned=true;
                    // The scan button label shows the accepted code so the driver can check it
                    // before assigning.
                    mBtnScan.setText(getResources().getString(R.string.adhoc)+" : "+mCode);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
