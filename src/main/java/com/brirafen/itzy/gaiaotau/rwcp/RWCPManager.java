package com.brirafen.itzy.gaiaotau.rwcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;

/**
 * Reliable Write Command Protocol (RWCP) client. It carries data over the GAIA data endpoint,
 * which is written without response, and makes the transfer reliable with sequence numbers,
 * acknowledgements from the device and resending.
 *
 * <p>Segment = one header byte + payload. Header: opcode in bits 7-6, sequence number (0-63) in
 * bits 5-0.
 * <ul>
 * <li>App to device: DATA (0) + one queued data item, SYN (1) without payload, RST (2) without
 * payload.</li>
 * <li>Device to app: DATA_ACK (0), SYN_ACK (1), RST (2), GAP (3), all without payload.</li>
 * </ul>
 *
 * <p>Session: the first {@link #sendData(byte[])} while idle sends SYN with sequence 0; the
 * device answers SYN_ACK. DATA segments are then numbered from 1 (modulo 64), at most
 * {@link #WINDOW_SIZE} unacknowledged at a time. DATA_ACK n acknowledges every outstanding segment
 * up to and including sequence n. GAP n says the device missed the segment after n: everything up
 * to n counts as acknowledged and the rest is sent again. When no acknowledgement arrives within
 * {@link #TIMEOUT_MS}, the SYN or every unacknowledged DATA segment is sent again; after
 * {@link #MAX_RESENDS} timeouts in a row without progress the transfer fails. Once all the data is
 * acknowledged the app sends RST to close the session and reports the end of the transfer. An
 * RST from the device during a session fails the transfer; at other times (the device's answer to
 * a closing RST) it is ignored.
 */
public class RWCPManager {

    private static final String TAG = "RWCPManager";

    private static final int OPCODE_SHIFT = 6;
    private static final int SEQUENCE_MASK = 0x3F;
    private static final int SEQUENCE_COUNT = 64;

    /* Opcodes sent by the app */
    private static final int OPCODE_DATA = 0;
    private static final int OPCODE_SYN = 1;
    private static final int OPCODE_RST = 2;

    /* Opcodes sent by the device */
    private static final int OPCODE_DATA_ACK = 0;
    private static final int OPCODE_SYN_ACK = 1;
    private static final int OPCODE_RST_FROM_DEVICE = 2;
    private static final int OPCODE_GAP = 3;

    /** Unacknowledged DATA segments allowed at once; below half the sequence space. */
    private static final int WINDOW_SIZE = 15;
    /** Time to wait for an acknowledgement before sending again. */
    private static final int TIMEOUT_MS = 1000;
    /** Timeouts in a row after which the transfer fails. */
    private static final int MAX_RESENDS = 5;

    /* Session states */
    private static final int STATE_LISTEN = 0;
    private static final int STATE_SYN_SENT = 1;
    private static final int STATE_ESTABLISHED = 2;

    private final RWCPListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    /** Data items not sent yet. */
    private final LinkedList<byte[]> mPendingData = new LinkedList<>();
    /** DATA segments sent and not acknowledged yet, oldest first. */
    private final LinkedList<Segment> mUnacknowledged = new LinkedList<>();

    private int mState = STATE_LISTEN;
    private int mNextSequence = 0;
    private int mResendCount = 0;
    private boolean mIsTimerRunning = false;
    private boolean mShowDebugLogs = false;

    public RWCPManager(RWCPListener listener) {
        mListener = listener;
    }

    public synchronized boolean isInProgress() {
        return mState != STATE_LISTEN;
    }

    public void showDebugLogs(boolean show) {
        mShowDebugLogs = show;
    }

    /**
     * Queues one data item, sent as one DATA segment. Opens a session when none is running.
     * @return false only when a needed SYN could not be written.
     */
    public synchronized boolean sendData(byte[] data) {
        mPendingData.add(data);

        if (mState == STATE_LISTEN) {
            mState = STATE_SYN_SENT;
            mNextSequence = 0;
            mResendCount = 0;
            final boolean sent = sendSegment(OPCODE_SYN, 0, null);
            startTimer();
            return sent;
        }

        if (mState == STATE_ESTABLISHED) {
            sendPendingData();
        }

        return true;
    }

    /**
     * Stops the session: sends RST when one is running and drops all queued data.
     */
    public synchronized void cancelTransfer() {
        if (mState != STATE_LISTEN) {
            sendSegment(OPCODE_RST, mNextSequence, null);
        }

        resetSession();
    }

