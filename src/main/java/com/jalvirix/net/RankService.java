/*
 * Sends the monthly ranking requests and the recommendation list through HttpHelper.post. All but
 * getRecommendList hand the raw response to the caller's callback.
 */
package com.jalvirix.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.entities.RecommendCheck;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import static com.jalvirix.net.HttpHelper.params;
import static com.jalvirix.net.HttpHelper.post;

/**
 * 推荐排行 (RequestType.RECOMMEND).
 */
public class RankService {

    public Call getMinMonth(Context context, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.MIN_MONTH_REQUEST, null, callback);
    }

    public Call getMonthRank(Context context, String month, ApiCallbacks.ResponseCallback callback) {
        return post(AppConstants.MONTH_INFO_REQUEST, params("month", month), callback);
    }

    public Call getRankPage(Context context, String month, int pageIndex, int pageSize,
                            ApiCallbacks.ResponseCallback callback) {
        // Page numbers are sent as text, e.g. page 2 and size 20 go as page=2 and size=20.
        return post(AppConstants.RANK_LIST_REQUEST, params("month", month, "page", String.valueOf(pageIndex),
                "size", String.valueOf(pageSize)), callback);
    }

    /** 推荐记录 between two dates, a page of them */
    public Call getRecommendList(Context context, String startDate, String endDate, int pageIndex, String type,
                                 Api.RequestListener<List<RecommendCheck>> listener) throws IOException {
        // The anonymous TypeToken subclass keeps the type List<RecommendCheck> available at
        // runtime for Gson. Api.listOf combines that type with the listener into the response
        // callback.
        return post(AppConstants.URL_RECOMMEND_LIST, params("start", startDate, "end", endDate,
                "page", String.valueOf(pageIndex), "type", type),
                Api.listOf(new TypeToken<List<RecommendCheck>>() {}.getType(), listener));
    }
}
