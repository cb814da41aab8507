/*
 * Click handler for a dialog button that resets both stored pins to 0 and moves to
 * ConnectingSyncLv2. That refreshView branch pauses RF on the light stick, shows the colour choice
 * and sends a new random colour to pick.
 */
package com.brirafen.itzy.Connect;

import android.content.DialogInterface;

import com.brirafen.itzy.Helper.GeneralHelper;

class ResetPinListener implements DialogInterface.OnClickListener {

    final ConnectActivity connectActivity;

    ResetPinListener(ConnectActivity connectActivity) {
        this.connectActivity = connectActivity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GeneralHelper instance = GeneralHelper.getInstance( connectActivity);
        instance.setPin1( 0);
        instance.setPin2( 0);

        connectActivity.connect_state = ConnectActivity.Connect_State.ConnectingSyncLv2;
        connectActivity.refreshView( connectActivity.connect_state);

    }
}
