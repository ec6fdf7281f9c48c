/*
 * Builds the screen from two records found by the intent's id: the article, from InfoMessageDao or
 * built from extras, gives the title and page. The collect entry, from CollectDao or inserted now,
 * gives the like state and both counts. findInfo must run before findCollectEntry, which copies a
 * new entry's fields from adInfo. A like or share click sends its request through apiClient; the
 * share click also dims the window while SharePopup is open and restores it on dismiss. onCreate
 * ends by starting a thread running ShareAdRunnable.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.SharePopup;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Collections;

/**
 * Detail of an ad article, started by intent with its id in "infoid" (and, when the article is not
 * stored yet, its page in "h5path" and its title in "title"). Shows the page, its like and share
 * counts; a like toggles through AdLikeCallback, a share goes through the share popup and is
 * reported through AdDetailShareCallback. The counts live in the stored collect entry of the ad
 * (userInfo), which AgreeToggleRunnable and AdDetailShareCountTask update.
 */
public class AdDetailInfoActivity extends BaseActivity implements View.OnClickListener {

    static String TAG = "AdDetailInfoActivity";
    String tag = TAG;

    String adId;
    String title;
    InfoMessage adInfo;
    MyCollectEntity userInfo;
    /**
     * The like count as shown, parsed from userInfo.bsCountOfAgree in onCreate.
     */
    int likeCount;

    TextView likeCountView;
    TextView shareCountView;
    ImageView likeIcon;
    Animation likeAnimation;
    private WebView webView;

    UMSocialService shareController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Built for request type NONE; both praise and share go through this client.
     */
    private ApiClient apiClient = new RequestBuilder<ApiClient>().build(RequestBuilder.RequestType.NONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        CommonUtils.bindBackButton(this);

        webView = (WebView) findViewById(R.id.webview_ad_detail);
        likeIcon = (ImageView) findViewById(R.id.img_ad_like);
        likeCountView = (TextView) findViewById(R.id.tv_ad_like_count);
        shareCountView = (TextView) findViewById(R.id.tv_ad_share_count);
        likeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        findViewById(R.id.layout_ad_like).setOnClickListener(this);
        findViewById(R.id.layout_ad_share).setOnClickListener(this);

        adId = getIntent().getStringExtra("infoid");
        adInfo = findInfo(adId);
        // Must follow findInfo: a new collect entry is filled from adInfo.
        userInfo = findCollectEntry(adId);
        // Null when the article is not stored and the intent has no "title".
        title = adInfo.bsTitle;

        ((TextView) findViewById(R.id.tv_a4_title)).setText(title);
        likeCount = UpdateViewTask.toInt(userInfo.bsCountOfAgree);
        // Only the exact string "1" shows the ad as liked; null or any other value leaves the icon
        // unselected.
        likeIcon.setSelected("1".equals(userInfo.bsIsAgreed));
        likeCountView.setText(UpdateViewTask.formatCount(likeCount));
        shareCountView.setText(UpdateViewTask.formatCount(UpdateViewTask.toInt(userInfo.bsCountOfShare)));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new AdDetailWebViewClient(this));
        // Without a page path nothing loads, but the title and counts still show.
        if (adInfo.bsFileName != null) {
            webView.loadUrl(adInfo.bsFileName);
        }
        new Thread(new ShareAdRunnable(this)).start();
    }

    /** The stored article of this id, else one made from the intent's extras. */
    private InfoMessage findInfo(String id) {
        // Scans every stored message and takes the first with a matching zid; a null id never
        // matches, since equals(null) is false.
        for (InfoMessage message : InfoMessageDao.findAll(this)) {
            if (message.zid != null && message.zid.equals(id)) {
                return message;
            }
        }
        InfoMessage message = new InfoMessage();
        message.zid = id;
        message.bsTitle = getIntent().getStringExtra("title");
        message.bsFileName = getIntent().getStringExtra("h5path");
        // Counts start at "0", so a collect entry built from this article also starts at zero.
        message.bsCountOfAgree = "0";
        message.bsCountOfShare = "0";
        return message;
    }

    /** The stored collect entry of this id (uid is the article's id); one is stored when missing. */
    private MyCollectEntity findCollectEntry(String id) {
        // Scans the entries CollectDao.query returns, matching uid against the article id; the
        // first match wins.
        for (MyCollectEntity entity : CollectDao.query(this, null, null, false)) {
            if (entity.uid != null && entity.uid.equals(id)) {
                return entity;
            }
        }
        MyCollectEntity entity = new MyCollectEntity();
        entity.uid = id;
        entity.bsTitle = adInfo.bsTitle;
        entity.bsDescription = adInfo.bsDescription;
        entity.bsFileName = adInfo.bsFileName;
        entity.bsPicUrl = adInfo.bsPicUrl;
        entity.bsCountOfRead = adInfo.bsCountOfRead;
        entity.bsCountOfAgree = adInfo.bsCountOfAgree != null ? adInfo.bsCountOfAgree : "0";
        entity.bsCountOfShare = adInfo.bsCountOfShare != null ? adInfo.bsCountOfShare : "0";
        entity.bsIsAgreed = "0";
        entity.bsIsCollected = "0";
        // Stored at once, so the next visit finds this entry, with zero counts and not liked,
        // instead of building another.
        CollectDao.insert(this, Collections.singletonList(entity));
        return entity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_ad_like) {
            // AdLikeCallback receives the activity and this id to act on the reply.
            apiClient.praise(this, adId, new AdLikeCallback(this, adId));
        } else if (id == R.id.layout_ad_share) {
            // The same params object is kept so the dismiss listener can set alpha back to 1.0 on
            // it.
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            SharePopup popup = new SharePopup(this, shareController);
            popup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // The share is reported as soon as the popup opens, not when the user finishes
            // sharing; AdDetailShareCallback receives the reply.
            apiClient.share(this, adId, "1", new AdDetailShareCallback(this));
        }
    }
}
