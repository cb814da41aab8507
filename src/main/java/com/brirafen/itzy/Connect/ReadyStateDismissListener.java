/*
 * Click handler for a dialog button that sets connect_state to Ready and redraws, bringing back
 * the start button. The link and stored pins are left unchanged.
 */
package com.brirafen.itzy.Connect;

import android.content.DialogInterface;

class ReadyStateDismissListener implements DialogInterface.OnClickListener {

    final ConnectActivity connectActivity;

    ReadyStateDismissListener(ConnectActivity connectActivity) {
        this.connectActivity = connectActivity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        connectActivity.connect_state = ConnectActivity.Connect_State.Ready;
        connectActivity.refreshView( connectActivity.connect_state);
    }
}
