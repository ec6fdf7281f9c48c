/*
 * Home screen fragment that shows a cycling top banner, a bottom ad image and a short hot info
 * list, and routes taps to the hospital, patient, gallery and ad screens. Each section is filled
 * by a request whose callback stores the results locally and posts UI work to the inherited
 * handler. onCreateView binds the views before loadAds creates the banner loader, because the
 * loader captures the banner view. EventBus registrations made in onCreate and onCreateView are
 * undone in onDestroy, which also drops pending handler work.
 */
package com.jalvirix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.dao.UserInfoQuery;
import com.jalvirix.entities.ADInfo2;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.listener.HotInfoRefreshListener;
import com.jalvirix.listener.QueryListener;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.InfoMessageAdapter;
import com.jalvirix.ui.activity.records.ObtainRecordActivity;
import com.jalvirix.ui.activity.records.ObtainRecordBaseFragment;
import com.jalvirix.ui.activity.records.UpLoadMedicaRecordActivity;
import com.jalvirix.ui.activity.user.BottomAdInfoActivity;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;
import com.jalvirix.ui.activity.user.ChoosePatientActivity;
import com.jalvirix.ui.gallery.activity.GalleryActivity;
import com.jalvirix.ui.view.ImageCycleView;
import com.jalvirix.ui.view.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import okhttp3.Call;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends ObtainRecordBaseFragment implements View.OnClickListener, HotInfoRefreshListener, QueryListener {

    private static final String TAG = "MainFragment";
    private static final int REQUEST_CODE_GALLERY = 1;
    private ImageCycleView bannerView; // 广告图
    ListView hotInfoList; // 热门资讯
    RelativeLayout hotTitleLayout;
    ImageView bottomAdView; // 底部广告
    /**
     * Holds whichever request was started last. loadBanner1, loadBanner2 and requestHotInfos each
     * overwrite it, so cancelBannerCall can reach only the most recent call.
     */
    private Call bannerCall;
    private ApiClient httpHelper = (ApiClient) new RequestBuilder<>().build(RequestBuilder.RequestType.NONE);
    /**
     * Current search text, passed as the "extra" to the hospital screens. SearchRunnable sets it
     * only when a non-empty query arrives.
     */
    String searchKey = "";
    /**
     * Set in loadAds and posted by BannerCallback after new BANNER_1 rows are stored.
     */
    Runnable bannerLoader;
    InfoMessageAdapter hotInfoAdapter; // 热门资讯list
    /**
     * Starts empty and is replaced, not edited, by loadHotInfos and HotInfoCallback.
     */
    List<InfoMessage> hotInfos = new ArrayList<>(); // 热门资讯list
    /**
     * Null until a successful bottom ad reply. The bottom ad tap checks for null and empty before
     * using it.
     */
    ArrayList<ADInfo2> bottomAds;
    /**
     * File name of the first bottom ad, passed to BottomAdInfoActivity under "bsFileName".
     */
    String bottomAdFileName;

    /**
     * Registers the HotInfoRefreshListener role here, while the QueryListener role is registered
     * in onCreateView. The casts pick which listener interface each registration is for, and
     * onDestroy removes both.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        EventBus.getInstance().register((HotInfoRefreshListener) this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters here. initParams needs the signed-in user, and bindViews must run before
     * loadAds so BannerLoader gets the inflated banner view. QueryListener is registered last,
     * after hotInfoList exists, because SearchRunnable reloads that list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        initParams();

        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout root.
        View contentView = inflater.inflate(R.layout.fragment_main, null);
        bindViews(contentView); // 绑定控件
        loadAds();
        loadBanner2();
        EventBus.getInstance().register((QueryListener) this);
        return contentView;
    }

    /**
     * The signed-in user's configuration (hospitals, departments, family members), saved by
     * ObtainRecordBaseFragment.saveConfig, which needs that user.
     */
    private void initData() {
        if (isLoggedIn()) {
            postGetConfig();
        }
    }

    /**
     * The member the record requests are made for: the signed-in user's own family record.
     */
    private void initParams() {
        if (isLoggedIn()) {
            selectedFamily = querySelfRecord();
        }
    }

    // 检查网络
    private void checkNetwork() {
        // Only shows a warning: the callers still start their requests when offline.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.toast_check_network, 0);
        }
    }

    // 加载首页广告
    private void loadAds() {
        // Created on every call, so the loader holds the banner view of the current content view.
        bannerLoader = new BannerLoader(getActivity(), bannerView);
        // loadBanner1 runs whether or not the network check passed.
        checkNetwork();
        loadBanner1();
    }

    /**
     * Calls the inherited cancelCall with the banner URL before requesting BANNER_1 ads.
     * BannerCallback then stores the reply and posts bannerLoader.
     */
    private void loadBanner1() {
        cancelCall(AppConstants.URL_HEALTH_BANNER);
        bannerCall = httpHelper.requestBanner(getActivity(), "BANNER_1", new BannerCallback(this));
    }

    // 加载底部广告
    private void loadBanner2() {
        checkNetwork();
        // Calls the inherited cancelCall with the bottom banner URL before requesting.
        // BottomAdCallback handles the reply.
        cancelCall(AppConstants.URL_HEALTH_BANNER2);
        bannerCall = httpHelper.requestBottomBanner(getActivity(), "BANNER_2", new BottomAdCallback(this));
    }

    /**
     * Empty URIs show the small_banner drawable, and images are cached on disk, follow EXIF
     * orientation and fade in over 300 ms. Both values of lowMemory give RGB_565 bitmaps.
     */
    DisplayImageOptions buildImageOptions(boolean lowMemory, ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.small_banner).cacheOnDisk(true).considerExifParams(true).imageScaleType(scaleType)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.RGB_565).build();
    }

    /**
     * Cancels only the call currently held in bannerCall, and skips it when it is already
     * cancelled.
     */
    private void cancelBannerCall() {
        if (bannerCall != null && !bannerCall.isCanceled()) {
            bannerCall.cancel();
        }
    }

    /**
     * setFlags replaces all other flags with FLAG_ACTIVITY_SINGLE_TOP, so an instance of aClass
     * already on top is reused rather than stacked again.
     */
    @Override
    protected void startActivityNewTask(Class aClass) {
        Intent intent = new Intent(getActivity(), aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // 加载==热门资讯数据
    public void loadHotInfos(String searchKey) {
        // The local query ignores searchKey, and only the network request filters by it. Whenever
        // the query returns a list, the cached items are shown at once. requestHotInfos runs in
        // both branches, and HotInfoCallback later replaces hotInfos and the adapter.
        hotInfos = InfoMessageDao.findAllWhere(getActivity(), "type='1'", null, false);
        if (hotInfos != null) { // 加载本地
            hotInfoAdapter = new InfoMessageAdapter(getActivity(), hotInfos);
            hotInfoList.setAdapter(hotInfoAdapter);
            setListHeight(hotInfoList, hotInfoAdapter, hotInfos.size());
            requestHotInfos(searchKey); // 网络加载
        } else { // 从网络加载
            requestHotInfos(searchKey);
        }
    }

    /**
     * 首页==热门资讯数据请求
     */
    public void requestHotInfos(String searchKey) {
        // Sends type "1" with the fixed arguments "0", 1 and "5" plus the search key, and
        // HotInfoCallback handles the reply. The returned call replaces bannerCall.
        bannerCall = httpHelper.requestInfoListByType(getActivity(), "1", "0", 1, "5", searchKey, new HotInfoCallback(this));
    }

    /**
     * Every clickable area routes to onClick. hotInfoList, hotTitleLayout, bannerView and
     * bottomAdView are kept in fields because the callbacks and lifecycle methods use them after
     * this returns.
     */
    private void bindViews(View contentView) {
        contentView.findViewById(R.id.layout_checkReport).setOnClickListener(this);
        contentView.findViewById(R.id.layout_bookingRegister).setOnClickListener(this);
        contentView.findViewById(R.id.layout_upload).setOnClickListener(this);
        contentView.findViewById(R.id.layout_quick_checkReport).setOnClickListener(this);
        contentView.findViewById(R.id.layout_Reportremind).setOnClickListener(this);
        hotInfoList = (ListView) contentView.findViewById(R.id.list_hotInfos);
        TextView tvMoreHotInfo = (TextView) contentView.findViewById(R.id.more_hotinfo);
        hotTitleLayout = (RelativeLayout) contentView.findViewById(R.id.layout_hotTitle);
        bannerView = (ImageCycleView) contentView.findViewById(R.id.ad_view);
        tvMoreHotInfo.setOnClickListener(this);
        bottomAdView = (ImageView) contentView.findViewById(R.id.iv_bottomAd); // 底部广告
        bottomAdView.setOnClickListener(this);
        hotTitleLayout.setOnClickListener(this);
    }

    void setListHeight(ListView listView, InfoMessageAdapter listAdapter, int num) {
        ListViewUtils.setListViewHeight(listView, 0, 0);
    }

    /**
     * Puts remark under "label" and text under "extra". The hospital screens get the tile title
     * and searchKey this way, and ObtainRecordActivity gets the returned result.
     */
    protected void startActivityWithExtras(Class aClass, String remark, String text) {
        Intent intent = new Intent(getActivity(), aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", remark);
        intent.putExtra("extra", text);
        startActivity(intent);
    }

    /**
     * The result comes back to onActivityResult with the same requestCode. onClick passes
     * REQUEST_CODE_GALLERY.
     */
    protected void startActivityForResultWith(Class aClass, int requestCode) {
        Intent intent = new Intent(getActivity(), aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the selection from the uid of the user that UserDao.findFirstByState0 returns and the
     * relation value 本人, then returns the FamilyDao match. It is called only from initParams,
     * after isLoggedIn has passed.
     */
    private FamilyMember querySelfRecord() {
        String selection = String.format("userID='%1$s' AND relation='本人'", UserDao.findFirstByState0(getActivity()).uid);
        return FamilyDao.query(getActivity(), selection, null, false);
    }

    /**
     * Forwards the strings the gallery returned under "datas" as "data", with flag 0.
     */
    private void startUploadActivity(ArrayList<String> stringArrayList) {
        Intent intent = new Intent(getActivity(), UpLoadMedicaRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("data", stringArrayList);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    /**
     * Works like startActivityWithExtras, but "extra" holds an int. The quick check report tap
     * passes 1.
     */
    private void startActivityWithIntExtra(Class aClass, String remark, int value) {
        Intent intent = new Intent(getActivity(), aClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", remark);
        intent.putExtra("extra", value);
        startActivity(intent);
    }

    /**
     * Three tiles open ChooseHospitalActivity with different titles. The bottom ad needs the
     * network and a loaded, non-empty bottomAds. The "more" link and the title row both switch the
     * host pager to page 3 without animation and report tab 1 to EventBus.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_checkReport: // 扫描报告
                Logger.debug(TAG, "查报告");
                startActivityWithExtras(ChooseHospitalActivity.class, getString(R.string.report_scan), searchKey);
                break;

            case R.id.layout_bookingRegister: // 预约挂号
                startActivityWithExtras(ChooseHospitalActivity.class, getString(R.string.order_registration), searchKey);
                break;

            case R.id.layout_Reportremind:
                startActivityWithExtras(ChooseHospitalActivity.class, getString(R.string.report_remaind), searchKey);
                break;

            case R.id.layout_upload:
                // 上传档案
                startActivityForResultWith(GalleryActivity.class, REQUEST_CODE_GALLERY);
                break;

            case R.id.layout_quick_checkReport:
                startActivityWithIntExtra(ChoosePatientActivity.class, getString(R.string.quick_check_report), 1);
                break;

            case R.id.iv_bottomAd: // 底部广告
                // Returns early when offline, so no detail screen opens even if ads are loaded.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), R.string.toast_check_network, 0);
                    return;
                }
                if (bottomAds != null && bottomAds.size() > 0) {
                    Logger.debug(TAG, "底部广告详情页面");
                    Intent i = new Intent(getActivity(), BottomAdInfoActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("bsFileName", bottomAdFileName);
                    startActivity(i);
                }
                break;

            case R.id.more_hotinfo: // 点击更多资讯
            case R.id.layout_hotTitle:
                Logger.debug(TAG, "点击更多资讯");
                ViewPager mViewPager = (ViewPager) getActivity().findViewById(R.id.pager);
                mViewPager.setCurrentItem(3, false);
                EventBus.getInstance().notifyTabChanged(1);
                break;
        }
    }

    /**
     * Banner cycling runs only while the fragment is resumed: it starts here, pauses in onPause
     * and is released in onDestroy.
     */
    @Override
    public void onResume() {
        bannerView.startImageCycle();
        super.onResume();
    }

    @Override
    public void onPause() {
        bannerView.pauseImageCycle();
        super.onPause();
    }

    @Override
    protected void onResultReady(boolean succeeded, String tag, String textRes) {
        if (succeeded) {
            if (tag.equals(URL_GET_CONFIG)) {
            }
        } else if (tag.equals(URL_GET_CONFIG)) {
        }
    }

    /**
     * Cancels the last request and releases the banner and the image memory cache before
     * unregistering both listener roles.
     */
    @Override
    public void onDestroy() {
        cancelBannerCall();
        bannerView.releaseImageCycle();
        ImageLoaderHelper.clearMemoryCache();

        // Passing null removes every pending runnable and message on handler, including loaders
        // and refreshers already queued by the callbacks.
        handler.removeCallbacksAndMessages(null);
        EventBus.getInstance().unregister((QueryListener) this);
        EventBus.getInstance().unregister((HotInfoRefreshListener) this);
        super.onDestroy();
    }


    /**
     * Request code 100 with RESULT_OK stores the "result" string in the inherited remark and
     * forwards it to ObtainRecordActivity. The gallery code forwards its "datas" list to the
     * upload screen. Any other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            remark = data.getStringExtra("result");

            startActivityWithExtras(ObtainRecordActivity.class, getString(R.string.report_scan), remark);
        } else if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {

            startUploadActivity(data.getStringArrayListExtra("datas"));
        }
    }

    // 热门资讯刷新回调
    @Override
    public void onHotInfoRefresh() {
        Logger.debug(TAG, "热门--刷新回调");
    }

    /**
     * Posting defers the reload to the handler's queue instead of running it inside the EventBus
     * notification.
     */
    @Override
    public void onQueryChanged(String newQuery) {
        handler.post(new SearchRunnable(this, newQuery));
    }

    /**
     * Reads the stored BANNER_1 ads and resets the banner view with them. The view is held through
     * a weak reference, so once it is collected the loader does nothing. With no stored ads, the
     * view keeps its current images.
     */
    static class BannerLoader implements Runnable {
        final WeakReference<ImageCycleView> bannerViewRef;
        Context context;

        public BannerLoader(Context context, ImageCycleView bannerView) {
            this.context = context;
            bannerViewRef = new WeakReference<>(bannerView);
        }

        @Override
        public void run() {
            // getActivity returns null when the fragment is not attached, so in that case the
            // loader returns at once.
            if (context == null)
                return;

            List<ADInfo2> listAd = UserInfoQuery.queryList(context, "type='BANNER_1'", null, false);
            if (listAd.size() != 0) {
                Logger.debug(TAG, "---listAd.size()----" + listAd.size());
                ImageCycleView bannerView = bannerViewRef.get();
                if (bannerView != null) {
                    bannerView.resetImages();
                    bannerView.setImageResources(listAd, null);
                    Logger.info(TAG, "广告轮播请求成功6 infos.length: " + listAd.size());
                }
            }
        }

    }

}
