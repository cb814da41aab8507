// Stand-in for the light stick itself (the Bluetooth LE device of model 1010, 1020 or NORDIC that
// the app finds, pairs and drives), written from its callers in this app (Connect/ConnectActivity,
// gaiaotau/services/OtauBleService, gaiaotau/gaia/LightStickManager, gaiaotau/gaia/
// GaiaUpgradeManager, gaiaotau/rwcp/RWCPManager, Main/MainActivity*, Place/PlaceConfirmActivity).
package com.brirafen.itzy.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qualcomm.libraries.ble.Characteristics;
import com.qualcomm.libraries.ble.Services;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A light stick under Robolectric's Bluetooth shadows. {@link #install} registers it with the
 * shadows: scans (name filter) find it, and a GATT connection to its address reaches it. It then
 * connects (posted to the main looper), offers the GAIA and light-stick services of its model
 * (UUIDs from the stubs' name tables), and answers on the main looper after each write returns.
 * <p>
 * Light-stick packets (command characteristic) are recorded in {@link #written()}, empty ones too.
 * It answers only the packets whose command it can read; notifications go out on the command
 * characteristic (1010, 1020) or the response characteristic (NORDIC), only once the app has
 * turned them on. Replies put their values where the app's parsers read them:
 * <ul>
 * <li>FF 18 (firmware version): FF 18 02 major minor FF.</li>
 * <li>FF AD 03 02 p1 p2 FF (pin confirm): FF AD 04 result 02 p1 p2 FF, result 1 when p1/p2 are
 * the stick's pins, else 2.</li>
 * <li>FF C1/C5/C7/C9 (seat or control data written): FF cmd length 01 data FF, the data echoed
 * from byte 4 on.</li>
 * </ul>
 * Every other reply (battery FF 16, version and seat FF 21, pin registration FF AD flag 1, C3, C6,
 * C8, CA, A0) is sent by the holder with {@link #reply(byte[])}, as the stick would answer the
 * app's empty command packets. A registration reply with result 1 gives the stick its pins.
 * <p>
 * GAIA (command and response characteristics) and RWCP (data characteristic): the device side of
 * the VM upgrade described in GaiaUpgradeManager, without the reboot: every command is
 * acknowledged with status 0, SYNC_REQ gets SYNC_CFM(data transfer), START_REQ START_CFM(0),
 * START_DATA_REQ and each completed request the next DATA_BYTES_REQ until the DATA marked last,
 * IS_VALIDATION_DONE_REQ TRANSFER_COMPLETE_IND, TRANSFER_COMPLETE_RES and IN_PROGRESS_RES
 * COMMIT_REQ, COMMIT_CFM COMPLETE_IND. The received file is {@link #image()}.
 */
public class LightStickStandIn {

    private static final int RSSI = -50;
    /** Bytes asked for by each DATA_BYTES_REQ. */
    private static final int CHUNK = 1024;

    private static final UUID CLIENT_CONFIGURATION = Characteristics.getCharacteristicUUID("Client Characteristic Configuration");

    /* GAIA, as GaiaUpgradeManager frames it */
    private static final int VENDOR_ID = 0x000A;
    private static final int ACK_MASK = 0x8000;
    private static final int COMMAND_SET_DATA_ENDPOINT_MODE = 0x022E;
    private static final int COMMAND_GET_DATA_ENDPOINT_MODE = 0x02AE;
    private static final int COMMAND_VM_UPGRADE_CONTROL = 0x0642;
    private static final int COMMAND_EVENT_NOTIFICATION = 0x4003;
    private static final int EVENT_VMU_PACKET = 0x12;
    private static final int UPGRADE_START_REQ = 0x01;
    private static final int UPGRADE_START_CFM = 0x02;
    private static final int UPGRADE_DATA_BYTES_REQ = 0x03;
    private static final int UPGRADE_DATA = 0x04;
    private static final int UPGRADE_TRANSFER_COMPLETE_IND = 0x07;
    private static final int UPGRADE_TRANSFER_COMPLETE_RES = 0x08;
    private static final int UPGRADE_IN_PROGRESS_RES = 0x09;
    private static final int UPGRADE_COMMIT_REQ = 0x0A;
    private static final int UPGRADE_COMMIT_CFM = 0x0B;
    private static final int UPGRADE_COMPLETE_IND = 0x0D;
    private static final int UPGRADE_SYNC_REQ = 0x0E;
    private static final int UPGRADE_SYNC_CFM = 0x0F;
    private static final int UPGRADE_START_DATA_REQ = 0x10;
    private static final int UPGRADE_IS_VALIDATION_DONE_REQ = 0x11;
    private static final int RESUME_POINT_DATA_TRANSFER = 0;

    /* RWCP, as RWCPManager frames it */
    private static final int RWCP_DATA = 0;
    private static final int RWCP_SYN = 1;
    private static final int RWCP_RST = 2;
    private static final int RWCP_GAP = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String model;
    private final String address;
    private final List<byte[]> written = new ArrayList<>();
    private int major;
    private int minor;
    private int pin1 = 0;
    private int pin2 = 0;
    private Context context;
    private boolean bonding;

    /* The current link */
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected;
    private BluetoothGattCharacteristic lightStickCommand;
    private BluetoothGattCharacteristic lightStickReplies;
    private BluetoothGattCharacteristic gaiaCommand;
    private BluetoothGattCharacteristic gaiaResponse;
    private BluetoothGattCharacteristic gaiaData;

    /* Upgrade */
    private int dataEndpointMode = 0;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int bytesExpected;
    private int rwcpExpected;

    private LightStickStandIn(String model, String address) {
        this.model = model;
        this.address = address;
        // the server's current firmware of each model (stubs/host-data/version.json)
        major = 1;
        minor = "1010".equals(model) ? 3 : "1020".equals(model) ? 6 : 2;
    }

    /**
     * Registers a stick with the shadows and switches the phone's Bluetooth on.
     * @param model "1010", "1020" or "NORDIC": which services it offers.
     * @param name the name it advertises, e.g. "ITZY LIGHT RING V2".
     */
    public static LightStickStandIn install(Context context, String model, String name, String address) {
        final LightStickStandIn stick = new LightStickStandIn(model, address);
        stick.context = context;
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(stick::onNewGattConnection);

        final byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        final byte[] advertisement = new byte[nameBytes.length + 2];
        advertisement[0] = (byte) (nameBytes.length + 1);
        advertisement[1] = (byte) ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(nameBytes, 0, advertisement, 2, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement), RSSI, SystemClock.elapsedRealtimeNanos()));
        return stick;
    }

    /** The light-stick packets the app wrote, in order. */
    public List<byte[]> written() {
        return new ArrayList<>(written);
    }

    /** Sends a light-stick packet to the app now, if the link is up and notifications are on. */
    public void reply(byte[] packet) {
        if (packet.length > 6 && (packet[1] & 0xFF) == 0xAD && packet[3] == 1 && packet[4] == 1) {
            pin1 = packet[5] & 0xFF;
            pin2 = packet[6] & 0xFF;
        }
        notify(lightStickReplies, packet);
    }

    /** Pins of a stick paired before; the answer to the app's pin confirm checks them. */
    public void setPins(int pin1, int pin2) {
        this.pin1 = pin1;
        this.pin2 = pin2;
    }

    public void setFirmwareVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * A stick that lets its GAIA data endpoint be read only once bonded: the first read from an
     * unbonded phone fails with insufficient authentication, and the phone then bonds with it.
     */
    public void needBonding() {
        bonding = true;
    }

    /** The bytes the stick received through the VM upgrade. */
    public byte[] image() {
        return image.toByteArray();
    }

    /***********************************************************************************************
     * LINK
     **********************************************************************************************/

    private void onNewGattConnection(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        final boolean nordic = "NORDIC".equals(model);
        final String gaiaName = nordic ? "BAND" : model;
        final String stickName = nordic ? "Band" : model;

        final BluetoothGattService gaiaService = service(nordic ? "NORDIC BAND GAIA" : "CSR " + model + " GAIA");
        gaiaCommand = characteristic(gaiaService, "CSR GAIA " + gaiaName + " Command Endpoint");
        gaiaResponse = characteristic(gaiaService, "CSR GAIA " + gaiaName + " Response Endpoint");
        gaiaData = characteristic(gaiaService, "CSR GAIA " + gaiaName + " Data Endpoint");

        final BluetoothGattService stickService = service("Light Stick " + (nordic ? "Nordic" : model) + " Service");
        lightStickCommand = characteristic(stickService, "Light Stick " + stickName + " Command Endpoint");
        final BluetoothGattCharacteristic stickResponse = characteristic(stickService, "Light Stick " + stickName + " Response Endpoint");
        characteristic(stickService, "Light Stick " + stickName + " Data Endpoint");
        lightStickReplies = nordic ? stickResponse : lightStickCommand;

        for (BluetoothGattService service : Arrays.asList(gaiaService, stickService)) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }

        gatt = newGatt;
        app = shadow.getGattCallback();
        connected = false;
        dataEndpointMode = 0;
        shadow.setGattCallback(new Link());
        mainHandler.post(() -> {
            if (gatt == newGatt) {
                shadow.notifyConnection(address);
            }
        });
    }

    private static BluetoothGattService service(String name) {
        return new BluetoothGattService(Services.getStringServiceUUID(name), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String name) {
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(Characteristics.getCharacteristicUUID(name),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // a value to read: the shadow answers no read of a characteristic without one
        characteristic.setValue(new byte[0]);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!connected || characteristic == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(CLIENT_CONFIGURATION).getValue())) {
            return;
        }
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    /**
     * Sits between the shadow GATT client and the app's callback: it passes every callback on and
     * sees the link state and the writes.
     */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final BluetoothDevice device = g.getDevice();
            if (bonding && characteristic == gaiaData && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                app.onCharacteristicRead(g, characteristic, BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
                shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
                return;
            }
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            app.onCharacteristicWrite(g, characteristic, status);

            if (characteristic == lightStickCommand) {
                written.add(value);
                mainHandler.post(() -> answerLightStick(value));
            } else if (characteristic == gaiaCommand) {
                mainHandler.post(() -> answerGaia(value));
            } else if (characteristic == gaiaData) {
                mainHandler.post(() -> answerRwcp(value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /***********************************************************************************************
     * LIGHT STICK
     **********************************************************************************************/

    private void answerLightStick(byte[] packet) {
        if (packet.length < 4 || (packet[0] & 0xFF) != 0xFF) {
            return;
        }

        final int command = packet[1] & 0xFF;
        if (command == 0x18) {
            reply(new byte[]{(byte) 0xFF, 0x18, 0x02, (byte) major, (byte) minor, (byte) 0xFF});
        } else if (command == 0xAD && packet.length > 5 && packet[3] == 2) {
            final boolean match = (packet[4] & 0xFF) == pin1 && (packet[5] & 0xFF) == pin2;
            reply(new byte[]{(byte) 0xFF, (byte) 0xAD, 0x04, (byte) (match ? 1 : 2), 0x02, packet[4], packet[5], (byte) 0xFF});
        } else if (command == 0xC1 || command == 0xC5 || command == 0xC7 || command == 0xC9) {
            final byte[] answer = new byte[packet.length + 1];
            answer[0] = (byte) 0xFF;
            answer[1] = packet[1];
            answer[2] = packet[2];
            answer[3] = 0x01;
            System.arraycopy(packet, 3, answer, 4, packet.length - 3);
            reply(answer);
        }
    }

    /***********************************************************************************************
     * GAIA AND RWCP
     **********************************************************************************************/

    private void answerGaia(byte[] packet) {
        if (packet.length < 4 || readUnsigned(packet, 0, 2) != VENDOR_ID) {
            return;
        }

        final int command = readUnsigned(packet, 2, 2);
        if (command == COMMAND_GET_DATA_ENDPOINT_MODE) {
            sendGaia(command | ACK_MASK, new byte[]{0, (byte) dataEndpointMode});
            return;
        }
        if (command == COMMAND_SET_DATA_ENDPOINT_MODE && packet.length > 4) {
            dataEndpointMode = packet[4];
        }
        sendGaia(command | ACK_MASK, new byte[]{0});
        if (command == COMMAND_VM_UPGRADE_CONTROL) {
            receiveUpgradeMessage(Arrays.copyOfRange(packet, 4, packet.length));
        }
    }

    /** RWCP segment: opcode in bits 7-6, sequence in bits 5-0; DATA carries one GAIA packet. */
    private void answerRwcp(byte[] segment) {
        if (segment.length < 1) {
            return;
        }

        final int opcode = (segment[0] & 0xFF) >>> 6;
        final int sequence = segment[0] & 0x3F;
        if (opcode == RWCP_SYN) {
            rwcpExpected = 1;
            notify(gaiaData, new byte[]{(byte) (RWCP_SYN << 6 | sequence)});
        } else if (opcode == RWCP_RST) {
            notify(gaiaData, new byte[]{(byte) (RWCP_RST << 6 | sequence)});
        } else if (opcode == RWCP_DATA && sequence != rwcpExpected) {
            notify(gaiaData, new byte[]{(byte) (RWCP_GAP << 6 | ((rwcpExpected + 63) % 64))});
        } else if (opcode == RWCP_DATA) {
            rwcpExpected = (sequence + 1) % 64;
            notify(gaiaData, new byte[]{(byte) (RWCP_DATA << 6 | sequence)});
            if (segment.length > 5 && readUnsigned(segment, 3, 2) == COMMAND_VM_UPGRADE_CONTROL) {
                receiveUpgradeMessage(Arrays.copyOfRange(segment, 5, segment.length));
            }
        }
    }

    /** Upgrade message: opcode, length (2 bytes), data. */
    private void receiveUpgradeMessage(byte[] message) {
        if (message.length < 3) {
            return;
        }

        final byte[] content = Arrays.copyOfRange(message, 3, message.length);
        switch (message[0] & 0xFF) {
            case UPGRADE_SYNC_REQ:
                image.reset();
                sendUpgradeMessage(UPGRADE_SYNC_CFM, new byte[]{RESUME_POINT_DATA_TRANSFER});
                break;
            case UPGRADE_START_REQ:
                sendUpgradeMessage(UPGRADE_START_CFM, new byte[]{0});
                break;
            case UPGRADE_START_DATA_REQ:
                requestBytes();
                break;
            case UPGRADE_DATA:
                if (content.length > 0) {
                    image.write(content, 1, content.length - 1);
                    bytesExpected -= content.length - 1;
                    if (content[0] == 0 && bytesExpected <= 0) {
                        requestBytes();
                    }
                }
                break;
            case UPGRADE_IS_VALIDATION_DONE_REQ:
                sendUpgradeMessage(UPGRADE_TRANSFER_COMPLETE_IND, null);
                break;
            case UPGRADE_TRANSFER_COMPLETE_RES:
            case UPGRADE_IN_PROGRESS_RES:
                sendUpgradeMessage(UPGRADE_COMMIT_REQ, null);
                break;
            case UPGRADE_COMMIT_CFM:
                sendUpgradeMessage(UPGRADE_COMPLETE_IND, null);
                break;
        }
    }

    private void requestBytes() {
        bytesExpected = CHUNK;
        final int offset = image.size();
        sendUpgradeMessage(UPGRADE_DATA_BYTES_REQ, new byte[]{0, 0, CHUNK >> 8, (byte) CHUNK,
                (byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset});
    }

    private void sendUpgradeMessage(int opcode, byte[] content) {
        final int length = content == null ? 0 : content.length;
        final byte[] payload = new byte[4 + length];
        payload[0] = EVENT_VMU_PACKET;
        payload[1] = (byte) opcode;
        payload[2] = (byte) (length >> 8);
        payload[3] = (byte) length;
        if (length > 0) {
            System.arraycopy(content, 0, payload, 4, length);
        }
        sendGaia(COMMAND_EVENT_NOTIFICATION, payload);
    }

    private void sendGaia(int command, byte[] payload) {
        final byte[] packet = new byte[4 + payload.length];
        packet[0] = (byte) (VENDOR_ID >> 8);
        packet[1] = (byte) VENDOR_ID;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        notify(gaiaResponse, packet);
    }

    private static int readUnsigned(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
