package com.qualcomm.libraries.gaia.packets;

/**
 * Stand-in for GaiaPacket of the Qualcomm GAIA library (no registry serves it), written from its
 * callers in this app: it is only the parameter type of the GaiaManager callbacks that
 * LightStickManager overrides, and no member of it is used, so it only carries the bytes of one
 * packet.
 */
public class GaiaPacket {

    private final byte[] mBytes;

    public GaiaPacket(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
