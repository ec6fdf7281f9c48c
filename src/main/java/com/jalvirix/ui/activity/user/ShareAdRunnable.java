/*
 * Configures share content for AdDetailInfoActivity's ad on four targets with the Umeng social
 * library: WeChat, WeChat Moments, QQ and Sina Weibo. Each target gets the ad's description, title
 * and image, uses bsFileName as its link, and is registered on the activity's shareController. An
 * exception at any step is printed and the remaining targets are not set.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

class ShareAdRunnable implements Runnable {
    final AdDetailInfoActivity activity;

    ShareAdRunnable(AdDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            //设置分享图片
            UMImage imageBitmap = new UMImage(activity, activity.adInfo.bsPicUrl);
            //设置微信分享
            WeiXinShareContent weixinContent = new WeiXinShareContent();
            // bsFileName serves as the link URL on all four targets.
            weixinContent.setShareContent(activity.adInfo.bsDescription);
            weixinContent.setTitle(activity.adInfo.bsTitle);
            weixinContent.setTargetUrl(activity.adInfo.bsFileName);
            // For WeChat the image is attached through setShareMedia with a UMediaObject cast. The
            // other targets use setShareImage, and Sina also takes it through its constructor.
            weixinContent.setShareMedia((UMediaObject) imageBitmap);
            activity.shareController.setShareMedia(weixinContent);
            //设置微信朋友圈分享
            CircleShareContent circleContent = new CircleShareContent();
            circleContent.setShareContent(activity.adInfo.bsDescription);
            circleContent.setTitle(activity.adInfo.bsTitle);
            circleContent.setShareImage(imageBitmap);
            circleContent.setTargetUrl(activity.adInfo.bsFileName);
            activity.shareController.setShareMedia(circleContent);
            //设置QQ分享
            QQShareContent qqController = new QQShareContent();
            qqController.setShareContent(activity.adInfo.bsDescription);
            // Logs the activity's title field, while the shared title comes from adInfo.bsTitle.
            Logger.debug(activity.tag, "title2=" + activity.title);
            qqController.setTitle(activity.adInfo.bsTitle);
            qqController.setShareImage(imageBitmap);
            qqController.setTargetUrl(activity.adInfo.bsFileName);
            activity.shareController.setShareMedia(qqController);
            //设置微博分享
            SinaShareContent sinaContent = new SinaShareContent(imageBitmap);
            sinaContent.setShareContent(activity.adInfo.bsDescription);
            sinaContent.setTitle(activity.adInfo.bsTitle);
            sinaContent.setTargetUrl(activity.adInfo.bsFileName);
            sinaContent.setShareImage(imageBitmap);
            activity.shareController.setShareMedia(sinaContent);
        } catch (Exception e) {
            // A failure, for example from a null adInfo, is only printed; targets registered
            // before the failing line stay set.
            e.printStackTrace();
        }
    }
}
