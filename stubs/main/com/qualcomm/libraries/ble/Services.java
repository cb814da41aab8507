package com.qualcomm.libraries.ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Services of the Qualcomm BLE library (no registry serves it), written from its
 * callers in this app: OtauBleService looks service UUIDs up by name.
 * <p>
 * The light stick 1010 and 1020 services carry the UART UUIDs that ConnectActivity compares with
 * scan records. The other UUIDs were made up for this stand-in, one 128-bit base per family:
 * <ul>
 * <li>GAIA services: xxxxxxxx-7B2E-4C1D-A5F3-1E9D3C6B8A40</li>
 * <li>light stick 1010/1020 services: xxxxxxxx-D102-11E1-9B23-00025B00A5A5</li>
 * <li>light stick Nordic (band) service: xxxxxxxx-3E8A-4F6B-B1C7-9D2A5E0F4C86</li>
 * </ul>
 * The characteristics of each service are listed in {@link Characteristics}.
 */
public final class Services {

    private static final Map<String, UUID> SERVICES = new HashMap<>();

    static {
        // GAIA
        SERVICES.put("CSR 1010 GAIA",              UUID.fromString("00001010-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        SERVICES.put("CSR 1020 GAIA",              UUID.fromString("00001020-7B2E-4C1D-A5F3-1E9D3C6B8A40"));
        SERVICES.put("NORDIC BAND GAIA",           UUID.fromString("00001030-7B2E-4C1D-A5F3-1E9D3C6B8A40"));

        // Light stick
        SERVICES.put("Light Stick 1010 Service",   UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5"));
        SERVICES.put("Light Stick 1020 Service",   UUID.fromString("00001100-D102-11E1-9B23-00025B00A5A5"));
        SERVICES.put("Light Stick Nordic Service", UUID.fromString("00000001-3E8A-4F6B-B1C7-9D2A5E0F4C86"));
    }

    private Services() {
    }

    /**
     * @param name the name of a service, for instance "CSR 1020 GAIA".
     * @return the UUID of that service, or null when the name is unknown.
     */
    public static UUID getStringServiceUUID(String name) {
        return SERVICES.get(name);
    }
}
