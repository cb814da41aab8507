package com.brirafen.itzy.gaiaotau.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;

/**
 * Base of the screens that talk to the light stick. It binds {@link OtauBleService} while the
 * screen exists (from onCreate to onDestroy), so that the connection outlives a pause, and hands
 * every message of the service to {@link #handleMessageFromService(Message)} on the main thread
 * while the screen is in front: a paused screen under another one gets none, and reads the
 * service's state again when it resumes.
 */
public abstract class ModelActivity extends BaseActivity {

    /**
     * The bound service, null until {@link #onServiceConnected()}. It is kept after the screen
     * unbinds, so runnables a screen posted before its end still find it.
     */
    public OtauBleService mService;

    /**
     * Receives the messages of the service on the main thread. Subclasses also post their delayed
     * requests on it. Some subclasses declare their own mHandler, which hides this one, so this
     * class only ever uses its own field.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageFromService(msg);
        }
    };

    /**
     * True between onResume and onPause.
     */
    private boolean mResumed;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((OtauBleService.LocalBinder) service).getService();
            if (mResumed) {
                mService.addHandler(ModelActivity.this.mHandler);
            }
            ModelActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only called when the service's process is gone.
            mService = null;
            ModelActivity.this.onServiceDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent gattServiceIntent = new Intent(this, OtauBleService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mService != null) {
            mService.addHandler(ModelActivity.this.mHandler);
        }
    }

    @Override
    protected void onPause() {
        mResumed = false;
        if (mService != null) {
            mService.removeHandler(ModelActivity.this.mHandler);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The handler is removed first: unbinding the last screen makes the service disconnect,
        // and its messages must not reach a destroyed screen.
        if (mService != null) {
            mService.removeHandler(ModelActivity.this.mHandler);
        }
        unbindService(mServiceConnection);
        if (mService != null) {
            onServiceDisconnected();
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread for each message of the service. msg.what is one of
     * {@link OtauBleService.MessageType}, msg.obj its content.
     */
    protected abstract void handleMessageFromService(Message msg);

    /**
     * Called once {@link #mService} is set.
     */
    protected abstract void onServiceConnected();

    /**
     * Called when the binding to the service ends.
     */
    protected abstract void onServiceDisconnected();
}
