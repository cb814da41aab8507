/*
 * Reads what ServerStandIn serves through the app's own DownloadHelper, ConcertJsonParser and
 * ServerSettingParser. A new server is started before each test and stopped after it, and each
 * test fetches URLs under its base URL. One test downloads the seat file into storage and parses
 * it. The other combines the version response's control format with seat control data and checks
 * that the ordered fields line up with the product setting.
 */
package com.brirafen.itzy.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirafen.itzy.Helper.DownloadHelper;
import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Place.ConcertJsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The stand-in server's data read through the app's own parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedDataTest {

    private Context context;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started for each test and stopped in tearDown, so no server outlives a test.
        server = ServerStandIn.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servedSeatFileParsesWithTheConcertParser() throws Exception {
        DownloadHelper helper = DownloadHelper.getInstance(context);
        // The link endpoint's text is used as the seat file's URL; doDownload saves it as
        // seat.json, and loadSkinMetaData reads that name back.
        String link = helper.fetchDataFromUrl(server.baseUrl() + "api/v1/seats/search/link");
        helper.doDownload(link, "seat.json");
        JSONObject json = helper.loadSkinMetaData("seat.json");

        ConcertJsonParser parser = new ConcertJsonParser();
        assertTrue(parser.parse(json).deployed);
        // The dates come back in file order as the keys of the parsed date map.
        assertArrayEquals(new String[] {"2027.05.01", "2027.05.02"},
                parser.getDate(json).date.keySet().toArray(new String[0]));
        assertTrue(parser.getZoneControl(json));
        // Zone, row and seat are indexes starting at 1: zone 1 is "A", giving "A 2 3".
        assertEquals("A 2 3", parser.concertSeatStringParser(json, 1, 2, 3));
        String[] fields = parser.concertSeatControlParser(json, 1, 2, 3).split(",");
        assertEquals(40, fields.length);
        // Of the 40 control fields, field 32 carries the concert number.
        assertEquals(parser.getConcertNum(json), fields[32]);
        // Zone B's seats carry "0" and take the zone default instead.
        assertEquals("0", parser.concertSeatControlParser(json, 2, 1, 1));
        assertEquals(40, parser.concertSectionZoneParser(json).zoneIndex.get("B").defaultData.split(",").length);
    }

    @Test
    public void servedSettingOrdersSeatDataWithTheDateIndex() throws Exception {
        DownloadHelper helper = DownloadHelper.getInstance(context);
        JSONObject version = new JSONObject(
                helper.fetchDataFromUrl(server.baseUrl() + "api/v1/version/search/currentVersion"));
        ServerSettingParser.init(context);
        // The format string comes from the version response's lightStickControlFormat, and the
        // group and model are set before the lookups below.
        ServerSettingParser.getInstance().setServerSetting(version.getString("lightStickControlFormat"));
        GeneralHelper.getInstance(context).setKPOPGroupName("ITZY");
        GeneralHelper.getInstance(context).connectedModelName = GeneralHelper.DeviceModelName.LIGHT_STICK_1020;

        HashMap<String, Object> setting = ServerSettingParser.getInstance().getProductSetting("ITZY", "1020");
        assertEquals("firmwaresV2/search/currentVersion", setting.get("firmware_url"));
        assertEquals("#CC3366", ServerSettingParser.getInstance().getUIFormat("ITZY").get("progress_tint_color"));

        JSONObject seat = new JSONObject(helper.fetchDataFromUrl(server.baseUrl() + "downloads/seats/seat.json"));
        String[] fields = new ConcertJsonParser().concertSeatControlParser(seat, 1, 1, 2).split(",");
        // Date index 2 goes to the position named by date_order, as the next assertion checks.
        String[] ordered = ServerSettingParser.getInstance().orderingControlData(fields, (byte) 2, false);
        assertEquals(40, ordered.length);
        // date_order is stored as a string and is parsed to find where the date index landed.
        assertEquals("2", ordered[Integer.parseInt((String) setting.get("date_order"))]);
        // The C5/C7/C9 slices of control_format cover the ordered list exactly.
        String[] format = ((String) setting.get("control_format")).split("#");
        assertEquals(ordered.length, Integer.parseInt(format[1]) + Integer.parseInt(format[2]) + Integer.parseInt(format[3]));
    }
}
