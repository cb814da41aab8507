package com.brirafen.itzy.Place;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brirafen.itzy.Connect.StickRig;
import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.ScreenRule;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.brirafen.itzy.gaiaotau.services.OtauBleService;
import com.brirafen.itzy.host.LightStickStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * What the ticket-seat screens find once the app has run against the server stand-in (server
 * setting, test area, seat file): a NORDIC light stick stand-in in range (StickRig), or already
 * linked to the bound OtauBleService.
 */
public class SeatRig {
    public final LightStickStandIn stick;
    public final GeneralHelper prefs;
    private final Context app;
    private int seen;

    public SeatRig(ScreenRule screen, boolean linked) throws Exception {
        app = screen.context;
        String server = screen.server.baseUrl();
        prefs = GeneralHelper.getInstance(app);
        prefs.setMainServerUrl(server);
        prefs.setKPOPGroupName("ITZY");
        DownloadHelper download = DownloadHelper.getInstance(app);
        JSONObject version = new JSONObject(download.fetchDataFromUrl(server + "api/v1/version/search/currentVersion"));
        stick = StickRig.install("NORDIC");
        ServerSettingParser.getInstance().setServerSetting(version.getString("lightStickControlFormat"));
        prefs.setTestAreaNumber(version.getInt("testAreaNumber"));
        download.doDownload(download.fetchDataFromUrl(server + "api/v1/seats/search/link"), "seat.json");
        if (linked) {
            // the service the screens will bind (ModelActivity), linked as it links a known address
            OtauBleService service = Robolectric.setupService(OtauBleService.class);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(app, OtauBleService.class), service.onBind(new Intent(app, OtauBleService.class)));
            service.connectWithAddress(StickRig.ADDRESS);
            // linked once it has asked the firmware version, as it asks a NORDIC stick by itself
            run(() -> !stick.written().isEmpty());
        }
    }

    /** The served seat file as the app keeps it. */
    public JSONObject seats() {
        return DownloadHelper.getInstance(app).loadSkinMetaData("seat.json");
    }

    /** Seat A 1 2 of the first date, as the seat screens hand it on. */
    public StadiumActivity.ConcertAllData ticket() throws Exception {
        ConcertJsonParser parser = new ConcertJsonParser();
        StadiumActivity.ConcertAllData ticket = new StadiumActivity.ConcertAllData();
        ticket.setName(parser.parse(seats()).name);
        ticket.setDate("2027.05.01");
        ticket.setDateIndex(1);
        ticket.setZone("A");
        ticket.setZoneIndex(1);
        ticket.setRow("1");
        ticket.setRowIndex(1);
        ticket.setSeat("2");
        ticket.setSeatIndex(2);
        ticket.setControlData(parser.concertSeatControlParser(seats(), 1, 1, 2));
        return ticket;
    }

    /**
     * Runs the main looper (and its clock) until done holds, answering each empty packet the app
     * writes from now on with the next of replies, as the stick answers the app's empty commands.
     */
    public void run(BooleanSupplier done, byte[]... replies) throws InterruptedException {
        Deque<byte[]> queue = new ArrayDeque<>(Arrays.asList(replies));
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (; seen < stick.written().size(); seen++) {
                if (stick.written().get(seen).length == 0 && !queue.isEmpty()) {
                    stick.reply(queue.poll());
                }
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The last packet the stick received with this command byte. */
    public byte[] lastWritten(int command) {
        byte[] last = null;
        for (byte[] packet : stick.written()) {
            if (packet.length > 1 && (packet[1] & 0xFF) == command) {
                last = packet;
            }
        }
        return last;
    }

    /** A packet from its bytes. */
    public static byte[] packet(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        return packet;
    }

    /** The stick's answer to C6, C8 or CA: FF command length 01 values FF. */
    public static byte[] controlReply(int command, String csv) {
        String[] values = csv.split(",");
        int[] bytes = new int[values.length + 5];
        bytes[0] = 0xFF;
        bytes[1] = command;
        bytes[2] = values.length + 1;
        bytes[3] = 0x01;
        for (int i = 0; i < values.length; i++) {
            bytes[i + 4] = Integer.parseInt(values[i]);
        }
        bytes[bytes.length - 1] = 0xFF;
        return packet(bytes);
    }
}
