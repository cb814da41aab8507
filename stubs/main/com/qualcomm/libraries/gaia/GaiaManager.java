package com.qualcomm.libraries.gaia;

import com.qualcomm.libraries.gaia.packets.GaiaPacket;

/**
 * Stand-in for GaiaManager of the Qualcomm GAIA library (no registry serves it), written from its
 * callers in this app: LightStickManager extends it and overrides the callbacks below, and calls
 * nothing else of it. sendLightStickPacket is this app's own addition.
 */
public abstract class GaiaManager {

    /**
     * The link the packets go over. LightStickManager passes 0 for its BLE link.
     */
    private final int mTransport;

    public GaiaManager(int transport) {
        mTransport = transport;
    }

    /**
     * Called when no acknowledgement came back for a packet that needs one.
     */
    protected abstract void hasNotReceivedAcknowledgementPacket(GaiaPacket packet);

    /**
     * Called for a received packet that is not an acknowledgement.
     * @return true if the packet has been handled, false otherwise.
     */
    protected abstract boolean manageReceivedPacket(GaiaPacket packet);

    /**
     * Sends the bytes of a light stick packet to the device.
     * @return true if the packet could be sent, false otherwise.
     */
    protected abstract boolean sendLightStickPacket(byte[] packet);

    /**
     * Called when a packet could not be sent.
     */
    protected abstract void onSendingFailed(GaiaPacket packet);

    /**
     * Called for an acknowledgement that reports success.
     */
    protected abstract void receiveSuccessfulAcknowledgement(GaiaPacket packet);

    /**
     * Called for an acknowledgement that reports a failure.
     */
    protected abstract void receiveUnsuccessfulAcknowledgement(GaiaPacket packet);

    /**
     * Sends the bytes of a GAIA packet to the device.
     * @return true if the packet could be sent, false otherwise.
     */
    protected abstract boolean sendGAIAPacket(byte[] packet);
}
