/*
 * Reads a JSON server setting kept in the default shared preferences and answers lookups against
 * it by group name and device model. init must run once with a Context before getInstance returns
 * anything but null, and every lookup reloads the stored string, parses it afresh and walks its
 * kpop_groups array, matching names without regard to case. getProductSetting flattens one device
 * entry into a map of strings and arrays, and orderingControlData reads control_order and
 * date_order from that map to rearrange an outgoing control packet. JSON errors are printed and
 * become null, empty or partial results rather than exceptions.
 */
package com.brirafen.itzy.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the private constructor leaves init as the only way to create it.
 */
public class ServerSettingParser {

    /**
     * Static but assigned only in the constructor, so it holds the Context passed to the first
     * init call.
     */
    private static Context savedContext;

    private static ServerSettingParser instance;

    /**
     * Null until init has run; the lookup methods read the stored setting through this accessor,
     * so they depend on init too.
     */
    public static ServerSettingParser getInstance() {
        return instance;
    }

    public static void init(Context inContext) {
        // Only the first call creates the instance; later calls, even with another Context, change
        // nothing.
        if ( instance == null )
            instance = new ServerSettingParser(inContext);
    }

    private SharedPreferences sharedPref;
    /**
     * Overwritten with the raw stored JSON by each lookup just before parsing; no method reads it
     * back later.
     */
    private String serverSetting;

    private ServerSettingParser(Context inContext) {
        savedContext = inContext;

        // The setting lives in the app's default preference file under the key SERVER_SETTING.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(savedContext);
    }

