/*
 * Handles the reply to the hot info request. On a successful reply it replaces the stored messages
 * of type 1 with the parsed list and also keeps that list as the fragment's hotInfos. It then
 * posts a HotInfoRefresher to rebuild the list view from it. Failures are ignored without logging.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.net.ApiCallbacks;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

class HotInfoCallback implements ApiCallbacks.ResponseCallback {

    final MainFragment mainFragment;

    HotInfoCallback(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void onFailure(Call request, IOException e) {
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        String resultValue = response.body().string();
        Logger.info("MainFragment", "健康头条返回：" + resultValue);

        if (response.isSuccessful() && JsonUtils.isSuccess(resultValue)) {
            // The char '1' concatenates into the same selection, type='1', that loadHotInfos reads
            // back.
            List<InfoMessage> listDB = InfoMessageDao.findAllWhere(mainFragment.getActivity(), "type='" + '1' + "'", null, false);
            InfoMessageDao.delete(mainFragment.getActivity(), listDB);

            mainFragment.hotInfos = ResponseParser.parseInfoMessageList(resultValue);
            // Each parsed item is tagged type 1 before saving, so the next local query in
            // loadHotInfos finds it.
            for (InfoMessage infoMessage : mainFragment.hotInfos) infoMessage.type = "1";

            InfoMessageDao.saveAll(mainFragment.getActivity(), mainFragment.hotInfos);
            Logger.debug("MainFragment", "333---" + mainFragment.hotInfos.size());

            mainFragment.handler.post(new HotInfoRefresher(HotInfoCallback.this));
        }
    }

}
