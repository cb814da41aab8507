/*
 * Builds byte frames for a connected light stick and hands each one to a LightStickManagerListener
 * through sendLightStickPacket with useConfirm false. When no listener is set, a call sends
 * nothing. Most request methods send a fixed byte literal or pack their int arguments into a short
 * frame. The control-data senders first look up a per-product control_format from
 * ServerSettingParser, using the group and model names from GeneralHelper, then slice the ordered
 * control values and frame them. The image senders split a byte array into numbered or
 * length-prefixed chunks and reset the shared counters and start time on each call. Inbound bytes
 * come back through onReceiveLightStickPacket.
 */
package com.brirafen.itzy.gaiaotau.gaia;

import android.content.Context;
import android.util.Log;

import com.brirafen.itzy.Helper.GeneralHelper;
import com.brirafen.itzy.Helper.ServerSettingParser;
import com.brirafen.itzy.Stadium.StadiumActivity;
import com.qualcomm.libraries.gaia.GaiaManager;
import com.qualcomm.libraries.gaia.packets.GaiaPacket;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Extends GaiaManager, but outbound traffic goes through the listener's sendLightStickPacket
 * rather than sendGAIAPacket, which here returns false without sending anything.
 */
public class LightStickManager extends GaiaManager {

    /**
     * The seat values are 0 until setSeatData runs.
     */
    private int sector = 0;
    private int row = 0;
    private int seat = 0;
    //데이터 전송 횟수 카운트
    private int sendPacketCount = 0;
    //리시브 횟수 카운트
    private int receivePacketCount = 0;
    /**
     * Optional callback target. Each sender checks it for null before calling, so with no listener
     * a request method returns without sending, and the image senders then leave sendPacketCount
     * at zero.
     */
    private final LightStickManagerListener mListener;
    /**
     * The control-data senders pass this to GeneralHelper.getInstance to find the connected model
     * and group name; requestTopOn passes null instead.
     */
    private final Context mContext;

    //전송 시작 시간
    long startTime = System.currentTimeMillis();

