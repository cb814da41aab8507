/*
 * App-wide constants. They cover request and result codes passed between activities, server base
 * paths, JSON file names, Bluetooth scan and wait times in milliseconds, and the AWS IoT settings
 * that AWSIOTHandler reads. The server, path, group and product fields are non-final statics, so
 * any code can change them at run time and every later reader sees the new value.
 */
package com.brirafen.itzy.Base;

import com.amazonaws.regions.Regions;

public class Constants {
    public static final boolean DEBUG = false;

    /**
     * Request codes for startActivityForResult and permission requests. They differ from each
     * other, so a result handler can tell which request a reply belongs to.
     */
    public static final int ACTION_REQUEST_ENABLE_BLUETOOTH = 101;
    public static final int ACTION_REQUEST_PERMISSIONS = 102;

    public static final int RESULT_ACTIVITY_CONNECT = 10;

    public static final int RESULT_ACTIVITY_QNA = 11;

    /**
     * Result codes for the permission screens, numbered 112 to 115 in a row.
     */
    public static final int RESULT_ACTIVITY_PERMISSION_GUIDE = 112;
    public static final int RESULT_ACTIVITY_PERMISSION_BLUETOOTH = 113;
    public static final int RESULT_ACTIVITY_PERMISSION_LOCATION = 114;
    public static final int RESULT_ACTIVITY_PERMISSION_CAMERA = 115;

    public static final String REQUEST_DEVICE_ADDRESS = "REQUEST_DEVICE_ADDRESS";
    public static final String PARAM_UUID = "param_uuid";

    public static final int REQ_CODE_VERSION_UPDATE = 530;

    /**
     * Ends with a slash, and API_PREFIX has none at its start, so joining the two leaves exactly
     * one separator.
     */
    public static String ROOT_SERVER = "http://app.example:14000/";

    public static String ROOT_TEST_SERVER = "http://app.example:9999/";

    public static String API_PREFIX = "api/v1/";

    public static String DOWNLOAD = "/downloads/";

    public static String KPOP_GROUP_NAME = "ITZY";

    public static final String PERCENTAGE_CHARACTER = "%";

    public static int PRODUCT_INDEX = 14;

    public static final String CONCERT_JSON_NAME = "seat.json";
    public static final String MAINSKIN_JSON_NAME = "main_skin_version.json";
    public static final String MEMBERSKIN_JSON_NAME = "members_skin_version.json";

    public static final String FACTORY_FIRMWARE_INITIALIZING = "";

    public static final Integer BATTERY_LOW_VALUE = 30;

    /* Scan parameters requirement */
    public static final int RESULT_BLE_CONNECTION_TIMEOVER = 5;
    /**
     * Times in milliseconds: 5000L is 5 seconds for scanning, and WAIT_PERIOD is half a second.
     */
    public static final long SCAN_DURATION = 5000L;
    public static final long SCAN_PERIOD = 5000L;
    public static final long WAIT_PERIOD = 500L;

    public static final long DFU_SCAN_DURATION = 5000L;


    /**
     * One second, in milliseconds.
     */
    public static final long WAIT_PERIOD_BATTERY = 1000L;

    // ---------------------------------------------
    public static final int RESULT_NEED_FIRMWARE_INITIALIZE_UPDATE = 3;

    public static final int APP_PERMISSIONS = 3;

    /* system permission */
    public static final int SYSTEM_PERMISSIONS_BLUETOOTH = 1;
    /**
     * Codes 1 and 2 tell the Bluetooth and location system permissions apart.
     */
    public static final int SYSTEM_PERMISSIONS_LOCATION = 2;


    // AWS_IOT_POLICY_NAME : Name of the AWS IoT policy
    public static final String AWS_IOT_POLICY_NAME = "lightstick-itzy-policy";
    // AWS_TOPIC : MQTT topic used for messages
    public static final String AWS_TOPIC = "lightstick/itzy/online";
    // ---------------------------------------------
    // Cognito identity pool id
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Passed to AWSIotMqttManager together with the client id. MY_REGION below serves both the IoT
     * client's region and the Cognito credentials provider.
     */
    public static final String MY_ENDPOINT = "iot-endpoint.example";
    // Region of AWS IoT
    public static final Regions MY_REGION = Regions.AP_NORTHEAST_2;

    // ---------------------------------------------
}
