/*
 * Runs GaiaUpgradeManager's whole VM upgrade against a device scripted in this test. The listener
 * queues every outgoing GAIA packet. runDevice takes the packets in order: it records data,
 * acknowledges each command with STATUS_SUCCESS and answers upgrade opcodes with the events that
 * move the manager on. The manager's reactions queue more packets, which the same loop handles.
 * Flags set before the run choose the script: a plain upgrade through a reboot, data sent over
 * RWCP, or an error on sync.
 */
package com.brirafen.itzy.gaiaotau.gaia;

import static com.brirafen.itzy.gaiaotau.gaia.GaiaUpgradeManager.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualcomm.libraries.vmupgrade.UpgradeError;
import com.qualcomm.libraries.vmupgrade.UploadProgress;
import com.qualcomm.libraries.vmupgrade.codes.ResumePoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Runs the upgrade against a scripted device that answers each packet after the send returns,
 * as a real link does.
 */
@RunWith(RobolectricTestRunner.class)
public class GaiaUpgradeManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 30 bytes split into 12 file bytes per packet (11 over RWCP), so the last data packet is
     * short in both transfer tests.
     */
    private final byte[] firmware = new byte[30];
    private File file;

    /* What the app sent, not yet answered, with the RWCP flag */
    private final Deque<byte[]> toDevice = new ArrayDeque<>();
    /**
     * Kept in step with toDevice: each loop pass in runDevice polls one entry from each.
     */
    private final Deque<Boolean> toDeviceFlags = new ArrayDeque<>();
    private final List<byte[]> sent = new ArrayList<>();
    private final List<Integer> resumePoints = new ArrayList<>();
    private final List<Integer> confirmations = new ArrayList<>();
    /**
     * Holds the file bytes of every DATA packet, taken from byte 8 on, so it equals firmware once
     * the transfer is complete.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<Integer> dataPacketSizes = new ArrayList<>();
    private UploadProgress lastProgress;
    private UpgradeError error;
    private boolean finished;

    /* Device script */
    private boolean rebooted;
    /**
     * Makes the device answer SYNC_REQ with an error event instead of SYNC_CFM.
     */
    private boolean errorOnSync;
    /**
     * Set from the last-packet flag of RWCP data, since those packets get no GAIA reply that would
     * show the end.
     */
    private boolean rwcpDataDone;

    private final GaiaUpgradeManager manager = new GaiaUpgradeManager(new GaiaUpgradeManager.GaiaManagerListener() {
        @Override
        public void onUpgradeError(UpgradeError e) {
            error = e;
        }

        @Override
        public void onUploadProgress(UploadProgress progress) {
            lastProgress = progress;
        }

        @Override
        public boolean sendGAIAPacket(byte[] data, boolean isAckReq) {
            toDevice.add(data);
            toDeviceFlags.add(isAckReq);
            sent.add(data);
            return true;
        }

        @Override
        public void onResumePointChanged(int resumePoint) {
            resumePoints.add(resumePoint);
        }

        @Override
        public void onUpgradeFinish() {
            finished = true;
        }

        @Override
        public void askConfirmationFor(int type) {
            confirmations.add(type);
            // Confirms at once inside the callback, so the manager carries on within the same
            // runDevice loop without a test step.
            manager.sendConfirmation(type, true);
        }

        @Override
        public void onUpgradeSupported(boolean isSupported) {
        }

        @Override
        public void onRWCPEnabled(boolean enabled) {
        }

        @Override
        public void onRWCPNotSupported() {
        }

        @Override
        public void onVMUpgradeDisconnected() {
        }
    });

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < firmware.length; i++) {
            // A counting pattern makes any lost, repeated or misplaced byte show in the array
            // comparison; values past 127 become negative bytes, which the file keeps as written.
            firmware[i] = (byte) (i * 7);
        }
        file = folder.newFile("firmware.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
    }

    private static int command(byte[] packet) {
        // Bytes 2 and 3, after the vendor id, hold the command big-endian: 0x12,0x34 gives 0x1234.
        return ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
    }

    private void reply(int command, int... payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[0] = (byte) (VENDOR_ID >> 8);
        packet[1] = (byte) VENDOR_ID;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            packet[4 + i] = (byte) payload[i];
        }
        // The reply reaches the manager synchronously, so anything it sends in answer is queued
        // before this returns and is handled by the same runDevice loop.
        manager.onReceiveGAIAPacket(packet);
    }

    private void event(int opcode, int... content) {
        int[] payload = new int[4 + content.length];
        payload[0] = EVENT_VMU_PACKET;
        payload[1] = opcode;
        // Byte 2, the length's high byte, stays 0 because no event content here is longer than 8
        // bytes.
        payload[3] = content.length;
        System.arraycopy(content, 0, payload, 4, content.length);
        reply(COMMAND_EVENT_NOTIFICATION, payload);
    }

    private void runDevice() {
        while (!toDevice.isEmpty()) {
            byte[] packet = toDevice.poll();
            // A packet counts as RWCP only if it was sent with the flag while the manager has RWCP
            // enabled; otherwise it is handled as plain GAIA.
            boolean overRwcp = toDeviceFlags.poll() && manager.isRWCPEnabled();
            int command = command(packet);
            // The upgrade opcode is the first byte after the 4-byte header; -1 marks other
            // commands, so no opcode branch below matches them.
            int opcode = command == COMMAND_VM_UPGRADE_CONTROL ? packet[4] : -1;

            if (opcode == UPGRADE_DATA) {
                dataPacketSizes.add(packet.length);
                // Data packet layout: header bytes 0 to 3, opcode 4, length 5 and 6, last-packet
                // flag 7, file bytes from 8.
                received.write(packet, 8, packet.length - 8);
                if (overRwcp) {
                    // RWCP data gets no GAIA acknowledgement; the test ends the RWCP transfer.
                    rwcpDataDone = packet[7] == 1;
                    continue;
                }
            }

            // The acknowledgement is the same command with ACK_MASK set and STATUS_SUCCESS as its
            // only payload byte.
            reply(command | ACK_MASK, STATUS_SUCCESS);

            if (opcode == UPGRADE_SYNC_REQ) {
                if (errorOnSync) {
                    event(UPGRADE_ERROR_IND, 0x00, 0x21);
                } else {
                    // After the reboot the device reports IN_PROGRESS instead of DATA_TRANSFER,
                    // which leads the manager to the in-progress confirmation and the commit.
                    event(UPGRADE_SYNC_CFM, rebooted ? ResumePoints.IN_PROGRESS : ResumePoints.DATA_TRANSFER);
                }
            } else if (opcode == UPGRADE_START_REQ) {
                event(UPGRADE_START_CFM, STATUS_SUCCESS);
            } else if (opcode == UPGRADE_START_DATA_REQ) {
                // Requests the whole file at once: a 4-byte length of 30, then a zero 4-byte
                // offset.
                event(UPGRADE_DATA_BYTES_REQ, 0, 0, 0, firmware.length, 0, 0, 0, 0);
            } else if (opcode == UPGRADE_IS_VALIDATION_DONE_REQ) {
                event(UPGRADE_TRANSFER_COMPLETE_IND);
            } else if (opcode == UPGRADE_TRANSFER_COMPLETE_RES) {
                // The device reboots on the new image: the link drops and comes back.
                rebooted = true;
                // Packets queued before the drop are lost, as in a real reboot; reset then
                // onGAIAConnectionReady makes the manager sync again, and that SYNC_REQ now gets
                // IN_PROGRESS.
                toDevice.clear();
                toDeviceFlags.clear();
                manager.reset();
                manager.onGAIAConnectionReady();
            } else if (opcode == UPGRADE_IN_PROGRESS_RES) {
                event(UPGRADE_COMMIT_REQ);
            } else if (opcode == UPGRADE_COMMIT_CFM) {
                event(UPGRADE_COMPLETE_IND);
            }
        }
    }

    @Test
    public void upgradesFromStartToFinishThroughAReboot() {
        manager.startUpgrade(file);
        runDevice();

        assertTrue(finished);
        assertNull(error);
        assertFalse(manager.isUpdating());
        // With 12 file bytes after each 8-byte header, 12 + 12 + 6 = 30, so the last packet is 6 +
        // 8 = 14 bytes.
        assertArrayEquals(firmware, received.toByteArray());
        // 20-byte packets hold 12 bytes of the file each.
        assertEquals(List.of(20, 20, 14), dataPacketSizes);
        assertEquals(100.0, lastProgress.getPercentage(), 0.001);
        assertEquals(List.of(ResumePoints.DATA_TRANSFER, ResumePoints.VALIDATION, ResumePoints.TRANSFER_COMPLETE,
                ResumePoints.IN_PROGRESS, ResumePoints.COMMIT), resumePoints);
        // Each confirmation was asked for once, in the order of the resume points that need one.
        assertEquals(List.of(CONFIRMATION_TRANSFER_COMPLETE, CONFIRMATION_IN_PROGRESS, CONFIRMATION_COMMIT), confirmations);
        // The upgrade ends by disconnecting the upgrade session, here after success and in the
        // error test as well.
        assertEquals(COMMAND_VM_UPGRADE_DISCONNECT, command(sent.get(sent.size() - 1)));
    }

    @Test
    public void withRwcpDataGoesToRwcpAndValidationWaitsForTheTransferEnd() {
        manager.setRWCPMode(true);
        // This first run only answers the packets setRWCPMode sent, which turns RWCP on before the
        // upgrade starts.
        runDevice();
        assertTrue(manager.isRWCPEnabled());

        manager.startUpgrade(file);
        runDevice();

        assertTrue(rwcpDataDone);
        // Over RWCP each packet is 19 bytes, leaving 11 file bytes: 11 + 11 + 8 = 30, so the last
        // packet is 8 + 8 = 16.
        assertArrayEquals(firmware, received.toByteArray());
        // One byte less per packet for the RWCP header.
        assertEquals(List.of(19, 19, 16), dataPacketSizes);
        // The end of the RWCP data alone does not start validation; the manager stays at
        // DATA_TRANSFER.
        assertEquals(List.of(ResumePoints.DATA_TRANSFER), resumePoints);

        // Signals the end of the RWCP transfer; the next runDevice then plays out validation,
        // reboot and commit to the finish.
        manager.onTransferFinished();
        runDevice();

        assertEquals(ResumePoints.VALIDATION, (int) resumePoints.get(1));
        assertTrue(finished);
    }

    @Test
    public void deviceErrorEndsTheUpgrade() {
        errorOnSync = true;

        manager.startUpgrade(file);
        runDevice();

        assertEquals(UpgradeError.DEVICE_ERROR, error.getType());
        // The code is read from the error event's two content bytes, 0x00 and 0x21.
        assertEquals(0x21, error.getCode());
        assertFalse(manager.isUpdating());
        assertFalse(finished);
        assertEquals(COMMAND_VM_UPGRADE_DISCONNECT, command(sent.get(sent.size() - 1)));
    }
}
