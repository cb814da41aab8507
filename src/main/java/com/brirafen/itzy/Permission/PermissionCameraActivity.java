package com.brirafen.itzy.Permission;

import android.os.Bundle;
import android.view.View;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.R;

/**
 * Explains why the app needs the camera (scanning the ticket barcode) and returns RESULT_OK when
 * the user agrees. MainActivity starts it for request 115, the last screen of the chain.
 */
public class PermissionCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_permission_camera);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    // 동의 버튼
    public void doAgree(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
