/*
 * Static helpers that build server URLs and send HTTP requests through one shared AsyncHttpClient.
 * Most URLs start from GeneralHelper's main server URL, so setContext must run first. Most request
 * methods return without sending, and without calling the handler, when that URL is empty.
 * Product-specific paths come from ServerSettingParser's settings for the current group and model.
 * When no settings exist, the firmware lookups fall back to fixed paths per model and the
 * statistics posts send nothing. Settings changed on the shared client stay in force for all later
 * requests.
 */
package com.brirafen.itzy.Helper;

import android.content.Context;

import com.brirafen.itzy.Base.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class APIClient {
	private static final String TAG = "APIClient";
    /**
     * Every method uses this one client. Retry, timeout and logging changes made by any method
     * remain for later calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * GeneralHelper.getInstance is given this context on each call. It stays unset until
	 * setContext runs.
	 */
	private static Context context;
    public static void setContext(Context context) {
		APIClient.context = context;
	}

    /**
     * The URL getters add a folder to the main server URL and the DOWNLOAD constant. Unlike the
     * request methods, they do not check for an empty server URL.
     */
    public static String getProfileImageUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"memberskin/profile/";
    }
    
    public static String getBackgroundImageUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"memberskin/background/";
    }
    
    public static String getMainSideImageUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"mainskin/profile/";
    }
    
    public static String getMainBackgroundImageUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"mainskin/background/";
    }
    
    public static String getBandFirmwareUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"firmwareBandV1/";
    }
    
    public static String getBandFactoryFirmwareUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"factoryfirmwareBandV1/";
    }
    
    public static String getFirmwareUrlV1()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"firmwareV1/";
    }

    public static String getFactoryFirmwareUrlV1()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"factoryfirmwareV1/";
    }
    
    public static String getFirmwareUrlV2()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"firmwareV2/";
    }

    public static String getFactoryFirmwareUrlV2()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.DOWNLOAD+"factoryfirmwareV2/";
    }
    
    public static String getConcertSeatUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX + "seats/search/current";
    }

    public static String getConcertSeatUrlLink()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX + "seats/search/link";
    }
    
    /**
     * Unlike the other getters, this adds neither DOWNLOAD nor API_PREFIX.
     */
    public static String getPosterUrl()
    {
    	return GeneralHelper.getInstance(context).getMainServerUrl() + "poster/current";
    }
    
	/**
	 * Picks the firmware version endpoint. A path from the product settings wins. Otherwise each
	 * known model has a fixed path. Any other model sends no request, so the handler is never
	 * called.
	 */
	public static void firmwareVersion(AsyncHttpResponseHandler responseHandler) {
		String serverUrl = GeneralHelper.getInstance(context).getMainServerUrl();
		if(serverUrl == null || serverUrl.length() == 0) return;

		// Allows one retry on the shared client. This stays set for later requests too.
		client.setMaxRetriesAndTimeout(1, 5);

		String model = GeneralHelper.getInstance(context).connectedModelName.valueOf();
		String kpop = GeneralHelper.getInstance(context).getKPOPGroupName();
		
		// Looks up product settings by group name and model. A null or empty map sends control to
		// the per-model paths below.
		HashMap<String, Object> devKPOPData = ServerSettingParser.getInstance().getProductSetting(kpop,model);
		String devServerUrl = null;
		devServerUrl = GeneralHelper.getInstance(context).getMainServerUrl();
		
		if(devKPOPData != null && devKPOPData.size() > 0){
			String firmware_url = (String)devKPOPData.get("firmware_url");
			String factory_firmware_url = (String)devKPOPData.get("factory_firmware_url");
			// The configured path is added straight to the server URL, without API_PREFIX.
			client.get(devServerUrl + firmware_url,null, responseHandler);
		}
		else {
			if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_1010)){
				client.get(devServerUrl + "firmwaresV1/search/currentVersion", null, responseHandler);
			}
			else if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_1020)){
				client.get(devServerUrl + "firmwaresV2/search/currentVersion",null, responseHandler);
			}
			else if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC)){
				client.get(devServerUrl + "FirmwareBandV1/search/currentVersion",null, responseHandler);
			}
		}
	}
	
	/**
	 * Works like firmwareVersion but for the factory firmware, using the factory_firmware_url
	 * setting and factory paths per model.
	 */
	public static void firmwareInitializeVersion(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;
		
		client.setMaxRetriesAndTimeout(1, 5);

		String model = GeneralHelper.getInstance(context).connectedModelName.valueOf();
		String kpop = GeneralHelper.getInstance(context).getKPOPGroupName();
		
		HashMap<String, Object> devKPOPData = ServerSettingParser.getInstance().getProductSetting(kpop,model);
		String devServerUrl = null;
		devServerUrl = GeneralHelper.getInstance(context).getMainServerUrl();
		
		if(devKPOPData != null && devKPOPData.size() > 0){
			String factory_firmware_url = (String)devKPOPData.get("factory_firmware_url");
			client.get(devServerUrl + factory_firmware_url,null, responseHandler);
		}
		else {
			if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_1010)){
				client.get(devServerUrl + "factoryfirmwaresV1/search/currentVersion", null, responseHandler);
			}
			else if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_1020)){
				client.get(devServerUrl + "factoryfirmwaresV2/search/currentVersion",null, responseHandler);
			}
			else if(GeneralHelper.getInstance(context).connectedModelName.equals(GeneralHelper.DeviceModelName.LIGHT_STICK_NORDIC)){
				client.get(devServerUrl + "FactoryFirmwareV1/search/currentVersion",null, responseHandler);
			}
		}

	}
	
	/**
	 * The version endpoints below all follow one pattern: check the main URL, set one retry, then
	 * GET a search path under API_PREFIX.
	 */
	public static void appSettingVersion(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;

		client.setMaxRetriesAndTimeout(1, 5);
		url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
		client.get(url + "version/search/currentVersion", null, responseHandler);
	}
	
	public static void skinVersion(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;
		
		client.setMaxRetriesAndTimeout(1, 5);
		url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
		client.get(url + "skins/search/currentVersion", null, responseHandler);
	}
	
	public static void mainImageVersion(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;
		
		client.setMaxRetriesAndTimeout(1, 5);
		url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
		client.get(url + "mainImages/search/currentVersion", null, responseHandler);
	}
	
	public static void posterVersion(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;
		
		client.setMaxRetriesAndTimeout(1, 5);
		url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
		client.get(url + "posters/search/currentVersion", null, responseHandler);
	}

	public static void getConcertDateList(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;

		client.setMaxRetriesAndTimeout(1, 5);
		url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
		client.get(url + "seats/getConcertDateList", null, responseHandler);
	}

	/**
	 * Sends date_index as a GET query parameter. Retries are set before the empty URL check, so
	 * they change even when nothing is sent.
	 */
	public static void getSectionList(AsyncHttpResponseHandler handler, int date_index) {

		client.setMaxRetriesAndTimeout(1, 5);
		String url = GeneralHelper.getInstance(context).getMainServerUrl();

		if(url == null || url.length() == 0) return;

		RequestParams params = new RequestParams();
		params.put("date_index", date_index);

		client.get(url + Constants.API_PREFIX + "seats/getSectionList", params, handler);
	}

    /**
     * Unlike getSectionList, this and the next two methods do not check for an empty server URL
     * before sending.
     */
    public static void getRowList(AsyncHttpResponseHandler handler, int date_index, int section_index) {

        client.setMaxRetriesAndTimeout(1, 5);
        String url = GeneralHelper.getInstance(context).getMainServerUrl()+Constants.API_PREFIX;

        RequestParams params = new RequestParams();
		params.put("date_index", date_index);
        params.put("section_index", section_index);

        client.get(url + "seats/getRowList", params, handler);
    }

    public static void getSeatList(AsyncHttpResponseHandler handler, int date_index, int section_index, int row_index) {

        client.setMaxRetriesAndTimeout(1, 5);
        String url = GeneralHelper.getInstance(context).getMainServerUrl()+Constants.API_PREFIX;

        RequestParams params = new RequestParams();
        params.put("date_index", date_index);
        params.put("section_index", section_index);
        params.put("row_index", row_index);

        client.get(url + "seats/getSeatList", params, handler);
    }

    /**
     * Needs all four indexes, from date down to seat, so the server can identify one seat.
     */
    public static void getControlData(AsyncHttpResponseHandler handler, int date_index, int section_index, int row_index,int seat_index) {

        client.setMaxRetriesAndTimeout(1, 5);
        String url = GeneralHelper.getInstance(context).getMainServerUrl()+Constants.API_PREFIX;
        RequestParams params = new RequestParams();
        params.put("date_index", date_index);
        params.put("section_index", section_index);
        params.put("row_index", row_index);
        params.put("seat_index", seat_index);

        client.get(url + "seats/getControlData", params, handler);
    }



	/**
	 * Builds its URL from ROOT_SERVER instead of the main server URL, so it works before any main
	 * URL is known. The 1000 ms connect and response timeouts and logging stay on the shared
	 * client for every later request.
	 */
	public static void  frontServerUrl(AsyncHttpResponseHandler handler , int groupIdx ){
		client.setLoggingEnabled(true);
		client.setConnectTimeout(1000); 	//1 초
		client.setResponseTimeout(1000); // 1초
		String url = Constants.ROOT_SERVER+Constants.API_PREFIX;
		String full_url = url+"product"+"/search/getFrontUrl";
		RequestParams params = new RequestParams();
		params.put("index", groupIdx );
		client.get( full_url  , params, handler);
	}

	/**
	 * Uses the front server URL, not the main one, and leaves the client's retry settings as they
	 * are.
	 */
	public static void concertSchedules(AsyncHttpResponseHandler responseHandler) {
		String url = GeneralHelper.getInstance(context).getFrontServerUrl();
		if(url == null || url.length() == 0) return;

		url = GeneralHelper.getInstance(context).getFrontServerUrl() + Constants.API_PREFIX;
		client.get((url + "schedules/search/getConcertSchedules"), null, responseHandler);
	}


	/**
	 * POSTs the result of a firmware update as form parameters, with result "1"/"Sucess" or
	 * "0"/"Fail". It only sends when product settings exist. The configured path goes under
	 * API_PREFIX.
	 */
	public static void firmwareStatistics(AsyncHttpResponseHandler handler, String devOldVersionString, String devNewVersionString, boolean result) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;
		
		RequestParams params = new RequestParams();
		params.put("user_id", "");
		params.put("device_id", "");
		params.put("device_type", "AOS");
		params.put("firmware_oldversion", devOldVersionString);
		params.put("firmware_newversion", devNewVersionString);
		if(result){
			params.put("result", "1");
			params.put("result_string", "Sucess");
		}
		else {
			params.put("result", "0");
			params.put("result_string", "Fail");
		}
		String model = GeneralHelper.getInstance(context).connectedModelName.valueOf();
		String kpop = GeneralHelper.getInstance(context).getKPOPGroupName();
		
		HashMap<String, Object> devKPOPData = ServerSettingParser.getInstance().getProductSetting(kpop, model);
		if(devKPOPData != null && devKPOPData.size() > 0){
			String firmware_statistics_url = (String)devKPOPData.get("firmware_statistics_url");
			url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
			client.post(url + firmware_statistics_url, params, handler);
		}
		
	}
	
	/**
	 * Same as firmwareStatistics, but the path comes from the factory_firmware_statistics_url
	 * setting.
	 */
	public static void factoryfirmwareStatistics(AsyncHttpResponseHandler handler, String devOldVersionString, String devNewVersionString, boolean result) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();			
		if(url == null || url.length() == 0) return;
		
		RequestParams params = new RequestParams();
		params.put("user_id", "");
		params.put("device_id", "");
		params.put("device_type", "AOS");
		params.put("firmware_oldversion", devOldVersionString);
		params.put("firmware_newversion", devNewVersionString);
		if(result){
			params.put("result", "1");
			params.put("result_string", "Sucess");
		}
		else {
			params.put("result", "0");
			params.put("result_string", "Fail");
		}
		
		String model = GeneralHelper.getInstance(context).connectedModelName.valueOf();
		String kpop = GeneralHelper.getInstance(context).getKPOPGroupName();
		
		HashMap<String, Object> devKPOPData = ServerSettingParser.getInstance().getProductSetting(kpop, model);

		if(devKPOPData != null && devKPOPData.size() > 0){
			String factory_firmware_statistics_url = (String)devKPOPData.get("factory_firmware_statistics_url");
			url = GeneralHelper.getInstance(context).getMainServerUrl() + Constants.API_PREFIX;
			client.post(url + factory_firmware_statistics_url, params, handler);
		}
		
	}

	/**
	 * POSTs one seat choice with the app version. Unlike the firmware statistics, the configured
	 * path is added to the server URL without API_PREFIX. Without product settings nothing is
	 * sent, so the handler never runs.
	 */
	public static void seatStatistics(AsyncHttpResponseHandler handler, String seatData, String seatString, String controlData, String concertDate, String appVersion) {
		String url = GeneralHelper.getInstance(context).getMainServerUrl();
		if(url == null || url.length() == 0) return;

		RequestParams params = new RequestParams();
		params.put("user_id", "");
		params.put("device_id", "");
		params.put("device_type", "AOS");
		params.put("seat_data", seatData);
		params.put("seat_string", seatString);
		params.put("control_data", controlData);
		params.put("concert_date", concertDate);
		params.put("app_version", appVersion);

		String model = GeneralHelper.getInstance(context).connectedModelName.valueOf();
		String kpop = GeneralHelper.getInstance(context).getKPOPGroupName();

		HashMap<String, Object> devKPOPData = ServerSettingParser.getInstance().getProductSetting(kpop, model);

		if(devKPOPData != null && devKPOPData.size() > 0){
			String seat_statistics_url = (String)devKPOPData.get("seat_statistics_url");
			url = GeneralHelper.getInstance(context).getMainServerUrl();
			client.post(url + seat_statistics_url, params, handler);
		}

	}

}
