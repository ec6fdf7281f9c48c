/*
 * Handles each incoming push notification for the logged-in user, choosing one of three paths from
 * the msgtype and msgcode fields of the notification's custom JSON content. It holds the
 * MyApplication instance and calls its helpers either to open the message page directly or to
 * replace the pushed notification with a local one.
 */
package com.jalvirix.ui;

import android.app.Activity;
import android.content.Intent;

import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.message.MessageBaseActivity;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

import org.json.JSONObject;

class NotificationCallback implements XGPushNotifactionCallback{
    final MyApplication application;

    NotificationCallback(MyApplication application) {
        this.application = application;
    }

    @Override
    public void handleNotify(XGNotifaction notifaction){
        UserInfo user = UserDao.findFirstByState0(application);
        // When UserDao.findFirstByState0 returns no user the notification is dropped with no
        // action.
        if (null == user)return;
        Logger.info("MyApplication","处理信鸽通知："+notifaction);
        String title = notifaction.getTitle();
        String content = notifaction.getContent();
        String customContent = notifaction.getCustomContent();
        JSONObject json = JsonUtils.parse(customContent);
        // optInt yields 0 when msgtype is absent, so such messages take the notice path and only
        // post an EventBus event.
        int messageType = json.optInt("msgtype");
        String msgCode = json.optString("msgcode");
        if(0 == messageType){
            EventBus.getInstance().notifyNoticeMessage();
        }else if (application.isMessageActivityShowing(null)){
            // While a message page is showing, the category is sent straight to it and no
            // notification is posted.
            Activity currentActivity = ActivityManager2.getCurrentActivity();
            Intent intent = new Intent(currentActivity, MessageBaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("categoryCode", msgCode);
            assert currentActivity != null;
            currentActivity.startActivity(intent);
        }else {
            // setNotificationIntent must run before addLocalNotification, whose doNotify posts the
            // notification carrying that click intent.
            application.setNotificationIntent(notifaction, msgCode);
            application.cancelNotification(notifaction, msgCode);
            Logger.debug("MyApplication", " notify id : " + String.valueOf(MyApplication.getNotifyIds()));
            application.addLocalNotification(notifaction, title, customContent, messageType, msgCode);
        }

    }
}
