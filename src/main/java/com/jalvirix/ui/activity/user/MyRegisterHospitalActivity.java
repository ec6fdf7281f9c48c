/*
 * Shows the signed-in user's registration records in a pull-to-refresh list. Rows already in
 * RegisterHospitalDao appear first, then loadPage fetches page 1 of eight rows, hands them to the
 * adapter and writes each one to the store. Pulling up calls loadMorePage, which adds the next
 * page and steps pageIndex back when that page fails or comes back empty, so the same page is
 * asked for again. Network callbacks read the body on their own thread and post all list, dialog
 * and toast work through handler2. Tapping a row opens the detail screen, and onActivityResult and
 * onDataChanged patch or reload the list from the store.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.listener.RefreshCallback;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.RegisterHospitalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.RegisterHospitalAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own item-click, pull-to-refresh and RefreshCallback listener, so the list and the
 * data-change hook call straight back into this activity.
 */
public class MyRegisterHospitalActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RefreshCallback {
	private static final String TAG = "MyRegisterHospitalActivity";

	ListView listView;
	PullToRefreshListView refreshListView;
	RegisterHospitalAdapter adapter;
	/**
	 * Holds the rows read from the store at startup; the failure handlers pass this list to
	 * updateEmptyView.
	 */
	List<MyRegisterHospitalEntity> entities;
	/**
	 * Next page to request: a pull-down sets it to 1, a pull-up raises it by one, and a failed or
	 * empty pull-up lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Store snapshot taken when a pull-up page comes back empty; only its size is read.
	 */
	List<MyRegisterHospitalEntity> moreEntities;
	ArrayList<MyRegisterHospitalEntity> storedEntities;
	/**
	 * Latest request; loadPage cancels it before starting another, and onDestroy cancels it on
	 * exit.
	 */
	private Call call;
	/**
	 * Loaded in initViews; its mid filters every store query in this class, so initData and the
	 * reply handlers need it to be non-null.
	 */
	UserInfo user;
	private ApiClient apiClient = (ApiClient) new RequestBuilder<>()
			.setType(RequestBuilder.RequestType.NONE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and views are set up before super.onCreate, and initViews must run before
		// initData because initData reads user and listView from it.
		setContentView(R.layout.activity_register_hospital);
		CommonUtils.bindBackButton(this);
		initViews();
		initData();
		// Paired with the unregister in onDestroy.
		EventBus.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	public void initViews() {
		user = UserDao.findFirstByState0(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
		entities = new ArrayList<MyRegisterHospitalEntity>();
		storedEntities = new ArrayList<MyRegisterHospitalEntity>();
		moreEntities = new ArrayList<MyRegisterHospitalEntity>();
		refreshListView.setOnRefreshListener(this);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// BOTH allows a pull-down and a pull-up, and onRefresh tells the two apart.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The (false, true) arguments select only the pull-up end's loading layout, so only its
		// labels change.
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		listView = refreshListView.getRefreshableView();
		refreshListView.setFocusable(true);
		refreshListView.setFocusableInTouchMode(true);
		refreshListView.setOnItemClickListener(this);
	}

	public void initData() {
		// 判断数据库中有没有数据
		List<MyRegisterHospitalEntity> entitys = RegisterHospitalDao
				.findAllWhere(this, "mid=" + user.mid, null, false);
		entities = entitys;
		adapter = new RegisterHospitalAdapter(this, entities); // an empty store still needs the adapter the replies fill
		listView.setAdapter(adapter);
		// Stored rows show the list layout at once; with none, the layout stays as inflated until
		// a reply arrives. Both branches fetch page 1 with page size "8".
		if (entities.size() != 0) {
			// 加载数据
			adapter = new RegisterHospitalAdapter(this, entities);
			listView.setAdapter(adapter);
			// 展示
			updateEmptyView(entities);
			loadPage(pageIndex, "8");

		} else {
			loadPage(pageIndex, "8");
		}
		// The dialog opens after the request is started; loadPage's reply and failure handlers
		// both hide it.
		showLoadingDialog(MyRegisterHospitalActivity.this);
	}

	/**
	 * 
	 * 加载空页面
	 * 
	 */
	private void updateEmptyView(List<MyRegisterHospitalEntity> data) {
		// Example: null or an empty list hides the list layout and shows layout_unsurpport; a list
		// with one row does the reverse.
		boolean isData = (data != null && !data.isEmpty());
		if (isData) {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		} else {
			findViewById(R.id.registerhospital_listview_layout).setVisibility(
					View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		}
	}

	public void loadPage(int pageIndex, String pageSize) {
		// Cancelling first keeps a slower reply from an earlier load from overwriting this one.
		cancelRequest();
		call = apiClient.requestPage(this,
				pageIndex, pageSize, new ApiCallbacks.ResponseCallback() {
					@Override
					public void onFailure(Call call, final IOException e) {
						// UI work goes through handler2 rather than running inside the network
						// callback.
						handler2.post(new Runnable() {
							@Override
							public void run() {
								Logger.error(TAG, "error");
								e.printStackTrace();
								// 隐藏提示框文字
								hideLoadingDialog();
								// 设置加载文字没数据
								updateEmptyView(entities);
								ToastUtils.show(MyRegisterHospitalActivity.this,
										R.string.fetch_data_error, 0);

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
							// OkHttp lets a body be read only once, so the string is captured here
							// and the posted runnable uses that copy.
							body = response.body().string();

							// A reply counts only if JsonUtils reports success and
							// checkServerError accepts it; otherwise a toast shows and the list is
							// left alone.
							success = JsonUtils.isSuccess(body)
									&& CommonUtils.checkServerError(
											MyRegisterHospitalActivity.this,
											body, false);
							handler2.post(new Runnable() {
								@Override
								public void run() {
									if (!success) {
										ToastUtils.show(MyRegisterHospitalActivity.this,
												R.string.fetch_data_error, 0);
										return;
									}

									// Drops the reply if the activity is finishing, so no list or
									// store work happens for a closing screen.
									if (isFinishing()) {
										return;
									}

									// Rows come from body.reglist. Page 1 goes to setEntities,
									// while pull-up pages go to addEntities.
									List<MyRegisterHospitalEntity> entityList = JsonUtils
											.fromJsonList(body,
													MyRegisterHospitalEntity.class,
													"body", "reglist");
									adapter.setEntities(entityList);
									adapter.notifyDataSetChanged();
									Logger.info(TAG, "获取信息1---------"
											+ entityList.toString());
									// Re-reads the user's stored rows only to pick the message for
									// an empty reply.
									storedEntities = (ArrayList<MyRegisterHospitalEntity>) RegisterHospitalDao
											.findAllWhere(MyRegisterHospitalActivity.this, "mid="
													+ user.getMid(), null, true);
									Logger.info(TAG, "--展示--数据库长度" + storedEntities.size()
											+ "");
									// For an empty reply: with nothing stored, the no-register
									// toast and the empty view show; with stored rows only the
									// end-of-data toast shows.
									if (entityList == null
											|| entityList.size() == 0) {
										if (storedEntities == null || storedEntities.size() == 0) {
											ToastUtils.show(MyRegisterHospitalActivity.this,
													R.string.no_register, 0);
											Logger.info(TAG, "--展示1--"
													+ entityList.size() + "");
											updateEmptyView(entityList);
											return;
										} else {
											ToastUtils.show(MyRegisterHospitalActivity.this,
													R.string.fetch_data_end, 0);
											return;
										}
									}
									// 判断是否可以存储
									boolean canStore = CommonUtils
											.canStoreLog(MyRegisterHospitalActivity.this);
									// Each returned record is written with the listed columns, so
									// initData can show it on the next start before the network
									// answers.
									if (canStore) {
										for (MyRegisterHospitalEntity entity : entityList) {
											entity.store(
													MyRegisterHospitalActivity.this,
													"mid", "reghistoryid",
													"hospitalid",
													"hospitalname", "realname",
													"regdate", "regtime",
													"status", "reserveid",
													"password");
										}
									} else {
										for (MyRegisterHospitalEntity entity : entityList) {
											entity.store(
													MyRegisterHospitalActivity.this,
													"mid", "reghistoryid",
													"hospitalid",
													"hospitalname", "realname",
													"regdate", "regtime",
													"status", "reserveid",
													"password");
										}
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.info(TAG, "-----点击了-----我的挂号的item ----position:"
				+ position + "" + id);
		// The refreshable list counts its header row in position, so position 1 maps to adapter
		// item 0.
		MyRegisterHospitalEntity data = (MyRegisterHospitalEntity) adapter
				.getItem(position - 1);
		Intent intent = new Intent(this, MyRegisterDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("reserveid", data.reserveid);
		bundle.putString("realname", data.realname);
		bundle.putString("password", data.password);
		bundle.putString("hospitalid", data.hospitalid);
		bundle.putString("hospitalname", data.hospitalname);
		bundle.putString("departmentname", data.departmentname);
		bundle.putString("regdate", data.regdate);
		bundle.putString("regtime", data.regtime);
		bundle.putString("doctorname", data.doctorname);
		bundle.putString("doctorrank", data.doctorrank);
		bundle.putString("isexpert", data.isexpert);
		// status is turned into text with + "", because every extra goes into the bundle as a
		// string.
		bundle.putString("status", data.status + "");
		bundle.putString("treatmentnotice", data.treatmentnotice);
		bundle.putString("reghistoryid", data.reghistoryid);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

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
			// Example: after page 2 has loaded, pageIndex becomes 3 and page 3 is requested; a
			// failure or empty reply brings it back to 2.
			pageIndex = pageIndex + 1;
			loadMorePage(pageIndex, "8");
		} else {
			refreshListView.onRefreshComplete();
		}

	}

	/**
	 * Runs through handler2 even when called from the network side; every pull-up that gets a
	 * usable reply ends here, whether or not it had rows.
	 */
	final void onLoadMoreFinished() {
		handler2.post(new Runnable() {
			public void run() {
				ToastUtils.show(MyRegisterHospitalActivity.this, R.string.fetch_data_end, 0);
				hideLoadingDialog();
				refreshListView.onRefreshComplete();
			}
		});

	}

	/**
	 * 加载更多的列表数据
	 */
	public void loadMorePage(int pageIndex, String pageSize) {
		// The previous call is not cancelled here; the field just points to this newer request.
		call = apiClient.requestPage(this,
				pageIndex, pageSize, new ApiCallbacks.ResponseCallback() {
					@Override
					public void onFailure(Call call, final IOException e) {
						handler2.post(new Runnable() {
							@Override
							public void run() {
								// 这一页没有加载，下次上拉重新请求它
								if (MyRegisterHospitalActivity.this.pageIndex > 1) {
									MyRegisterHospitalActivity.this.pageIndex--;
								}
								Logger.error(TAG, "error");
								e.printStackTrace();
								// 隐藏提示框文字
								hideLoadingDialog();
								// 设置加载文字没数据
								updateEmptyView(entities);
								ToastUtils.show(MyRegisterHospitalActivity.this,
										R.string.fetch_data_error, 0);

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

							success = JsonUtils.isSuccess(body)
									&& CommonUtils.checkServerError(
											MyRegisterHospitalActivity.this,
											body, false);
							handler2.post(new Runnable() {
								@Override
								public void run() {
									if (!success) {
										if (MyRegisterHospitalActivity.this.pageIndex > 1) {
											MyRegisterHospitalActivity.this.pageIndex--;
										}
										ToastUtils.show(MyRegisterHospitalActivity.this,
												R.string.fetch_data_error, 0);
										return;
									}

									if (isFinishing()) {
										return;
									}

									List<MyRegisterHospitalEntity> entityList = JsonUtils
											.fromJsonList(body,
													MyRegisterHospitalEntity.class,
													"body", "reglist");
									if (entityList == null
											|| entityList.size() == 0) {
										// An empty page means the end has been passed, so
										// pageIndex goes back to the last page that had rows.
										if (MyRegisterHospitalActivity.this.pageIndex > 1) {
											MyRegisterHospitalActivity.this.pageIndex--;
										}
										// 获取所有数据
										moreEntities = (ArrayList<MyRegisterHospitalEntity>) RegisterHospitalDao
												.findAllWhere(
														MyRegisterHospitalActivity.this,
														"mid=" + user.getMid(),null,
														false);
										Logger.info(TAG, "--展示--数据库长度"
												+ moreEntities.size() + "");
										// Both branches finish the pull-up; the no-register toast
										// shows only when the store holds nothing for this user.
										if (moreEntities == null || moreEntities.size() == 0) {
											ToastUtils.show(MyRegisterHospitalActivity.this,
													R.string.no_register, 0);
											onLoadMoreFinished();
											return;
										} else {
											onLoadMoreFinished();
											return;
										}
									}
									// Unlike loadPage, the rows are added with addEntities.
									adapter.addEntities(entityList);
									adapter.notifyDataSetChanged();
									Logger.info(TAG, "获取信息--" + adapter.getCount());
									Logger.info(TAG, "获取信息1---------"
											+ entityList.toString());

									// 判断是否可以存储
									boolean canStore = CommonUtils
											.canStoreLog(MyRegisterHospitalActivity.this);
									if (canStore) {
										for (MyRegisterHospitalEntity entity : entityList) {
											entity.store(
													MyRegisterHospitalActivity.this,
													"mid", "reghistoryid",
													"hospitalid",
													"hospitalname", "realname",
													"regdate", "regtime",
													"status", "reserveid",
													"password");
										}
									} else {
										for (MyRegisterHospitalEntity entity : entityList) {
											entity.store(
													MyRegisterHospitalActivity.this,
													"mid", "reghistoryid",
													"hospitalid",
													"hospitalname", "realname",
													"regdate", "regtime",
													"status", "reserveid",
													"password");
										}
									}
									onLoadMoreFinished();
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
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}

	/**
	 * Skips a call that is null or already cancelled.
	 */
	private void cancelRequest() {
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result code pair is handled here; every result still reaches the
		// superclass below.
		if (requestCode == 7007
				&& resultCode == 7008) {
			// 更新状态，更新ui但是不刷新页面
			String id = data.getStringExtra("recordId");
			Logger.info(TAG, "---------" + user.getMid());
			// sqlEscapeString quotes and escapes the record id before it goes into the where
			// clause.
			MyRegisterHospitalEntity entity = RegisterHospitalDao.findOne(
					this, "reghistoryid=" + DatabaseUtils.sqlEscapeString(id) + " AND mid="
							+ user.getMid(), null, false);
			Logger.info(TAG, "---------" + entity);
			// The same status is written to the store and to the matching adapter row, so the list
			// changes without a new request.
			entity.status = 6;
			RegisterHospitalDao.update(this, entity, "status");

			List<MyRegisterHospitalEntity> list = adapter.getEntities();
			for (MyRegisterHospitalEntity entity1 : list) {
				// Stops at the first row with the same reghistoryid.
				if (entity1.reghistoryid.equals(id)) {
					entity1.status = 6;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDataChanged() {
		// Clears both snapshots, then re-reads the store; an empty result leaves the adapter's
		// current rows in place.
		storedEntities.clear();
		moreEntities.clear();
		List<MyRegisterHospitalEntity> list = RegisterHospitalDao
				.findAllWhere(MyRegisterHospitalActivity.this, "mid="
						+ user.getMid(), null, false);
		if (list.size() != 0) {
			adapter.setEntities(list);
			adapter.notifyDataSetChanged();
		}
	}
}
