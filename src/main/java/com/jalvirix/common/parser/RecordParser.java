package com.jalvirix.common.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.TradeRecordInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Parses record lists out of server answers. */
public final class RecordParser {

    private RecordParser() {
    }

    /**
     * The TradeRecordInfo list in "data" of the answer (an array, or a string holding one, as
     * TradeRecordsActivity's other records); empty when there is none or it does not parse.
     */
    public static List<TradeRecordInfo> parseTradeRecords(String response) {
        JSONObject json = JsonUtils.parse(response);
        if (json == null) {
            return new ArrayList<TradeRecordInfo>();
        }
        String data = JsonUtils.parseArray(json.optString("data")).toString();
        try {
            List<TradeRecordInfo> list = new Gson().fromJson(data,
                    new TypeToken<ArrayList<TradeRecordInfo>>() { }.getType());
            return list == null ? new ArrayList<TradeRecordInfo>() : list;
        } catch (JsonSyntaxException e) {
            return new ArrayList<TradeRecordInfo>();
        }
    }
}
