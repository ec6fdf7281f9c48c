package com.jalvirix.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalvirix.entities.Area;
import com.jalvirix.entities.Comment;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Family;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.Message;
import com.jalvirix.entities.RankInfo;
import com.jalvirix.entities.RecMonthInfo;
import com.jalvirix.entities.Schedule;
import com.jalvirix.entities.TimeSlot;
import com.jalvirix.entities.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's answers.
 * <p>
 * Every answer is one JSON object {"status": "0", "msg": "...", "data": ...}. "status" is a
 * string; "0" is success (callers also compare getString("status") with "0"), "10006" marks a
 * login that is no longer valid (the code LoginResponseHandler reads as token invalid). Any
 * other status is a failure whose "msg" is shown. "data" is an object, an array, a string or a
 * number depending on the request.
 * <p>
 * An entity in "data" is the Gson form of its class in com.jalvirix.entities: its field names are
 * the JSON keys, as for ResponseParser. A String field also takes a number, a boolean, or a
 * nested array/object (kept as its JSON text, e.g. Department.subDepartment or a member's card
 * list, which the app later parses with parseArray / parseCardList).
 * <p>
 * Other names callers used for the same members: isSuccess = isValidJson, isValid, isJson,
 * isJsonString, isJsonValid, isSuccessJson, isSuccessResponse, checkSuccess; isLoginExpired =
 * isLoginInvalid; parse = parseObject, parseJson, toJSONObject, toJsonObject, toJson(String);
 * parseFamilyMember = toFamilyMember, parseFamily (member form); parseHospital =
 * parseOrderHospital; parseMedicalRecord = parseRecord; parseAttach = parseMedicalRecordAttach;
 * parseCardList = parseMedicalCards; parseReviews = parseArray(JSONArray); toKeyString =
 * toJsonString, toJson(FamilyMember, String).
 */
public final class JsonUtils {

	private static final String STATUS_SUCCESS = "0";
	private static final String STATUS_LOGIN_INVALID = "10006";

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(String.class, new TextAdapter())
			.create();

	private JsonUtils() {
	}

	/** The answer parses and its "status" is "0". */
	public static boolean isSuccess(String response) {
		JSONObject json = parse(response);
		return json != null && STATUS_SUCCESS.equals(json.optString("status"));
	}

	/** The answer parses and its "status" says the login is no longer valid. */
	public static boolean isLoginExpired(String response) {
		JSONObject json = parse(response);
		return json != null && STATUS_LOGIN_INVALID.equals(json.optString("status"));
	}

