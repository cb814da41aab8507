package com.brirafen.itzy.gaiaotau.gaia;

import android.util.Log;

import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * GAIA client of the VM (firmware) upgrade, driven by OtauBleService.
 *
 * <p><b>GAIA packet</b> (command and response endpoints): vendor id (2 bytes, big endian,
 * {@link #VENDOR_ID}), command id (2 bytes, big endian), payload. The device acknowledges every
 * command of the app with the command id | {@link #ACK_MASK} and a payload starting with a status
 * byte ({@link #STATUS_SUCCESS} = 0, anything else is a refusal), sent before any event the
 * command causes. Events from the device ({@link #COMMAND_EVENT_NOTIFICATION}) are not
 * acknowledged.
 *
 * <p><b>Commands</b>
 * <ul>
 * <li>{@link #COMMAND_REGISTER_NOTIFICATION} [event {@link #EVENT_VMU_PACKET}]</li>
 * <li>{@link #COMMAND_VM_UPGRADE_CONNECT}, {@link #COMMAND_VM_UPGRADE_DISCONNECT}: no payload</li>
 * <li>{@link #COMMAND_VM_UPGRADE_CONTROL} [upgrade message]: app to device</li>
 * <li>{@link #COMMAND_EVENT_NOTIFICATION} [{@link #EVENT_VMU_PACKET}, upgrade message]: device to app</li>
 * <li>{@link #COMMAND_SET_DATA_ENDPOINT_MODE} [mode]: {@link #DATA_ENDPOINT_MODE_NONE} or
 * {@link #DATA_ENDPOINT_MODE_RWCP}</li>
 * <li>{@link #COMMAND_GET_DATA_ENDPOINT_MODE}: acknowledgement [status, mode]</li>
 * </ul>
 *
 * <p><b>Upgrade message</b>: opcode (1 byte), data length (2 bytes, big endian), data. Numbers
 * in data are big endian.
 *
 * <p><b>Sequence</b> ({@link #startUpgrade(File)}, and again from {@link #onGAIAConnectionReady()}
 * when the link came back during an upgrade):
 * <ol>
 * <li>REGISTER_NOTIFICATION, acknowledged; VM_UPGRADE_CONNECT, acknowledged (a refusal means
 * upgrade not supported).</li>
 * <li>SYNC_REQ [CRC32 of the file, 4 bytes]; device: SYNC_CFM [resume point, see
 * {@link ResumePoints}] (DATA_TRANSFER for a new file).</li>
 * <li>START_REQ; device: START_CFM [status]. Then, by resume point: DATA_TRANSFER sends
 * START_DATA_REQ; VALIDATION sends IS_VALIDATION_DONE_REQ; TRANSFER_COMPLETE, IN_PROGRESS and
 * COMMIT ask the app for the matching confirmation (below).</li>
 * <li>Device: DATA_BYTES_REQ [length 4 bytes, file offset 4 bytes]; the app sends those bytes as
 * DATA [last 0/1, bytes...] messages of at most the packet size (MTU - 3) each. Without RWCP each
 * DATA packet goes on the command endpoint and the next waits for its acknowledgement. With RWCP
 * every DATA packet of the request is handed to RWCP at once (one packet per RWCP segment) and the
 * device does not acknowledge them in GAIA. The device sends the next DATA_BYTES_REQ once it
 * has the requested bytes.</li>
 * <li>After the last byte of the file is delivered (its acknowledgement, or the end of the RWCP
 * transfer): IS_VALIDATION_DONE_REQ; device: TRANSFER_COMPLETE_IND; confirmation
 * {@link #CONFIRMATION_TRANSFER_COMPLETE}; the app sends TRANSFER_COMPLETE_RES.</li>
 * <li>The device may reboot here (drop the link): on reconnection the sequence restarts and its
 * SYNC_CFM says IN_PROGRESS; confirmation {@link #CONFIRMATION_IN_PROGRESS}; the app sends
 * IN_PROGRESS_RES.</li>
 * <li>Device: COMMIT_REQ; confirmation {@link #CONFIRMATION_COMMIT}; the app sends COMMIT_CFM.</li>
 * <li>Device: COMPLETE_IND; the app sends VM_UPGRADE_DISCONNECT and reports the end.</li>
 * </ol>
 * A confirmation answered with false, or {@link #abortUpgrade()}, sends ABORT_REQ and
 * VM_UPGRADE_DISCONNECT. ERROR_IND [code, 2 bytes] from the device or a refused command ends the
 * upgrade with an {@link UpgradeError} and VM_UPGRADE_DISCONNECT.
 */
public class GaiaUpgradeManager {

    private static final String TAG = "GaiaUpgradeManager";

    /* GAIA framing */
    public static final int VENDOR_ID = 0x000A;
    public static final int ACK_MASK = 0x8000;
    private static final int HEADER_LENGTH = 4;
    public static final int STATUS_SUCCESS = 0;

    /* GAIA commands */
    public static final int COMMAND_SET_DATA_ENDPOINT_MODE = 0x022E;
    public static final int COMMAND_GET_DATA_ENDPOINT_MODE = 0x02AE;
    public static final int COMMAND_VM_UPGRADE_CONNECT = 0x0640;
    public static final int COMMAND_VM_UPGRADE_DISCONNECT = 0x0641;
    public static final int COMMAND_VM_UPGRADE_CONTROL = 0x0642;
    public static final int COMMAND_REGISTER_NOTIFICATION = 0x4001;
    public static final int COMMAND_EVENT_NOTIFICATION = 0x4003;

    public static final int EVENT_VMU_PACKET = 0x12;

    public static final int DATA_ENDPOINT_MODE_NONE = 0;
    public static final int DATA_ENDPOINT_MODE_RWCP = 1;

    /* Upgrade message opcodes ("app" = sent by the app, "device" = sent by the device) */
    public static final int UPGRADE_START_REQ = 0x01;               // app
    public static final int UPGRADE_START_CFM = 0x02;               // device [status]
    public static final int UPGRADE_DATA_BYTES_REQ = 0x03;          // device [length u32, offset u32]
    public static final int UPGRADE_DATA = 0x04;                    // app [last 0/1, bytes]
    public static final int UPGRADE_ABORT_REQ = 0x05;               // app
    public static final int UPGRADE_TRANSFER_COMPLETE_IND = 0x07;   // device
    public static final int UPGRADE_TRANSFER_COMPLETE_RES = 0x08;   // app
    public static final int UPGRADE_IN_PROGRESS_RES = 0x09;         // app
    public static final int UPGRADE_COMMIT_REQ = 0x0A;              // device
    public static final int UPGRADE_COMMIT_CFM = 0x0B;              // app
    public static final int UPGRADE_ERROR_IND = 0x0C;               // device [code u16]
    public static final int UPGRADE_COMPLETE_IND = 0x0D;            // device
    public static final int UPGRADE_SYNC_REQ = 0x0E;                // app [file CRC32 u32]
    public static final int UPGRADE_SYNC_CFM = 0x0F;                // device [resume point]
    public static final int UPGRADE_START_DATA_REQ = 0x10;          // app
    public static final int UPGRADE_IS_VALIDATION_DONE_REQ = 0x11;  // app
    private static final int UPGRADE_HEADER_LENGTH = 3;

    /* Confirmation types given to askConfirmationFor and expected back in sendConfirmation */
    public static final int CONFIRMATION_TRANSFER_COMPLETE = 1;
    public static final int CONFIRMATION_COMMIT = 2;
    public static final int CONFIRMATION_IN_PROGRESS = 3;
    private static final int CONFIRMATION_NONE = 0;

    /** Payload size of the default ATT MTU of 23. */
    private static final int DEFAULT_PACKET_MAXIMUM_SIZE = 20;

    private final GaiaManagerListener mListener;

    private boolean mIsUpdating = false;
    private byte[] mFileData;
    private int mResumePoint = ResumePoints.DATA_TRANSFER;
    private int mPendingConfirmation = CONFIRMATION_NONE;
    /** File offset of the next byte to send. */
    private int mOffset = 0;
    /** Bytes of the current DATA_BYTES_REQ not sent yet. */
    private int mBytesToSend = 0;
    private boolean mIsWaitingForDataAck = false;

    private int mPacketMaximumSize = DEFAULT_PACKET_MAXIMUM_SIZE;
    private boolean mIsRWCPEnabled = false;
    private boolean mRequestedRWCPMode = false;

    public GaiaUpgradeManager(GaiaManagerListener listener) {
        mListener = listener;
    }

    /**
     * Starts the upgrade with the given firmware file. Ignored while an upgrade is running.
     */
    public void startUpgrade(File file) {
        if (mIsUpdating) {
            Log.w(TAG, "startUpgrade: an upgrade is already running");
            return;
        }

        try {
            mFileData = readFile(file);
        } catch (IOException e) {
            Log.e(TAG, "startUpgrade: cannot read " + file + ": " + e.getMessage());
            mListener.onUpgradeError(new UpgradeError(UpgradeError.FILE_ERROR, 0));
            return;
        }

        mIsUpdating = true;
        mResumePoint = ResumePoints.DATA_TRANSFER;
        mPendingConfirmation = CONFIRMATION_NONE;
        mOffset = 0;
        mBytesToSend = 0;
        mIsWaitingForDataAck = false;

        startSession();
    }

    /**
     * Answers a confirmation asked with askConfirmationFor. Answers to a question not asked are
     * ignored; false aborts the upgrade.
     */
    public void sendConfirmation(int type, boolean confirmation) {
        if (!mIsUpdating || type != mPendingConfirmation) {
            return;
        }

        mPendingConfirmation = CONFIRMATION_NONE;

        if (!confirmation) {
            abortUpgrade();
            return;
        }

        switch (type) {
            case CONFIRMATION_TRANSFER_COMPLETE:
                sendUpgradeMessage(UPGRADE_TRANSFER_COMPLETE_RES, null);
                break;
            case CONFIRMATION_IN_PROGRESS:
                sendUpgradeMessage(UPGRADE_IN_PROGRESS_RES, null);
                break;
            case CONFIRMATION_COMMIT:
                sendUpgradeMessage(UPGRADE_COMMIT_CFM, null);
                break;
        }
    }

    public void abortUpgrade() {
        if (!mIsUpdating) {
            return;
        }

        sendUpgradeMessage(UPGRADE_ABORT_REQ, null);
        endUpgrade();
    }

    public int getResumePoint() {
        return mResumePoint;
    }

    public boolean isUpdating() {
        return mIsUpdating;
    }

    /**
     * Called when the GAIA response endpoint notifies. Vendor packets of other vendors are ignored.
     */
    public void onReceiveGAIAPacket(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH || readUnsigned(data, 0, 2) != VENDOR_ID) {
            return;
        }

        final int command = readUnsigned(data, 2, 2);

        if ((command & ACK_MASK) != 0) {
            final int status = data.length > HEADER_LENGTH ? data[HEADER_LENGTH] & 0xFF : STATUS_SUCCESS;
            receiveAcknowledgement(command & ~ACK_MASK, status, data);
        } else if (command == COMMAND_EVENT_NOTIFICATION
                && data.length >= HEADER_LENGTH + 1 + UPGRADE_HEADER_LENGTH
                && (data[HEADER_LENGTH] & 0xFF) == EVENT_VMU_PACKET) {
            final int start = HEADER_LENGTH + 1;
            final int length = Math.min(readUnsigned(data, start + 1, 2), data.length - start - UPGRADE_HEADER_LENGTH);
            final byte[] content = new byte[length];
            System.arraycopy(data, start + UPGRADE_HEADER_LENGTH, content, 0, length);
            receiveUpgradeMessage(data[start] & 0xFF, content);
        }
    }

    /**
     * Called once notifications of the GAIA response endpoint are on. An upgrade interrupted by a
     * lost link starts its sequence again here.
     */
    public void onGAIAConnectionReady() {
        if (mIsUpdating) {
            startSession();
        }
    }

    /**
     * Asks the device to use RWCP on the data endpoint (or not). The result arrives through
     * onRWCPEnabled or onRWCPNotSupported.
     */
    public void setRWCPMode(boolean enabled) {
        mRequestedRWCPMode = enabled;
        sendCommand(COMMAND_SET_DATA_ENDPOINT_MODE, new byte[]{(byte) (enabled ? DATA_ENDPOINT_MODE_RWCP : DATA_ENDPOINT_MODE_NONE)});
    }

    public boolean isRWCPEnabled() {
        return mIsRWCPEnabled;
    }

    /**
     * Asks the device which data endpoint mode it uses; the answer goes to onRWCPEnabled.
     */
    public void getRWCPStatus() {
        sendCommand(COMMAND_GET_DATA_ENDPOINT_MODE, null);
    }

    /**
     * The data endpoint cannot be used: data goes on the command endpoint from now on.
     */
    public void onRWCPNotSupported() {
        mIsRWCPEnabled = false;
    }

    /**
     * @param size the largest GAIA packet that fits one write (MTU - 3).
     */
    public void setPacketMaximumSize(int size) {
        mPacketMaximumSize = size;
    }

    /**
     * Forgets everything tied to the link (packet size, RWCP mode, transfer in flight) after a
     * disconnection. A running upgrade stays running so that it goes on after a reconnection.
     */
    public void reset() {
        mPacketMaximumSize = DEFAULT_PACKET_MAXIMUM_SIZE;
        mIsRWCPEnabled = false;
        mIsWaitingForDataAck = false;
        mBytesToSend = 0;
        mPendingConfirmation = CONFIRMATION_NONE;
    }

    /**
     * RWCP has delivered everything it was given. After the last byte of the file this moves on
     * to the validation.
     */
    public void onTransferFinished() {
        if (mIsUpdating && mIsRWCPEnabled && mResumePoint == ResumePoints.DATA_TRANSFER
                && mBytesToSend == 0 && mOffset >= mFileData.length) {
            requestValidation();
        }
    }

    private void startSession() {
        sendCommand(COMMAND_REGISTER_NOTIFICATION, new byte[]{(byte) EVENT_VMU_PACKET});
    }

    private void receiveAcknowledgement(int command, int status, byte[] packet) {
        final boolean success = status == STATUS_SUCCESS;

        switch (command) {
            case COMMAND_REGISTER_NOTIFICATION:
                if (mIsUpdating) {
                    if (success) {
                        sendCommand(COMMAND_VM_UPGRADE_CONNECT, null);
                    } else {
                        failUpgrade(UpgradeError.ACK_FAILED, status);
                    }
                }
                break;

            case COMMAND_VM_UPGRADE_CONNECT:
                if (mIsUpdating) {
                    mListener.onUpgradeSupported(success);
                    if (success) {
                        final CRC32 crc = new CRC32();
                        crc.update(mFileData);
                        sendUpgradeMessage(UPGRADE_SYNC_REQ, toBytes(crc.getValue(), 4));
                    } else {
                        mIsUpdating = false;
                    }
                }
                break;

            case COMMAND_VM_UPGRADE_DISCONNECT:
                if (success) {
                    mListener.onVMUpgradeDisconnected();
                }
                break;

            case COMMAND_VM_UPGRADE_CONTROL:
                if (!mIsUpdating) {
                    break;
                }
                if (!success) {
                    failUpgrade(UpgradeError.ACK_FAILED, status);
                } else if (mIsWaitingForDataAck) {
                    mIsWaitingForDataAck = false;
                    if (mBytesToSend > 0) {
                        sendNextDataPacket();
                    } else if (mOffset >= mFileData.length) {
                        requestValidation();
                    }
                }
                break;

            case COMMAND_SET_DATA_ENDPOINT_MODE:
                if (success) {
                    mIsRWCPEnabled = mRequestedRWCPMode;
                    mListener.onRWCPEnabled(mIsRWCPEnabled);
                } else if (mRequestedRWCPMode) {
                    mIsRWCPEnabled = false;
                    mListener.onRWCPNotSupported();
                }
                break;

            case COMMAND_GET_DATA_ENDPOINT_MODE:
                if (success && packet.length > HEADER_LENGTH + 1) {
                    mIsRWCPEnabled = (packet[HEADER_LENGTH + 1] & 0xFF) == DATA_ENDPOINT_MODE_RWCP;
                    mListener.onRWCPEnabled(mIsRWCPEnabled);
                } else {
                    mIsRWCPEnabled = false;
                    mListener.onRWCPNotSupported();
                }
                break;
        }
    }

    private void receiveUpgradeMessage(int opcode, byte[] content) {
        if (!mIsUpdating) {
            return;
        }

        switch (opcode) {
            case UPGRADE_SYNC_CFM:
                if (content.length > 0) {
                    setResumePoint(content[0] & 0xFF);
                }
                sendUpgradeMessage(UPGRADE_START_REQ, null);
                break;

            case UPGRADE_START_CFM:
                if (content.length > 0 && (content[0] & 0xFF) != STATUS_SUCCESS) {
                    failUpgrade(UpgradeError.DEVICE_ERROR, content[0] & 0xFF);
                } else {
                    continueFromResumePoint();
                }
                break;

            case UPGRADE_DATA_BYTES_REQ:
                if (content.length >= 8) {
                    sendRequestedData(readUnsigned(content, 0, 4), readUnsigned(content, 4, 4));
                }
                break;

            case UPGRADE_TRANSFER_COMPLETE_IND:
                setResumePoint(ResumePoints.TRANSFER_COMPLETE);
                askConfirmation(CONFIRMATION_TRANSFER_COMPLETE);
                break;

            case UPGRADE_COMMIT_REQ:
                setResumePoint(ResumePoints.COMMIT);
                askConfirmation(CONFIRMATION_COMMIT);
                break;

            case UPGRADE_COMPLETE_IND:
                endUpgrade();
                mListener.onUpgradeFinish();
                break;

            case UPGRADE_ERROR_IND:
                failUpgrade(UpgradeError.DEVICE_ERROR, content.length >= 2 ? readUnsigned(content, 0, 2) : 0);
                break;
        }
    }

    private void continueFromResumePoint() {
        switch (mResumePoint) {
            case ResumePoints.DATA_TRANSFER:
                sendUpgradeMessage(UPGRADE_START_DATA_REQ, null);
                break;
            case ResumePoints.VALIDATION:
                sendUpgradeMessage(UPGRADE_IS_VALIDATION_DONE_REQ, null);
                break;
            case ResumePoints.TRANSFER_COMPLETE:
                askConfirmation(CONFIRMATION_TRANSFER_COMPLETE);
                break;
            case ResumePoints.IN_PROGRESS:
                askConfirmation(CONFIRMATION_IN_PROGRESS);
                break;
            case ResumePoints.COMMIT:
                askConfirmation(CONFIRMATION_COMMIT);
                break;
        }
    }

    private void sendRequestedData(int length, int offset) {
        mOffset = offset;
        mBytesToSend = Math.max(0, Math.min(length, mFileData.length - offset));

        if (mIsRWCPEnabled) {
            while (mBytesToSend > 0) {
                sendNextDataPacket();
            }
        } else if (mBytesToSend > 0) {
            sendNextDataPacket();
        }
    }

    private void sendNextDataPacket() {
        // GAIA header, upgrade message header and the "last" flag, plus the RWCP header byte.
        final int overhead = HEADER_LENGTH + UPGRADE_HEADER_LENGTH + 1 + (mIsRWCPEnabled ? 1 : 0);
        final int size = Math.min(Math.max(1, mPacketMaximumSize - overhead), mBytesToSend);
        final boolean isLast = mOffset + size >= mFileData.length;

        final byte[] content = new byte[size + 1];
        content[0] = (byte) (isLast ? 1 : 0);
        System.arraycopy(mFileData, mOffset, content, 1, size);
        mOffset += size;
        mBytesToSend -= size;
        mIsWaitingForDataAck = !mIsRWCPEnabled;

        // Progress goes first: with RWCP, OtauBleService holds it until the segment is
        // acknowledged.
        mListener.onUploadProgress(new UploadProgress(mOffset * 100.0 / mFileData.length));
        mListener.sendGAIAPacket(buildPacket(COMMAND_VM_UPGRADE_CONTROL, buildUpgradeMessage(UPGRADE_DATA, content)), true);
    }

    private void requestValidation() {
        setResumePoint(ResumePoints.VALIDATION);
        sendUpgradeMessage(UPGRADE_IS_VALIDATION_DONE_REQ, null);
    }

    private void askConfirmation(int type) {
        mPendingConfirmation = type;
        mListener.askConfirmationFor(type);
    }

    private void setResumePoint(int resumePoint) {
        mResumePoint = resumePoint;
        mListener.onResumePointChanged(resumePoint);
    }

    private void failUpgrade(int type, int code) {
        Log.w(TAG, "Upgrade failed: type " + type + ", code " + code);
        endUpgrade();
        mListener.onUpgradeError(new UpgradeError(type, code));
    }

    private void endUpgrade() {
        mIsUpdating = false;
        mIsWaitingForDataAck = false;
        mBytesToSend = 0;
        mPendingConfirmation = CONFIRMATION_NONE;
        sendCommand(COMMAND_VM_UPGRADE_DISCONNECT, null);
    }

    private void sendUpgradeMessage(int opcode, byte[] content) {
        sendCommand(COMMAND_VM_UPGRADE_CONTROL, buildUpgradeMessage(opcode, content));
    }

    private boolean sendCommand(int command, byte[] payload) {
        return mListener.sendGAIAPacket(buildPacket(command, payload), false);
    }

    private static byte[] buildUpgradeMessage(int opcode, byte[] content) {
        final int length = content == null ? 0 : content.length;
        final byte[] message = new byte[UPGRADE_HEADER_LENGTH + length];
        message[0] = (byte) opcode;
        message[1] = (byte) (length >> 8);
        message[2] = (byte) length;

        if (length > 0) {
            System.arraycopy(content, 0, message, UPGRADE_HEADER_LENGTH, length);
        }

        return message;
    }

    private static byte[] buildPacket(int command, byte[] payload) {
        final int length = payload == null ? 0 : payload.length;
        final byte[] packet = new byte[HEADER_LENGTH + length];
        packet[0] = (byte) (VENDOR_ID >> 8);
        packet[1] = (byte) VENDOR_ID;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;

        if (length > 0) {
            System.arraycopy(payload, 0, packet, HEADER_LENGTH, length);
        }

        return packet;
    }

    private static int readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return (int) value;
    }

    private static byte[] toBytes(long value, int length) {
        final byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
        }
        return bytes;
    }

    private static byte[] readFile(File file) throws IOException {
        final byte[] data = new byte[(int) file.length()];
        final DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }

    public interface GaiaManagerListener {
        void onUpgradeError(UpgradeError error);

        void onUploadProgress(UploadProgress progress);

        /**
         * @param isAckReq true for upgrade DATA packets, which go through RWCP when it is
         *                 enabled; false for every other command, which goes on the command
         *                 endpoint.
         */
        boolean sendGAIAPacket(byte[] data, boolean isAckReq);

        void onResumePointChanged(int resumePoint);

        void onUpgradeFinish();

        void askConfirmationFor(int type);

        void onUpgradeSupported(boolean isSupported);

        void onRWCPEnabled(boolean enabled);

        void onRWCPNotSupported();

        void onVMUpgradeDisconnected();
    }
}
