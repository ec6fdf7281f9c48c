/*
 * Shows one report's index results: the mraid and personId extras filter the current user's rows
 * in two local tables, one feeding the abnormal list and one the normal list, and each load also
 * sends a network request for the same mraid. The uid for the filters comes from the user row with
 * state 0, looked up again on each call. Tapping a row opens ExceptionIndicatorActivity with that
 * row's itemId, and tapping the thumbnail opens FullScreenPictureActivity with a picture URL
 * carrying the user's uid and ticket. onCreate must read the extras before the loads run.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.dao.ExceptionIndexDao;
import com.jalvirix.dao.ExceptionIndexNormalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.ExceptionIndexAbnormal;
import com.jalvirix.entities.ExceptionIndexNormal;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.ExceptionIndexAbnormalAdapter;
import com.jalvirix.ui.adapter.ExceptionIndexNormalAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 报告详情界面
 */
public class ReportDetailsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG23 = "ReportDetailsActivity";

    ImageView thumbnailView;


    ListView abnormalList;
    ListView normalList;


    LinearLayout normalLayout;
    TextView normalTitle;
    TextView abnormalTitle;

    /**
     * Replaced by loadAbnormalIndexes with the query result during onCreate.
     */
    List<ExceptionIndexAbnormal> abnormalItems = new ArrayList<>();
    ExceptionIndexAbnormalAdapter abnormalAdapter;
    List<ExceptionIndexNormal> normalItems = new ArrayList<>();
    ExceptionIndexNormalAdapter normalAdapter;

    private Call pendingRequest;
    private LinearLayout abnormalLayout;
    private ApiClient reportApi = new RequestBuilder<ApiClient>().create(RequestBuilder.RequestType.NONE);
    /**
     * Both ids come from the intent extras; both are quoted into the SQL filters, and mraid also
     * goes to the network requests and the picture URL.
     */
    private String mraid = "";
    String personId = "";
    String thumbnailUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportdetails);

        CommonUtils.bindBackButton(this);

        // displayOptions already holds IN_SAMPLE_POWER_OF_2 here, since field initializers run
        // before onCreate even though the field is declared further down.
        buildImageOptions(true, displayOptions);

        // Extras must be read before the loads below, which filter by mraid and personId.
        readIntentExtras();
        bindViews();
        loadAbnormalIndexes();
        loadNormalIndexes();
        // Sent after both lists are filled from the database.
        EventBus.getInstance().notifyExceptionIndexViewed();
    }

    /**
     * 传值
     */
    public void readIntentExtras() {
        // Requires the intent to carry extras, as getExtras returns null otherwise; a missing key
        // gives null, which quoteSqlValue turns into the text 'null'.
        mraid = getIntent().getExtras().getString("mraid");
        personId = getIntent().getExtras().getString("personId");
    }

    public void bindViews() {
        thumbnailView = (ImageView) findViewById(R.id.iv_smallImageUrl);
        thumbnailView.setOnClickListener(this);


        abnormalList = (ListView) findViewById(R.id.listView_abnormal);
        abnormalList.setOnItemClickListener(this);

        abnormalLayout = (LinearLayout) findViewById(R.id.layout_abnormal);
        abnormalTitle = (TextView) findViewById(R.id.tv_abnormal);


        normalList = (ListView) findViewById(R.id.listView_normal);
        normalList.setOnItemClickListener(this);
        normalLayout = (LinearLayout) findViewById(R.id.layout_normal);
        normalTitle = (TextView) findViewById(R.id.tv_normal);

    }

    public void loadAbnormalIndexes() {
        // Built by concatenation: with uid 42, personId 7 and mraid m1 the filter reads uid=42 AND
        // personId='7' AND mraid='m1' followed by a space.
        abnormalItems = ExceptionIndexDao.query(this, ("uid=" + getUid() + " AND personId=" + quoteSqlValue(personId) + " AND mraid=" + quoteSqlValue(mraid) + " "), null, false);

        abnormalAdapter = new ExceptionIndexAbnormalAdapter(this, abnormalItems);
        abnormalList.setAdapter(abnormalAdapter);

        // Sized after setAdapter so the helper works on the rows just attached.
        adjustListHeight(abnormalList, abnormalAdapter, abnormalItems.size());
        // Starts the network request for this mraid with AbnormalItemsCallback, after the local
        // list is already shown.
        loadThumbnail(mraid);

    }

    public void loadNormalIndexes() {
        normalItems = ExceptionIndexNormalDao.query(this, ("uid=" + getUid() + " AND personId=" + quoteSqlValue(personId) + " AND mraid=" + quoteSqlValue(mraid) + " "), null, false);

        normalAdapter = new ExceptionIndexNormalAdapter(this, normalItems);
        normalList.setAdapter(normalAdapter);
        adjustListHeight(normalList, normalAdapter, normalItems.size());
        loadIndexDetail(mraid);
        // The normal section is hidden when no rows match and shown otherwise.
        if (normalItems.size() == 0) {
            normalLayout.setVisibility(View.GONE);
        } else {

            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadThumbnail(String mraid) {
        reportApi.requestItems(this, mraid, new AbnormalItemsCallback(this, mraid));
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so a'b becomes
     * 'a''b'; String.valueOf turns null into 'null'.
     */
    private static String quoteSqlValue(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void loadIndexDetail(String mraid) {
        // Same call and mraid as loadThumbnail, but results go to NormalItemsCallback.
        reportApi.requestItems(this, mraid, new NormalItemsCallback(this, mraid));
    }

    /**
     * 设置高度
     *
     * @param size             数组的长度
     */
    void adjustListHeight(ListView listView, ExceptionIndexAbnormalAdapter adapter, int size) {
        ListViewUtils.setListViewHeight(listView, 0, 0);
    }

    /**
     * 设置高度
     */
    void adjustListHeight(ListView listView, ExceptionIndexNormalAdapter adapter, int size) {
        ListViewUtils.setListViewHeight(listView, 0, 0);
    }

    @Override
    protected void onDestroy() {
        cancelPendingRequest();
        super.onDestroy();
    }

    private void cancelPendingRequest() {
        // Cancels the tracked call if one is set and not already cancelled.
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(TAG23, "点击了指标的item ----position:" + position + "----id----" + id);
        // Both lists share this listener, so the parent's id decides which adapter supplies the
        // row's itemId.
        if (parent.getId() == R.id.listView_abnormal) {
            openIndicatorActivity(((ExceptionIndexAbnormal) abnormalAdapter.getItem(position)).itemId);
        }
        if (parent.getId() == R.id.listView_normal) {
            openIndicatorActivity(((ExceptionIndexNormal) normalAdapter.getItem(position)).itemId);
        }
    }

    private void openIndicatorActivity(String itemId) {
        // The indicator screen receives only the item id, under the "itemid" key.
        Intent intent = new Intent(this, ExceptionIndicatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("itemid", itemId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    final String getUid() {
        // Empty string when no user row has state 0.
        UserInfo info = UserDao.findOne(this, "state=0", null, false);
        String uid = info != null ? info.getUserId() : "";
        return uid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_smallImageUrl:
                Logger.log(TAG23, "点击了图片");
                Intent intent2 = new Intent(this, FullScreenPictureActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Logger.log(TAG23, "图片地址=" + thumbnailUrl);
                // The full picture URL is built at tap time from the current user's uid and
                // ticket, while the thumbnail extra passes thumbnailUrl as currently held.
                intent2.putExtra("url", getPictureUrl());
                intent2.putExtra("thumbnail", thumbnailUrl);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    DisplayImageOptions imageLoader;
    private ImageScaleType displayOptions = ImageScaleType.IN_SAMPLE_POWER_OF_2;

    private DisplayImageOptions buildImageOptions(boolean delayBeforeLoading, ImageScaleType displayOptioin) {
        // Images with no URI or a failed load show ic_loading_img; images are cached on disk, EXIF
        // orientation is applied, and they fade in over 300 ms, with RGB_565 for either value of
        // delayBeforeLoading.
        imageLoader = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_loading_img)
                .showImageOnFail(R.drawable.ic_loading_img).cacheOnDisk(true).considerExifParams(true).imageScaleType(displayOptioin).displayer(new FadeInBitmapDisplayer(300)).bitmapConfig(delayBeforeLoading ? Bitmap.Config.RGB_565 : Bitmap.Config.RGB_565).build();
        return imageLoader;
    }

    private String buildPictureQuery(String mraid) {
        // Requires a stored user with state 0, whose id and ticket are read directly; with uid 42,
        // ticket t and mraid m1 the query is ?uid=42&ticket=t&mraid=m1, values inserted without
        // URL encoding.
        UserInfo userInfo = UserDao.findFirstByState0(this);
        String query = "?uid=" + userInfo.getUserId() + "&ticket=" + userInfo.getTicket() + "&mraid=" + mraid;
        return query;
    }

    private String getPictureUrl() {
        // PICTURE_BASE_URL followed by the query from buildPictureQuery for this screen's mraid.
        return AppConstants.PICTURE_BASE_URL + buildPictureQuery(mraid);
    }


}
