/*
 * Handles the next-page response for types other than 2. It ends the refresh first. On success it
 * stamps each row with the tab's bsNumber, makes allInfoList this page, posts a cache save for 800
 * ms later and posts an append onto the adapter right away. On an error response it shows the
 * server's message.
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
 * HTTP callback for the next-page load from requestMoreHealthInfoPage().
 */
class DiscoverHealthRefreshCallback implements ApiCallbacks.ResponseCallback {
    final DiscoverHealthItemFragment fragment;

    DiscoverHealthRefreshCallback(DiscoverHealthItemFragment fragment) {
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
            List<InfoMessage> tmpList = ResponseParser.parseInfoMessageList(responseStr);
            for (InfoMessage msg : tmpList) {
                // Same tag as the page-one load (bsNumber 5 gives "5"), so these rows fall under
                // the same type filter.
                msg.type = "" + fragment.zixunType.bsNumber;
            }
            // 刷新新数据至列表
            fragment.allInfoList.clear();
            fragment.allInfoList.addAll(tmpList);
            // 延迟保存缓存
            fragment.handler12.postDelayed(new DiscoverHealthRefreshCacheSaveTask(this, tmpList), 800);
            // The append is posted without delay, so the rows show before the save task runs; both
            // tasks hold the same list.
            fragment.handler12.post(new DiscoverHealthRefreshAppender(this, tmpList));
        } else {
            // When handleLoginError returns true, the handler ends here with no message.
            if (fragment.handleLoginError(responseStr)) {
                return;
            }
            JSONObject jsonObject = JsonUtils.parse(responseStr);
            String msg = jsonObject != null ? jsonObject.optString("msg") : "";
            fragment.showMessage(fragment.getActivity(), msg, true);
        }
    }
}