    /**
     * @param listener listener for callbacks. May be null.
     */
    public LightStickManager(LightStickManagerListener listener, Context context) {
        super(0);
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * 좌석 정보 셋팅
     *
     * @param sector
     * @param row
     * @param seat
     */
    public void setSeatData(int sector, int row, int seat) {
        // Stores the three values as given, with no range checks. The registration-confirm request
        // takes its own sector and row arguments instead of reading these fields.
        this.sector = sector;
        this.row = row;
        this.seat = seat;
    }

    //#################################################################################################
    // 배터리 잔량체크
    //#################################################################################################

    /**
     * 배터리 잔량 요청 (B2)
     */
    public void requestBatteryB2() {
        byte[] batteryData = {};
        // Like the other fixed-frame requests, the literal is built on each call and forwarded
        // only when a listener exists. The listener's boolean result is dropped, so a failed send
        // is not reported to the caller.
        if (mListener != null)
            mListener.sendLightStickPacket(batteryData, false);
    }

    /**
     * 배터리 잔량 요청 (16)
     */
    public void requestBattery16() {
        byte[] batteryData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(batteryData, false);
    }

    /**
     * 1. 초기화 (B3)
     */
    public void requestInitDeviceB3() {
        byte[] initData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(initData, false);
    }

    /**
     * 1. 초기화 (17)
     */
    public void requestInitDevice17() {
        byte[] initData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(initData, false);
    }

    /**
     * 1-2. 펌웨어 버전 요청 (B4)
     */
    public void requestFirmwareVersionB4() {
        // A six-byte frame opened and closed by 0xff. Only the second byte differs from
        // requestFirmwareVersion18 (0xb4 here, 0x18 there), matching the suffixes in the two
        // method names.
        byte[] firmwareData = {(byte) 0xff, (byte) 0xb4, (byte) 0x00, (byte) 0xff, (byte) 0x00, (byte) 0x00};
        if (mListener != null)
            mListener.sendLightStickPacket(firmwareData, false);
    }

    /**
     * 1-2. 펌웨어 버전 요청 (18)
     */
    public void requestFirmwareVersion18() {
        // Same six-byte layout as requestFirmwareVersionB4, with 0x18 in the second byte.
        byte[] firmwareData = {(byte) 0xff, (byte) 0x18, (byte) 0x00, (byte) 0xff, (byte) 0x00, (byte) 0x00};
        if (mListener != null)
            mListener.sendLightStickPacket(firmwareData, false);
    }

    /**
     * 1-2. 펌웨어 버전 + 섹터 + 열 + 좌석 (B7)
     */
    public void requestFirmwareVersionAndSeatB7() {
        byte[] firmwareAndSeatData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(firmwareAndSeatData, false);
    }

    /**
     * 1-2. 펌웨어 버전 + 섹터 + 열 + 좌석 (21)
     */
    public void requestFirmwareVersionAndSeat21() {
        byte[] firmwareAndSeatData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(firmwareAndSeatData, false);
    }

    /**
     * 2. LED OFF
     */
    public void requestLedOff() {
        byte[] ledOffData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(ledOffData, false);
    }

    /**
     * 2. LED OFF (New)
     */
    public void requestLedOffNew() {
        byte[] ledOffData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(ledOffData, false);
    }

    /**
     * 2. 모드 메시지 (A5)
     *
     * @param mode
     */
    public void requestSetColorA5(int mode) {
        byte[] setColorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(setColorData, false);
    }


    /**
     * 2. 모드 메시지 (15)
     *
     * @param mode
     */
    public void requestSetColor15(int mode) {
        byte[] setColorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(setColorData, false);
    }

    /**
     * 기기 등록 요청 (AD)
     */
    public void requestRegisterDeviceAD() {

        byte[] requestData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(requestData, false);
    }


    /**
     * 기기 등록 확인 요청 (AD)
     *
     * @param sector
     * @param row
     */
    public void requestRegisterDeviceConfirmAD(int sector, int row) {

        // Seven bytes, with sector and row at positions 4 and 5. Both are cast to byte and keep
        // only their low eight bits, so sector 260 goes out as 4, and 255 goes out as 0xff, the
        // same value as the delimiters.
        byte[] requestData = {(byte) 0xff, (byte) 0xad, (byte) 0x03, (byte) 0x02,
                (byte) (sector), (byte) (row), (byte) 0xff};

        // Debug text for the frame, sized for its seven bytes. It is only logged and does not
        // change what is sent.
        StringBuilder sb = new StringBuilder(7);
        for (int i = 0; i < requestData.length; i++)
            sb.append(String.format("", requestData[i]));

        Log.d("LightStickManager > 문자열", "send requestRegisterDeviceConfirmAD = " + sb.toString());

        // With a null listener the log line above is still written, but nothing is sent.
        if (mListener != null)
            mListener.sendLightStickPacket(requestData, false);
    }

    /**
     * C3 요청
     */
    public void requestC3() {

        byte[] reqData = {};

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    /**
     * C6 요청
     */
    public void requestC6() {
        byte[] requestData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(requestData, false);
    }

    /**
     * C8 요청
     */
    public void requestC8() {
        byte[] requestData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(requestData, false);
    }

    /**
     * CA 요청
     */
    public void requestCA() {

        byte[] reqData = {};

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);

    }

    /**
     * Half-open slice [start, end). An end past the array length pads with nulls, so
     * subArray({"1","2","3"}, 1, 5) gives {"2","3",null,null}. A negative start or a start beyond
     * the length throws ArrayIndexOutOfBoundsException, and start greater than end throws
     * IllegalArgumentException.
     */
    public String[] subArray(String[] data, int start, int end) {
        return Arrays.copyOfRange(data, start, end);
    }

    /**
     * 컨트롤 데이터 요청 - 일정 용
     * infoData array
     */
    public void requestC5(StadiumActivity.ConcertAllData concertAllData) {

        // The control string is read as one comma-separated list of decimal numbers. Every sliced
        // element later goes through Integer.parseInt, so spaces around commas or a non-numeric
        // entry make the call throw NumberFormatException before anything is sent.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        // Group name and model name together select the product settings. The lookup depends on
        // whichever model and group GeneralHelper reports at call time.
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        // A null or empty settings map ends the method silently, so nothing reaches the listener
        // for a product without settings.
        if (pInfo != null && pInfo.size() > 0) {
            // control_format is a '#'-separated list read by position. Field 1 sets where the
            // first block ends, fields 2 and 3 give the sizes of the next two blocks, and field 4
            // picks the ordering direction. A format with fewer than five fields throws
            // ArrayIndexOutOfBoundsException at the field-4 read.
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            // The date index is narrowed to a byte before the ordering call. For example 130
            // becomes -126, so values outside -128..127 do not reach orderingControlData
            // unchanged.
            byte dateIndex = (byte) concertAllData.getDateIndex();
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            // True only when field 4 parses to 1; text such as "01" or "+1" also counts. Any other
            // integer gives false, and non-numeric text throws NumberFormatException.
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            // The ordered list returned here is what gets sliced; the plain split array is not
            // used after this point.
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // Worked example with fields 1, 2 and 3 equal to 10, 5 and 4: the end is 11, so
            // elements 0 through 10 (eleven values) form the payload. Element 10 is also the first
            // element of the requestC7 slice for the same format.
            int ctl_int_end = Integer.parseInt(ctlFormat[1]) + 1;
            // If the ordered list has fewer than ctl_int_end entries, copyOfRange pads it with
            // nulls, and the parse loop then throws NumberFormatException on the first null.
            String[] datas_line5 = subArray(lineCtlData, 0, ctl_int_end);

            // The frame is the payload plus four bytes: 0xff, 0xc5, a count byte, the values, then
            // a closing 0xff. With eleven values it is fifteen bytes long.
            byte[] reqData = new byte[datas_line5.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc5;
            // The count is cast to byte, so a payload of 256 values or more wraps (256 becomes 0).
            reqData[2] = (byte) (datas_line5.length);

            for (int i = 0; datas_line5.length > i; i++) {
                // Each value keeps its low eight bits, so "255" is sent as 0xff and "256" as 0x00.
                // Negative text such as "-1" also becomes 0xff.
                reqData[i + 3] = (byte) Integer.parseInt(datas_line5[i]);
            }
            // Written after the loop. The loop fills indices 3 through length-2, so this last slot
            // is the only one left.
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);
        }

    }

    /**
     * 컨트롤 데이터 요청 - 날짜 인덱스와 원본 컨트롤 데이터 사용
     */
    public void requestC5(int dateIdx, String ctlData) {

        // Same steps as the ConcertAllData overload, but the caller supplies the date index and
        // the raw control string directly. A null ctlData throws NullPointerException at split.
        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        if (pInfo != null && pInfo.size() > 0) {
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            // Narrowed to a byte exactly as in the other overload, so 130 again becomes -126.
            byte dateIndex = (byte) dateIdx;
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            int ctl_int_end = Integer.parseInt(ctlFormat[1]) + 1;
            String[] datas_line5 = subArray(lineCtlData, 0, ctl_int_end);

            byte[] reqData = new byte[datas_line5.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc5;
            reqData[2] = (byte) (datas_line5.length);

            for (int i = 0; datas_line5.length > i; i++) {
                reqData[i + 3] = (byte) Integer.parseInt(datas_line5[i]);
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);
        }

    }

    /**
     * 라인 컨트롤 데이터 요청
     * infoData array
     */
    public void requestC7(StadiumActivity.ConcertAllData concertAllData) {

        // Same settings lookup and ordering as requestC5; only the slice bounds and the second
        // frame byte differ.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        if (pInfo != null && pInfo.size() > 0) {

            byte dateIndex = (byte) concertAllData.getDateIndex();
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // The second block starts exactly where requestC5's end index points. With fields 1
            // and 2 equal to 10 and 5, the slice is elements 10 through 14: five values in a
            // nine-byte frame.
            int ctl_int_start = Integer.parseInt(ctlFormat[1]);
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[2]);
            // A start beyond the ordered list's length throws ArrayIndexOutOfBoundsException. A
            // list that ends inside the block is padded with nulls, which then fail in parseInt.
            String[] datas_line7 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line7.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc7;
            reqData[2] = (byte) (datas_line7.length);

            for (int i = 0; datas_line7.length > i; i++) {
                reqData[i + 3] = (byte) Integer.parseInt(datas_line7[i]);
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            // The frame is logged and sent only when a listener exists. The log text comes from
            // the array's default toString, which shows its type and identity hash rather than its
            // bytes.
            if (mListener != null) {

                // 보내는 문자열 확인
                Log.d("LightStickManager >  보내는 문자열1", reqData.toString());
                mListener.sendLightStickPacket(reqData, false);
            }

        }

    }

    /**
     * 라인 컨트롤 데이터 요청 - 날짜 인덱스와 원본 컨트롤 데이터 사용
     */
    public void requestC7(int dateIdx, String ctlData) {

        // Overload taking the date index and raw control string directly; it builds the same slice
        // and frame as the ConcertAllData version.
        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        if (pInfo != null && pInfo.size() > 0) {

            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            byte dateIndex = (byte) dateIdx;
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            int ctl_int_start = Integer.parseInt(ctlFormat[1]);
            // With fields 10 and 5 this again selects elements 10 through 14.
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[2]);
            String[] datas_line7 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line7.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc7;
            reqData[2] = (byte) (datas_line7.length);

            for (int i = 0; datas_line7.length > i; i++) {
                reqData[i + 3] = (byte) Integer.parseInt(datas_line7[i]);
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);
        }

    }

