/*
 * Lists the abnormal health indicators of one family member, named by the "faimyId" extra, in a
 * pull-to-refresh list that can be pulled from both ends. initData shows any rows cached in
 * ExceptionIndexDao2 for the current user and that member, then always requests page 1 from the
 * server with "20" as the schedule argument. onRefresh either resets pageNo to 1 and reloads
 * through loadPage, or increments pageNo and calls loadNextPage. Each request is held in request,
 * so loadPage and onDestroy can cancel it. Tapping a row opens ExceptionIndicatorActivity for that
 * item's itemId.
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
import com.jalvirix.dao.ExceptionIndexDao2;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.ExceptionIndex;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.ExceptionIndexAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ExceptionIndexActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private final static String TAG = "ExceptionIndexActivity";
	private Call request;
    private int pageNo = 1;
	ListView listView;
	PullToRefreshListView refreshListView;
	ExceptionIndexAdapter adapter;
	List<ExceptionIndex> indexList;
    List<ExceptionIndex> allIndexList;
	/**
	 * Built once for each activity instance; both page loaders send their requests through it.
	 */
	private ApiClient indexService = new RequestBuilder<ApiClient>()
			.create(RequestBuilder.RequestType.NONE);
	String personId = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_index);
		CommonUtils.bindBackButton(this);
		Bundle bundle = getIntent().getExtras();
		// getExtras() must return a bundle, so this screen has to be started with extras; a
		// missing faimyId leaves personId null.
		personId = bundle.getString("faimyId");
		Logger.debug(TAG, "faimyId=" + personId);
		initViews();
		initData();
		EventBus.getInstance().notifyExceptionIndexViewed();
	}

	// 初始化页面控件
	public void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
		indexList = new ArrayList<ExceptionIndex>();
		allIndexList = new ArrayList<ExceptionIndex>();

		/**
		 * 设置PullRefreshListView上提加载时的加载提示
		 */
		refreshListView.setOnRefreshListener(this);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Mode.BOTH allows pulling from the top and from the bottom; only the bottom loading
		// layout, selected by (false, true), gets the custom labels.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnItemClickListener(this);
	}

	// 进行网络请求
	public void initData() {
		// 转义单引号，避免拼接进查询条件时破坏语句
		String safePersonId = personId == null ? null : personId.replace("'", "''");
		// The filter is built as text, e.g. uid=12 AND personId='a''b' for a member id a'b.
		indexList = ExceptionIndexDao2.query(this, "uid="+ getUid() +" AND personId='"+ safePersonId +"'", null,false);
		// With cached rows the adapter is created and shown at once; both branches fetch page 1,
		// so server data follows the cache.
		if(indexList.size()!=0){
			adapter = new ExceptionIndexAdapter(this, indexList);
			listView.setAdapter(adapter);
			updateEmptyState(indexList);
			loadPage(personId, pageNo, "20");
		}else{
			loadPage(personId, pageNo, "20");
		}
		showLoadingDialog(this);
	}

	/**
	 * 根据是否有数据切换列表与空布局的显示
	 * 
	 * @param indexList
	 */
	void updateEmptyState(List<ExceptionIndex> indexList) {
		// A null list and an empty list both count as no data and show the layout_unsurpport view
		// instead of the list.
		boolean hasIndex = indexList != null && !indexList.isEmpty();
		
		if (hasIndex) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
					View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * 下拉刷新请求数据
	 * 
	 * @param personId
	 *            病人id
	 * @param pager
	 *            页数
	 */
	public void loadPage(String personId, int pager, String schedule) {
		// Any earlier request is cancelled before the new Call replaces it, so only one page-1
		// response arrives.
		cancelRequest();
		request = indexService.getExceptionIndexList(this, personId, pager, schedule, new ExceptionIndexCallback(
				this));
	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
	}
	private void cancelRequest()
	  {
	    if ((this.request != null) && (!this.request.isCanceled()))
	      this.request.cancel();
	  }
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新
		if (refreshListView.h()) {
			// Restarting from page 1 discards the paging done so far.
			pageNo = 1;
			loadPage(personId, pageNo, "20");
		}else{
			// Each branch not taken ends the refresh indicator right away, since the two checks
			// run one after the other on every call.
			refreshListView.onRefreshComplete();
		}
		
		// 上提加载
		if (refreshListView.i()) {
			// pageNo is advanced before the request, e.g. from 1 to 2, and the new value is the
			// page requested.
			pageNo += 1;
			loadNextPage(personId, pageNo, "20");
		}else{
			refreshListView.onRefreshComplete();
		}
		
	}

	public void loadNextPage(String personId, int pager, String schedule) {
		// Uses ExceptionIndexCallback2 instead of the page-1 callback and stores the Call in
		// request, so onDestroy can cancel it.
		request = indexService.getExceptionIndexList(this, personId, pager, schedule, new ExceptionIndexCallback2(
				this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.debug(TAG, "点击了异常指标的item ----position:"+position+"----id----"+id);
		// The adapter index is taken as position minus one, so a tap reported at position 1 opens
		// adapter item 0.
		ExceptionIndex item = (ExceptionIndex) adapter.getItem(position -1);
		
		Intent intent = new Intent(ExceptionIndexActivity.this,
				ExceptionIndicatorActivity.class);
		
		// FLAG_ACTIVITY_SINGLE_TOP reuses the detail screen if it is already on top instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("itemid", item.itemId);
		
		// Request code 101; onActivityResult only passes results on to the superclass.
		startActivityForResult(intent,101);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	final String getUid() {
		// Returns an empty string when no user has state=0.
		UserInfo currentUser = UserDao.findOne(this, "state=0", null, false);
		return currentUser == null ? "" : currentUser.getUid();
	}
}
