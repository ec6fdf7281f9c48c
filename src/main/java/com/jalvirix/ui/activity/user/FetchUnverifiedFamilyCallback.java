/*
 * Handles the reply listing family members for RealNameActivity. After an HTTP and body success,
 * the members are parsed and sorted by descending sortOrder. They are added to selectedList with
 * any "本人" member moved to the front, and familyList is replaced with the sorted list. The list
 * view is then rebuilt by ShowFamilyListTask, posted on handler2.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.entities.FamilyMember;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Response;

class FetchUnverifiedFamilyCallback implements ApiCallbacks.ResponseCallback {
    final RealNameActivity activity;

    FetchUnverifiedFamilyCallback(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.hideLoadingDialog();
        final String result = response.body().string();
        Logger.info("RealNameActivity", "-----请求亲友未实名认证的返回---- " + result);
        // Requires both an HTTP 2xx status and a success flag in the body; otherwise nothing
        // changes beyond hiding the dialog.
        if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
            final ArrayList<FamilyMember> tempList = ResponseParser.parseEntityList(result);
            Collections.sort(tempList, new FamilyComparator(this));
            // Walking the list in sorted order keeps selectedList in descending sortOrder, except
            // that each "本人" entry is inserted at index 0.
            for (int i = 0; i < tempList.size(); i++) {
                FamilyMember item = tempList.get(i);
                Logger.debug("RealNameActivity", " family : " + item);
                // "本人" 放在列表最前
                if (item.relation.equals("本人"))
                    activity.selectedList.add(0, item);
                else {
                    activity.selectedList.add(item);
                }
            }

            // familyList receives the plain sorted list, without the "本人" reordering applied to
            // selectedList.
            activity.familyList.clear();
            activity.familyList.addAll(tempList);

            Logger.debug("RealNameActivity", "--------------familyList---2-----------" + activity.familyList);

            // ShowFamilyListTask builds its adapter from selectedList, so it is posted only after
            // that list is filled.
            activity.handler2.post(new ShowFamilyListTask(this));
        }
    }
}
