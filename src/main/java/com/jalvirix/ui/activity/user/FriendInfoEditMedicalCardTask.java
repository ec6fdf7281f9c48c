/*
 * Applies a successful card edit to the local cache and the card list. It loads the card by mid
 * and writes the submitted hospitalCode and cardNum, plus the activity's selectedHospital as
 * hospitalName, then updates the card. It then reloads every card whose subjection is the
 * activity's familyId into medicalCards and refreshes the list.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.MedicalCard;

import java.util.List;

class FriendInfoEditMedicalCardTask implements Runnable {

    final FriendInfoEditMedicalCardCallback callback;

    final int mid;

    FriendInfoEditMedicalCardTask(FriendInfoEditMedicalCardCallback callback, int mid) {
        this.callback = callback;
        this.mid = mid;
    }

    @Override
    public void run() {
        MedicalCard card = MedicalCardDao.query(callback.activity, "mid=" + mid, null, false);
        card.hospitalCode = callback.hospitalCode;
        card.hospitalName = callback.activity.selectedHospital;
        card.cardNum = callback.cardNum;
        MedicalCardDao.update(callback.activity, card);
        callback.activity.medicalCards.clear();
        // The reload quotes familyId, as in subjection='12', while the lookup above uses an
        // unquoted mid.
        List<MedicalCard> newList = MedicalCardDao.queryList(callback.activity, "subjection='" + callback.activity.familyId + "'", null, false);
        // 把集合赋给全局对象
        callback.activity.medicalCards.addAll(newList);
        // 绑定adapter
        callback.activity.medicalCardList.setAdapter(callback.activity.medicalCardAdapter);
        callback.activity.medicalCardAdapter.notifyDataSetChanged();
        // resizeListView gets the reloaded card count only after the adapter has been notified.
        callback.activity.resizeListView(callback.activity.medicalCardList, callback.activity.medicalCardAdapter,
                callback.activity.medicalCards.size());
    }
}
