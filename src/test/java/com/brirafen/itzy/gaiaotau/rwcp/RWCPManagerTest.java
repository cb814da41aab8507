/*
 * Tests the sending side of RWCPManager with a listener that records each outgoing segment and
 * counts progress, finish and failure calls. A segment's first byte holds the opcode in its top
 * two bits and a sequence number in the low six, followed by any data. The tests feed device
 * answers to onReceiveRWCPSegment and advance the main looper's clock to fire the resend timer.
 * They check session opening, acknowledgement, gap recovery, closing and giving up.
 */
package com.brirafen.itzy.gaiaotau.rwcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RWCPManagerTest {

    private static final byte SYN = 0x40;
    /**
     * SYN and SYN_ACK are the same byte, opcode 1 in the top two bits with sequence 0; the device
     * answers a SYN with its own SYN.
     */
    private static final byte SYN_ACK = 0x40;
    /**
     * GAP is opcode 3; its low six bits name the last sequence the device received in order.
     */
    private static final byte GAP = (byte) 0xC0;

    private final List<byte[]> segments = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private int finished = 0;
    private int failed = 0;

    private final RWCPManager manager = new RWCPManager(new RWCPManager.RWCPListener() {
        @Override
        public boolean sendRWCPSegment(byte[] segment) {
            segments.add(segment);
            return true;
        }

        @Override
        public void onTransferFailed() {
            failed++;
        }

        @Override
        public void onTransferFinished() {
            finished++;
        }

        @Override
        public void onTransferProgress(int acknowledged) {
            progress.add(acknowledged);
        }
    });

    private static byte[] dataAck(int sequence) {
        // Opcode 0 with no payload acknowledges the given sequence, so the byte is just the
        // sequence number.
        return new byte[]{(byte) sequence};
    }

    @Test
    public void opensSessionSendsDataAndResendsUnacknowledgedOnTimeout() {
        manager.sendData(new byte[]{0x11});
        manager.sendData(new byte[]{0x22});
        // Data waits until the session opens: only the SYN has gone out.
        assertEquals(1, segments.size());
        assertArrayEquals(new byte[]{SYN}, segments.get(0));

        manager.onReceiveRWCPSegment(new byte[]{SYN_ACK});
        // Once SYN_ACK arrives, both queued payloads go out with sequences 1 and 2 in their first
        // byte.
        assertArrayEquals(new byte[]{0x01, 0x11}, segments.get(1));
        assertArrayEquals(new byte[]{0x02, 0x22}, segments.get(2));

        manager.onReceiveRWCPSegment(dataAck(1));
        // Each acknowledgement reports the number of segments it newly covers: one here, and one
        // again for sequence 2.
        assertEquals(List.of(1), progress);

        // No acknowledgement for segment 2: it is sent again after the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, segments.size());
        assertArrayEquals(new byte[]{0x02, 0x22}, segments.get(3));

        // The acknowledgement of 2 covers all the data, so the manager closes with RST carrying
        // the next sequence: 0x80 | 3 = 0x83.
        manager.onReceiveRWCPSegment(dataAck(2));
        assertEquals(List.of(1, 1), progress);
        // RST closes the session.
        assertArrayEquals(new byte[]{(byte) 0x83}, segments.get(4));
        assertEquals(1, finished);
        assertFalse(manager.isInProgress());
    }

    @Test
    public void gapAcknowledgesUpToItsSequenceAndResendsTheRest() {
        manager.sendData(new byte[]{0x11});
        manager.sendData(new byte[]{0x22});
        manager.sendData(new byte[]{0x33});
        manager.onReceiveRWCPSegment(new byte[]{SYN_ACK});
        segments.clear();

        // GAP 1 acknowledges segment 1 and gets segments 2 and 3 sent again at once, without
        // waiting for the timer.
        manager.onReceiveRWCPSegment(new byte[]{(byte) (GAP | 1)});

        assertEquals(List.of(1), progress);
        assertEquals(2, segments.size());
        assertArrayEquals(new byte[]{0x02, 0x22}, segments.get(0));
        assertArrayEquals(new byte[]{0x03, 0x33}, segments.get(1));
        assertTrue(manager.isInProgress());
    }

    @Test
    public void failsWhenTheDeviceNeverAnswers() {
        manager.sendData(new byte[]{0x11});

        // Six timer periods of 1000 ms pass with no SYN_ACK, enough for the manager to run out of
        // SYN retries and report one failure.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }

        assertEquals(1, failed);
        assertEquals(0, finished);
        assertFalse(manager.isInProgress());
        // SYN, five resent SYNs, then RST.
        assertEquals(7, segments.size());
        // Masking with 0xC0 keeps only the opcode bits; 0x80 is opcode 2, RST, whatever sequence
        // it carries.
        assertEquals(0x80, segments.get(6)[0] & 0xC0);
    }
}
