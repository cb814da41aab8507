package com.brirafen.itzy.Splash;

import android.os.Bundle;
import android.os.Handler;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.R;

/**
 * Splash shown on top of MainActivity, which starts it from onCreate and keeps initialising
 * underneath. It closes itself after SPLASH_TIME, uncovering MainActivity.
 */
public class SplashActivity extends BaseActivity {

    private static final long SPLASH_TIME = 2000;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }
}
