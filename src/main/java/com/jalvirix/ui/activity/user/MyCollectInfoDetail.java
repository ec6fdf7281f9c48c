/*
 * Shows the detail page of one collected info item and lets the user collect it, praise it and
 * share it. onCreate binds the views and reads the id and counts from the launching Intent. It
 * then looks up the local collect record and info message, and only when both exist does it report
 * a read to the server, post the view-binding task and register the social share handlers. Clicks
 * go through onClick to ApiClient calls whose callbacks are separate classes holding this
 * activity. A share-success callback schedules a delayed message on ShareHandler, which shows a
 * toast only if onShareClick has set shareClicked, so one click gives at most one toast.
 */
package com.jalvirix.ui.activity.user;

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
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.SharePopup;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class MyCollectInfoDetail extends BaseActivity implements View.OnClickListener, SharePopup.ShareListener {
    static String              TAG = "MyCollectInfoDetail";
    private LinearLayout       shareLayout;
	private List<MyCollectEntity> collectEntities;
	private LinearLayout zanLayout;
	/**
	 * Counts from the "agreecount" and "sharecount" extras; getStringExtra returns null when the
	 * launcher omits them.
	 */
	private String agreeCount;
	private String shareCount;
	private WebView	webView;
	/**
	 * Prefix joined in front of the page path in loadWebPage; it is set once from the launching
	 * Intent in readIntentExtras.
	 */
	private String baseUrl;
	String infoId;
	TextView titleText;
	TextView sourceText;
	TextView readCountText;
	TextView completeText;
	TextView zanText;
	TextView shareText;
	ImageView   zanIcon;
	
	private String spareText1;
	private String spareText2;
	private String spareText3;
	int spareInt1;
	int spareInt2;
	/**
	 * Local record found in onCreate; when it is null the data binding and share setup are
	 * skipped. shareByQq reads its bsFileName and bsCountOfRead.
	 */
	MyCollectEntity collectEntity;
	String placeholderText;
	InfoMessage infoMessage;
	
	/**
	 * Set in initViews; onCreate reads userInfo.uid right after, so the lookup must return a user
	 * or onCreate throws.
	 */
	UserInfo userInfo;
	/** 分享成功的handler * */
	private ShareHandler shareHandler  = new ShareHandler();
	/** 分享点击模式为true **/
	private boolean shareClicked;

    /**
     * The SSO handlers added in startShare and shareCaseRecord go into this service's config, and
     * the same instance is handed to SharePopup and used in onActivityResult.
     */
    UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    
    Animation loadingAnimation;

	/**
	 * Single client built with RequestType.NONE and reused for the read-count, collect, praise and
	 * share requests.
	 */
	private ApiClient apiClient = new RequestBuilder<ApiClient>().build(RequestBuilder.RequestType.NONE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mycollectinfodetail);
		initViews();
		readIntentExtras();
		// Needs infoId from readIntentExtras and userInfo from initViews, hence the call order
		// above. The key joins "uid=", infoId and uid with nothing between the last two, so infoId
		// "12" and uid 7 give "uid=127".
		collectEntity = CollectDao.querySingle(this, "uid="+infoId+"" + userInfo.uid, null, false);
		// Java turns a missing infoId into the text "null" here, so the lookup then gets no real
		// id.
		infoMessage = InfoMessageDao.findOne(this, ""+infoId, null, false);
		// Both records must exist; otherwise the screen keeps only its layout and click listeners,
		// with no data, no read report and no share setup.
		if (collectEntity != null&& infoMessage != null) {
			loadCollectInfo(infoId);
			refreshView();
			startShare();
			shareCaseRecord();
		}
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Must run after setContentView, because findViewById returns null before the layout is set.
	 * It also loads the current user, which onCreate needs.
	 */
	public void initViews() {
		userInfo=UserDao.findFirstByState0(MyCollectInfoDetail.this);
		webView=(WebView) findViewById(R.id.webview_adsinfo);
		completeText = (TextView) findViewById(R.id.tv_complete);
		zanLayout=(LinearLayout) findViewById(R.id.zan_layout);
		shareLayout=(LinearLayout) findViewById(R.id.share_layout);
		zanIcon =(ImageView) findViewById(R.id.zan);
		zanText=(TextView) findViewById(R.id.zan_text);
		shareText=(TextView) findViewById(R.id.share_text);
		titleText=(TextView) findViewById(R.id.bstitle);
		sourceText=(TextView) findViewById(R.id.bsSource);
		readCountText=(TextView) findViewById(R.id.bsreadcount);
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_loading);
		collectEntities = new ArrayList<MyCollectEntity>();
		completeText.setOnClickListener(this);
		zanLayout.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		shareLayout.setOnClickListener(this);
	}
	
	

	/**
	 * Each missing extra leaves its field null.
	 */
	public void readIntentExtras() {
		Intent intent=getIntent();
		infoId=intent.getStringExtra("infoid");
		baseUrl=intent.getStringExtra("");
		agreeCount=intent.getStringExtra("agreecount");
		shareCount=intent.getStringExtra("sharecount");
	}
	
	/**
	 * Java string joining turns a null baseUrl into the text "null" at the front of the URL. The
	 * zoom, viewport and JavaScript settings are set on the same WebSettings object the view uses.
	 */
	public void loadWebPage(String url) {
		String urlString = baseUrl + ""+url;
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		webView.loadUrl(urlString);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyCollectWebViewClient(this));
	}
	
	public void loadCollectInfo(String infoId) {
	    // Tells the server this item was read; MyCollectReadCountCallback handles the reply with a
	    // reference to this activity.
	    apiClient.addReadCount(MyCollectInfoDetail.this, infoId,new MyCollectReadCountCallback(this));  
	}

	/**
	 * 获取qq和qq空间分享内容
	 */
	private void shareByQq() {
		// 支持qq
		com.umeng.socialize.sso.UMQQSsoHandler qqShareHandler = new com.umeng.socialize.sso.UMQQSsoHandler(this, "", "");
		// The target URL is bsFileName followed directly by bsCountOfRead. This is safe to read
		// only because startShare runs inside onCreate's null check.
		qqShareHandler.setTargetUrl(collectEntity.bsFileName
				+ "" + collectEntity.bsCountOfRead);
		qqShareHandler.addToSocialSDK();
		// 支持空间分享
		com.umeng.socialize.sso.QZoneSsoHandler zoneHandler = new com.umeng.socialize.sso.QZoneSsoHandler(this, "", "");
		zoneHandler.addToSocialSDK();
	}

	/**
	 * 获取微信和微信朋友圈分享内容
	 */
	private void shareByWeixin() {
		com.umeng.socialize.weixin.controller.UMWXHandler weixinHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "", "");
		weixinHandler.addToSocialSDK();
		com.umeng.socialize.weixin.controller.UMWXHandler friendsHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(this, "", "");
		friendsHandler.setToCircle(true);
		friendsHandler.addToSocialSDK();
	}

	/** 准备分享参数 */
	private void startShare() {
		// Adds an SSO handler to the service config before shareByQq and shareByWeixin register
		// theirs. It runs only from onCreate's guarded branch, so collectEntity is not null here.
		socialService.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		shareByQq();
		shareByWeixin();
		socialService.getConfig().p();
	}
	
	
	/**
	 * 分享病例
	 */
	private void shareCaseRecord() {
		socialService.getConfig().setSsoHandler(new com.umeng.socialize.sso.SinaSsoHandler());
		// 支持空间分享
		com.umeng.socialize.sso.QZoneSsoHandler zoneHandler = new com.umeng.socialize.sso.QZoneSsoHandler(this, "", "");
		zoneHandler.addToSocialSDK();
		socialService.setShareContent("依伴病历本分享功能");
		// The share content is prepared on a new background thread so the UI thread does not wait
		// for it; the task holds this activity.
		new Thread(new MyCollectShareContentTask(this)).start();
	}
	
	public void refreshView() {
		if (collectEntity != null) {
			// Binding is handed to MyCollectInfoBindTask through handler2 rather than done inline.
			handler2.post(new MyCollectInfoBindTask(this));
		} 
	}
	
	
	private boolean isNetworkAvailable() {
		return NetworkUtils.isNetworkAvailable(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.tv_complete:
				// Collect and praise are sent only when NetworkUtils reports a connection;
				// otherwise a long toast is shown and nothing is sent.
				if (this.isNetworkAvailable()) {
					collectInfo();
				} else {
					ToastUtils.show(MyCollectInfoDetail.this, "",Toast.LENGTH_LONG);
				}
				break;
			case R.id.zan_layout:
			case R.id.zan:
				if (this.isNetworkAvailable()) {
					praiseInfo();
				} else {
					ToastUtils.show(MyCollectInfoDetail.this, "", Toast.LENGTH_LONG);
				}
	
				break;
			case R.id.share:
			case R.id.share_layout:
				final WindowManager.LayoutParams params = getWindow().getAttributes();
				// Dims the whole window to half opacity while the popup is open; the popup gets
				// its own dismiss listener holding this activity.
				params.alpha = 0.5f;
				getWindow().setAttributes(params);
				SharePopup popup = new SharePopup(this, socialService);
				popup.setOnDismissListener(new MyCollectPopupDismissListener(this));
				popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				popup.setShareListener(this);
				// The share is reported to the server as soon as the popup opens, before the user
				// picks a target or any share succeeds.
				apiClient.share(MyCollectInfoDetail.this, infoId, "1",new MyCollectShareCallback(this));
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onShareSuccess(int shareType) {
		Logger.d(TAG, "分享成功后的回调"+"sharetype="+shareType);
	    // Removing the pending message first means several successes within 200 ms produce a
	    // single delayed message.
	    shareHandler.removeMessages(ShareHandler.MSG_SHARE_TOAST);
		Logger.d(TAG, "分享成功后的回调"+ "sharetype="+shareType);
		Message msg = shareHandler.obtainMessage();
		msg.arg1 = shareType;
		msg.what = ShareHandler.MSG_SHARE_TOAST;
		shareHandler.sendEmptyMessageDelayed(ShareHandler.MSG_SHARE_TOAST, 200);

	}
	@Override
    public void onShareClick() {
    	// Arms the one-shot flag that showShareToast checks and clears.
    	shareClicked = true;
		Logger.d(TAG, " shareClickCount : ");
    }
 
    /**
     * Inner class, so it can read shareClicked and the activity. It is made when the field is set
     * up, so it binds to the looper of the thread that builds the activity.
     */
    class ShareHandler extends Handler {
        public static final int MSG_SHARE_TOAST = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHARE_TOAST:
					Logger.d(TAG, " handler message : " + MyCollectInfoDetail.this.toString());
                    showShareToast(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Shows the share toast once per share click.
         * @param shareType
         */
        private void showShareToast(int shareType) {
        	// Check-and-clear: a second message with no new click shows nothing.
        	if(shareClicked){
				shareClicked = false;
				ToastUtils.show(MyCollectInfoDetail.this, "", Toast.LENGTH_SHORT);
        	}
        }
    }
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results go on to the matching SSO handler, found by requestCode; the
		// loading dialog is shown before the handler runs.
		if (resultCode == RESULT_OK) {
            com.umeng.socialize.sso.UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode) ;
            if (ssoHandler != null) {
            	showLoadingDialog(this);
            	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
	}

	// 收藏信息
	public void collectInfo() {
	    // MyCollectCollectCallback receives this activity to handle the server reply.
	    apiClient.collect(MyCollectInfoDetail.this, infoId, new MyCollectCollectCallback(this));
	}
	
	// 点赞信息
	public void praiseInfo() {
		apiClient.praise(this, infoId, new PraiseCallback(this));
	}
	
	
	@Override
	protected void onDestroy() {
		Logger.d(TAG, " onDestroy ");
		// Passing null removes every pending callback and message, so no share toast fires after
		// the activity is destroyed.
		shareHandler.removeCallbacksAndMessages(null);
		
		socialService.getConfig().a();
		socialService.getConfig().b(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA);
		
		super.onDestroy();
	}
	
}
