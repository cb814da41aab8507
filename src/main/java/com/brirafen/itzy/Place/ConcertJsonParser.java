/*
 * Reads a concert seat-layout JSON and turns its parts into holder objects. The root holds
 * deployed, version, name and seatJson. seatJson holds date, concertNum, zoneControl and a
 * sections → rows → seats tree. Callers walk the tree level by level. concertSectionZoneParser
 * gives each zone its "rows" array, which concertSectionRowParser reads. That gives each row its
 * "seats" array, which concertSectionSeatParser reads. Each level gives a label→item map and an
 * index→label map. Two lookup methods instead go straight to one seat by 1-based positions. The
 * Parcelable classes carry parsed values between Android components.
 */
package com.brirafen.itzy.Place;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ---------------------------------------------------------
// 콘서트 JSON 파서
// JSON 데이터를 각 항목별로 파싱한다.
//  - 콘서트 준비 여부
//  - 콘서트 이름
//  - 콘서트 버전
//  - 콘서트 상세 JSON 데이터
// ---------------------------------------------------------
public class ConcertJsonParser {
    private static final String TAG = "StadiumActivity";

    /**
     * Holds four fields, which writeToParcel writes and the Parcel constructor reads in the same
     * order: index, control_data, default_data, offset. Reordering one side alone would mix up
     * values on reading.
     */
    public static class ExtData implements Parcelable {
        public int index = 0;
        public String control_data = "";
        public String default_data = "";
        public int offset = 0;

        protected ExtData(Parcel in) {
            index = in.readInt();
            control_data = in.readString();
            default_data = in.readString();
            offset = in.readInt();
        }

        public ExtData() {

        }

        public static final Creator<ExtData> CREATOR = new Creator<ExtData>() {
            @Override
            public ExtData createFromParcel(Parcel in) {
                return new ExtData(in);
            }

            @Override
            public ExtData[] newArray(int size) {
                return new ExtData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(control_data);
            dest.writeString(default_data);
            dest.writeInt(offset);
        }
    }

     /**
      * When concertSectionSeatParser builds one of these, it fills only index and data. It leaves
      * label as "" and extMap empty, and the seat label is kept as the map key instead.
      */
     public static class SeatData implements Parcelable {
         public int index;
         public String label;
         public String data;
         public HashMap<Integer, ExtData> extMap;


         /**
          * The Parcel constructor reads index, label, data and extMap, in writeToParcel's order.
          */
         protected SeatData(Parcel in) {
             index = in.readInt();
             label = in.readString();
             data = in.readString();
             extMap = new LinkedHashMap<>();
             // readMap fills the already created map and uses ExtData's class loader to rebuild
             // each ExtData value from the parcel.
             in.readMap(extMap, ExtData.class.getClassLoader());
         }

         /**
          * Both constructors create extMap as a LinkedHashMap, which keeps entries in insertion
          * order.
          */
         public SeatData() {
             index = 0;
             label = "";
             data = "";
             extMap = new LinkedHashMap<>();
         }

         public static final Creator<SeatData> CREATOR = new Creator<SeatData>() {
             @Override
             public SeatData createFromParcel(android.os.Parcel in) {
                 return new SeatData(in);
             }

             @Override
             public SeatData[] newArray(int size) {
                 return new SeatData[size];
             }
         };

         @Override
         public int describeContents() {
             return 0;
         }

         @Override
         public void writeToParcel(android.os.Parcel dest, int flags) {
             dest.writeInt(index);
             dest.writeString(label);
             dest.writeString(data);
             // writeMap writes entries in the map's iteration order, which for a LinkedHashMap is
             // insertion order.
             dest.writeMap(extMap);
         }
    }

     /**
      * An inner, non-static class, so it can only be created through an instance of
      * ConcertJsonParser. seatData maps label to seat, and seatKeyMap maps index back to label.
      */
     public class SectionSeatData {
        public LinkedHashMap<String, SeatData> seatData = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> seatKeyMap = new LinkedHashMap<>();
    }

     /**
      * jsonArray is never written to the parcel, so a RowData rebuilt from a Parcel has a null
      * jsonArray and keeps only index and label.
      */
     public static class RowData implements Parcelable {
         public int index = 0;
         public String label = "";
         public JSONArray jsonArray = null;


        protected RowData(Parcel in) {
            index = in.readInt();
            label = in.readString();
        }

        public RowData() {

        }

        public static final Creator<RowData> CREATOR = new Creator<RowData>() {
            @Override
            public RowData createFromParcel(Parcel in) {
                return new RowData(in);
            }

            @Override
            public RowData[] newArray(int size) {
                return new RowData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(label);
        }
    }
    public class SectionRowData {
        public LinkedHashMap<String, RowData> rowIndex = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> rowKeyMap = new LinkedHashMap<>();
    }

