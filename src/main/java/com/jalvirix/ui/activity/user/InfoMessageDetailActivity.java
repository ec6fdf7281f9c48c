/*
 * Shows one information item. The id from the launching intent is looked up locally; if a record
 * is found, the server is told of a read, the header is refreshed through a handler and the
 * social-share SDK is configured. Clicks on the complete, like and share areas send collect,
 * praise and share requests through one ApiClient, each with its own callback object; complete and
 * like first check network access. Sharing opens a SharePopup over a dimmed window, and a later
 * success callback becomes a delayed handler message that shows a toast only if the share started
 * from this screen. onDestroy drops pending messages and tears down the share config.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.SharePopup;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 信息详情界面
 */
public class InfoMessageDetailActivity extends BaseActivity implements View.OnClickListener,
	SharePopup.ShareListener {

	private WebView webView;
	private LinearLayout shareLayout;
	private LinearLayout zanLayout;
	TextView completeView;
	ImageView zanIcon;
	TextView zanText;
	TextView shareText;
	TextView titleView;
	TextView sourceView;
	TextView readCountView;
	InfoMessage infoMessage;

	Animation loadingAnimation;

	String infoId;
	String url;
	static String TAG = "InfoMessageDetailActivity";
	private String baseUrl;
	private String agreeCount;
	private String shareCount;
	private String sourceName;
	private String titleName;
	private String readCountName;

	int agreeTotal;
	int shareTotal;
	private boolean shareClicked;
	private List<InfoMessage> infoMessages;
	/**
	 * Umeng social service whose config holds the SSO handlers used by the setup methods and by
	 * onActivityResult.
	 */
	UMSocialService umengShare = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Inner Handler that turns share successes into toasts; its pending messages are removed in
	 * onDestroy.
	 */
	private ShareHandler shareHandler = new ShareHandler();
	/**
	 * A single request client, built with RequestType.NONE and cast to ApiClient, carries the
	 * read-count, collect, praise and share calls.
	 */
	private ApiClient infoRequest = (ApiClient) new RequestBuilder<>().build(RequestBuilder.RequestType.NONE);

	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_infodetail);
		CommonUtils.bindBackButton(this);
		this.initViews();
		this.readIntentExtras();
		// readIntentExtras must run first; a missing id is concatenated into the string "null".
		infoMessage = InfoMessageDao.findOne(this, "" + infoId, null, false);
		// With no local record the screen stays unpopulated and the share SDK is left
		// unconfigured, which keeps setupQqShare from reading fields of a null infoMessage.
		if (infoMessage != null) {
			this.loadInfoMessage(infoId);
			refreshView();
			setupShare();
			initShareSdk();
		}
		super.onCreate(bundle);
	}

	/**
	 * 初始化布局
	 */
	public void initViews() {
		webView = (WebView) findViewById(R.id.webview_adsinfo);
		completeView = (TextView) findViewById(R.id.tv_complete);
		zanLayout = (LinearLayout) findViewById(R.id.zan_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		zanIcon = (ImageView) findViewById(R.id.zan);
		zanText = (TextView) findViewById(R.id.zan_text);
		shareText = (TextView) findViewById(R.id.share_text);
		titleView = (TextView) findViewById(R.id.bstitle);
		sourceView = (TextView) findViewById(R.id.bsSource);
		readCountView = (TextView) findViewById(R.id.bsreadcount);
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_loading);
		infoMessages = new ArrayList<InfoMessage>();
		completeView.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}

	/**
	 * 读取前一个页面传过来的数据
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		infoId = intent.getStringExtra("infoid");
		// baseUrl is later prefixed to the page path in loadDetailPage; if the extra is missing it
		// stays null and concatenation turns it into "null".
		baseUrl = intent.getStringExtra("");
		Logger.debug(TAG, "" + baseUrl);
		agreeCount = intent.getStringExtra("agreecount");
		shareCount = intent.getStringExtra("sharecount");
	}

	/**
	 * 根据网页地址，加载webview
	 */
	public void loadDetailPage(String path) {
		String url = baseUrl + "" + path;
		Logger.debug(InfoMessageDetailActivity.TAG, "" + url);
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// loadUrl runs after the zoom settings but before the viewport, JavaScript and client
		// settings below are applied.
		webView.loadUrl(url);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		// 隐藏缩放按钮
		settings.setDisplayZoomControls(false);
		webView.setWebViewClient(new DetailWebViewClient(this));
	}

	/**
	 * 根据资讯id，加载资讯
	 */
	public void loadInfoMessage(String infoId) {
		// Reports a read to the server; InfoLoadCallback receives the reply.
		infoRequest.addReadCount(this, infoId, new InfoLoadCallback(this));
	}

	/* ----------------------------------------------------------分享实现-------------------------------------------------------------- */
	/**
	 * Umeng--设置分享内容
	 */
	private void setupShare() {
		umengShare.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		setupQqShare();
		setupWeixinShare();
		umengShare.getConfig().p();
	}

	/**
	 * QQ分享处理流程
	 */
	private void setupQqShare() {
		com.umeng.socialize.sso.UMQQSsoHandler qqShareContent = new com.umeng.socialize.sso.UMQQSsoHandler(this, "", "");
		// The target URL is the record's file name followed by its read count, so infoMessage must
		// be non-null here; onCreate calls the share setup only when it is.
		qqShareContent.setTargetUrl(infoMessage.bsFileName
			+ "" + infoMessage.bsCountOfRead
			);
		qqShareContent.addToSocialSDK();
		com.umeng.socialize.sso.QZoneSsoHandler qZoneShareContent = new com.umeng.socialize.sso.QZoneSsoHandler(this, "", "");
		qZoneShareContent.addToSocialSDK();
	}

	/**
	 * 微信分享处理流程
	 */
	private void setupWeixinShare() {
		com.umeng.socialize.weixin.controller.UMWXHandler circleMedia = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "", "");
		circleMedia.addToSocialSDK();
		com.umeng.socialize.weixin.controller.UMWXHandler weixinShareContent = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "",
			"");
		// Only this second handler is marked for the circle target; the first is added without
		// that flag.
		weixinShareContent.setToCircle(true);
		weixinShareContent.addToSocialSDK();
	}

	/**
	 * 分享成功后的回调
	 */
	@Override
	public void onShareSuccess(int shareType) {
		Logger.debug(TAG, "分享成功后的回调sharetype=" + shareType);
		// Removing a pending MSG_SHARE_DONE first means several successes within 200 ms produce
		// one handled message.
		shareHandler.removeMessages(ShareHandler.MSG_SHARE_DONE);
		Logger.debug(TAG, "分享成功后的回调sharetype=" + shareType);
		Message message = shareHandler.obtainMessage();
		message.arg1 = shareType;
		message.what = ShareHandler.MSG_SHARE_DONE;
		// The toast comes 200 ms later, from handleMessage.
		shareHandler.sendEmptyMessageDelayed(ShareHandler.MSG_SHARE_DONE, 200);
	}

	@Override
	public void onShareClick() {
		// 记录已点击分享
		shareClicked = true;
		Logger.debug(TAG, " shareClickCount : ");
	}

	/**
	 * 根据不同的请求代码分别处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are passed on: the SSO handler registered for this request code
		// completes authorization after a loading dialog is shown.
		if (resultCode == Activity.RESULT_OK) {
			// 分享回调响应
			com.umeng.socialize.sso.UMSsoHandler ssoHandler = umengShare.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				showLoadingDialog(this);
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/* ------------------------------------------------------以下刷新界面-------------------------------------------------------------- */
	/**
	 * 刷新界面
	 */
	public void refreshView() {
		if (infoMessage != null) {
			// UpdateViewTask is posted rather than run inline, so it executes later on handler2's
			// looper.
			handler2.post(new UpdateViewTask(this));
		}
	}

	/**
	 * 检查操作时网络的连通状态
	 */
	private boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(this);
	}

	/**
	 * 处理各个控件的点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complete:
			// The collect request is sent only when a network connection is available; otherwise a
			// toast is shown.
			if (isNetworkAvailable()) {
				submitComplete();
			} else {
				ToastUtils
					.show(
						this,
						"",
						Toast.LENGTH_LONG);
			}
			break;
		case R.id.zan:
		case R.id.zan_layout:
			if (isNetworkAvailable()) {
				submitZan();
			} else {
				ToastUtils
					.show(
						this,
						"",
						Toast.LENGTH_LONG);
			}
			break;
		case R.id.share:
		case R.id.share_layout:
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Alpha 0.5 dims the window while the popup is open; ShareDismissListener is attached
			// for the dismissal.
			params.alpha = 0.5f;
			getWindow().setAttributes(params);
			SharePopup popup = new SharePopup(this, umengShare);
			popup.setOnDismissListener(new ShareDismissListener(this));
			popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			popup.setShareListener(this);
			// The share request goes out as soon as the popup opens, before the user picks a
			// target.
			infoRequest.share(this, infoId, "1", new ShareCallback(this));
		}
	}

	/* ---------------------------------------------------------以下提交数据-------------------------------------------------------------- */

	/**
	 * 提交完成操作
	 */
	public void submitComplete() {
		infoRequest.collect(this, infoId, new CompleteCallback(this));
	}

	/**
	 * 提交赞操作
	 */
	public void submitZan() {
		infoRequest.praise(this, infoId, new ZanCallback(this));
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG, " onDestroy ");
		// Passing null removes every callback and message, so no delayed toast reaches a destroyed
		// activity.
		shareHandler.removeCallbacksAndMessages(null);
		umengShare.getConfig().a();
		umengShare.getConfig().b(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
		super.onDestroy();
	}

	/* --------------------------------------------------------以上提交数据--------------------------------------------------------------- */

	/* -----------------------------------------------以下为分享相关插件代码----------------------------------------------------------------- */
	/**
	 * 初始化友盟相关信息
	 */
	private void initShareSdk() {
		umengShare.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		new com.umeng.socialize.sso.QZoneSsoHandler(this, "", "").addToSocialSDK();
		umengShare.setShareContent("依伴病历本分享功能");
		// ShareInitTask runs on a new background thread rather than the UI thread.
		new Thread(new ShareInitTask(this)).start();
	}

	/**
	 * Non-static inner class, so each queued message keeps the activity referenced until it is
	 * handled or removed.
	 */
	class ShareHandler extends Handler {
		public static final int MSG_SHARE_DONE = 1;

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_SHARE_DONE:
				Logger.debug(TAG, " handler message : " + InfoMessageDetailActivity.this.toString());
				showShareToast(message.arg1);
				break;
			default:
				break;
			}

			super.handleMessage(message);
		}

		private void showShareToast(int shareFlag) {
			// Toasts only when the share began with a click here; clearing the flag makes a
			// repeated success show nothing.
			if (shareClicked) {
				shareClicked = false;
				ToastUtils.show(InfoMessageDetailActivity.this,
					"", Toast.LENGTH_SHORT);
			}
		}
	}
}
