package com.jalvirix.ui.activity.user;

import com.jalvirix.common.helper.Logger;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Builds share content for each of the four targets from collectEntity and registers each one with
 * socialService.
 */
class MyCollectShareContentTask implements Runnable {
    final MyCollectInfoDetail detail;

    MyCollectShareContentTask(MyCollectInfoDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        try {
            // One image object is reused by all four contents.
            UMImage image = new UMImage(detail, detail.collectEntity.bsPicUrl);

            // 微信
            WeiXinShareContent weixin = new WeiXinShareContent();
            weixin.d(detail.collectEntity.bsDescription);
            weixin.a(detail.collectEntity.bsTitle);
            // The read count is appended to the file name. Example: with count "42" the suffix is
            // "?_c=42".
            weixin.b(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            weixin.a((UMediaObject) image);
            detail.socialService.setShareMedia(weixin);

            // 朋友圈
            CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.d(detail.collectEntity.bsDescription);
            circleMedia.a(detail.collectEntity.bsTitle);
            circleMedia.a(image);
            circleMedia.b(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            detail.socialService.setShareMedia(circleMedia);

            // QQ
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.d(detail.collectEntity.bsDescription);
            Logger.info(MyCollectInfoDetail.TAG, "title2=" + detail.placeholderText);
            qqShareContent.a(detail.collectEntity.bsTitle);
            qqShareContent.a(image);
            qqShareContent.b(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            detail.socialService.setShareMedia(qqShareContent);

            // 新浪微博
            SinaShareContent sinaShareContent = new SinaShareContent(image);
            sinaShareContent.d(detail.collectEntity.bsDescription);
            sinaShareContent.a(detail.collectEntity.bsTitle);
            sinaShareContent.b(detail.collectEntity.bsFileName + "?_c=" + detail.collectEntity.bsCountOfRead);
            sinaShareContent.a(image);
            detail.socialService.setShareMedia(sinaShareContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
