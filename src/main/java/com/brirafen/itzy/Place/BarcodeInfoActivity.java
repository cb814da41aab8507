package com.brirafen.itzy.Place;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.R;

/**
 * Help for PlaceActivity's ticket scan: where the barcode number is on the ticket, and a button
 * that opens BarcodeDirectActivity to type it in.
 */
public class BarcodeInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_barcode_info);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    // 바코드 번호 직접 입력
    public void doDirect(View view) {
        Intent intent = new Intent(this, BarcodeDirectActivity.class);
        startActivity(intent);
    }

    // 돌아가기 버튼
    public void doBack(View view) {
        finish();
    }
}
