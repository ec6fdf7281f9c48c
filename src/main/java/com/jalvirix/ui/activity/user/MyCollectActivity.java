/*
 * List of the current user's collected items, shown from the local CollectDao table first and then
 * loaded from the server in pages of 8. initListView resolves the state-0 user and configures the
 * pull-to-refresh list, and loadData reads that user's cached entries and requests page 1, whose
 * response is handled by MyCollectResponseCallback. Later pages are requested through
 * MyCollectRefreshCallback. Tapping an entry opens MyCollectInfoDetail for result, and a RESULT_OK
 * from it refills the list from the local table.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.CollectDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.MyCollectEntity;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.CollectAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyCollectActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private static final String TAG = "MyCollectActivity";
	/**
	 * 收藏的数据集
	 */
	List<MyCollectEntity> collectedList = new ArrayList<MyCollectEntity>();
	/**
	 * 列表数据
	 */
	ListView listView;

	/**
	 * 用户信息
	 */
	UserInfo userInfo;

	/**
	 * pulltorefresh
	 */
	PullToRefreshListView refreshListView;

	/**
	 * 适配器
	 */
	CollectAdapter adapter;
	/**
	 * 缓存数据
	 */
	List<MyCollectEntity> collectCache;

	// 页码(从1开始)
	int currentPage = 1;

	/**
	 * Shared by loadPage and loadNextPage; the request handle it returns is kept in requestHandle
	 * so it can be cancelled.
	 */
	private ApiClient httpClient = new RequestBuilder<ApiClient>().setRequestType(RequestBuilder.RequestType.NONE);

	private Call requestHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 绑定布局文件
		setContentView(R.layout.my_collect);
		CommonUtils.bindBackButton(this);
		initListView();
		loadData();
		super.onCreate(savedInstanceState);
	}


	/**
	 * 初始化控件
	 */
	public void initListView() {
		//用户信息
		userInfo = UserDao.findFirstByState0(this);
		// 初始化Pulltorefresh
		refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
		// 初始化数据集
		collectedList = new ArrayList<MyCollectEntity>();
		collectCache = new ArrayList<MyCollectEntity>();
		refreshListView.setOnItemClickListener(this);
		// 设置刷新事件监听
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		refreshListView.getLoadingLayoutProxy(false, true)
		        .setPullLabel("");
		// 设置刷新时的样式
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
		        "");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
		        "松开加载更多...");
		listView = refreshListView.getRefreshableView();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		Logger.d(TAG, "");
		// The cached query combines the user's uid with bsIsCollected=1. When it returns no rows,
		// no adapter is created and only the server request fills the list.
		collectedList = CollectDao.query(this, userInfo.uid + " AND bsIsCollected=1",null,false);
		if(collectedList.size() != 0) {

			adapter = new CollectAdapter(this, collectedList);
			listView.setAdapter(adapter);
			updateEmptyView(collectedList);
			loadPage(currentPage, "8");
		}else{
			loadPage(currentPage, "8");
		}
		showLoadingDialog(this);
	}

	/**
	 * 根据数据来源控制显示的布局
	 *
	 */
	void updateEmptyView(List<MyCollectEntity> list) {
		// A null or empty list hides the list layout and shows the "unsupported" layout in its
		// place.
		boolean hasData = list != null && !list.isEmpty();
		if (hasData) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
			        View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		}else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
			        View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		}
	}

	private UserInfo getUserInfo() {
		final UserInfo userInfo = UserDao.findFirstByState0(this);
		return userInfo;
	}


	/**
	 * 加载页面
	 */
	public void loadPage(int currentPage, String pageSize) {
		Logger.d(TAG, "");
		// The previous request is cancelled before page 1 is fetched; loadNextPage does not do
		// this.
		cancelRequest();
		requestHandle = httpClient.getCollectList(this, currentPage, pageSize, new MyCollectResponseCallback(this));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d(TAG, "------position:" + position);
		// Subtracting one maps the click position onto the adapter index. The detail screen
		// receives the entry's uid as infoid together with its agree and share counts.
		MyCollectEntity entity =  (MyCollectEntity)adapter.getItem(position-1);
		Intent  intent = new Intent();
		intent.setClass(this, MyCollectInfoDetail.class);
		intent.putExtra("infoid",entity.uid);
		intent.putExtra("", entity.bsFileName);
		intent.putExtra("agreecount", entity.bsCountOfAgree);
		intent.putExtra("sharecount", entity.bsCountOfShare);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		// 关闭加载框
		hideLoadingDialog();
		super.onDestroy();
	}

	private void cancelRequest() {
		// Skips handles that are already cancelled; a null handle means nothing has been requested
		// yet.
		if (requestHandle != null && !requestHandle.isCanceled()) {
			requestHandle.cancel();
		}
	}


	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The two checks run independently, so one refresh can both reset to page 1 and then
		// advance currentPage to 2 and request that page.
		if (refreshListView.h()) {
			currentPage = 1;
			loadPage(currentPage, "8");
		} else {
			refreshListView.onRefreshComplete();
		}
		// 加载下一页
		if (refreshListView.i()) {

			currentPage += 1;
			loadNextPage(currentPage, "8");
		} else {
			refreshListView.onRefreshComplete();
		}

	}

	/**
	 * 加载下一页
	 *
	 * @param pageIndex 当前页面
	 * @param size      每页Size
	 */
	public void loadNextPage(int pageIndex, String size) {
		Logger.d(TAG,"");
		requestHandle = httpClient.getCollectList(MyCollectActivity.this, pageIndex,
		        size,
		        new MyCollectRefreshCallback(MyCollectActivity.this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns RESULT_OK when the collection may have changed. The list is
		// refilled in place from rows with bsIsCollected=1 for the user's sid, so the adapter, if
		// one exists, only needs to be notified.
		if(requestCode == 101 && resultCode == RESULT_OK){
			// 重新加载收藏数据集
			collectedList.clear();
			List<MyCollectEntity> list = CollectDao.query(this, "bsIsCollected=1" + " AND " + "sid=" + userInfo.getSid(), null, false);
			collectedList.addAll(list);
			Logger.d(TAG, "------------list.size:" + collectedList.size());
			updateEmptyView(collectedList);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}


		}
	}

}
