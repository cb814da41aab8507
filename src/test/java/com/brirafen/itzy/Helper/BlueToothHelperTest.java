/*
 * Checks that BlueToothHelper.parseUUIDs collects service UUIDs from a raw advertising record. The
 * test hand-builds length, type and data structures and expects exactly the two service lists to
 * yield UUIDs, while the flags and the name yield none.
 */
package com.brirafen.itzy.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlueToothHelperTest {

    @Test
    public void parsesServiceUuidsFromScanRecord() {
        // The record is padded with zeros to 62 bytes, so the parser must stop at the zero-length
        // structure rather than read the padding as more entries.
        byte[] scanRecord = new byte[62];
        byte[] structures = {
                // flags
                0x02, 0x01, 0x06,
                // complete 128-bit list: 00001100-D102-11E1-9B23-00025B00A5A5, little-endian
                0x11, 0x07, (byte) 0xA5, (byte) 0xA5, 0x00, 0x5B, 0x02, 0x00, 0x23, (byte) 0x9B,
                (byte) 0xE1, 0x11, 0x02, (byte) 0xD1, 0x00, 0x11, 0x00, 0x00,
                // incomplete 16-bit list: 0x180F
                0x03, 0x02, 0x0F, 0x18,
                // complete local name "IT"
                0x03, 0x09, 0x49, 0x54,
        };
        System.arraycopy(structures, 0, scanRecord, 0, structures.length);

        List<UUID> uuids = BlueToothHelper.getInstance().parseUUIDs(scanRecord);

        assertEquals(2, uuids.size());
        assertTrue(uuids.contains(UUID.fromString("00001100-D102-11E1-9B23-00025B00A5A5")));
        // A 16-bit UUID is placed onto the Bluetooth base UUID, so 0x180F becomes
        // 0000180F-0000-1000-8000-00805F9B34FB.
        assertTrue(uuids.contains(UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB")));
    }
}
