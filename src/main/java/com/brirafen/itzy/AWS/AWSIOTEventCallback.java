/*
 * Callback that receives the text of each MQTT message as it arrives.
 */
package com.brirafen.itzy.AWS;

public interface AWSIOTEventCallback {
    public void onEvent(String message);
}
