/*
 * Shows a paged, pull-to-refresh list of entries taken from each reply's body.schlist, starting
 * with all rows already in QuickToRegisterDao. A pull-down reloads page 1 of eight rows through
 * setEntities, and a pull-up adds the next page and steps pageIndex back when a page fails or
 * comes back empty. Every received row is written to the store. Tapping a row opens
 * DoctorDetailActivity for its doctor id, and a RESULT_OK from there closes this screen with
 * RESULT_OK; the nowGo link opens hospital selection instead.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.QuickToRegisterDao;
import com.jalvirix.entities.QuickToRegisterEntity;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.registration.DoctorDetailActivity;
import com.jalvirix.ui.adapter.QuickToRegisterAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class QuickToRegisterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "QuickToRegisterActivity";

	ListView listView;
	PullToRefreshListView refreshListView;
	QuickToRegisterAdapter adapter;
	List<QuickToRegisterEntity> entities;
	List<QuickToRegisterEntity> pendingEntities = new ArrayList<QuickToRegisterEntity>();
	/**
	 * Next page to request: a pull-down sets it to 1, a pull-up raises it by one, and a failed or
	 * empty pull-up lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Store snapshot taken when a pull-up page comes back empty; only its size is read.
	 */
	List<QuickToRegisterEntity> moreEntities;
	private TextView nowGoText;
	/**
	 * Latest request; loadPage cancels it first, and onDestroy cancels it on exit.
	 */
	private Call call;
	private ApiClient apiClient = (ApiClient) new RequestBuilder<>().setType(RequestBuilder.RequestType.NONE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and both init steps run before super.onCreate, and initViews must come first
		// because initData uses listView.
		setContentView(R.layout.activity_user_quicktoregister);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
		entities = new ArrayList<QuickToRegisterEntity>();
		moreEntities = new ArrayList<QuickToRegisterEntity>();
		refreshListView.setOnRefreshListener(this);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// BOTH allows a pull-down and a pull-up; the (false, true) proxies below relabel only the
		// pull-up end.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		listView = refreshListView.getRefreshableView();
		refreshListView.setFocusable(true);
		refreshListView.setFocusableInTouchMode(true);
		refreshListView.setOnItemClickListener(this);

		nowGoText = (TextView) findViewById(R.id.nowGo);
		nowGoText.setOnClickListener(this);
		// setFlags replaces every paint flag with the underline flag alone, which is why the next
		// line turns anti-aliasing back on.
		nowGoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		nowGoText.getPaint().setAntiAlias(true);
	}

	public void initData() {
		// 判断数据库中有没有数据
		List<QuickToRegisterEntity> entitys = QuickToRegisterDao.findAll(this);
		entities = entitys;
		adapter = new QuickToRegisterAdapter(this, entities); // an empty store still needs the adapter the replies fill
		listView.setAdapter(adapter);
		// Stored rows show the list layout at once; either way page 1 is fetched with page size
		// "8", and the dialog opens after the request starts.
		if (entities.size() != 0) {
			// 加载数据
			adapter = new QuickToRegisterAdapter(this, entities);
			listView.setAdapter(adapter);
			// 展示
			updateEmptyView(entities);
			loadPage(pageIndex, "8");

		} else {
			loadPage(pageIndex, "8");
		}
		showLoadingDialog(QuickToRegisterActivity.this);
	}

	/**
	 * 
	 * 加载空页面
	 * 
	 */
	void updateEmptyView(List<QuickToRegisterEntity> data) {
		// Example: null or an empty list hides the list layout and shows layout_unsurpport; a list
		// with one row does the reverse.
		boolean isData = (data != null && !data.isEmpty());
		if (isData) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		} else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		}
	}

	public void loadPage(int pageIndex, String pageSize) {
		// Cancelling first keeps a slower earlier reply from overwriting this page.
		cancelRequest();
		call = apiClient.requestPage(this, pageIndex, pageSize, new ApiCallbacks.ResponseCallback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						Logger.error(TAG, "error");
						e.printStackTrace();
						// 隐藏提示框文字
						hideLoadingDialog();
						// 设置加载文字没数据
						updateEmptyView(entities);
						ToastUtils.show(QuickToRegisterActivity.this, R.string.fetch_data_error, 0);

					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					final String body;
					final boolean success;
					// 隐藏提示框文字
					hideLoadingDialog();
					// OkHttp lets a body be read only once, so the string is captured before the
					// handoff to handler2.
					body = response.body().string();

					// A reply counts only when JsonUtils reports success and checkServerError
					// accepts it.
					success = JsonUtils.isSuccess(body) && CommonUtils.checkServerError(QuickToRegisterActivity.this, body, false);
					handler2.post(new Runnable() {
						@Override
						public void run() {
							if (!success) {
								ToastUtils.show(QuickToRegisterActivity.this, R.string.fetch_data_error, 0);
								return;
							}
							// A finishing activity drops the reply without touching views or the
							// store.
							if (isFinishing()) {
								return;
							}
							List<QuickToRegisterEntity> entityList = JsonUtils.fromJsonList(body, QuickToRegisterEntity.class, "body", "schlist");
							// Unlike a pull-up, an empty page 1 shows the no-register toast and
							// the empty view without checking the store.
							if (entityList == null || entityList.size() == 0) {
								ToastUtils.show(QuickToRegisterActivity.this, R.string.no_register, 0);
								Logger.info(TAG, "--展示1--" + entityList.size() + "");
								updateEmptyView(entityList);
								return;
							}
							adapter.setEntities(entityList);
							adapter.notifyDataSetChanged();
							Logger.info(TAG, "获取信息1---------" + entityList.toString());

							// Each row is stored with these seven columns, so initData can show it
							// on the next start.
							for (QuickToRegisterEntity entity : entityList) {
								entity.store(QuickToRegisterActivity.this, "mid", "reghistoryid", "hospitalid", "hospitalname", "realname", "regdate", "regtime");
							}

						}
					});

				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 取消网络请求
	 */
	@Override
	protected void onDestroy() {
		cancelRequest();
		super.onDestroy();
	}

	private void cancelRequest() {
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.info(TAG, "-----点击了--快速挂号的item ----position:" + position + "" + id);
		// The refreshable list counts its header row in position, so position 1 maps to adapter
		// item 0.
		QuickToRegisterEntity data = (QuickToRegisterEntity) adapter.getItem(position - 1);
		Intent intent = new Intent(this, DoctorDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// doctorid must be numeric text, or Long.parseLong throws NumberFormatException.
		intent.putExtra("doctorId", Long.parseLong(data.doctorid));
		// Request code 101 is matched in onActivityResult.
		startActivityForResult(intent, 101);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉到头
		if (refreshListView.h()) {
			pageIndex = 1;
			loadPage(pageIndex, "8");
		} else {
			refreshListView.onRefreshComplete();
		}
		// 上拉到尾
		if (refreshListView.i()) {
			// Example: after page 2 has loaded, pageIndex becomes 3; a failure or empty reply
			// lowers it back to 2, so the next pull-up asks for 3 again.
			pageIndex = pageIndex + 1;
			loadMorePage(pageIndex, "8");
		} else {
			refreshListView.onRefreshComplete();
		}

	}

	/**
	 * 加载更多的列表数据
	 */
	public void loadMorePage(int pageIndex, String pageSize) {
		// The previous call is not cancelled here; the field just points to this newer request.
		call = apiClient.requestPage(this, pageIndex, pageSize, new ApiCallbacks.ResponseCallback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler2.post(new Runnable() {
					@Override
					public void run() {
						// 这一页没有加载，下次上拉重新请求它
						if (QuickToRegisterActivity.this.pageIndex > 1) {
							QuickToRegisterActivity.this.pageIndex--;
						}
						Logger.error(TAG, "error");
						e.printStackTrace();
						// 隐藏提示框文字
						hideLoadingDialog();
						// 设置加载文字没数据
						updateEmptyView(entities);
						ToastUtils.show(QuickToRegisterActivity.this, R.string.fetch_data_error, 0);

					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					final String body;
					final boolean success;
					// 隐藏提示框文字
					hideLoadingDialog();
					body = response.body().string();

					success = JsonUtils.isSuccess(body) && CommonUtils.checkServerError(QuickToRegisterActivity.this, body, false);
					handler2.post(new Runnable() {
						@Override
						public void run() {
							if (!success) {
								if (QuickToRegisterActivity.this.pageIndex > 1) {
									QuickToRegisterActivity.this.pageIndex--;
								}
								ToastUtils.show(QuickToRegisterActivity.this, R.string.fetch_data_error, 0);
								return;
							}
							if (isFinishing()) {
								return;
							}
							List<QuickToRegisterEntity> entityList = JsonUtils.fromJsonList(body, QuickToRegisterEntity.class, "body", "schlist");
							if (entityList == null || entityList.size() == 0) {
								// An empty page means the end has been passed, so pageIndex goes
								// back to the last page that had rows.
								if (QuickToRegisterActivity.this.pageIndex > 1) {
									QuickToRegisterActivity.this.pageIndex--;
								}
								// 获取所有数据
								moreEntities = (ArrayList<QuickToRegisterEntity>) QuickToRegisterDao.findAll(QuickToRegisterActivity.this);
								Logger.info(TAG, "--展示--数据库长度" + moreEntities.size() + "");
								// Both branches close the dialog and the pull-up indicator; the
								// no-register toast shows only when the store is empty.
								if (moreEntities == null || moreEntities.size() == 0) {
									ToastUtils.show(QuickToRegisterActivity.this, R.string.no_register, 0);
									hideLoadingDialog();
									refreshListView.onRefreshComplete();
									return;
								} else {
									hideLoadingDialog();
									refreshListView.onRefreshComplete();
									return;
								}
							}
							// Pull-up rows are added with addEntities, while page 1 uses
							// setEntities.
							adapter.addEntities(entityList);
							adapter.notifyDataSetChanged();
							Logger.info(TAG, "获取信息--" + adapter.getCount());
							Logger.info(TAG, "获取信息1---------" + entityList.toString());

							for (QuickToRegisterEntity entity : entityList) {
								entity.store(QuickToRegisterActivity.this, "mid", "reghistoryid", "hospitalid", "hospitalname", "realname", "regdate", "regtime");
							}
							// A pull-up that brought rows still ends with the end-of-data toast.
							ToastUtils.show(QuickToRegisterActivity.this, R.string.fetch_data_end, 0);
							hideLoadingDialog();
							refreshListView.onRefreshComplete();
						}
					});

				} catch (IOException e) {
					Logger.error(TAG, e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.nowGo:
			// Opens hospital selection with the order_registration label and an empty extra,
			// without waiting for a result.
			startTargetActivity(ChooseHospitalActivity.class, getString(R.string.order_registration), "");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the doctor screen is passed up, and this screen closes too.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	protected void startTargetActivity(Class<?> theClass, String label, String extra) {
		Intent intent = new Intent(this, theClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("label", label);
		intent.putExtra("extra", extra);
		startActivity(intent);
	}
}
