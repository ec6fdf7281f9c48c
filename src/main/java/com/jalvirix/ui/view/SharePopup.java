/*
 * Inflates the share layout at full width and wrapped height, and routes clicks from the target
 * buttons and the cancel button to one handler. A button is matched to a share target by its
 * position in two parallel arrays. A tap always dismisses the popup first. A target tap then
 * notifies the listener and hands the post to the social service, whose completion callback
 * reports success with that same index.
 */
package com.jalvirix.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvirix.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Bottom popup with the share targets (WeChat, WeChat moments, QQ, Sina). A tapped target is
 * reported to the ShareListener (onShareClick), then shared through the social service with the
 * content the screen set on it; a completed share is reported with the target's index
 * (onShareSuccess). The popup closes after a tap.
 */
public class SharePopup extends PopupWindow implements View.OnClickListener {

    public interface ShareListener {
        void onShareSuccess(int shareType);

        void onShareClick();
    }

    /**
     * TARGET_IDS and TARGETS must keep the same length and order, because index i of one pairs
     * with index i of the other; for example index 2 is the QQ button and SHARE_MEDIA.QQ, and
     * onShareSuccess then receives 2.
     */
    private static final int[] TARGET_IDS = {R.id.share_weixin, R.id.share_circle, R.id.share_qq, R.id.share_sina};
    private static final SHARE_MEDIA[] TARGETS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA};

    private final Activity activity;
    private final UMSocialService service;
    private ShareListener shareListener;

    public SharePopup(Activity activity, UMSocialService service) {
        super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.service = service;
        // Transparent background (colour 0); together with setOutsideTouchable and the focusable
        // flag, a touch outside the popup closes it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View content = getContentView();
        for (int id : TARGET_IDS) {
            content.findViewById(id).setOnClickListener(this);
        }
        content.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The cancel button matches no target id, so it only dismisses.
        dismiss();
        for (int i = 0; i < TARGET_IDS.length; i++) {
            if (v.getId() == TARGET_IDS[i]) {
                share(i);
            }
        }
    }

    private void share(final int index) {
        if (shareListener != null) {
            shareListener.onShareClick();
        }
        service.postShare(activity, TARGETS[index], new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // Only eCode OK counts as success; any other code, or a missing listener, reports
                // nothing.
                if (eCode == UMSocialService.OK && shareListener != null) {
                    shareListener.onShareSuccess(index);
                }
            }
        });
    }
}
