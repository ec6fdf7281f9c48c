/*
 * Lists the recharge records of one card, ten per page, and adds more as the user pulls the list.
 * loadRecords sends a request for the current value of page, with this activity as the callback.
 * onResponse parses the JSON body with Gson into RechargeRecord objects. Page 1 builds a new
 * adapter, and later pages are appended to the existing adapter. The page field is shared by the
 * pull handlers and the callbacks: a pull-up raises it before the request, and a failed request
 * lowers it again. Tapping a row opens RecharkInfoActivity with that row's order number.
 */
package com.jalvirix.ui.activity.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.AppContext;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2,
		ApiCallbacks.ResponseCallback {

	/**
	 * Tag passed to Logger.debug for every log line of this screen.
	 */
	private static final String TAG = "RechargeRecordActivity";

	/**
	 * Number of records asked for per request, sent together with page.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * Key under which each list request is registered with addRequest.
	 */
	private static final String RECHARGE_URL = ApiConstants.RECHARGE_RECORDS;// 充值记录

	private PullToRefreshListView refreshListView;
	private ListView listView;

	private List<RechargeRecord> records;
	/**
	 * Holds only the latest page after the first. It is cleared on each such response before being
	 * appended to the adapter.
	 */
	private List<RechargeRecord> moreRecords;
	/**
	 * The adapter is built on this list and keeps it by reference. addRecords therefore appends to
	 * this same list, so it grows as further pages load.
	 */
	private List<RechargeRecord> firstPageRecords;
	private RechargeRecordAdapter adapter;

	/**
	 * Card number from the intent extra "card_no", sent with every request.
	 */
	private String cardNo;

	/**
	 * 1-based number of the page being requested. Pull-down resets it to 1 and pull-up increments
	 * it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user who is not logged in leaves before any layout is set or request is sent.
		if (!isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_rechargerecode);
		// Views are set up first because the callbacks started by loadRecords use refreshListView
		// and listView.
		initViews();
		readCardNo();
		attachCallback(this);
		loadRecords();
	}

	public void initViews() {

		records = new ArrayList<>();
		moreRecords = new ArrayList<>();
		firstPageRecords = new ArrayList<>();

		refreshListView = (PullToRefreshListView) findViewById(R.id.list);
		listView = refreshListView.getRefreshableView();

		// BOTH turns on pull-down, which reloads page 1, and pull-up, which fetches the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setOnRefreshListener(this);

		findViewById(R.id.backBtn).setOnClickListener(this);

		listView.setOnItemClickListener(this);
	}

	public void readCardNo() {
		cardNo = getIntent().getStringExtra("card_no");
	}

	/**
	 * 更新列表的显示情况
	 *
	 * @param newRecords 充值记录集合
	 */
	public void updateListVisibility(List<RechargeRecord> newRecords) {
		// A null or empty list shows the empty layout instead of the list. onFailure passes null
		// only for page 1, so a failure on a later page keeps the list.
		if (newRecords == null || newRecords.size() == 0) {
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Shows the loading dialog and requests page number page for the current hospital and card.
	 * The result arrives in onResponse or onFailure.
	 */
	public void loadRecords() {
		showLoadingDialog(this);
		Call call = ((ApiRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.PATIENTCARD)).getRechargeRecords(this, page, PAGE_SIZE, AppContext
				.getInstance().hospital.pkregHospitalId, cardNo, this);
		addRequest(RECHARGE_URL, call);
	}

	@Override
	public void onFailure(Call call, IOException e) {
		hideLoadingDialog();
		// Example: a pull-up from page 2 set page to 3, and that request failed. Page goes back to
		// 2, so the next pull-up asks for page 3 again.
		if (page > 1) {
			page--;
		} else {
			updateListVisibility(null);
		}
		stopRefreshing();
		Logger.debug(TAG, "获取充值记录失败 onFailure : " + call.request().url().toString());
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		hideLoadingDialog();
		// The body can be read only once, so it is kept in json for both the error check and
		// parsing.
		String json = response.body().string();
		Logger.debug(TAG, " onResponse : " + json);
		// Either a non-2xx HTTP status or a body that JsonUtils.isSuccess rejects is treated as an
		// error.
		if (!response.isSuccessful() || !JsonUtils.isSuccess(json)) {
			// When handleErrorResponse does not take the error, the body's "msg" is shown, or an
			// empty text if the body does not parse.
			if (!handleErrorResponse(json)) {
				JSONObject jsonObject = JsonUtils.parse(json);
				ToastUtils.show(this, jsonObject != null ? jsonObject.optString("msg") : "", Toast.LENGTH_SHORT);
			}
			if (page > 1) {
				page--;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					stopRefreshing();
				}
			});
			return;
		}
		// Page 1 comes from the first load or a pull-down. It replaces the adapter entirely, so
		// pages appended earlier are dropped.
		if (page == 1) {
			firstPageRecords = parseRecords(json);
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter = new RechargeRecordAdapter(RechargeRecordActivity.this, firstPageRecords);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					updateListVisibility(firstPageRecords);
					stopRefreshing();
				}
			});
		} else {
			List<RechargeRecord> mRecord = parseRecords(json);
			// Cleared first so that only this response's records are appended.
			moreRecords.clear();
			moreRecords.addAll(mRecord);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// An empty page only stops the indicator, and page is not lowered. Example: if
					// page 3 comes back empty, page stays 3, and the next pull-up asks for page 4.
					if (moreRecords.size() == 0) {
						stopRefreshing();
					} else {
						stopRefreshing();
						adapter.addRecords(moreRecords);
					}
				}
			});
		}
	}

	/**
	 * Turns a null from parseRecordList into an empty list, so callers never receive null.
	 */
	public List<RechargeRecord> parseRecords(String jsonData) {
		List<RechargeRecord> records = parseRecordList(jsonData);
		if (records == null) {
			return new ArrayList<>();
		}
		return records;
	}

	public List<RechargeRecord> parseRecordList(String jsonStr) {
		List<RechargeRecord> list = new ArrayList<>();
		JSONObject jsonObject = JsonUtils.parse(jsonStr);
		// Any status other than "0" returns an empty list.
		if (jsonObject.optString("status").equals("0")) { // 服务器返回状态status=0为成功
			// Records are read from the array data.rechargeList.
			JSONArray array = jsonObject.optJSONObject("data").optJSONArray("rechargeList");
			Gson gson = new Gson();
			// An anonymous TypeToken subclass keeps the generic type ArrayList<RechargeRecord>,
			// which a class literal cannot express.
			Type listType = new TypeToken<ArrayList<RechargeRecord>>() {
			}.getType();
			list = gson.fromJson(array.toString(), listType);
		}
		return list;
	}

	/**
	 * One row of the list. Gson fills it from the "bs"-prefixed JSON keys. In getView, state "1"
	 * is shown as success and "2" as failure.
	 */
	static class RechargeRecord {

		@SerializedName("bsOrderNo") String orderNo;
		@SerializedName("bsAmount") String amount;
		@SerializedName("bsLastTime") String lastTime;
		@SerializedName("bsState") String state;

	}

	private void stopRefreshing() {
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				// RESULT_OK is set before finishing, so the calling activity receives it.
				setResult(RESULT_OK);
				finish();
				return;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 1;
		loadRecords();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Raised before the request is sent. onFailure and the error branch of onResponse lower it
		// again.
		page++;
		loadRecords();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug(TAG, "-----点击了-----充值查询的item ----position:" + position + "----id----" + id);
		RechargeRecord record = (RechargeRecord) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, RecharkInfoActivity.class);
		// 判断当前Activity在不在任务栈的栈顶，在则不再创建实例
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// RecharkInfoActivity reads this extra key in readOrderNo.
		intent.putExtra("bsOrderNo", record.orderNo);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		cancelCalls();
		super.onDestroy();
	}

	/**
	 * Renders RechargeRecord rows from the list it was given, holding that list by reference.
	 */
	static class RechargeRecordAdapter extends BaseAdapter {

		public List<RechargeRecord> records;
		public LayoutInflater inflater;
		public Context context;

		public RechargeRecordAdapter(Context context, List<RechargeRecord> records) {
			this.records = records;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Appends the records and refreshes the rows. If either list is null, nothing is done.
		 */
		public void addRecords(List<RechargeRecord> records) {
			if (this.records != null && records != null) {
				this.records.addAll(records);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is supplied. The ViewHolder in its
			// tag avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_rechargerecord, null);
				holder = new ViewHolder();
				holder.resultText = (TextView) convertView.findViewById(R.id.rechargeresult);
				holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
				holder.moneyText = (TextView) convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RechargeRecord record = records.get(position);
			if (record != null) {
				// State "1" shows the success text and "2" the failure text. Any other state sets
				// no text on resultText.
				if (record.state.equals("1")) {
					holder.resultText.setText(context.getString(R.string.rechard_sucess));
				} else if (record.state.equals("2")) {
					holder.resultText.setText(context.getString(R.string.rechard_fail));
				}
				holder.moneyText.setText(record.amount);
				holder.dateText.setText(record.lastTime);
			}
			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of one row, kept as the row view's tag.
	 */
	static class ViewHolder {
		TextView resultText;
		TextView dateText;
		TextView moneyText;
	}
}