    /**
     * As with RowData, jsonArray is not parceled. A ZoneData passed through a Parcel keeps index,
     * label and defaultData but loses its rows array.
     */
    public static class ZoneData implements Parcelable {
        public int index = 0;
        public String label = "";
        public JSONArray jsonArray = null;
        public String defaultData = "";

        protected ZoneData(Parcel in) {
            index = in.readInt();
            label = in.readString();
            defaultData = in.readString();
        }

        public ZoneData() {

        }

        public static final Creator<ZoneData> CREATOR = new Creator<ZoneData>() {
            @Override
            public ZoneData createFromParcel(Parcel in) {
                return new ZoneData(in);
            }

            @Override
            public ZoneData[] newArray(int size) {
                return new ZoneData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(label);
            dest.writeString(defaultData);
        }
    }

     /**
      * Parcels index then label in that order; neither this class nor its fields are filled by the
      * parsing methods here.
      */
     public static class ConcertDate implements Parcelable {
        // JSON : date
        public int index = 0;
        public String label = "";

        // 생성자
        public ConcertDate() {

        }


        protected ConcertDate(Parcel in) {
            index = in.readInt();
            label = in.readString();
        }

        public static final Creator<ConcertDate> CREATOR = new Creator<ConcertDate>() {
            @Override
            public ConcertDate createFromParcel(Parcel in) {
                return new ConcertDate(in);
            }

            @Override
            public ConcertDate[] newArray(int size) {
                return new ConcertDate[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(label);
        }
    }

    // 구역별 데이터
    public class SectionZoneData {
        public LinkedHashMap<String, ZoneData> zoneIndex = new LinkedHashMap<>();
        public LinkedHashMap<Integer, String> zoneKeyMap = new LinkedHashMap<>();
    }

    // 콘서트 전체 날짜
    public class ConcertDateData {
        /**
         * Maps each date label to its index. If a label repeats, a later put replaces the value
         * but keeps the key's first position in iteration order.
         */
        public LinkedHashMap<String, Integer> date = new LinkedHashMap<>();

    }


    //// 콘서트 정보 내용
    public class ConcertInfoData {
        public String id = "";
        public String name = "";
        public boolean deployed = false;
        public JSONObject jsonObject = null;

    }
    // 콘서트 기본정보
    public class ConcertDefaultInfoData {
        public String index = "";
        public String label = "";
        public String extDefault = "";
    }


    // 콘서트 JSON 파싱 한다.
    public ConcertInfoData parse(JSONObject json)
            throws JSONException {

        // A null input gives null. A missing key, or a value of the wrong type, throws
        // JSONException from the getX calls, and it goes to the caller.
        if (json == null) {
            return null;
        }

        ConcertInfoData result = new ConcertInfoData();

        result.deployed = json.getBoolean("deployed");
        // The id field is filled from the "version" key, not from a key named id.
        result.id = json.getString("version");
        result.name = json.getString("name");
        result.jsonObject = json.getJSONObject("seatJson");

        return result;

    }

    // 콘서트 JSON 기본정보 파싱
    public ConcertDefaultInfoData concertDefaultInfoParser(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }
        ConcertDefaultInfoData result = new ConcertDefaultInfoData();
        // Expects a "concert" object at the top level of the given object, not inside seatJson
        // like the other readers.
        JSONObject conc = json.getJSONObject("concert");

        result.index = conc.getString("index");
        result.label = conc.getString("label");
        result.extDefault = conc.getString("ext_default");

        return result;
    }

    // 콘서트별 날짜 읽어오기
    public ConcertDateData getDate(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        // If "seatJson" or "date" is absent, getJSONObject or getJSONArray throws JSONException
        // before the loop.
        ConcertDateData result = new ConcertDateData();
        // 날짜 배열 가져오기
        JSONArray dateJSON = json.getJSONObject("seatJson").getJSONArray("date");

        if (dateJSON != null) {
            for (int i = 0; i < dateJSON.length(); i++) {
                JSONObject obj = dateJSON.getJSONObject(i);
                // Each element needs label and index. For example,
                // [{"label":"D1","index":1},{"label":"D2","index":2}] gives {"D1"=1, "D2"=2}.
                result.date.put(obj.getString("label"), obj.getInt("index"));
            }
        }

        return result;
    }



    public String getConcertNum(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        JSONObject obj = json.getJSONObject("seatJson");
        if (obj != null) {
            return obj.getString("concertNum");
        }

        // The "0" fallback is a string, like the concertNum value read above.
        return "0";
    }

    public Boolean getZoneControl(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        JSONObject obj = json.getJSONObject("seatJson");
        if (obj != null) {
            // zoneControl is stored as a string; see convertBool for how it maps to a Boolean.
            return convertBool(obj.getString("zoneControl"));
        }

        return false;
    }

