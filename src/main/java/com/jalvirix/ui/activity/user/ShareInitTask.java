/*
 * Fills one share content object per platform and hands each one to the activity's share service
 * in turn. All four use the same values: the article's description and title, bsFileName as the
 * target and a picture built from bsPicUrl. Any exception is printed, and platforms after the one
 * that failed stay unregistered.
 */
package com.jalvirix.ui.activity.user;

import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Builds the share content of the article for WeChat, Moments, QQ and Weibo and registers each one
 * with the share service.
 */
class ShareInitTask implements Runnable {

    final InfoMessageDetailActivity activity;

    ShareInitTask(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String description = activity.infoMessage.bsDescription;
            String title = activity.infoMessage.bsTitle;
            String target = activity.infoMessage.bsFileName;
            // One UMImage is shared by all four contents.
            UMImage image = new UMImage(activity, activity.infoMessage.bsPicUrl);

            WeiXinShareContent weixin = new WeiXinShareContent();
            weixin.setShareContent(description);
            weixin.setTitle(title);
            weixin.setTargetUrl(target);
            // WeChat takes the picture through setShareMedia, the other three through
            // setShareImage.
            weixin.setShareMedia((UMediaObject) image);
            activity.umengShare.setShareMedia(weixin);

            CircleShareContent circle = new CircleShareContent();
            circle.setShareContent(description);
            circle.setTitle(title);
            circle.setShareImage(image);
            circle.setTargetUrl(target);
            activity.umengShare.setShareMedia(circle);

            QQShareContent qq = new QQShareContent();
            qq.setShareContent(description);
            qq.setTitle(title);
            qq.setShareImage(image);
            qq.setTargetUrl(target);
            activity.umengShare.setShareMedia(qq);

            // The Weibo content gets the image both in its constructor and through setShareImage
            // below.
            SinaShareContent sina = new SinaShareContent(image);
            sina.setShareContent(description);
            sina.setTitle(title);
            sina.setTargetUrl(target);
            sina.setShareImage(image);
            activity.umengShare.setShareMedia(sina);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
