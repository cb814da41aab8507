package com.brirafen.itzy.Connect;

/**
 * App-wide holder of the light stick connection state that the screens report: the raw
 * BluetoothProfile state, then 0 (disconnected), 1 (connected) or 4 (firmware version read).
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private long connectionState = 0;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null)
            instance = new ConnectionManager();
        return instance;
    }

    public void setConnectionState(long state) {
        connectionState = state;
    }
}
