/*
 * A light-stick test screen whose four command buttons each send one image, save, load or play
 * command, with fixed inputs, through the OtauBleService that ModelActivity binds. mService stays
 * null until the binding completes, so a tap before then sends nothing. Replies from the service
 * are only logged, and the connect and disconnect callbacks do nothing.
 */
package com.brirafen.itzy.Image;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brirafen.itzy.R;
import com.brirafen.itzy.gaiaotau.activities.ModelActivity;

/**
 * Test screen for the image/packet commands of the light stick. Each button sends one command
 * through the bound OtauBleService with fixed inputs.
 */
public class PacketTestActivity extends ModelActivity {

    private static final String TAG = "PacketTestActivity";

    // 2 chunks for requestImagePacket (200 bytes each), 2 for requestSaveImagePacket (150 each)
    private static final int IMAGE_DATA_SIZE = 300;
    /**
     * doSaveImagePacket and doLoadPacket use this same slot, so a load asks for the slot the save
     * writes to.
     */
    private static final int SLOT_INDEX = 1;
    // requestPlayPacket takes 7 comma-separated values
    private static final String PLAY_VALUES = "1,0,0,0,0,0,0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_packet_test);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    // 0x00, 0x01, ... 0xFF, 0x00, ...
    private byte[] makeImageData() {
        // A new array is built on each tap; the (byte) cast wraps, so index 256 holds 0x00 again.
        byte[] data = new byte[IMAGE_DATA_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    public void doImagePacket(View view) {
        // This null check keeps taps made before the service connects from throwing.
        if (mService != null)
            mService.requestImagePacket(makeImageData());
    }

    public void doSaveImagePacket(View view) {
        if (mService != null)
            mService.requestSaveImagePacket(makeImageData(), SLOT_INDEX);
    }

    public void doLoadPacket(View view) {
        if (mService != null)
            mService.requestLoadPacket(SLOT_INDEX);
    }

    public void doPlayPacket(View view) {
        if (mService != null)
            mService.requestPlayPacket(PLAY_VALUES);
    }

    public void doBack(View view) {
        finish();
    }

    @Override
    protected void handleMessageFromService(Message msg) {
        Log.d(TAG, "Handle a message from BLE service: " + msg.what);
    }

    @Override
    protected void onServiceConnected() {
    }

    @Override
    protected void onServiceDisconnected() {
    }
}
