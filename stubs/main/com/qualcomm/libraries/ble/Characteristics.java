package com.qualcomm.libraries.ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Characteristics of the Qualcomm BLE library (no registry serves it), written from
 * its callers in this app: OtauBleService looks characteristic UUIDs up by name, and
 * {@link BLEService} looks up the Client Characteristic Configuration descriptor.
 * <p>
 * Each characteristic shares the 128-bit base of its service in {@link Services}; the first 32
 * bits are the service's value plus 1 (command), 2 (response) or 3 (data). The Nordic band light
 * stick is the exception: service 0001, command 0002, response 0003, data 0004.
 */
public final class Characteristics {

    private static final Map<String, UUID> CHARACTERISTICS = new HashMap<>();

    static {
        // Standard Bluetooth SIG descriptor used to turn notifications on and off
        CHARACTERISTICS.put("Client Characteristic Configuration", UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));

        // GAIA, service "CSR 1010 GAIA"
        CHARACTERISTICS.put("CSR GAIA 1010 Command Endpoint",      UUID.fromString("00001011-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA 1010 Response Endpoint",     UUID.fromString("00001012-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA 1010 Data Endpoint",         UUID.fromString("00001013-7B2E-4C1D-A5F3-1E9D3C6B8A40"));

        // GAIA, service "CSR 1020 GAIA"
        CHARACTERISTICS.put("CSR GAIA 1020 Command Endpoint",      UUID.fromString("00001021-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA 1020 Response Endpoint",     UUID.fromString("00001022-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA 1020 Data Endpoint",         UUID.fromString("00001023-7B2E-4C1D-A5F3-1E9D3C6B8A40"));

        // GAIA, service "NORDIC BAND GAIA"
        CHARACTERISTICS.put("CSR GAIA BAND Command Endpoint",      UUID.fromString("00001031-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA BAND Response Endpoint",     UUID.fromString("00001032-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        CHARACTERISTICS.put("CSR GAIA BAND Data Endpoint",         UUID.fromString("00001033-7B2E-4C1D-A5F3-1E9D3C6B8A40"));

        // Light stick, service "Light Stick 1010 Service"
        CHARACTERISTICS.put("Light Stick 1010 Command Endpoint",   UUID.fromString("00005501-D102-11E1-9B23-00025B00A5A5"));
        CHARACTERISTICS.put("Light Stick 1010 Response Endpoint",  UUID.fromString("00005502-D102-11E1-9B23-00025B00A5A5"));
        CHARACTERISTICS.put("Light Stick 1010 Data Endpoint",      UUID.fromString("00005503-D102-11E1-9B23-00025B00A5A5"));

        // Light stick, service "Light Stick 1020 Service"
        CHARACTERISTICS.put("Light Stick 1020 Command Endpoint",   UUID.fromString("00001101-D102-11E1-9B23-00025B00A5A5"));
        CHARACTERISTICS.put("Light Stick 1020 Response Endpoint",  UUID.fromString("00001102-D102-11E1-9B23-00025B00A5A5"));
        CHARACTERISTICS.put("Light Stick 1020 Data Endpoint",      UUID.fromString("00001103-D102-11E1-9B23-00025B00A5A5"));

        // Light stick, service "Light Stick Nordic Service"
        CHARACTERISTICS.put("Light Stick Band Command Endpoint",   UUID.fromString("00000002-3E8A-4F6B-B1C7-9D2A5E0F4C86"));
        CHARACTERISTICS.put("Light Stick Band Response Endpoint",  UUID.fromString("00000003-3E8A-4F6B-B1C7-9D2A5E0F4C86"));
        CHARACTERISTICS.put("Light Stick Band Data Endpoint",      UUID.fromString("00000004-3E8A-4F6B-B1C7-9D2A5E0F4C86"));
    }

    private Characteristics() {
    }

    /**
     * @param name the name of a characteristic, for instance "CSR GAIA 1020 Command Endpoint".
     * @return the UUID of that characteristic, or null when the name is unknown.
     */
    public static UUID getCharacteristicUUID(String name) {
        return CHARACTERISTICS.get(name);
    }
}
