/*
 * Handles the page-one response for types other than 2. It ends the refresh first. On success it
 * swaps the cached rows and infoList for the new page and rebuilds the adapter; otherwise it shows
 * the server's message. Deletion from the cache runs at once, the save is posted 800 ms later
 * through handler12, and the adapter rebuild is posted right away.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.net.ApiCallbacks;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HTTP callback for the first-page health info load from requestHealthInfoPage().
 */
class DiscoverHealthLoadCallback implements ApiCallbacks.ResponseCallback {
    final DiscoverHealthItemFragment fragment;

    DiscoverHealthLoadCallback(DiscoverHealthItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed call only ends the refresh; the list and cache stay as they were.
        fragment.postFinishRefresh();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        fragment.postFinishRefresh();
        // The body can be read only once, so it is kept as a string for the checks and parsing
        // below.
        String responseStr = response.body().string();
        Logger.info("DiscoverHeathItemFragment", "健康资讯记录返回=" + responseStr);
        if (response.isSuccessful() && JsonUtils.isSuccess(responseStr)) {
            // 清空原缓存
            if (fragment.zixunType.bsNumber == 1) {
                InfoMessageDao.deleteWhere(fragment.getContext(), "type='" + 1 + "'");
            } else if (fragment.zixunType.bsNumber == 2) {
                InfoMessageDao.deleteWhere(fragment.getContext(), "type='" + 2 + "'");
            } else {
                InfoMessageDao.deleteWhere(fragment.getContext(), "type='" + fragment.zixunType.bsNumber + "'");
            }
            List<InfoMessage> tmpList = ResponseParser.parseInfoMessageList(responseStr);
            Logger.debug("DiscoverHeathItemFragment"," tmpList size : " + tmpList.size());
            // Rows get bsNumber as text (3 becomes "3"), so the type='3' filter in loadCachedData
            // and the delete above find them.
            String type = String.valueOf(fragment.zixunType.bsNumber);
            for (int i = 0; i < tmpList.size(); i++) {
                tmpList.get(i).type = type;
            }
            // 异步保存缓存数据
            fragment.handler12.postDelayed(new DiscoverHealthCacheSaveTask(this, tmpList), 800);
            // Set before posting the updater, which reads fragment.infoList when it runs.
            fragment.infoList = tmpList;
            fragment.handler12.post(new DiscoverHealthAdapterUpdater(this));
        } else {
            // When handleLoginError returns true, nothing more is shown. Otherwise the "msg" field
            // is shown, or an empty string when the body is not JSON.
            if (fragment.handleLoginError(responseStr)) {
                return;
            }
            JSONObject jsonObject = JsonUtils.parse(responseStr);
            String msg = jsonObject != null ? jsonObject.optString("msg") : "";
            fragment.showMessage(fragment.getActivity(), msg, true);
        }
    }
}
