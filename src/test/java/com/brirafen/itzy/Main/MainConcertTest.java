/*
 * Runs MainActivity in live concert mode with a stick linked through LinkedMain. Commands from the
 * poster page go straight into the page's Android JavaScript interface, and MQTT messages are
 * delivered by the Broker shadow to the app's own subscription callback. Each test then compares
 * the packets the stick received and the URL the WebView last loaded. Broker keeps its state in
 * static fields shared by all tests, so the subscriber is cleared before each one.
 */
package com.brirafen.itzy.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.brirafen.itzy.Helper.AndroidBridge;
import com.brirafen.itzy.R;
import com.brirafen.itzy.ScreenRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Live concert mode: the poster page's commands and the AWS IoT messages, through
 * MainActivity and a linked stick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainConcertTest.Broker.class)
public class MainConcertTest {

    /**
     * Stands in for the AWS IoT broker behind the library's MQTT client (the app's endpoint and
     * identity pool are placeholders): it accepts the connection and keeps the app's
     * subscription, so the test can deliver messages to the app's own callback.
     */
    @Implements(AWSIotMqttManager.class)
    public static class Broker {
        /**
         * Topic and callback of the latest subscription; publish needs both, so it works only
         * after the app has subscribed.
         */
        static String topic;
        static AWSIotMqttNewMessageCallback subscriber;
        static boolean connected;

        /**
         * The empty constructor body keeps the library client from being set up for real.
         */
        @Implementation
        protected void __constructor__(String clientId, String endpoint) {
        }

        @Implementation
        protected void connect(AWSCredentialsProvider credentials, AWSIotMqttClientStatusCallback status) {
            connected = true;
            // The Connected status is reported synchronously inside connect, so the app reacts
            // before connect returns.
            status.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
        }

        @Implementation
        protected void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
            Broker.topic = topic;
            subscriber = callback;
        }

        @Implementation
        protected boolean disconnect() {
            connected = false;
            return true;
        }

        static void publish(String message) {
            // Delivers on the calling thread, so the app's callback has run by the time publish
            // returns.
            subscriber.onMessageArrived(topic, message.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Rule
    public final ScreenRule app = new ScreenRule();
    private LinkedMain linked;
    private WebView page;

    @Before
    public void forgetTheSubscriber() {
        // Static fields outlive a test, so without this reset a subscriber from an earlier test
        // would remain and the last test's null check would prove nothing.
        Broker.subscriber = null;
    }

    /** Links a stick of the model to MainActivity, showing the poster page. */
    private void link(String model) throws Exception {
        linked = new LinkedMain(app, model);
        page = linked.main.findViewById(R.id.webview);
    }

    /** The page's script calling window.Android.callbackHandler(command). */
    private void fromPage(String command) {
        ((AndroidBridge) shadowOf(page).getJavascriptInterface("Android")).callbackHandler(command);
        // Idling the main looper runs the work the command posted, such as page loads, before the
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    private String posterUrl() {
        // The poster URL carries the default locale's language, so the expected value is built the
        // same way.
        return app.server.baseUrl() + "poster/current?lang=" + Locale.getDefault().getLanguage();
    }

    @Test
    public void concertPageFollowsTheLiveCommandsUntilItIsLeft() throws Exception {
        link("NORDIC");
        assertTrue(linked.main.isConnectedFully);
        fromPage("enter-concert");
        assertEquals("file:///android_asset/playing.html", lastUrl());
        assertEquals("lightstick/itzy/online", Broker.topic);

        Broker.publish("rgbsm:255:0:16:10:2");
        // The colour message becomes exactly one packet, and the page is told the state turned on.
        assertEquals(Collections.singletonList("FF E2 04 FF 00 10 0A FF"), linked.received());
        assertEquals("javascript:changeState('turn on')", lastUrl());

        Broker.publish("turn off");
        // The single "" is one write with no bytes.
        assertEquals(Collections.singletonList(""), linked.received());
        assertEquals("javascript:changeState('turn off')", lastUrl());

        fromPage("exit-concert");
        // Leaving disconnects the broker and loads the poster again.
        assertFalse(Broker.connected);
        assertEquals(posterUrl(), lastUrl());
    }

    @Test
    public void eachMessageFormGivesItsCommand() throws Exception {
        link("NORDIC");
        fromPage("enter-concert");
        String[][] cases = {
                // message, packets the stick receives ("|" between two), null for none
                {"turn on", "|FF 13 01 0A FF"},
                {"party", ""},
                {"color:3", ""},
                {"rainbow:20", ""},
                {"rgb:1:2:3", "FF E6 04 01 02 03 01 FF"},
                {"rgbsm:1:2:3:4:1", "FF E1 04 01 02 03 04 FF"},
                {"rgbsm:1:2:3:4:9", "FF E6 04 01 02 03 04 FF"},
                {"color::3", null},
                {"dance", null},
        };
        for (String[] c : cases) {
            Broker.publish(c[0]);
            // Splitting with limit -1 keeps empty pieces, so "|FF 13 01 0A FF" means an empty
            // write followed by one packet, and "" means a single empty write; the message is the
            // assertion text, so a failure names its case.
            assertEquals(c[0], c[1] == null ? Collections.emptyList() : Arrays.asList(c[1].split("\\|", -1)), linked.received());
        }
    }

    @Test
    public void untilTheStickHasToldItsFirmwareMessagesOnlyToast() throws Exception {
        link("1020");
        fromPage("enter-concert");
        assertEquals("file:///android_asset/playing.html", lastUrl());

        Broker.publish("turn on");
        // Unlike the NORDIC case, the 1020 link never receives a firmware answer, so the message
        // sends nothing and only shows the disconnected toast.
        assertEquals(Collections.emptyList(), linked.received());
        assertEquals(app.context.getString(R.string.kSTRING_CONTROL_DISCONNECTED), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testConcertTheServerHasEndedLeadsBackToThePoster() throws Exception {
        link("NORDIC");
        fromPage("enter-test-concert");
        String ended = app.context.getString(R.string.kSTRING_COMMON_TEST_END);
        // The test server reports the test concert as ended, so the app shows that message in a
        // dialog.
        ScreenRule.waitUntil(() -> ended.equals(ScreenRule.lastDialogMessage()));
        ScreenRule.press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(posterUrl(), lastUrl());
        // Because the subscriber was cleared before the test, null here shows that the ended test
        // concert left no subscription behind.
        assertNull(Broker.subscriber);
    }
}
