/*
 * Handles the category response: when the HTTP status and JsonUtils.isSuccess both pass, it builds
 * ZiXunType rows from the children of the first data entry, replaces the stored rows with them and
 * calls refreshView.
 */
package com.jalvirix;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.ZiXunTypeDao;
import com.jalvirix.entities.ZiXunType;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ZiXunTypeCallback implements ApiCallbacks.ResponseCallback {
    final MainActivity mActivity;

    ZiXunTypeCallback(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Failures are ignored; stored rows and the view stay as they were.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here, as OkHttp allows, and that string feeds both the log and the
        // parsing.
        String jsonStr = response.body().string();
        Logger.debug("MainActivity", "所有热门资讯的分类返回=" + jsonStr);
        if (response.isSuccessful() && JsonUtils.isSuccess(jsonStr)) {
            // zt is the list stored before this response; it is passed straight back to replaceAll
            // and later to refreshView.
            List<ZiXunType> zt = ZiXunTypeDao.findAll(mActivity);
            ZiXunTypeDao.replaceAll(mActivity, zt);

            JSONObject json = JsonUtils.parse(jsonStr);
            JSONArray  arr = json.optJSONArray("data");
            final JSONObject bljson = arr.optJSONObject(0);
            // A null or empty first entry ends here: no new rows are stored and refreshView is not
            // called.
            if (bljson != null && bljson.length() > 0) {
                JSONArray jarr = bljson.optJSONArray("children");
                final List<ZiXunType> types = new ArrayList<ZiXunType>();
                for (int j = 0, len = jarr.length(); j < len; j++) {
                    JSONObject obj = jarr.optJSONObject(j);
                    String id = obj.optString("id");
                    String bsCode = obj.optString("bsCode");
                    String bsName = obj.optString("bsName");
                    String ptId = obj.optString("parentId");
                    String lvl = obj.optString("bsLevel");
                    int bsNumber = obj.optInt("bsNumber");

                    types.add(new ZiXunType(id, bsCode, bsName, ptId, lvl, bsNumber));
                }
                ZiXunTypeDao.replaceAll(mActivity, types);
                mActivity.refreshView(zt);
            }
        }
    }
}
