package com.brirafen.itzy.Main;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.host.LightStickStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity (ScreenRule.startMain) with a stand-in stick linked through its bound
 * OtauBleService, and the packets the stick receives as hex text.
 */
final class LinkedMain {
    final MainActivity main;
    final LightStickStandIn stick;
    private int seen;

    /**
     * Links a stick of the model as the service links a known address, and returns once the
     * requests that follow the link have gone out: a NORDIC stick is asked its firmware version by
     * the service itself, and the stand-in's answer makes the link full (then control data C6,
     * left unanswered); a 1010/1020 stick is asked its battery level, which nobody answers here.
     */
    LinkedMain(ScreenRule app, String model) throws InterruptedException {
        main = app.startMain().get();
        stick = StickRig.install(model);
        main.mService.connectWithAddress(StickRig.ADDRESS);
        StickRig.until(() -> main.isConnected);
        StickRig.idleFor(3000);
        seen = stick.written().size();
    }

    /** The packets the stick received since the last call, each as "FF E1 04 …" ("" if empty). */
    List<String> received() {
        StickRig.idleFor(0);
        List<byte[]> written = stick.written();
        List<String> packets = new ArrayList<>();
        for (; seen < written.size(); seen++) {
            StringBuilder hex = new StringBuilder();
            for (byte b : written.get(seen)) {
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
            }
            packets.add(hex.toString());
        }
        return packets;
    }
}