    /**
     * 2D 컨트롤 데이터 요청
     * infoData array
     */
    public void requestC9(StadiumActivity.ConcertAllData concertAllData) {

        // Same lookup and ordering as requestC5 and requestC7; this one frames the third block
        // with 0xc9.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        if (pInfo != null && pInfo.size() > 0) {

            byte dateIndex = (byte) concertAllData.getDateIndex();
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // The start skips both earlier blocks. With fields 10, 5 and 4 it is 15 and the end is
            // 19, giving four values in an eight-byte frame.
            int ctl_int_start = Integer.parseInt(ctlFormat[1]) + Integer.parseInt(ctlFormat[2]);
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[3]);
            String[] datas_line9 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line9.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc9;
            reqData[2] = (byte) (datas_line9.length);

            for (int i = 0; datas_line9.length > i; i++) {
                reqData[i + 3] = (byte) Integer.parseInt(datas_line9[i]);
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null) {
                mListener.sendLightStickPacket(reqData, false);
            }

        }

    }


    /**
     * 2D 컨트롤 데이터 요청 - 날짜 인덱스와 원본 컨트롤 데이터 사용
     */
    public void requestC9(int dateIdx, String ctlData) {

        // Overload taking the date index and raw control string; it builds the same third-block
        // frame.
        String[] infoDatas = ctlData.split(",");

        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);

        if (pInfo != null && pInfo.size() > 0) {

            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            byte dateIndex = (byte) dateIdx;
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // With fields 10, 5 and 4 the slice is again elements 15 through 18.
            int ctl_int_start = Integer.parseInt(ctlFormat[1]) + Integer.parseInt(ctlFormat[2]);
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[3]);
            String[] datas_line9 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line9.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc9;
            reqData[2] = (byte) (datas_line9.length);


            for (int i = 0; datas_line9.length > i; i++) {
                reqData[i + 3] = (byte) Integer.parseInt(datas_line9[i]);
            }

            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);

        }

    }

    /**
     * 컨트롤 데이터 초기화 - 일정 용
     * infoData array
     */
    public void requestZeroC5(StadiumActivity.ConcertAllData concertAllData) {

        // Sizes the frame from the same settings and ordered data as requestC5, but fills the
        // payload with zeros instead of parsing values. Short lists padded with nulls therefore do
        // not throw here.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);
        if (pInfo.size() > 0) {

            byte dateIndex = (byte) concertAllData.getDateIndex();
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫/셋째 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            int ctl_int_end = Integer.parseInt(ctlFormat[1]);
            Integer.parseInt(ctlFormat[2]);
            // The slice ends at field 1 minus one. With field 1 equal to 10 that is elements 0 to
            // 8, nine zero bytes, where requestC5 sends eleven values for the same format.
            String[] datas_line5 = subArray(lineCtlData, 0, ctl_int_end - 1);

            byte[] reqData = new byte[datas_line5.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc5;
            reqData[2] = (byte) (datas_line5.length);

            for (int i = 0; datas_line5.length > i; i++) {
                // Only zero bytes are written; the sliced strings serve just to fix the count.
                reqData[i + 3] = (byte) 0;
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);

        }

    }

    /**
     * 열 컨트롤 데이터 초기화 요청
     * infoData array
     */
    public void requestZeroC7(StadiumActivity.ConcertAllData concertAllData) {

        // Zero-filled counterpart of requestC7, with the same lookup and ordering steps.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);
        if (pInfo.size() > 0) {

            byte dateIndex = (byte) concertAllData.getDateIndex();
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // The start is field 1 minus one. With fields 10 and 5 the slice covers elements 9 to
            // 13, five zeros, one position earlier than requestC7's 10 to 14. A field 1 of 0 gives
            // a start of -1, which throws ArrayIndexOutOfBoundsException.
            int ctl_int_start = Integer.parseInt(ctlFormat[1]) - 1;
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[2]);
            String[] datas_line7 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line7.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc7;
            reqData[2] = (byte) (datas_line7.length);

            for (int i = 0; datas_line7.length > i; i++) {
                reqData[i + 3] = (byte) 0;
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);

        }

    }

    /**
     * 2D 컨트롤 데이터 초기화 요청
     * infoData array
     */
    public void requestZeroC9(StadiumActivity.ConcertAllData concertAllData) {

        // Zero-filled counterpart of requestC9.
        String ctlData = concertAllData.getControlDataOrignal();

        String[] infoDatas = ctlData.split(",");

        // 앱 연결되어 있는 모델 확인
        String ModelName = GeneralHelper.getInstance(mContext).connectedModelName.valueOf();
        String groupName = GeneralHelper.getInstance(mContext).getKPOPGroupName();

        HashMap<String, Object> pInfo = ServerSettingParser.getInstance().getProductSetting(groupName, ModelName);
        if (pInfo.size() > 0) {

            byte dateIndex = (byte) concertAllData.getDateIndex();
            String[] ctlFormat = ((String) pInfo.get("control_format")).split("#");
            int ctl_index_direction_up = Integer.parseInt(ctlFormat[4]);
            boolean index_direction = ctl_index_direction_up == 1 ? true : false;
            String[] lineCtlData = ServerSettingParser.getInstance().orderingControlData(infoDatas, dateIndex, index_direction);
            // 첫 항목은 형식 확인용 (값은 사용하지 않음)
            Integer.parseInt(ctlFormat[0]);
            // With fields 10, 5 and 4 the start is 14 and the end 18, four zeros, one position
            // before requestC9's range of 15 to 18.
            int ctl_int_start = Integer.parseInt(ctlFormat[1]) + Integer.parseInt(ctlFormat[2]) - 1;
            int ctl_int_end = ctl_int_start + Integer.parseInt(ctlFormat[3]);
            String[] datas_line9 = subArray(lineCtlData, ctl_int_start, ctl_int_end);

            byte[] reqData = new byte[datas_line9.length + 4];
            reqData[0] = (byte) 0xff;
            reqData[1] = (byte) 0xc9;
            reqData[2] = (byte) (datas_line9.length);

            for (int i = 0; datas_line9.length > i; i++) {
                reqData[i + 3] = (byte) 0;
            }
            reqData[reqData.length - 1] = (byte) 0xff;

            if (mListener != null)
                mListener.sendLightStickPacket(reqData, false);

        }

    }


    /**
     * 3. LED ON
     */
    public void requestLedOn() {
        // Two frames go out in order, the fixed literal first and then the five-byte frame below,
        // as two separate listener calls. The second is sent even if the first send failed, since
        // both boolean results are dropped.
        byte[] ledOnData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(ledOnData, false);

        // Built field by field. It differs from requestLedOnNew's second frame only in byte 1
        // (0xa3 here, 0x13 there).
        byte[] ledOnData2 = new byte[5];
        ledOnData2[0] = (byte) 0xff;
        ledOnData2[1] = (byte) 0xa3;
        ledOnData2[2] = (byte) 0x01;
        ledOnData2[3] = (byte) 0x0a;
        ledOnData2[4] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(ledOnData2, false);

    }

    /**
     * 3. LED ON (New)
     */
    public void requestLedOnNew() {
        // Same two-step send as requestLedOn: the literal first, then the five-byte frame.
        byte[] ledOnData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(ledOnData, false);

        // Matches requestLedOn's second frame except for the 0x13 in byte 1.
        byte[] ledOnData2 = new byte[5];
        ledOnData2[0] = (byte) 0xff;
        ledOnData2[1] = (byte) 0x13;
        ledOnData2[2] = (byte) 0x01;
        ledOnData2[3] = (byte) 0x0a;
        ledOnData2[4] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(ledOnData2, false);
    }

    /**
     * 4-1. 파티 요청
     */
    public void requestParty(int mode) {
        byte[] partyData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(partyData, false);
    }

    /**
     * 4-1. 파티 요청 (New)
     */
    public void requestPartyNew(int mode) {
        byte[] partyData = {};

        if (mListener != null)
            mListener.sendLightStickPacket(partyData, false);
    }

    /**
     * 5-1. 힐링 요청
     */
    public void requestTherapy(int mode) {
        byte[] TherapyData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(TherapyData, false);
    }

    /**
     * 5-1. 힐링 요청 (New)
     */
    public void requestTherapyNew(int mode) {
        byte[] TherapyData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(TherapyData, false);
    }

    //#################################################################################################
    // 파일전송 요청
    //#################################################################################################

    public void requestLoadPacket(int loadType) {
        // Four bytes with loadType narrowed to its low eight bits between 0xaa and the closing
        // 0xff, so a loadType of 255 equals the delimiter.
        byte[] requestLoadData = {(byte) 0xff, (byte) 0xaa, (byte) loadType, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(requestLoadData, false);
    }

    /**
     * 이미지 재생 요청
     *
     * @param valueData 쉼표로 구분된 7개 값
     */
    public void requestPlayPacket(String valueData) {
        // A fixed ten-byte frame: 0xff, 0xac, seven values, then a closing 0xff. Unlike the
        // control frames, it has no count byte.
        byte[] requestPlayData = new byte[10];
        // Needs at least seven comma-separated entries. Fewer throw ArrayIndexOutOfBoundsException
        // at the first missing index; extra entries are ignored.
        String[] datas = valueData.split(",");

        requestPlayData[0] = (byte) 0xff;
        requestPlayData[1] = (byte) 0xac;
        // Integer.decode accepts decimal, hex with a 0x, 0X or # prefix, and octal with a leading
        // zero. So "0x1F" and "31" both give 31, while "017" gives 15. The & 0xff keeps the low
        // eight bits before the cast, and surrounding spaces throw NumberFormatException.
        requestPlayData[2] = (byte) (Integer.decode(datas[0] + "") & 0xff);
        requestPlayData[3] = (byte) (Integer.decode(datas[1] + "") & 0xff);
        requestPlayData[4] = (byte) (Integer.decode(datas[2] + "") & 0xff);
        requestPlayData[5] = (byte) (Integer.decode(datas[3] + "") & 0xff);
        requestPlayData[6] = (byte) (Integer.decode(datas[4] + "") & 0xff);
        requestPlayData[7] = (byte) (Integer.decode(datas[5] + "") & 0xff);
        requestPlayData[8] = (byte) (Integer.decode(datas[6] + "") & 0xff);
        requestPlayData[9] = (byte) 0xff;

        if (mListener != null) {
            mListener.sendLightStickPacket(requestPlayData, false);
        }
    }

    /**
     * 이미지 데이터를 150바이트 단위로 나눠 전송
     *
     * @param imageData
     * @param colorType
     */
    public void requestSaveImagePacket(byte[] imageData, int colorType) {

        // The start time and both counters are reset on every call, so a new transfer discards the
        // previous transfer's counts.
        startTime = System.currentTimeMillis();

        int unitPackSize = 150;
        sendPacketCount = 0;
        receivePacketCount = 0;


        // Ceiling division: 400 bytes gives (400+149)/150 = 3 chunks, and 300 gives exactly 2. An
        // empty array gives 0, and the final-chunk code then copies from -150, which throws
        // ArrayIndexOutOfBoundsException.
        int quotient = (imageData.length + unitPackSize - 1) / unitPackSize;

        // Sends every chunk except the last, numbered from 1. The last chunk is handled after the
        // loop because it may be shorter than 150 bytes.
        for (int i = 1; i < quotient; i++) {
            int srcPos = ((i - 1) * unitPackSize);
            // Always a full 150-byte slice here, since i < quotient means more data lies beyond
            // srcPos + 150.
            byte[] data = Arrays.copyOfRange(imageData, srcPos, srcPos + unitPackSize);

            byte[] resultData = {};
            // A two-byte prefix: the colour type and the 1-based chunk number, each truncated to a
            // byte, so chunk 256 would be numbered 0.
            byte[] start = {(byte) colorType, (byte) i};

            // concat with an empty first array yields the prefix followed by the data, 152 bytes
            // for a full chunk. This format has no length byte or closing 0xff.
            resultData = concat(resultData, start, data);

            // 보내는 데이터 확인용 문자열 변환
            StringBuilder sb = new StringBuilder(resultData.length);
            // Builds debug text byte by byte for the log call; it does not affect the frame.
            for (byte b : resultData)
                sb.append(String.format("", b));
            Log.d("LightStickManager > 보내는 문자열2 : ", String.valueOf(sb));


            if (mListener != null) {
                // The counter rises only when a listener takes the frame, so with no listener it
                // stays at 0.
                sendPacketCount++;
                mListener.sendLightStickPacket(resultData, false);
            }
        }

        // For 400 bytes the last chunk starts at 300.
        int srcPos = (quotient - 1) * unitPackSize;
        // Both branches equal imageData.length. For 400 bytes, 400 % 150 + 2 * 150 = 100 + 300 =
        // 400, so the slice always runs to the end of the data, here 100 bytes.
        int copyLength = imageData.length % unitPackSize == 0 ? imageData.length : imageData.length % unitPackSize + (quotient - 1) * unitPackSize;
        byte[] data = Arrays.copyOfRange(imageData, srcPos, copyLength);

        byte[] resultData = {};
        // The final chunk's number is the chunk count itself, 3 for 400 bytes, continuing the
        // sequence 1 through quotient.
        byte[] start = {(byte) colorType, (byte) quotient};

        resultData = concat(resultData, start, data);

        // 보내는 데이터 확인용 문자열 변환
        StringBuilder sb2 = new StringBuilder(resultData.length);
        for (byte b : resultData)
            sb2.append(String.format("", b));
        Log.d("LightStickManager > 마지막 문자열 : ", String.valueOf(sb2));


        if (mListener != null) {
            sendPacketCount++;
            mListener.sendLightStickPacket(resultData, false);
        }
    }

    /**
     * 이미지 데이터를 200바이트 단위로 나눠 전송
     *
     * @param imageData
     */
    public void requestImagePacket(byte[] imageData) {

        // Resets the start time and counters just as requestSaveImagePacket does.
        startTime = System.currentTimeMillis();

        int unitPackSize = 200;
        sendPacketCount = 0;
        receivePacketCount = 0;


        // With 450 bytes, (450+199)/200 = 3 chunks of 200, 200 and 50 bytes. An empty array again
        // leads to an ArrayIndexOutOfBoundsException at the final copy.
        int quotient = (imageData.length + unitPackSize - 1) / unitPackSize;

        for (int i = 1; i < quotient; i++) {
            int srcPos = ((i - 1) * unitPackSize);
            byte[] data = Arrays.copyOfRange(imageData, srcPos, srcPos + unitPackSize);

            byte[] resultData = {};
            // The leading byte is the chunk's own length. 200 does not fit a signed byte and is
            // stored as -56, whose bits are 0xc8.
            byte[] start = {(byte) data.length};
            byte[] end = {(byte) 0xff};

            // Each packet is the length byte, the data, then 0xff: 202 bytes for a full chunk.
            resultData = concat(resultData, start, data, end);

            // Prints the framed chunk to standard output through byteArrayToHex; it does not
            // affect what is sent.
            System.out.println("Chunk " + i + ": " + byteArrayToHex(resultData));


            if (mListener != null) {
                sendPacketCount++;
                mListener.sendLightStickPacket(resultData, false);
            }
        }


        int srcPos = (quotient - 1) * unitPackSize;
        // As in requestSaveImagePacket, this always equals imageData.length, so the last slice
        // runs to the end of the data.
        int copyLength = imageData.length % unitPackSize == 0 ? imageData.length : imageData.length % unitPackSize + (quotient - 1) * unitPackSize;
        byte[] data = Arrays.copyOfRange(imageData, srcPos, copyLength);

        // 각 청크의 크기를 확인
        System.out.println("Chunk " + quotient + ": " + Arrays.toString(data));


        byte[] resultData = {};
        // The last chunk's length byte reflects its real size, for example 50 for 450 bytes of
        // input, or a full 200 when the length is a multiple of 200.
        byte[] start = {(byte) data.length};

        byte[] end = {(byte) 0xff};

        resultData = concat(resultData, start, data, end);


        if (mListener != null) {
            // Counted only when a listener receives the frame.
            sendPacketCount++;
            mListener.sendLightStickPacket(resultData, false);
        }


    }

    /**
     * 배열 합치기
     *
     * @param arrays
     * @return
     */
    public byte[] concat(byte[]... arrays) {
        // Works in two passes: the first sums the lengths to size the result exactly, the second
        // copies each array at a running offset. A null element throws NullPointerException; an
        // empty one adds nothing. For example, concat({}, {2, 1}, 150 bytes) gives 152 bytes with
        // the prefix at indices 0 and 1.
        int totalLength = 0;
        for (int i = 0; i < arrays.length; i++) {
            totalLength += arrays[i].length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (int i = 0; i < arrays.length; i++) {
            System.arraycopy(arrays[i], 0, result, offset, arrays[i].length);
            offset += arrays[i].length;
        }
        return result;
    }

    // 바이트 배열을 문자열로 변환하는 함수
    public String byteArrayToHex(byte[] a) {
        // Formats each byte in order and joins the pieces with no separator.
        StringBuilder sb = new StringBuilder();
        for (byte b : a) {
            sb.append(String.format("", b));
        }
        return sb.toString();
    }


    /**
     * 2가지색 요청
     */
    public void requestTwoColor(int type) {
        byte[] twoColorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(twoColorData, false);
    }

    /**
     * 2가지색 요청 (New)
     */
    public void requestTwoColorNew(int type) {
        byte[] twoColorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(twoColorData, false);
    }

    /**
     * 촛불모드
     */
    public void requestCandle(int type) {
        byte[] candleData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(candleData, false);
    }

    /**
     * 촛불모드 (New)
     */
    public void requestCandleNew(int type) {
        byte[] candleData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(candleData, false);
    }

    /**
     * 레인보우 모드
     */
    public void requestRainbow(int type) {
        byte[] rainbowData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(rainbowData, false);
    }

    /**
     * 레인보우 모드 (New)
     */
    public void requestRainbowNew(int type) {
        byte[] rainbowData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(rainbowData, false);
    }

    /**
     * onewaymode
     */
    public void requestRotationNew(int color, int mode) {

        // Six bytes with color and mode at positions 2 and 3 and a fixed 0x00 at position 4; both
        // ints keep only their low eight bits.
        byte[] oneWayData = {(byte) 0xff, (byte) 0xe7, (byte) color, (byte) mode, 0x00, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(oneWayData, false);
    }

    // DAY6 그룹일 때만 전송
    private void requestTopOn() {
        // Gets the group name through GeneralHelper with a null context rather than mContext. The
        // comparison ignores case, so "day6" also matches, and a null group name throws
        // NullPointerException.
        String groupName = GeneralHelper.getInstance(null).getKPOPGroupName();
        if (groupName.equalsIgnoreCase("DAY6")) {
            byte[] topOnData = {};
            if (mListener != null)
                mListener.sendLightStickPacket(topOnData, false);
        }
    }

    /**
     * onewaymode (DAY6)
     */
    public void requestDay6Rotation(int color, int speed, int mode) {

        // Order matters. For the matching group, two frames go out: the one from requestTopOn
        // first, then the rotation frame. For any other group only the rotation frame is sent.
        requestTopOn(); // DAY6가 아닌경우 전송하지 않도록 호출 함수내에서 필터링

        byte[] rotationData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(rotationData, false);
    }

    /**
     * 6. 색상 선택 요청
     */
    public void requestColor(int mode) {
        byte[] colorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    //#################################################################################################
    // 인증
    //#################################################################################################

    public void requestAuth(int seed1, int seed2, int seed3, int seed4, int key, int type, int data) {

        // Nine bytes: 0xff, 0xa0, the four seeds, key, type and data, each truncated to its low
        // eight bits. Unlike most frames here, it ends with the data byte rather than a closing
        // 0xff.
        byte[] authData = {(byte) 0xff, (byte) 0xa0, (byte) seed1, (byte) seed2, (byte) seed3, (byte) seed4, (byte) key, (byte) type, (byte) data};

        if (mListener != null)
            mListener.sendLightStickPacket(authData, false);

    }

    /**
     * 6. 색상 선택 요청 (New)
     */
    public void requestColorNew(int mode) {
        byte[] colorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }


    /**
     * 2가지색 반복 요청
     */
    public void requestTwiceColor() {
        byte[] repeatData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(repeatData, false);
    }

    /**
     * 춤동작 전송
     *
     * @param danceNum
     */
    public void requestLightStickSetPauseRF(int danceNum) {
        // Four bytes with danceNum, cast to a byte, between 0x1a and the closing 0xff.
        byte[] pauseData = {(byte) 0xff, (byte) 0x1a, (byte) danceNum, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(pauseData, false);
    }

    /**
     * 7. 밝기조절
     */
    public void requestBrightness(int mode) {
        byte[] brightnessData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(brightnessData, false);
    }

    /**
     * 7. 밝기조절 (New)
     */
    public void requestBrightnessNew(int mode) {
        byte[] brightnessData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(brightnessData, false);
    }


    /**
     * 8. 개별 색상 선택 요청
     *
     * @param red
     * @param green
     * @param blue
     */
    public void requestRGB(int red, int green, int blue) {
        // The third byte, 0x03, equals the number of colour bytes that follow. Each channel keeps
        // its low eight bits, so 256 is sent as 0.
        byte[] rgbData = {(byte) 0xff, (byte) 0xa9, (byte) 0x03, (byte) red, (byte) green, (byte) blue, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(rgbData, false);
    }

    /**
     * 8. 개별 색상 선택 요청 (New)
     *
     * @param red
     * @param green
     * @param blue
     */
    public void requestRGBNew(int red, int green, int blue) {
        // Count byte 0x04 covers the three channels plus the fixed 0x01 placed before the closing
        // 0xff.
        byte[] rgbData = {(byte) 0xff, (byte) 0xe6, (byte) 0x04, (byte) red, (byte) green, (byte) blue, (byte) 0x01, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(rgbData, false);
    }


    /**
     * E1동작 전송 (delay 포함)
     *
     * @param Red
     * @param Green
     * @param Blue
     * @param delay
     * @param type
     */
    public void requestRGBSM(int Red, int Green, int Blue, int delay, int type) {
        // Count 0x05 covers red, green, blue, delay and type. It shares the 0xE1 code with
        // requestE1 but carries the extra delay byte, so the two frames are nine and eight bytes
        // long.
        byte[] colorData = {(byte) 0xff, (byte) 0xE1, (byte) 0x05, (byte) Red, (byte) Green, (byte) Blue, (byte) delay, (byte) type, (byte) 0xff};
        if (mListener != null) {
            mListener.sendLightStickPacket(colorData, false);
        }
    }

    /**
     * E1동작 전송
     *
     * @param Red
     * @param Green
     * @param Blue
     * @param type
     */
    public void requestE1(int Red, int Green, int Blue, int type) {
        // Same eight-byte layout as requestE2 through requestE4 and requestE6; they differ only in
        // the code byte.
        byte[] colorData = {(byte) 0xff, (byte) 0xE1, (byte) 0x04, (byte) Red, (byte) Green, (byte) Blue, (byte) type, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    /**
     * E2동작 전송
     *
     * @param Red
     * @param Green
     * @param Blue
     * @param type
     */
    public void requestE2(int Red, int Green, int Blue, int type) {
        // Differs from requestE1 only in the 0xE2 code byte.
        byte[] colorData = {(byte) 0xff, (byte) 0xE2, (byte) 0x04, (byte) Red, (byte) Green, (byte) Blue, (byte) type, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    /**
     * E3동작 전송
     *
     * @param Red
     * @param Green
     * @param Blue
     * @param type
     */
    public void requestE3(int Red, int Green, int Blue, int type) {
        // Differs from requestE1 only in the 0xE3 code byte.
        byte[] colorData = {(byte) 0xff, (byte) 0xE3, (byte) 0x04, (byte) Red, (byte) Green, (byte) Blue, (byte) type, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    /**
     * E4동작 전송
     *
     * @param Red
     * @param Green
     * @param Blue
     * @param type
     */
    public void requestE4(int Red, int Green, int Blue, int type) {
        // Differs from requestE1 only in the 0xE4 code byte.
        byte[] colorData = {(byte) 0xff, (byte) 0xE4, (byte) 0x04, (byte) Red, (byte) Green, (byte) Blue, (byte) type, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    /**
     * E5동작 전송
     *
     * @param danceNum
     */
    public void requestE5(int danceNum) {
        byte[] colorData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(colorData, false);
    }

    /**
     * 8-1. RGB Color 전송 (E6)
     */
    public void requestE6(int Red, int Green, int Blue, int type) {
        // Same layout as requestE1 with the 0xE6 code. The fourth field is the caller's type,
        // where requestRGBNew has a fixed 0x01.
        byte[] rgbColorData = {(byte) 0xff, (byte) 0xE6, (byte) 0x04, (byte) Red, (byte) Green, (byte) Blue, (byte) type, (byte) 0xff};
        if (mListener != null)
            mListener.sendLightStickPacket(rgbColorData, false);
    }

    /* 9. 펌웨어 업데이트를 위한 Dfu Mode 전환 요청: 전달받은 문자열을 그대로 전송 */
    public void requestChangeDfuMode(String mac) {
        // Sends the string's bytes in the platform default charset, with no framing. A null mac
        // throws NullPointerException only when a listener is set, because getBytes is evaluated
        // inside the null check.
        if (mListener != null)
            mListener.sendLightStickPacket(mac.getBytes(), false);
    }

    /**
     * 모션 데이터 전송
     *
     * @param data
     * @param idx
     */
    public void requestE7(String data, int idx) {
        // Takes elements 0 to 13 of the comma list. requestE8 through requestED each take the next
        // fourteen, and requestEE takes 98 and 99, so the seven methods together cover 100 values.
        // A list that stops inside the range is padded with nulls, and parseInt then throws
        // NumberFormatException.
        String[] datas = subArray(data.split(","), 0, 14);
        // Eighteen bytes for a full slice: 0xff, 0xe7, idx, fourteen values, 0xff. The third byte
        // is the caller's idx, not a count, and keeps only its low eight bits.
        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xe7;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            // Each value keeps its low eight bits, as in the control frames.
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestE8(String data, int idx) {
        // Elements 14 to 27, framed with 0xe8. A list of 14 entries or fewer gives an all-null
        // slice or an out-of-range start.
        String[] datas = subArray(data.split(","), 14, 28);
        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xe8;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestE9(String data, int idx) {
        // Elements 28 to 41, framed with 0xe9.
        String[] datas = subArray(data.split(","), 28, 42);
        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xe9;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestEA(String data, int idx) {
        // Elements 42 to 55, framed with 0xea.
        String[] datas = subArray(data.split(","), 42, 56);

        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xea;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;


        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestEB(String data, int idx) {
        // Elements 56 to 69, framed with 0xeb.
        String[] datas = subArray(data.split(","), 56, 70);

        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xeb;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;


        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestEC(String data, int idx) {
        // Elements 70 to 83, framed with 0xec.
        String[] datas = subArray(data.split(","), 70, 84);

        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xec;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestED(String data, int idx) {
        // Elements 84 to 97, framed with 0xed.
        String[] datas = subArray(data.split(","), 84, 98);

        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xed;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;


        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestEE(String data, int idx) {
        // Only two values, so this frame is six bytes. A list of exactly 98 entries gives two
        // nulls and a NumberFormatException; fewer than 98 throws ArrayIndexOutOfBoundsException
        // in copyOfRange.
        String[] datas = subArray(data.split(","), 98, 100);

        byte[] reqData = new byte[datas.length + 4];
        reqData[0] = (byte) 0xff;
        reqData[1] = (byte) 0xee;
        reqData[2] = (byte) (idx);

        for (int i = 0; datas.length > i; i++) {
            reqData[i + 3] = (byte) Integer.parseInt(datas[i]);
        }
        reqData[reqData.length - 1] = (byte) 0xff;

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    /**
     * EF 요청
     */
    public void requestEF() {

        byte[] reqData = {};

        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);

    }

    //#################################################################################################
    // 칫솔 요청
    //#################################################################################################

    public void requestToothBrush1() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush2(int mode) {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush3() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush4() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush5() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush6() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush7() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush8() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush9() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush10() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush11() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }

    public void requestToothBrush12() {
        byte[] reqData = {};
        if (mListener != null)
            mListener.sendLightStickPacket(reqData, false);
    }


    //#################################################################################################
    // Abstract 함수
    //#################################################################################################


    @Override
    protected void hasNotReceivedAcknowledgementPacket(GaiaPacket gaiaPacket) {

    }

    /**
     * Returns false without examining the packet. Inbound bytes reach the listener through
     * onReceiveLightStickPacket instead.
     */
    @Override
    protected boolean manageReceivedPacket(GaiaPacket gaiaPacket) {
        return false;
    }

    /**
     * Forwards with useConfirm false and reports true whether or not a listener exists, so callers
     * of this override cannot tell that nothing was sent.
     */
    @Override
    protected boolean sendLightStickPacket(byte[] packet) {
        if (mListener != null)
            mListener.sendLightStickPacket(packet, false);
        return true;
    }

    /**
     * Failed sends are ignored.
     */
    @Override
    protected void onSendingFailed(GaiaPacket gaiaPacket) {

    }


    /**
     * Successful and unsuccessful acknowledgements are both ignored.
     */
    @Override
    protected void receiveSuccessfulAcknowledgement(GaiaPacket receivedPacket) {

    }

    @Override
    protected void receiveUnsuccessfulAcknowledgement(GaiaPacket receivedPacket) {

    }

    /**
     * Returns false and sends nothing; this class writes no GAIA-format packets.
     */
    @Override
    protected boolean sendGAIAPacket(byte[] packet) {
        return false;
    }


    /**
     * When received packet received, this method will be called.
     *
     * @param packet The packet received from target device.
     */

    public void onReceiveLightStickPacket(byte[] packet) {
        // Passes the raw bytes to the listener unchanged. Nothing is parsed here, and with no
        // listener the bytes are dropped.
        if (mListener != null)
            mListener.onReceiveLightStickPacket(packet);
    }

    /**
     * The listener for packet received/sent event.
     */
    public interface LightStickManagerListener {

        /**
         * Send packet to remote device.
         *
         * @param packet Bytes to be transferred to device.
         * @return <code>true</code> if request succeed, <code>false</code> if fail.
         */
        boolean sendLightStickPacket(byte[] packet, boolean useConfirm);

        /**
         * When received of packet received, this method will be called.
         *
         * @param packet The received packet.
         */
        void onReceiveLightStickPacket(byte[] packet);


    }


}