	/** The text as a JSON object; null when it is null or not a JSON object. */
	public static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The text as a JSON array; an empty array when it is null, empty or not a JSON array. */
	public static JSONArray parseArray(String text) {
		if (text == null) {
			return new JSONArray();
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * The array found by following keys from the top of the answer (objects, then the array
	 * under the last key), as a list of type; empty when the path or the answer is missing.
	 */
	public static <T> List<T> fromJsonList(String response, Class<T> type, String... keys) {
		JSONObject json = parse(response);
		if (json == null || keys.length == 0) {
			return new ArrayList<T>();
		}
		for (int i = 0; i < keys.length - 1 && json != null; i++) {
			json = json.optJSONObject(keys[i]);
		}
		return json == null ? new ArrayList<T>() : toList(json.optJSONArray(keys[keys.length - 1]), type);
	}

	public static Area parseArea(JSONObject json) {
		return fromJson(json, Area.class);
	}

	public static Department parseDepartment(JSONObject json) {
		return fromJson(json, Department.class);
	}

	public static Hospital parseHospital(JSONObject json) {
		return fromJson(json, Hospital.class);
	}

	public static Family parseFamily(JSONObject json) {
		return fromJson(json, Family.class);
	}

	public static FamilyMember parseFamilyMember(JSONObject json) {
		return fromJson(json, FamilyMember.class);
	}

	public static Message parseMessage(JSONObject json) {
		return fromJson(json, Message.class);
	}

	public static RankInfo parseRankInfo(JSONObject json) {
		return fromJson(json, RankInfo.class);
	}

	/**
	 * The signed-in user, from the same keys LoginResponseCallback reads: uid, token, devicenum,
	 * mobile, nickname, headshoturl, is_recommend, recommend_number, recommend_qr_code_url.
	 */
	public static UserInfo toUserInfo(JSONObject json) {
		UserInfo user = new UserInfo();
		user.setUid(json.optString("uid"));
		user.setTicket(json.optString("token"));
		user.setDeviceNum(json.optString("devicenum"));
		user.setPhone(json.optString("mobile"));
		user.setNickName(json.optString("nickname"));
		user.setHeadshotUrl(json.optString("headshoturl"));
		user.setIsRecommend(json.optString("is_recommend"));
		user.setRecommendNumber(json.optString("recommend_number"));
		user.setRecommendQrCodeUrl(json.optString("recommend_qr_code_url"));
		return user;
	}

	/** The "data" object of a whole answer. */
	public static RecMonthInfo parseMonthInfo(JSONObject response) {
		return response == null ? null : fromJson(response.optJSONObject("data"), RecMonthInfo.class);
	}

	public static List<Comment> parseReviews(JSONArray array) {
		return toList(array, Comment.class);
	}

	public static List<Schedule> parseSchedules(JSONArray array) {
		return toList(array, Schedule.class);
	}

	public static List<TimeSlot> parseTimeSlots(JSONArray array) {
		return toList(array, TimeSlot.class);
	}

	/** A card list given as JSON array text; each card is marked as belonging to member ownerId. */
	public static List<MedicalCard> parseCardList(String cards, Object ownerId) {
		List<MedicalCard> list = toList(parseArray(cards), MedicalCard.class);
		for (MedicalCard card : list) {
			card.subjection = String.valueOf(ownerId);
		}
		return list;
	}

	/** A record; rid is the id of the family member it belongs to. */
	public static MedicalLRecord parseMedicalRecord(JSONObject json, String rid) {
		MedicalLRecord record = fromJson(json, MedicalLRecord.class);
		if (record != null) {
			record.rid = rid;
		}
		return record;
	}

	/**
	 * An attachment of a record; it takes the record's check time, hospital, department and upload
	 * type, and the record's rid, mid and type as its raid, reportId and reportType (the columns
	 * the screens match attachments to records by).
	 */
	public static MedicalRecordAttach parseAttach(JSONObject json, String checkTime, String hospitalName,
			String departmentName, String rid, String mid, String type, String uploadType) {
		MedicalRecordAttach attach = fromJson(json, MedicalRecordAttach.class);
		if (attach != null) {
			attach.checkTime = checkTime;
			attach.checkhospitalname = hospitalName;
			attach.departmentname = departmentName;
			attach.raid = rid;
			attach.reportId = mid;
			attach.reportType = type;
			attach.uploadType = uploadType;
		}
		return attach;
	}

	/**
	 * The key string of a member in the family pickers: JSON {"id", "name", "headshotUrl"}.
	 * name replaces the member's name when given; no member gives the "add" entry, id "-1".
	 */
	public static String toKeyString(FamilyMember member, String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", member == null ? "-1" : String.valueOf(member.id));
			json.put("name", name != null ? name : member == null ? "" : member.name);
			json.put("headshotUrl", member == null || member.headshotUrl == null ? "" : member.headshotUrl);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private static <T> T fromJson(JSONObject json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json.toString(), type);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	private static <T> List<T> toList(JSONArray array, Class<T> type) {
		if (array == null) {
			return new ArrayList<T>();
		}
		Type listType = TypeToken.getParameterized(ArrayList.class, type).getType();
		try {
			List<T> list = GSON.fromJson(array.toString(), listType);
			return list == null ? new ArrayList<T>() : list;
		} catch (JsonSyntaxException e) {
			return new ArrayList<T>();
		}
	}

	/** Strings: also from numbers and booleans, and nested arrays/objects as their JSON text. */
	private static final class TextAdapter extends TypeAdapter<String> {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BOOLEAN) {
				return Boolean.toString(in.nextBoolean());
			}
			if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
				return JsonParser.parseReader(in).toString();
			}
			return in.nextString();
		}
	}
}
