/*
 * List of the user's followed doctors, shown from a local database cache first and then refreshed
 * from the server page by page. loadData fills the adapter from AttentionDao when cached rows
 * exist, then requests page 1 of PAGE_SIZE entries, and the response is handled by
 * MyAttentionResponseCallback. A pull on the list either reloads page 1 or requests the next page
 * through MyAttentionRefreshCallback. Tapping an entry opens the doctor's detail screen for
 * result, and the result either reloads from the server or removes that doctor from the local
 * cache. The activity registers with EventBus in onCreate and unregisters in onDestroy, and it
 * reloads when notified that an attention was cancelled.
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
import com.jalvirix.callback.OnAttentionCancelListener;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.AttentionDao;
import com.jalvirix.entities.MyAttentionEntity;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.registration.DoctorDetailActivity;
import com.jalvirix.ui.adapter.AttentionAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyAttentionActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
        OnAttentionCancelListener {

	private static final String TAG = "MyAttentionActivity";

	/**
	 * Result code expected from DoctorDetailActivity when the follow state changed; any other
	 * result code from that screen is ignored.
	 */
	private static final int RESULT_ATTENTION_CHANGED = 1001;

	// 每页的数据数
	private static final int PAGE_SIZE = 8;

	/**
	 * 列表视图
	 */
	ListView listView;

	/**
	 * pulltorefresh
	 */
	PullToRefreshListView refreshListView;

	/**
	 * 适配器
	 */
	AttentionAdapter adapter;

	/**
	 * 我的关注数据
	 */
	List<MyAttentionEntity> attentionList;

	/**
	 * 缓存数据
	 */
	List<MyAttentionEntity> cachedList;

	/**
	 * Only one request is tracked at a time; each new request overwrites this handle, and
	 * onDestroy cancels whichever request it holds.
	 */
	private Call requestHandle;

	// 加载的页码(从1开始)
	int currentPage = 1;

	private ApiClient httpClient = new RequestBuilder<ApiClient>()
	        .setRequestType(RequestBuilder.RequestType.NONE);

	/**
	 * Doctor id of the last tapped entry, remembered so onActivityResult knows which cached row to
	 * delete.
	 */
	private String selectedDoctorId = "";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_myattention);
		// 绑定后退按钮的监听
		CommonUtils.bindBackButton(this);
		initListView();
		loadData();
		// 注册回调
		EventBus.getInstance().register(this);
	}

	/**
	 * 初始化控件。
	 */
	public void initListView() {
		// 初始化Pulltorefresh
		refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);

		// 初始化数据集
		attentionList = new ArrayList<MyAttentionEntity>();
		cachedList = new ArrayList<MyAttentionEntity>();

		// 设置事件监听
		refreshListView.setOnRefreshListener(this);

		// 允许在刷新时滚动
		refreshListView.setScrollingWhileRefreshingEnabled(true);

		// 设置模式
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新时的样式
		refreshListView.getLoadingLayoutProxy(false, true)
		        .setPullLabel("");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
		        "");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
		        "松开加载更多...");
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnItemClickListener(this);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		//添加缓存加载
		attentionList = AttentionDao.queryAll(this);
		// With an empty cache no adapter is created here; the list is populated only once the
		// server response arrives. In both branches page 1 is requested and the loading dialog is
		// shown.
		if (attentionList.size() != 0) {
			adapter = new AttentionAdapter(this, attentionList);
			listView.setAdapter(adapter);
			updateEmptyView(attentionList);
			loadPage(currentPage, String.valueOf(PAGE_SIZE));
		} else {
			loadPage(currentPage, String.valueOf(PAGE_SIZE));
		}
		showLoadingDialog(this);
	}

	/**
	 * 根据数据来源控制显示的布局
	 *
	 */
	void updateEmptyView(List<MyAttentionEntity> list) {
		// A null list counts as empty, so the "unsupported" layout is shown in place of the list.
		boolean hasData = list != null && !list.isEmpty();
		if (hasData) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
			        View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		} else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
			        View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载页面。
	 *
	 * @param currentPage 当前页
	 * @param pageSize    每页Size
	 */
	public void loadPage(int currentPage, String pageSize) {
		// A pending request is cancelled first so an older page-1 response cannot arrive after a
		// newer one.
		cancelRequest();
		requestHandle = httpClient.getAttentionList(MyAttentionActivity.this,
		        currentPage, pageSize, new MyAttentionResponseCallback(
		                MyAttentionActivity.this));
	}


	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
		// 反注册回调
		EventBus.getInstance().unregister(this);
	}

	private void cancelRequest() {
		if (requestHandle != null && !requestHandle.isCanceled()) {
			requestHandle.cancel();
		}
	}


	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The two checks run independently. For example, with currentPage 3, a refresh where h()
		// is true resets currentPage to 1 and requests page 1; if i() is also true, currentPage
		// then becomes 2 and page 2 is requested as well.
		if (refreshListView.h()) {
			currentPage = 1;
			loadPage(currentPage, String.valueOf(PAGE_SIZE));
		} else {
			refreshListView.onRefreshComplete();
		}
		// 加载下一页
		if (refreshListView.i()) {

			currentPage += 1;
			loadNextPage(currentPage, String.valueOf(PAGE_SIZE));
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
		// Unlike loadPage, this does not cancel the request in flight; it only replaces the stored
		// handle.
		requestHandle = httpClient.getAttentionList(MyAttentionActivity.this, pageIndex,
		        size,
		        new MyAttentionRefreshCallback(MyAttentionActivity.this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		Logger.d(TAG, "-----点击了--我的关注的item ----position:" + position
		        + "" + id);
		// Subtracting one maps the click position onto the adapter index, so position 1 opens the
		// first entity. The doctor id must be numeric text, or Long.parseLong throws
		// NumberFormatException.
		MyAttentionEntity myAttentionEntity = (MyAttentionEntity) adapter
		        .getItem(position - 1);
		// 跳转到医生详情
		Intent intent = new Intent(MyAttentionActivity.this,
		        DoctorDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		selectedDoctorId = myAttentionEntity.doctorid;
		intent.putExtra("doctorId", Long.parseLong(myAttentionEntity.doctorid));
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_ATTENTION_CHANGED) {
			// true means the doctor is still followed, so page 1 is reloaded from the server.
			// false means it was unfollowed, so that doctor's cached row is deleted and the
			// adapter is refilled from the remaining rows.
			boolean isAttented = data.getBooleanExtra("attented", false);
			if (isAttented) {
				showLoadingDialog(this);
				currentPage = 1;
				loadPage(currentPage, String.valueOf(PAGE_SIZE));
			} else {
				// 取消关注的时候从本地数据库中删除数据
				AttentionDao.delete(this, AttentionDao.query(this, "doctorid='"
						+ selectedDoctorId + "'", null, false));
				List<MyAttentionEntity> data1 = AttentionDao.queryAll(this);
				attentionList.clear();
				adapter.updateData(data1);
				updateEmptyView(attentionList);
			}
		}
	}

	@Override
	public void onAttentionCancel() {
		// Triggered through the OnAttentionCancelListener callback; currentPage is reset so
		// loadData re-reads the cache and requests page 1 again.
		Logger.d(TAG, "取消关注的回调");
		// 如果取消关注，刷新页面
		currentPage = 1;
		loadData();
	}

}