    public void setServerSetting(String setting) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following getServerSetting already sees the new string.
        sharedPref.edit().putString("SERVER_SETTING", setting).apply();
    }

    public String getServerSetting() {
        // Empty when nothing was saved; JSONObject rejects an empty string, so the lookups then
        // return null.
        return sharedPref.getString("SERVER_SETTING", "");
    }

    /**
     * Reorders a control packet for the connected device: output position i takes inputData at the
     * index named by the i-th comma-separated entry of control_order. The light-alert duration, as
     * a decimal string, is then inserted at position date_order when isBackgroundLightAlert is
     * true, growing the packet by one, or written over that position otherwise. Example: input
     * {a,b,c}, control_order "2,0,1", date_order "1", duration 5 gives {c,a,b}, then {c,5,b}, or
     * {c,5,a,b} when inserting. Without a product setting the result is a new array of the input's
     * length with every entry null.
     */
    public String[] orderingControlData(String[] inputData, byte lightAlertDuration, boolean isBackgroundLightAlert) {
        String[] outputData = new String[inputData.length];
        String deviceName = GeneralHelper.getInstance(null).connectedModelName.valueOf();
        // getProductSetting returns null for an unparsable setting and an empty map when group or
        // device does not match; either skips the reordering below.
        HashMap<String, Object> setting = ServerSettingParser.getInstance().getProductSetting(GeneralHelper.getInstance(null).getKPOPGroupName(), deviceName);
        if (setting != null && setting.size() > 0) {
            String controlOrder = (String) setting.get("control_order");
            String dateOrder = (String) setting.get("date_order");

            // control_order needs at least inputData.length entries, each a valid index into
            // inputData, or the loop throws.
            String[] controlOrder_array = controlOrder.split(",");

            for (int i = 0; inputData.length > i; i++)
                outputData[i] = inputData[Integer.parseInt(controlOrder_array[i])];
            int index = Integer.parseInt(dateOrder);
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot take the add below.
            ArrayList<String> outputList = new ArrayList<String>(Arrays.asList(outputData));

            // add allows date_order up to the list size, set only below it; a larger value throws.
            if (isBackgroundLightAlert)
                outputList.add(index, Integer.toString(lightAlertDuration));
            else
                outputList.set(index, Integer.toString(lightAlertDuration));

            // For this model the six entries at positions 20 to 25, counted after the duration
            // step, are dropped; removing from the highest index down keeps each remaining target
            // in place, and the list must hold at least 26 entries.
            if (GeneralHelper.getInstance(null).connectedModelName == GeneralHelper.DeviceModelName.LIGHT_STICK_1010) {
                outputList.remove(25);
                outputList.remove(24);
                outputList.remove(23);
                outputList.remove(22);
                outputList.remove(21);
                outputList.remove(20);
            }

            // Converted back to an array whose length reflects the insert and any removals.
            outputData = outputList.toArray(new String[outputList.size()]);

            return outputData;
        }
        return outputData;
    }

    /**
     * Gathers the six colour strings from the uiFormat object of a group whose kpop_group_name
     * matches kpopGroupName, which must not be null. Returns null when the setting cannot be
     * parsed and an empty map when kpop_groups is missing or no group matches.
     */
    public HashMap<String, Object> getUIFormat(String kpopGroupName) {
        JSONObject serverSettingObject = null;

        try {
            serverSetting = ServerSettingParser.getInstance().getServerSetting();
            serverSettingObject = new JSONObject(serverSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = serverSettingObject.getJSONArray("kpop_groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> result = new HashMap<String, Object>();

        if ( jsonArray != null ) {
            try {
                String groupName = null;
                for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
                    try {
                        groupName = jsonArray.getJSONObject(i).getString("kpop_group_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The scan does not stop at a match, so when two groups share a name the later
                    // group's colours overwrite the earlier ones.
                    if ( kpopGroupName.equalsIgnoreCase(groupName) ) {
                        String title_color;
                        String background_color;
                        String navigationbar_color;
                        String navigationbar_title_color;
                        String progress_tint_color;
                        String track_tint_color;

                        // A missing uiFormat or colour key throws to the outer catch, which ends
                        // the scan and returns the keys put so far.
                        JSONObject uiFormatObject = jsonArray.getJSONObject(i).getJSONObject("uiFormat");

                        title_color = uiFormatObject.getString("title_color");
                        result.put("title_color", title_color);

                        background_color = uiFormatObject.getString("background_color");
                        result.put("background_color", background_color);

                        navigationbar_color = uiFormatObject.getString("navigationbar_color");
                        result.put("navigationbar_color", navigationbar_color);

                        navigationbar_title_color = uiFormatObject.getString("navigationbar_title_color");
                        result.put("navigationbar_title_color", navigationbar_title_color);

                        progress_tint_color = uiFormatObject.getString("progress_tint_color");
                        result.put("progress_tint_color", progress_tint_color);

                        track_tint_color = uiFormatObject.getString("track_tint_color");
                        result.put("track_tint_color", track_tint_color);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the search_name strings of the group matching kpopGroupName, or null for a null name
     * or an unparsable setting. Each matching group appends its entries, so groups sharing a name
     * yield one list in array order.
     */
    public ArrayList<String> getSearchNames(String kpopGroupName) {
        JSONObject serverSettingObject = null;

        if (kpopGroupName == null)
            return null;
        try {
            serverSetting = ServerSettingParser.getInstance().getServerSetting();
            serverSettingObject = new JSONObject(serverSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsonArray = null;
        try {
            // Without kpop_groups the result is an empty list, not null.
            jsonArray = serverSettingObject.getJSONArray("kpop_groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> stringList = new ArrayList<String>();
        if ( jsonArray != null ) {
            String groupName = null;

            for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
                try {
                    groupName = jsonArray.getJSONObject(i).getString("kpop_group_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ( kpopGroupName.equalsIgnoreCase(groupName) ) {
                    String search_name;
                    JSONArray search_name_array = null;
                    
                    try {
                        // A group without search_name leaves the array null, and the loop
                        // condition below then adds nothing for it.
                        search_name_array = jsonArray.getJSONObject(i).getJSONArray("search_name");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    for (int j=0;search_name_array != null && j<search_name_array.length();j++) {
                        try {
                            search_name = search_name_array.getString(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable entry is added as null so the list keeps one slot per
                            // JSON element.
                            search_name = null;
                        }
                        stringList.add(search_name);
                    }
                }
            }
        }

        return stringList;
    }

    /**
     * Same walk as getSearchNames over the group-level peripheral_name array, except that
     * kpopGroupName is compared without a null check first, so it must not be null.
     */
    public ArrayList<String> getPeripheralNames(String kpopGroupName) {
        JSONObject serverSettingObject = null;

        try {
            serverSetting = ServerSettingParser.getInstance().getServerSetting();
            serverSettingObject = new JSONObject(serverSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = serverSettingObject.getJSONArray("kpop_groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> stringList = new ArrayList<String>();
        if ( jsonArray != null ) {
            String groupName = null;

            for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
                try {
                    groupName = jsonArray.getJSONObject(i).getString("kpop_group_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ( kpopGroupName.equalsIgnoreCase(groupName) ) {
                    String peripheral_name;
                    JSONArray peripheral_name_array = null;

                    try {
                        peripheral_name_array = jsonArray.getJSONObject(i).getJSONArray("peripheral_name");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    for (int j=0;peripheral_name_array != null && j<peripheral_name_array.length();j++) {
                        try {
                            peripheral_name = peripheral_name_array.getString(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            peripheral_name = null;
                        }
                        stringList.add(peripheral_name);
                    }
                }
            }
        }

        return stringList;
    }

    /**
     * Reads dfu_search_name from the first group matching kpopGroupName and, inside it, the first
     * device whose device_name matches modelName. Any exception, including one from a null argument,
     * ends the search and returns whatever was collected, possibly an empty list.
     */
    public ArrayList<String> getDfuSearchNames(String kpopGroupName, String modelName) {
        JSONObject serverSettingObject = null;

        try {
            serverSetting = ServerSettingParser.getInstance().getServerSetting();
            serverSettingObject = new JSONObject(serverSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = serverSettingObject.getJSONArray("kpop_groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> stringList = new ArrayList<String>();
        if ( jsonArray != null ) {
            String groupName = null;

            try {
                // One try wraps the whole walk, so a group entry without kpop_group_name ends the
                // search instead of being passed over as in getSearchNames.
                for (int i = 0; i < jsonArray.length(); i++) {
                    groupName = jsonArray.getJSONObject(i).getString("kpop_group_name");

                    if (kpopGroupName.equalsIgnoreCase(groupName)) {
                        // Throws into the catch below when the group has no search_name entry
                        jsonArray.getJSONObject(i).getJSONArray("search_name");
                        // A matching group needs a devices array; without one the outer catch
                        // returns the empty list.
                        JSONArray devices = jsonArray.getJSONObject(i).getJSONArray("devices");

                        for (int j = 0; j < devices.length(); j++) {
                            String deviceName = devices.getJSONObject(j).getString("device_name");
                            if (modelName.equalsIgnoreCase(deviceName)) {

                                // dfu_search_name belongs to the device entry, not the group,
                                // unlike search_name.
                                JSONArray dfu_search_name = devices.getJSONObject(j).getJSONArray("dfu_search_name");

                                for(int k=0;k<dfu_search_name.length();k++) {
                                    String s;

                                    // Only an unreadable entry is caught here and added as null;
                                    // every other failure ends the whole search.
                                    try {
                                        s = dfu_search_name.getString(k);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        s = null;
                                    }
                                    Log.d("ServerSettingParser", "Band Search Name:" + s);
                                    stringList.add(s);
                                }

                                break;
                            }
                        }
                        // Reached whether or not a device matched, so a second group with the same
                        // name is never searched.
                        break;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return stringList;
    }

    /**
     * Builds a flat map from the first matching group and its first matching device. search_name
     * and peripheral_name are stored as JSONArray and every other value as String. Returns null
     * for an unparsable setting, and an empty map when no group or none of its devices matches.
     * A missing key throws to the outer catch, leaving a partial map.
     */
    public HashMap<String, Object> getProductSetting(String kpopGroupName, String deviceName) {
        JSONObject serverSettingObject = null;

        try {
            serverSetting = ServerSettingParser.getInstance().getServerSetting();
            serverSettingObject = new JSONObject(serverSetting);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = serverSettingObject.getJSONArray("kpop_groups");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> result = new HashMap<String, Object>();

        if ( jsonArray != null ) {
            try {
                String groupName = null;
                for ( int i = 0 ; i < jsonArray.length() ; i++ ) {
                    // Unlike getUIFormat, a group without kpop_group_name throws here and ends the
                    // walk before any match, with an empty map.
                    groupName = jsonArray.getJSONObject(i).getString("kpop_group_name");

                    if ( kpopGroupName.equalsIgnoreCase(groupName) ) {
                        String firmware_version;
                        String factory_firmware_version;
                        String firmware_url;
                        String factory_firmware_url;
                        String device_name;
                        String firmware_statistics_url;
                        String factory_firmware_statistics_url;
                        String seat_statistics_url;

                        // Stored before the device lookup; dropped again below when no device
                        // matches, so callers see no product setting then.
                        result.put("search_name", jsonArray.getJSONObject(i).getJSONArray("search_name"));
                        // A missing devices array throws to the outer catch, which leaves
                        // search_name alone in the map.
                        JSONArray devices = jsonArray.getJSONObject(i).getJSONArray("devices");


                        for (int j=0;j<devices.length();j++) {
                            device_name = devices.getJSONObject(j).getString("device_name");

                            // deviceName must not be null; it is compared against each device_name
                            // until the first case-insensitive match.
                            if ( deviceName.equalsIgnoreCase(device_name) ) {
                                result.put("device_name", device_name);
                                // peripheral_name is stored as the JSONArray itself, so callers
                                // must cast it back from Object.
                                result.put("peripheral_name", devices.getJSONObject(j).getJSONArray("peripheral_name"));

                                firmware_version = devices.getJSONObject(j).getString("firmware_version");
                                result.put("firmware_version", firmware_version);

                                factory_firmware_version = devices.getJSONObject(j).getString("factory_firmware_version");
                                result.put("factory_firmware_version", factory_firmware_version);

                                firmware_url = devices.getJSONObject(j).getString("firmware_url");
                                result.put("firmware_url", firmware_url);

                                factory_firmware_url = devices.getJSONObject(j).getString("factory_firmware_url");
                                result.put("factory_firmware_url", factory_firmware_url);

                                firmware_statistics_url = devices.getJSONObject(j).getString("firmware_statistics_url");
                                result.put("firmware_statistics_url", firmware_statistics_url);

                                factory_firmware_statistics_url = devices.getJSONObject(j).getString("factory_firmware_statistics_url");
                                result.put("factory_firmware_statistics_url", factory_firmware_statistics_url);

                                seat_statistics_url = devices.getJSONObject(j).getString("seat_statistics_url");
                                result.put("seat_statistics_url", seat_statistics_url);

                                // Service, endpoint and key strings come from the device's nested
                                // uuid object but are stored flat beside the other keys.
                                JSONObject jsonObject = devices.getJSONObject(j).getJSONObject("uuid");

                                String firmware_service = jsonObject.getString("firmware_service");
                                result.put("firmware_service", firmware_service);

                                String firmware_command_endpoint = jsonObject.getString("firmware_command_endpoint");
                                result.put("firmware_command_endpoint", firmware_command_endpoint);

                                String firmware_response_endpoint = jsonObject.getString("firmware_response_endpoint");
                                result.put("firmware_response_endpoint", firmware_response_endpoint);

                                String firmware_data_endpoint = jsonObject.getString("firmware_data_endpoint");
                                result.put("firmware_data_endpoint", firmware_data_endpoint);

                                String lightstick_service = jsonObject.getString("lightstick_service");
                                result.put("lightstick_service", lightstick_service);

                                String lightstick_command_endpoint = jsonObject.getString("lightstick_command_endpoint");
                                result.put("lightstick_command_endpoint", lightstick_command_endpoint);

                                String lightstick_response_endpoint = jsonObject.getString("lightstick_response_endpoint");
                                result.put("lightstick_response_endpoint", lightstick_response_endpoint);

                                String lightstick_data_endpoint = jsonObject.getString("lightstick_data_endpoint");
                                result.put("lightstick_data_endpoint", lightstick_data_endpoint);

                                String shared_secret_key = jsonObject.getString("shared_secret_key");
                                result.put("shared_secret_key", shared_secret_key);

                                String control_format;
                                String control_order;
                                String date_order;
                                // control_order and date_order stay strings here;
                                // orderingControlData splits and parses them with
                                // Integer.parseInt.
                                JSONObject jsonControlFormatObject = devices.getJSONObject(j).getJSONObject("controlFormat");

                                control_format = jsonControlFormatObject.getString("control_format");
                                result.put("control_format", control_format);

                                control_order = jsonControlFormatObject.getString("control_order");
                                result.put("control_order", control_order);

                                date_order = jsonControlFormatObject.getString("date_order");
                                result.put("date_order", date_order);


                                String title_color;
                                String background_color;
                                String navigationbar_color;
                                String navigationbar_title_color;
                                String progress_tint_color;
                                String track_tint_color;
                                // The device-level uiFormat, read with the same six keys
                                // getUIFormat reads at group level.
                                JSONObject uiFormat = devices.getJSONObject(j).getJSONObject("uiFormat");

                                title_color = uiFormat.getString("title_color");
                                result.put("title_color", title_color);

                                background_color = uiFormat.getString("background_color");
                                result.put("background_color", background_color);

                                navigationbar_color = uiFormat.getString("navigationbar_color");
                                result.put("navigationbar_color", navigationbar_color);

                                navigationbar_title_color = uiFormat.getString("navigationbar_title_color");
                                result.put("navigationbar_title_color", navigationbar_title_color);

                                progress_tint_color = uiFormat.getString("progress_tint_color");
                                result.put("progress_tint_color", progress_tint_color);

                                track_tint_color = uiFormat.getString("track_tint_color");
                                result.put("track_tint_color", track_tint_color);

                                break;
                            }
                        }
                        // Clears only when the device loop ran out without a match; the break
                        // after it means a later group with the same name is never consulted.
                        if (!result.containsKey("device_name")) result.clear();
                        break;
                    }
                }
                // Logged whenever the walk finishes without an exception, whether or not anything
                // matched.
                Log.d("MainActivity5", "load from local disk");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
