/*
 * Handles the type-2 page-one response from requestHealthInfoList. It ends the refresh, then on
 * success replaces the stored type-2 rows and infoList with the new page and posts an adapter
 * rebuild. Unlike DiscoverHealthLoadCallback, it saves at once on the callback's thread rather
 * than 800 ms later.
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
 * HTTP callback for the type-2 first-page load from requestHealthInfoList().
 */
class DiscoverHealthLoadMoreCallback implements ApiCallbacks.ResponseCallback {
    final DiscoverHealthItemFragment fragment;

    DiscoverHealthLoadMoreCallback(DiscoverHealthItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.postFinishRefresh();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        fragment.postFinishRefresh();
        String responseStr = response.body().string();
        if (response.isSuccessful() && JsonUtils.isSuccess(responseStr)) {
            // 读取原数据
            List<InfoMessage> tmpList = InfoMessageDao.findAllWhere(fragment.getActivity(), "type='" + 2 + "'", null, false);
            InfoMessageDao.delete(fragment.getActivity(), tmpList);
            tmpList = ResponseParser.parseInfoMessageList(responseStr);
            for (InfoMessage msg : tmpList) {
                msg.type = "2";
            }
            fragment.infoList = tmpList;
            // 保存最新数据
            InfoMessageDao.saveAll(fragment.getActivity(), fragment.infoList);
            fragment.handler12.post(new DiscoverHealthLoadMoreAdapterUpdater(this));
        } else {
            if (fragment.handleLoginError(responseStr)) {
                return;
            }
            JSONObject jsonObject = JsonUtils.parse(responseStr);
            // A body that is not JSON shows no message here.
            if (jsonObject != null) {
                fragment.showMessage(fragment.getActivity(), jsonObject.optString("msg"), true);
            }
        }
    }
}
