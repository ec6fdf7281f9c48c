/*
 * Handles the type-2 next-page response. It ends the refresh first. On success it stamps the rows
 * with type "2", makes allInfoList this page, saves the page to the cache at once and posts an
 * append onto the adapter. On an error response it shows the server's message.
 */
package com.jalvirix.ui.activity.user;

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
 * HTTP callback for the type-2 next-page load from requestMoreHealthInfoList().
 */
class DiscoverHealthPageCallback implements ApiCallbacks.ResponseCallback {
    final DiscoverHealthItemFragment fragment;

    DiscoverHealthPageCallback(DiscoverHealthItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed call only ends the refresh; onRefresh has already raised pageIndex.
        fragment.postFinishRefresh();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        fragment.postFinishRefresh();
        String responseStr = response.body().string();
        if (response.isSuccessful() && JsonUtils.isSuccess(responseStr)) {
            // No rows are deleted before this page is saved, unlike the type-2 page-one load.
            List<InfoMessage> tmpList = ResponseParser.parseInfoMessageList(responseStr);
            for (InfoMessage msg : tmpList) {
                msg.type = "2";
            }
            // 刷新新数据至列表
            fragment.allInfoList.clear();
            // Cleared first so that it holds only this page.
            fragment.allInfoList.addAll(tmpList);
            // 保存新数据至缓存
            InfoMessageDao.saveAll(fragment.getActivity(), tmpList);
            // The appender is given this page, so a later page can't replace what it appends.
            fragment.handler12.post(new DiscoverHealthPageAppender(this, tmpList));
        } else {
            if (fragment.handleLoginError(responseStr)) {
                return;
            }
            JSONObject jsonObject = JsonUtils.parse(responseStr);
            // A body that is not JSON gives an empty message rather than none.
            String msg = jsonObject != null ? jsonObject.optString("msg") : "";
            fragment.showMessage(fragment.getActivity(), msg, true);
        }
    }
}
