/*
 * Builds the collected item's share content and registers it with detail.socialService for WeChat
 * chat, WeChat Moments, QQ and Sina Weibo. Each target gets the same title, description and image
 * from bsPicUrl. Each also gets the same target URL: bsFileName with the current read count
 * appended as the _c parameter. Any exception is printed and stops the remaining targets, while
 * those set before it stay registered.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

class MyCollectShareContentTask implements Runnable {
    final MyCollectInfoDetail detail;

    MyCollectShareContentTask(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        try {
            // One UMImage serves all four contents instead of one per target.
            UMImage image = new UMImage(detail, detail.collectEntity.bsPicUrl);

            // 微信
            WeiXinShareContent weixin = new WeiXinShareContent();
            weixin.setShareContent(detail.collectEntity.bsDescription);
            weixin.setTitle(detail.collectEntity.bsTitle);
            // The URL uses the read count as it is when this task runs; bsFileName "a.html" with
            // count "7" gives "a.html?_c=7".
            weixin.setTargetUrl(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            weixin.setShareMedia((UMediaObject) image);
            detail.socialService.setShareMedia(weixin);

            // 朋友圈
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent(detail.collectEntity.bsDescription);
            circleMedia.setTitle(detail.collectEntity.bsTitle);
            circleMedia.setShareImage(image);
            circleMedia.setTargetUrl(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            detail.socialService.setShareMedia(circleMedia);

            // QQ
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(detail.collectEntity.bsDescription);
            // The log prints placeholderText, not the title set on the next line.
            Logger.info(MyCollectInfoDetail.TAG, "title2=" + detail.placeholderText);
            qqShareContent.setTitle(detail.collectEntity.bsTitle);
            qqShareContent.setShareImage(image);
            qqShareContent.setTargetUrl(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            detail.socialService.setShareMedia(qqShareContent);

            // 新浪微博
            SinaShareContent sinaShareContent = new SinaShareContent(image);
            sinaShareContent.setShareContent(detail.collectEntity.bsDescription);
            sinaShareContent.setTitle(detail.collectEntity.bsTitle);
            sinaShareContent.setTargetUrl(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            sinaShareContent.setShareImage(image);
            detail.socialService.setShareMedia(sinaShareContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
