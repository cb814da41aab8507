/*
 * Click handler for a dialog button that sets connect_state to Ready and calls refreshView,
 * showing the start button and ready subtitle. It does not touch the Bluetooth link.
 */
package com.brirafen.itzy.Connect;

import android.content.DialogInterface;

class ReadyStateListener implements DialogInterface.OnClickListener {

    final ConnectActivity connectActivity;

    ReadyStateListener(ConnectActivity connectActivity) {
        this.connectActivity = connectActivity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        connectActivity.connect_state = ConnectActivity.Connect_State.Ready;
        connectActivity.refreshView( connectActivity.connect_state);
    }
}