    // 숫자형 문자열을 boolean 변환
    private Boolean convertBool(String str)
    {
        // Only the exact string "1" gives true; "0", "true", " 1" or "2" all give false.
        if (str.equals("1")) { return true;}
        return false;
    }

    // 구역 섹션 JSON 데이터 파싱하기
    public SectionZoneData concertSectionZoneParser(JSONObject json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        SectionZoneData result = new SectionZoneData();
        // 구역 배열 가져오기
        JSONArray json_sections = json.getJSONObject("seatJson").getJSONArray("sections");

        if (json_sections != null) {
            for (int i = 0; i < json_sections.length(); i++) {
                JSONObject obj = json_sections.getJSONObject(i);
                // json_sect 1개당

                // 개별 구역 한개의 데이터를 담아주기 위한 객체
                ZoneData temp = new ZoneData();

                // 구역 index
                temp.index = obj.getInt("index");
                // 구역 data
                temp.jsonArray = obj.getJSONArray("rows");
                // 기본값
                temp.defaultData = obj.getString("default");
                // For a section with index 3 and label "A", this gives zoneIndex {"A" →
                // ZoneData(index 3)} and zoneKeyMap {3 → "A"}. ZoneData.label itself stays "". A
                // repeated label or index overwrites the earlier entry in that map.
                result.zoneIndex.put(obj.getString("label"), temp);
                result.zoneKeyMap.put(obj.getInt("index"), obj.getString("label"));
            }
        }

        return result;
    }

    // 행 섹션 파싱하기
    public SectionRowData concertSectionRowParser(JSONArray json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        SectionRowData result = new SectionRowData();

        // Normally given a ZoneData's jsonArray, the section's "rows". Each row's "seats" array is
        // kept for concertSectionSeatParser.
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);

            RowData temp = new RowData();

            temp.index = obj.getInt("index");
            temp.jsonArray = obj.getJSONArray("seats");

            // Rows are keyed by label; rowKeyMap lets a caller go from a numeric index back to
            // that label.
            result.rowIndex.put(obj.getString("label"), temp);
            result.rowKeyMap.put(obj.getInt("index"), obj.getString("label"));
            Log.d(TAG, "label = " + obj.getString("label"));
            Log.d(TAG, "index = " + temp.index);
        }


        return result;
    }


    // 좌석 섹션 파싱하기
    public SectionSeatData concertSectionSeatParser(JSONArray json)
            throws JSONException {

        if (json == null) {
            return null;
        }

        SectionSeatData result = new SectionSeatData();

        // Normally given a RowData's jsonArray, the row's "seats". Each seat needs index, label
        // and data.
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);

            SeatData temp = new SeatData();

            temp.index = obj.getInt("index");
            temp.data = obj.getString("data");

            // The label is stored only as the key here, and again as the value in seatKeyMap.
            result.seatData.put(obj.getString("label"), temp);
            result.seatKeyMap.put(obj.getInt("index"), obj.getString("label"));
            Log.d(TAG, "label = " + obj.getString("label"));
            Log.d(TAG, "index = " + temp.index);
            Log.d(TAG, "data = " + temp.data);
        }


        return result;
    }

    // 구역/행/좌석 번호(1부터 시작)로 좌석 data 값 조회
    public String concertSeatControlParser(JSONObject json, int section, int row, int seat) {
        try {
            JSONObject seatJson = json.getJSONObject("seatJson");
            JSONArray sectMap = seatJson.getJSONArray("sections");
            // Positions are 1-based. Section 2, row 1, seat 5 reads sections[1].rows[0].seats[4].
            JSONObject sectJSON = sectMap.getJSONObject(section-1);
            JSONArray rowMap = sectJSON.getJSONArray("rows");
            JSONObject rowJSON = rowMap.getJSONObject(row-1);
            JSONArray seatMap = rowJSON.getJSONArray("seats");
            JSONObject seatJSON = seatMap.getJSONObject(seat-1);

            return seatJSON.getString("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 구역/행/좌석 번호(1부터 시작)로 "구역 행 좌석" 라벨 문자열 생성
    public String concertSeatStringParser(JSONObject json, int section, int row, int seat) {
        try {
            JSONObject seatJson = json.getJSONObject("seatJson");
            JSONArray sectMap = seatJson.getJSONArray("sections");
            JSONObject sectJSON = sectMap.getJSONObject(section-1);

            String sectString = sectJSON.getString("label");

            JSONArray rowMap = sectJSON.getJSONArray("rows");
            JSONObject rowJSON = rowMap.getJSONObject(row-1);

            String rowString = rowJSON.getString("label");

            JSONArray seatMap = rowJSON.getJSONArray("seats");
            JSONObject seatJSON = seatMap.getJSONObject(seat-1);

            String seatString = seatJSON.getString("label");

            // With section label "A", row label "3" and seat label "12", this returns "A 3 12".
            return String.format("%s %s %s", sectString, rowString, seatString);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
