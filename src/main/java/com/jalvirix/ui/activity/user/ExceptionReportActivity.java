/*
 * Lists abnormal reports for one person, identified by the "faimyId" extra, in a pull-to-refresh
 * list. loadReports first shows any rows cached in the local database for the signed-in user and
 * that person, then always requests page one from the server with a page size of 20. Pull gestures
 * either reload page one or fetch the next page through a separate callback. The single request
 * field holds the latest call, so it can be cancelled before a new first-page request and on
 * destroy. Tapping a row opens ReportDetailsActivity for that report.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.dao.ExceptionReportDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.ExceptionReport;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.ExceptionReportAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 
 * 异常报告页面
 * 
 */
public class ExceptionReportActivity extends BaseActivity implements OnItemClickListener,
		OnRefreshListener<ListView> {
	private static final String TAG = "ExceptionReportActivity";
	private static final int REQUEST_CODE = 1001;
	// 控件定义
	ListView listView;
	PullToRefreshListView pullListView;
	// 适配器定义
	ExceptionReportAdapter adapter;
	// 数据实体定义
	List<ExceptionReport> reports;

	List<ExceptionReport> cachedReports;
	
	private Call request;
	/**
	 * Page number sent to the server; it starts at 1, is reset to 1 on a first-page reload and is
	 * raised by one before each next-page request.
	 */
	private int pageIndex = 1;
	private ApiClient requestHelper = (ApiClient) new RequestBuilder<>().create(RequestBuilder.RequestType.NONE);
	String personId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exception_report);

		// 绑定返回按钮
		CommonUtils.bindBackButton(this);

		personId = getIntent().getExtras().getString("faimyId");

		Logger.log(TAG, "faimyId=" + personId);

		initListView();

		loadReports();

		EventBus.getInstance().notifyExceptionIndexViewed();
	}

	// 初始化listview
	public void initListView() {
		pullListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
		reports = new ArrayList<ExceptionReport>();
		cachedReports=new ArrayList<ExceptionReport>();
		pullListView.setOnRefreshListener(this);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		// Mode.BOTH enables both pull directions; the labels set below apply only to the end-side
		// loading layout (includeStart false, includeEnd true).
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		listView = pullListView.getRefreshableView();
		pullListView.setOnItemClickListener(this);
	}

	// 载入我的异常报告列表
	public void loadReports() {
		// 从数据库取出
		reports = ExceptionReportDao.query(this, "uid=" + currentUid() + " AND personId="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(personId)), null, false);
		// With cached rows, the list and adapter appear at once, before any network reply; with no
		// cached rows, no adapter is created here. In both branches the same first-page request
		// goes out.
		if (reports.size() != 0) {
			/**
			 * 如果从数据库取到的异常报告列表不为0,则加载该列表数据，去取服务端更新的数据
			 * 建立适配器并加载列表，显示数据
			 */
			adapter = new ExceptionReportAdapter(this, reports);
			listView.setAdapter(adapter);
			toggleEmptyView(reports);
			requestReports(personId, pageIndex, "20");
		} else {
			/**
			 * 如果数据库的异常报告列表数据为0,则去服务端取数据
			 */
			requestReports(personId, pageIndex, "20");
		}
		showLoadingDialog(this);
	}

	/**
	 * 更新空页面状态(服务端或数据库是否有异常报告列表数据)
	 */
	void toggleEmptyView(List<ExceptionReport> reports) {
		boolean hasData = (reports != null && !reports.isEmpty());
		if (hasData) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		} else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求网络 获取异常报告列表信息
	 */
	public void requestReports(String ersonId, int pageIndex,
			String pageSize) {
		// Cancels the previous call first, so only the newest first-page call stays active; the
		// new call then replaces the request field.
		cancelRequest();
		request = requestHelper.fetchReports(this, ersonId,
				pageIndex, pageSize, new ExceptionReportCallback(this));
	}

	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
	}

	private void cancelRequest() {
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The two checks run one after the other, not as either-or. A passing first check resets
		// pageIndex to 1 and reloads; a passing second check raises pageIndex (e.g. 1 to 2) and
		// asks for that page. Each failing check calls onRefreshComplete.
		if (pullListView.h()) {
			pageIndex =1;
			requestReports(personId, pageIndex, "20");
		} else {
			pullListView.onRefreshComplete();
		}
		if (pullListView.i()) {
			pageIndex++;
			requestMoreReports(personId, pageIndex, "20");
		} else {
			pullListView.onRefreshComplete();
		}
	}

	 /**
	 * 请求网络 获取更多异常报告列表信息
	 * 
	 */
	public void requestMoreReports(String ersonId, int pageIndex,
			String pageSize) {
		// Unlike requestReports, this does not cancel the current call. It overwrites the request
		// field, so a later cancelRequest reaches only this newest call, and results go to
		// ExceptionReportRefreshCallback rather than the first-page callback.
		request = requestHelper.fetchReports(this, ersonId,
				pageIndex, pageSize, new ExceptionReportRefreshCallback(this));
	}
	
	// 处理ListView的事件(点击)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.log(TAG, "点击了异常报告的item ----position:" + position + "----id----" + id);
		// 跳到异常报告详情页面
		
		ExceptionReport report = (ExceptionReport) adapter.getItem(position-1);
		Intent intent = new Intent(this, ReportDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("mraid", report.mraid);
		intent.putExtra("personId", report.personId);
		// Launched with request code 101; onActivityResult only forwards to the superclass, so the
		// result is not acted on here.
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 当前登录用户id
	final String currentUid() {
		// Takes the user row with state=0 as the signed-in user and returns an empty string when
		// no such row exists.
		UserInfo userInfo = UserDao.findOne(this, "state=0", null, false);
		return userInfo == null ? "" : userInfo.getUid();
	}
}