    public synchronized void onReceiveRWCPSegment(byte[] segment) {
        if (segment == null || segment.length < 1) {
            return;
        }

        final int opcode = (segment[0] & 0xFF) >>> OPCODE_SHIFT;
        final int sequence = segment[0] & SEQUENCE_MASK;

        if (mShowDebugLogs) {
            Log.d(TAG, "Received segment opcode=" + opcode + " sequence=" + sequence);
        }

        switch (opcode) {
            case OPCODE_SYN_ACK:
                if (mState == STATE_SYN_SENT) {
                    stopTimer();
                    mState = STATE_ESTABLISHED;
                    mNextSequence = 1;
                    mResendCount = 0;
                    sendPendingData();
                }
                break;

            case OPCODE_DATA_ACK:
                if (mState == STATE_ESTABLISHED) {
                    onAcknowledgement(sequence, false);
                }
                break;

            case OPCODE_GAP:
                if (mState == STATE_ESTABLISHED) {
                    onAcknowledgement(sequence, true);
                }
                break;

            case OPCODE_RST_FROM_DEVICE:
                if (mState == STATE_ESTABLISHED) {
                    Log.w(TAG, "Session reset by the device");
                    failTransfer();
                }
                break;
        }
    }

    /**
     * Removes the segments up to and including sequence and reports them. Closes the session when
     * everything is acknowledged; otherwise sends the rest again after a GAP, sends more queued
     * data and restarts the timer.
     */
    private void onAcknowledgement(int sequence, boolean isGap) {
        int index = -1;
        for (int i = 0; i < mUnacknowledged.size(); i++) {
            if (mUnacknowledged.get(i).sequence == sequence) {
                index = i;
                break;
            }
        }

        if (index < 0 && !isGap) {
            // Duplicate or stale acknowledgement.
            return;
        }

        if (index >= 0) {
            for (int i = 0; i <= index; i++) {
                mUnacknowledged.removeFirst();
            }
            mResendCount = 0;
            mListener.onTransferProgress(index + 1);

            if (mUnacknowledged.isEmpty() && mPendingData.isEmpty()) {
                sendSegment(OPCODE_RST, mNextSequence, null);
                resetSession();
                mListener.onTransferFinished();
                return;
            }
        }

        if (isGap) {
            for (Segment segment : mUnacknowledged) {
                write(segment.bytes);
            }
        }

        sendPendingData();
        startTimer();
    }

    private void sendPendingData() {
        while (mUnacknowledged.size() < WINDOW_SIZE && !mPendingData.isEmpty()) {
            final Segment segment = new Segment(mNextSequence, buildSegment(OPCODE_DATA, mNextSequence, mPendingData.poll()));
            mNextSequence = (mNextSequence + 1) % SEQUENCE_COUNT;
            mUnacknowledged.add(segment);
            write(segment.bytes);

            if (!mIsTimerRunning) {
                startTimer();
            }
        }
    }

    private synchronized void onTimeout() {
        mIsTimerRunning = false;

        if (mState == STATE_LISTEN) {
            return;
        }

        if (++mResendCount > MAX_RESENDS) {
            Log.w(TAG, "No acknowledgement after " + MAX_RESENDS + " resends");
            failTransfer();
            return;
        }

        if (mState == STATE_SYN_SENT) {
            sendSegment(OPCODE_SYN, 0, null);
        } else {
            for (Segment segment : mUnacknowledged) {
                write(segment.bytes);
            }
        }
        startTimer();
    }

    private void failTransfer() {
        sendSegment(OPCODE_RST, mNextSequence, null);
        resetSession();
        mListener.onTransferFailed();
    }

    private void resetSession() {
        stopTimer();
        mPendingData.clear();
        mUnacknowledged.clear();
        mState = STATE_LISTEN;
        mResendCount = 0;
    }

    private void startTimer() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT_MS);
        mIsTimerRunning = true;
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mIsTimerRunning = false;
    }

    private boolean sendSegment(int opcode, int sequence, byte[] payload) {
        return write(buildSegment(opcode, sequence, payload));
    }

    private boolean write(byte[] segment) {
        if (mShowDebugLogs) {
            Log.d(TAG, "Sending segment opcode=" + ((segment[0] & 0xFF) >>> OPCODE_SHIFT) + " sequence=" + (segment[0] & SEQUENCE_MASK));
        }

        return mListener.sendRWCPSegment(segment);
    }

    private static byte[] buildSegment(int opcode, int sequence, byte[] payload) {
        final int length = payload == null ? 0 : payload.length;
        final byte[] segment = new byte[1 + length];
        segment[0] = (byte) ((opcode << OPCODE_SHIFT) | (sequence & SEQUENCE_MASK));

        if (length > 0) {
            System.arraycopy(payload, 0, segment, 1, length);
        }

        return segment;
    }

    private static class Segment {
        final int sequence;
        final byte[] bytes;

        Segment(int sequence, byte[] bytes) {
            this.sequence = sequence;
            this.bytes = bytes;
        }
    }

    public interface RWCPListener {
        /** Writes one segment on the GAIA data endpoint. */
        boolean sendRWCPSegment(byte[] segment);

        /** The device did not acknowledge in time, or reset the session. */
        void onTransferFailed();

        /** Every queued data item has been acknowledged. */
        void onTransferFinished();

        /** @param acknowledged number of DATA segments the last acknowledgement covered. */
        void onTransferProgress(int acknowledged);
    }
}
