/*
 * Handles the reply to the bottom ad request. It first clears the stored BANNER_2 rows. On a
 * successful, non-empty reply it keeps the parsed list on the fragment, tags each item BANNER_2
 * and stores it. It then posts a BottomAdImageLoader to show the first ad's picture and records
 * the first ad's file name for the fragment's click handler.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserInfoQuery;
import com.jalvirix.entities.ADInfo2;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

class BottomAdCallback implements ApiCallbacks.ResponseCallback {

    final MainFragment mainFragment;

    BottomAdCallback(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        Logger.info("MainFragment", "首页底部广告请求失败 request: " + request.toString());
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        // The delete runs before the body is read or checked, so any reply that reaches here,
        // including an error reply, leaves no stored bottom ads behind.
        List<ADInfo2> listDB = UserInfoQuery.queryList(mainFragment.getActivity(), "type='" + "BANNER_2" + "'", null, false);
        UserInfoQuery.delete(mainFragment.getActivity(), listDB);
        Logger.info("MainFragment", "首页底部广告请求成功1 response: " + response.toString());
        String resultValue = response.body().string();
        Logger.info("MainFragment", "首页底部广告请求成功2 response: " + resultValue);

        if (response.isSuccessful() && JsonUtils.isSuccess(resultValue)) {
            mainFragment.bottomAds = ResponseParser.parseAdInfoList(resultValue);
            // An empty parsed list leaves bottomAds set but empty, and the bottom ad tap then
            // opens nothing.
            if (mainFragment.bottomAds.size() != 0) {
                for (ADInfo2 item : mainFragment.bottomAds) item.type = "BANNER_2";
                UserInfoQuery.insert(mainFragment.getActivity(), mainFragment.bottomAds);
                mainFragment.handler.post(new BottomAdImageLoader(BottomAdCallback.this));
                mainFragment.bottomAdFileName = mainFragment.bottomAds.get(0).bsFileName; // 底部广告内容图片名字
            }
        }
    }

}
