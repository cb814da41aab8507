/*
 * Connects to AWS IoT over MQTT and passes each message on one topic to a callback. startIoT must
 * run first, because it sets a random client id and the context and then calls initIoTClient.
 * initIoTClient builds the MQTT manager and an IoT client, then calls connectAwsIotByUnAuth, which
 * connects with Cognito credentials. Once the status callback reports Connected, subscribe runs on
 * the UI thread and registers a QoS 0 listener. That listener decodes each payload as UTF-8 and
 * hands the text to the AWSIOTEventCallback given to the constructor. Every later call uses
 * mqttManager, which only startIoT creates.
 */
package com.brirafen.itzy.AWS;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;
import com.brirafen.itzy.Base.BaseActivity;
import com.brirafen.itzy.Base.Constants;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.UUID;

public class AWSIOTHandler extends BaseActivity {

    /**
     * Tag shared by every log line in this class.
     */
    final static String LOG_TAG = AWSIOTHandler.class.getCanonicalName();

    /**
     * A new random UUID on each startIoT call, so each start connects as a separate MQTT client.
     */
    private String clientId;
    private String keystorePath;
    private AWSIotClient mIotAndroidClient;
    private AWSIotMqttManager mqttManager;
    /**
     * Set by startIoT. initIoTClient and connectAwsIotByUnAuth call getApplicationContext on it,
     * so they fail if called before startIoT.
     */
    private Context context = null;
    private KeyStore clientKeyStore = null;

    /**
     * Gets the decoded text of each arriving message, called on the UI thread.
     */
    private AWSIOTEventCallback mIOTCallBack;

    /**
     * Only stores the callback. Nothing connects until startIoT is called.
     */
    public AWSIOTHandler(AWSIOTEventCallback mIOTCallBack) {
        this.mIOTCallBack = mIOTCallBack;
    }

    /**
     * The client id and context must be set before initIoTClient, because it reads both when it
     * builds the manager and the credentials provider.
     */
    public void startIoT(Context context) {
        this.clientId = UUID.randomUUID().toString();
        this.context = context;
        initIoTClient();
    }

    void initIoTClient() {
        // Region lookup from the same Regions value that the Cognito provider uses below.
        Region region = Region.getRegion(Constants.MY_REGION);

        // MQTT Client
        mqttManager = new AWSIotMqttManager(clientId, Constants.MY_ENDPOINT);
        // Set keepalive to 10 seconds.
        mqttManager.setKeepAlive(10);

        // Cognito credentials used only by the AWSIotClient. The MQTT connection builds its own
        // provider in connectAwsIotByUnAuth.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(),
                Constants.COGNITO_POOL_ID,
                Constants.MY_REGION);

        mIotAndroidClient = new AWSIotClient(credentialsProvider);
        mIotAndroidClient.setRegion(region);

        // Connects straight away, so a single startIoT call goes all the way from setup to
        // subscription.
        connectAwsIotByUnAuth();
    }



    /**
     * Connects with Cognito credentials instead of a key store. Status changes other than
     * Connected are only logged. Since every Connected report leads to a subscribe, a reconnect
     * after a lost connection subscribes again.
     */
    public void connectAwsIotByUnAuth() {
        Log.d(LOG_TAG, "clientId = " + clientId);

        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(), // context
                    Constants.COGNITO_POOL_ID, // Identity Pool ID
                    Constants.MY_REGION // Region
            );

            mqttManager.connect(credentialsProvider, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
                    Log.d(LOG_TAG, "Status = " + String.valueOf(status));

                    if (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                        // subscribe and the listener it registers are posted to the UI thread, so
                        // the event callback runs where views can be touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The throwable is logged, but the subscription is still
                                // attempted.
                                if (throwable != null) {
                                    Log.e(LOG_TAG, "Connection error.", throwable);
                                }
                                subscribe();

                            }
                        });

                    }

                }
            });
        } catch (final Exception e) {
            // Errors thrown while starting the connection are logged and swallowed, so the caller
            // gets no signal that it failed.
            Log.e(LOG_TAG, "Connection error.", e);
        }
    }


    /**
     * Connects with clientKeyStore as the certificate store. Unlike connectAwsIotByUnAuth, it
     * posts subscribe on every status change, including connecting and connection loss, not just
     * Connected.
     */
    public void connect() {
        Log.d(LOG_TAG, "clientId = " + clientId);

        try {
            mqttManager.connect(clientKeyStore, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status,
                                            final Throwable throwable) {
                    Log.d(LOG_TAG, "Status = " + String.valueOf(status));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (throwable != null) {
                                Log.e(LOG_TAG, "Connection error.", throwable);
                            }
                            subscribe();
                        }
                    });
                }
            });
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Connection error.", e);
        }

    }


    /**
     * Registers the message listener on AWS_TOPIC at QoS 0, which means at-most-once delivery with
     * no acknowledgement. A message lost in transit is not resent.
     */
    public void subscribe() {
        final String topic = Constants.AWS_TOPIC;

        Log.d(LOG_TAG, "topic = " + topic);


        try {
            mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0,
                    new AWSIotMqttNewMessageCallback() {
                        @Override
                        public void onMessageArrived(final String topic, final byte[] data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The platform always supports UTF-8. The catch is there
                                        // only because this String constructor declares the
                                        // checked exception.
                                        String message = new String(data, "UTF-8");
                                        Log.d(LOG_TAG, "Message arrived:");
                                        Log.d(LOG_TAG, "   Topic: " + topic);
                                        Log.d(LOG_TAG, " Message: " + message);

                                        mIOTCallBack.onEvent(message);

                                    } catch (UnsupportedEncodingException e) {
                                        Log.e(LOG_TAG, "Message encoding error.", e);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // A subscription failure is logged only. No retry is made, and the event callback is
            // never told.
            Log.e(LOG_TAG, "Subscription error.", e);
        }
    }




    /**
     * Sends the msg string to the same AWS_TOPIC the listener subscribes to, at QoS 0. Failures
     * are logged and swallowed.
     */
    public void publish() {
        final String topic = Constants.AWS_TOPIC;

        final String msg = "";

        try {
            mqttManager.publishString(msg, topic, AWSIotMqttQos.QOS0);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Publish error.", e);
        }

    }

    /**
     * Closes the MQTT connection. Errors, including a call made before startIoT, are logged and
     * not thrown.
     */
    public void disconnectMqtt() {
        try {
            mqttManager.disconnect();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Disconnect error.", e);
        }

    }

    void initIoTClient2() {
    }


}
