/*
 * Handles the reply to the top banner request: on a successful reply it replaces the locally
 * stored ads of type BANNER_1 with the parsed list. It then posts the fragment's bannerLoader to
 * its handler, which reads those rows back into the banner view. Failures are only logged.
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
import java.util.ArrayList;
import java.util.List;

class BannerCallback implements ApiCallbacks.ResponseCallback {

    final MainFragment mainFragment;

    BannerCallback(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        Logger.info("MainFragment", "广告轮播请求失败 request: " + request.toString());
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        String resultValue = response.body().string();
        Logger.info("MainFragment", "广告轮播请求成功 response: " + resultValue);
        if (response.isSuccessful() && JsonUtils.isSuccess(resultValue)) {
            // The old rows are deleted before the parsed ones are inserted, so the table keeps
            // only the latest set. On a failed or non-success reply the stored rows stay as they
            // are.
            List<ADInfo2> listDB = UserInfoQuery.queryList(mainFragment.getActivity(), "type='" + "BANNER_1" + "'", null, false);
            UserInfoQuery.delete(mainFragment.getActivity(), listDB);

            ArrayList<ADInfo2> ads = ResponseParser.parseBannerList(resultValue);
            UserInfoQuery.insert(mainFragment.getActivity(), ads);
            mainFragment.handler.post(mainFragment.bannerLoader);
        }
    }

}
