/*
 * Click handler for a dialog button that disconnects the light stick on purpose. It marks a forced
 * disconnect, clears the saved address so onServiceConnected won't redial, asks the service to
 * disconnect and redraws Ready.
 */
package com.brirafen.itzy.Connect;

import android.content.DialogInterface;

class DisconnectListener implements DialogInterface.OnClickListener {

    final ConnectActivity connectActivity;

    DisconnectListener(ConnectActivity connectActivity) {
        this.connectActivity = connectActivity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        connectActivity.mIsForceDisconnect = true;
        connectActivity.mLastDeviceAddress = null;

        connectActivity.mService.disconnectDevice();
        connectActivity.connect_state = ConnectActivity.Connect_State.Ready;
        connectActivity.refreshView( connectActivity.connect_state);
    }
}
