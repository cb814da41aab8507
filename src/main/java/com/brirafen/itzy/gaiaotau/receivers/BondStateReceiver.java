package com.brirafen.itzy.gaiaotau.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the system's bond broadcasts to a {@link BondStateListener}. OtauBleService registers
 * it for {@link BluetoothDevice#ACTION_BOND_STATE_CHANGED} and
 * {@link BluetoothDevice#ACTION_PAIRING_REQUEST}; the listener itself keeps only the changes of
 * the device it is connected to.
 */
public class BondStateReceiver extends BroadcastReceiver {

    private final BondStateListener mListener;

    public BondStateReceiver(BondStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            mListener.onBondStateChange(device, bondState);
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // The system shows the pairing dialog itself (OtauBleService only provokes pairing by
            // reading a protected characteristic), so a pairing request is passed on as bonding
            // in progress.
            mListener.onBondStateChange(device, BluetoothDevice.BOND_BONDING);
        }
    }

    public interface BondStateListener {
        void onBondStateChange(BluetoothDevice device, int bondState);
    }
}
