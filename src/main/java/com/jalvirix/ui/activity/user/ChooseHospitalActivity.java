/*
 * Lets the user pick a hospital for the flow named by the label extra, such as registration,
 * report scans, medical reports or visit reminders. onCreate treats a numeric extra as a city id
 * and shows the user's last hospital for that flow from LastHospitalDao. It then requests the last
 * hospital plus a hospital list: by city for registration, the general list otherwise. Responses
 * are told apart by URL, written to HospitalDao or LastHospitalDao, and followed by runnables
 * posted to handler2. Choosing a hospital stores it in AppContext and opens the next screen for
 * the label; a RESULT_OK coming back is passed on and this screen closes.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.LastHospitalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.AppLocation;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.LastHospital;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.activity.records.ObtainRecordActivity;
import com.jalvirix.ui.adapter.HospitalAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号先选择医院
 */
public class ChooseHospitalActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallbacks.ResponseCallback {

	public static final String TAG = "ChooseHospitalActivity";
	/**
	 * Request codes matched in onActivityResult: a chosen area reloads the list, while RESULT_OK
	 * from query type or department selection closes this screen as well.
	 */
	private static final int REQUEST_CHOOSE_AREA = 10;
	private static final int REQUEST_QUERY_TYPE = 14;
	private static final int REQUEST_CHOOSE_DEPARTMENT = 15;
	ListView hospitalListView;

	protected static final String URL_GET_HOSPITAL_LIST = AppConstants.URL_GET_HOSPITAL_LIST;
	private static final String URL_GET_LAST_HOSPITAL = AppConstants.URL_GET_LAST_HOSPITAL;
	private static final String URL_GET_HOSPITALS_BY_CITY = AppConstants.URL_GET_HOSPITALS_BY_CITY;

	private TextView locationView;
	private TextView titleView;
	/**
	 * Raw extra from the intent: setupSkipButton compares it with AddPersonActivity,
	 * applyCityFromExtra reads it as a city id, and the reminder flow forwards it.
	 */
	private String extra;
	private boolean extraIsNumeric;

	List<Hospital> hospitals;
	HospitalAdapter hospitalAdapter;

	// 城市id
	int cityId = -1;

	/**
	 * Flow selector read from the intent; most branches in this class are picked by comparing it
	 * with string resources through isLabelEquals.
	 */
	private CharSequence label;

	/**
	 * Calls keyed by URL; cancelRequest cancels and removes the old call before a new one is
	 * stored.
	 */
	private Map<String, Call> pendingRequests = new HashMap<String, Call>();

	/**
	 * One client built with RequestType.NONE serves every request made here.
	 */
	private ApiClient hospitalRequest = (ApiClient) new RequestBuilder<>().build(RequestType.NONE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital);

		// Views come first because later steps write to them, and label and extra must be read
		// before the city id, the last-hospital row and the list request, which all depend on
		// them.
		initViews();
		label = readLabel();
		extra = getExtra();
		extraIsNumeric = isNumeric(extra);
		applyCityFromExtra();

		showLastHospital();
		setupSkipButton();

		requestLastHospital();

		refreshHospitals();
	}


	private void applyCityFromExtra() {
		// isNumeric also accepts an empty string, so blank is checked too: extra 12 sets cityId
		// 12, while an empty or non-digit extra leaves it at -1.
		if (extraIsNumeric && !CommonUtils.isBlank(extra)) {
			cityId = Integer.parseInt(extra);
		}
	}

	private CharSequence readLabel() {
		return getIntent() != null ? getIntent().getCharSequenceExtra(
				"label") : "";
	}

	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}


	final boolean isLabelEquals(String string) {
		// A null label never matches; otherwise it is compared with equals against the resource
		// text.
		return label == null ? false : label.equals(string);
	}

	private String getExtra() {
		return getIntent().getStringExtra("extra");
	}

	// 初始化界面
	private void initViews() {

		locationView = (TextView) findViewById(R.id.hospital_location);
		titleView = (TextView) findViewById(R.id.title);
		hospitalListView = (ListView) findViewById(R.id.hospital_listview);

		locationView.setOnClickListener(this);
		hospitalListView.setOnItemClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);

		// Shows the city from AppLocation when one is known; otherwise the view keeps its layout
		// text.
		String location = AppLocation.getInstance().city;
		if (!TextUtils.isEmpty(location)) {
			locationView.setText(location);
		}
	}


	final void loadHospitalsLater() {
		// Posts to handler2, inherited from BaseActivity, a HospitalListVisibilityUpdater built
		// with this activity.
		handler2.post(new com.jalvirix.ui.activity.user.HospitalListVisibilityUpdater(this));
	}
	/**
	 * 请求医院列表
	 */
	private void refreshHospitals() {
		if (isLabelEquals(getString(R.string.order_registration))) {
			// Only registration asks for hospitals by city, and a cityId of -1 is sent as an empty
			// parameter.
			requestHospitalsByCity(cityId == -1 ? "" : String.valueOf(cityId));
		} else {
			requestHospitalList();
		}
	}

	private void setupSkipButton() {
		// The skip button appears only when extra is exactly AddPersonActivity; tapping it returns
		// RESULT_OK without choosing a hospital.
		if (getExtra().equals("AddPersonActivity")) {
			TextView skipView = (TextView) findViewById(R.id.tv_skip);
			skipView.setOnClickListener(this);
			skipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求上次挂号医院的信息
	 */
	private void requestLastHospital() {
		cancelRequest(URL_GET_LAST_HOSPITAL);
		showLoadingDialog(this);
		Call request1 = hospitalRequest.request(this, URL_GET_LAST_HOSPITAL, this);
		pendingRequests.put(URL_GET_LAST_HOSPITAL, request1);
	}

	// 显示上次挂号医院的信息
	final void showLastHospital() {
		// Nothing is shown unless a name exists for the current label; the caption then depends on
		// the flow.
		String name = getLastHospitalName();
		if (!TextUtils.isEmpty(name)) {
			findViewById(R.id.layout_last).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_last_hos)).setText(name);
			TextView tvLast = (TextView) findViewById(R.id.tv_last);
			if (isLabelEquals(getString(R.string.report_scan))
					|| isLabelEquals(getString(R.string.report_phone_scan))
					|| isLabelEquals(getString(R.string.report_medical_card))) {
				tvLast.setText(R.string.last_choose_hospital);
				findViewById(R.id.layout_last).setVisibility(View.VISIBLE);

			} else if (isLabelEquals(getString(R.string.medical_report))) {
				tvLast.setText(R.string.last_order_organization);
				findViewById(R.id.layout_last).setVisibility(View.VISIBLE);

			} else if (isLabelEquals(getString(R.string.order_registration))) {
				tvLast.setText(R.string.last_order_hospital);
				findViewById(R.id.layout_last).setVisibility(View.VISIBLE);

			} else if (isLabelEquals(getString(R.string.report_remaind))) {
				tvLast.setText(R.string.last_choose_hospital);
				findViewById(R.id.layout_last).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 异步刷新数据
	 */
	class HospitalListVisibilityUpdater implements Runnable {
		@Override
		public void run() {
			reloadHospitalList();
		}
	}

	private void reloadHospitalList() {
		postHospitalListUpdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
			case R.id.backBtn:
				finish();
				break;

			case R.id.layout_last:
				String idStr = getLastHospitalId();
				String hospitalName = getLastHospitalName();
				// The row's listener is set only when a name was found, which also requires a
				// non-empty id for that flow.
				if (idStr != null && hospitalName != null) {
					int id = Integer.parseInt(idStr);
					// The full hospital row is looked up by hid and stored in AppContext, as
					// onItemClick does for list taps.
					AppContext.getInstance().hospital = HospitalDao.findOne(this, "hid=?", null, false, idStr);
					openNextScreen(id, hospitalName);
				}
				break;

			case R.id.hospital_location:
				openAreaChooser();
				break;

			case R.id.tv_skip:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	public void openAreaChooser() {
		// 切换城市
		Intent intent = new Intent(this, ChooseArea.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQUEST_CHOOSE_AREA);
	}

	/**
	 * 显示医院列表
	 */
	private void postHospitalListUpdate() {
		// Posts to handler2 a HospitalListLoader built with this activity; reloadHospitalList does
		// the same.
		handler2.post(new com.jalvirix.ui.activity.user.HospitalListLoader(this));
	}

	private void requestHospitalsByCity(String cityId) {
		// Cancels and forgets any earlier city request, then shows the loading dialog, which every
		// response and failure hides.
		cancelRequest(URL_GET_HOSPITALS_BY_CITY);
		showLoadingDialog(this);
		String params = cityId;
		Call request = hospitalRequest.requestHospitalsByCity(this, params, this);
		pendingRequests.put(URL_GET_HOSPITALS_BY_CITY, request);
	}

	protected void requestHospitalList() {
		// Unlike the other two requests, this one does not show the loading dialog.
		cancelRequest(URL_GET_HOSPITAL_LIST);
		Call request = hospitalRequest.request(this, URL_GET_HOSPITAL_LIST, this);
		pendingRequests.put(URL_GET_HOSPITAL_LIST, request);
	}

	// 获取最后一次挂号医院名称
	private String getLastHospitalName() {
		String result = null;
		// Reads the stored row for the uid from UserDao.findFirstByState0 and picks the name field
		// for the current label. It returns null when there is no row, no matching label, or an
		// empty id for that flow.
		UserInfo info = UserDao.findFirstByState0(ChooseHospitalActivity.this);
		LastHospital last = LastHospitalDao.query(ChooseHospitalActivity.this, "uid='" + info.uid
				+ "'", null, false);
		if (last != null) {
			if (isLabelEquals(getString(R.string.report_scan))
					|| isLabelEquals(getString(R.string.report_phone_scan))
					|| isLabelEquals(getString(R.string.report_medical_card))) {
				if (!TextUtils.isEmpty(last.queryHospitalId)) {
					result = last.queryHospitalName;
				}
			} else if (isLabelEquals(getString(R.string.report_remaind))) {
				if (!TextUtils.isEmpty(last.remindHospitalId)) {
					result = last.remindHospitalName;
				}
			} else if (isLabelEquals(getString(R.string.medical_report))) {
				if (!TextUtils.isEmpty(last.physicalHospitalId)) {
					result = last.physicalHospitalName;
				}
			} else if (isLabelEquals(getString(R.string.order_registration))) {
				if (!TextUtils.isEmpty(last.orderHospitalId)) {
					result = last.orderHospitalName;
				}
			}
		}
		return result;
	}

	// 获取最后一次挂号的医院id
	private String getLastHospitalId() {
		String result = null;
		UserInfo info = UserDao.findFirstByState0(ChooseHospitalActivity.this);
		// Same lookup as getLastHospitalName, but the id is returned even when it is empty.
		LastHospital last = LastHospitalDao.query(ChooseHospitalActivity.this, "uid='" + info.uid
				+ "'", null, false);
		if (last != null) {
			if (isLabelEquals(getString(R.string.report_scan))
					|| isLabelEquals(getString(R.string.report_phone_scan))
					|| isLabelEquals(getString(R.string.report_medical_card))) {
				result = last.queryHospitalId;
			} else if (isLabelEquals(getString(R.string.report_remaind))) {
				result = last.remindHospitalId;
			} else if (isLabelEquals(getString(R.string.medical_report))) {
				result = last.physicalHospitalId;
			} else if (isLabelEquals(getString(R.string.order_registration))) {
				result = last.orderHospitalId;
			}
		}
		return result;
	}

	private void openQueryType(int hid) {
		// 进入报告查询类型
		Intent intent = new Intent(this, QueryTypeActivity.class);

		// 传递一个来源
		intent.putExtra("from", getExtra());
		// The flow is forwarded as from, together with the hospital id.
		intent.putExtra("hospital_id", hid);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQUEST_QUERY_TYPE);
	}

	// 打开下一个Activity
	private void openNextScreen(int hid, String hospitalName) {
		// Only department selection and query type are started for a result; the two record
		// screens are started without one.
		if (isLabelEquals(getString(R.string.medical_report))) {
			Intent intent = new Intent(this, ObtainRecordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("label", getString(R.string.medical_report));
			intent.putExtra("extra", "");
			intent.putExtra("hid", hid);
			startActivity(intent);
		} else if (isLabelEquals(getString(R.string.report_remaind))) {// 就诊提醒
			Intent intent = new Intent(this, ObtainRecordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("label", getString(R.string.report_remaind));
			Logger.debug(TAG, "病历页切换就诊人后传过来的fid=" + getIntent().getCharSequenceExtra("extra"));
			intent.putExtra("extra",
					getIntent().getCharSequenceExtra("extra"));
			intent.putExtra("hid", hid);
			startActivity(intent);
		} else if (isLabelEquals(getString(R.string.order_registration))) {// 就诊医院 + 选择科室
			Intent intent = new Intent(this, ChooseDepartmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("label", getString(R.string.order_registration));
			intent.putExtra("hospital_id", hid);
			intent.putExtra("hospital_name", hospitalName);
			startActivityForResult(intent, REQUEST_CHOOSE_DEPARTMENT);
		} else {// 最后进入报告查询
			// For any other label, result 1001 carrying hid is set first, so a caller gets it if
			// this screen closes later; a RESULT_OK from query type replaces it.
			Intent camera = new Intent();
			camera.putExtra("hid", hid);
			Logger.info(TAG, "==============");
			setResult(1001, camera);
			openQueryType(hid);// 跳转类型
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_AREA && resultCode == RESULT_OK) {
			// A chosen area replaces cityId, with areaid defaulting to -1, updates the city text
			// and requests hospitals again.
			int areaid = data.getIntExtra("areaid", -1);
			String choosecity = data.getStringExtra("choosecity");
			Logger.info(TAG, "**********" + areaid);
			cityId = areaid;
			locationView.setText(choosecity);
			refreshHospitals();
		} else if ((requestCode == REQUEST_QUERY_TYPE || requestCode == REQUEST_CHOOSE_DEPARTMENT || requestCode == 101)
				&& resultCode == RESULT_OK) {
			// RESULT_OK for request codes 14, 15 or 101 closes this screen with RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}

	protected void cancelAllRequests() {
		for (Call call : pendingRequests.values()) {
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
	}

	protected void cancelRequest(String url) {
		if (pendingRequests.containsKey(url)) {
			// Unlike cancelAllRequests, the call is also removed from the map.
			Call request = pendingRequests.remove(url);
			if (!request.isCanceled()) {
				request.cancel();
			}
		}
	}

	private void saveHospitalList(String rawData) {
		// Each parsed hospital is tagged with isOrder 1 and the current cityId; this city's rows
		// are then deleted through deleteByType with 1 and replaced.
		List<Hospital> list = new ArrayList<Hospital>();
		JSONObject response = JsonUtils.parse(rawData);
		JSONArray array = response.optJSONArray("data");

		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject dataObject = array.optJSONObject(i);
			Hospital hospital = JsonUtils.parseHospital(dataObject);
			hospital.isOrder = 1;
			hospital.cityId = cityId;

			list.add(hospital);
		}

		HospitalDao.deleteByType(this, 1, "cityId='"+cityId+"'");
		HospitalDao.insertAll(this, list);
	}

	@Override
	public void onFailure(Call request, IOException exception) {
		// Even on failure, the list redraw is posted, so whatever the database already holds can
		// be shown.
		Logger.info(TAG, "获取医院名称请求失败 request: " + request.toString());
		hideLoadingDialog();
		loadHospitalsLater();
	}

	@Override
	public void onResponse(Call request, Response response) throws IOException {
		Logger.info(TAG, "获取医院名称请求成功 response: " + response.toString());
		hideLoadingDialog();
		final String rawData = response.body().string();
		Logger.debug(TAG, "response :(" + rawData + ")");

		try {
			if (response.isSuccessful() && JsonUtils.isSuccess(rawData)) {
				// Routing uses exact URL matches; anything else falls through to the final branch.
				if (response.request().url().toString().equals(URL_GET_LAST_HOSPITAL)) {
					LastHospital lastHospital = ResponseParser.parseLastHospital(rawData);
					if (lastHospital != null) {
						final UserInfo userInfo = UserDao.findFirstByState0(this);
						// The server row is tied to the current user and replaces any row stored
						// for that uid, keeping one row per user.
						lastHospital.uid = userInfo.uid;
						LastHospital queryResult = LastHospitalDao.query(this,
								"uid='" + lastHospital.uid + "'", null, false);
						if (queryResult != null) {
							LastHospitalDao.delete(this, queryResult);
						}

						LastHospitalDao.insert(this, lastHospital);
						handler2.post(new ChooseHospitalRefresher());
					}
				} else if (response.request().url().toString().equals(URL_GET_HOSPITALS_BY_CITY)) {
					// City results are saved, then both handler2 runnables are posted.
					saveHospitalList(rawData);
					reloadHospitalList();
					loadHospitalsLater();
				} else if (response.request().url().toString().equals(URL_GET_HOSPITAL_LIST)) {
					ArrayList<Hospital> list = ResponseParser.parseHospitalList(rawData);
					Logger.debug(TAG, " hospitals size : " + list.size());

					// The general list replaces the rows removed by deleteByType with 0 and no
					// filter.
					HospitalDao.deleteByType(this, 0, null);
					HospitalDao.insertAll(this, list);
					postHospitalListUpdate();
				} else {

					// 保存hospital list begin
					List<Hospital> list1 = HospitalDao.query(this,
							"cityId=" + cityId, null, false);
					// The current city's rows are removed and the hospitals in data are inserted
					// one by one; a missing data array throws JSONException, which the catch below
					// only prints.
					if (list1 != null) {
						HospitalDao.deleteAll(this, list1);
					}
					JSONObject whole = new JSONObject(rawData);
					JSONArray data = whole.getJSONArray("data");
					Logger.info(TAG, "获取医院名称请求成功3 dataArray: " + data.toString());
					for (int i = 0; i < data.length(); i++) {
						JSONObject json = (JSONObject) data.opt(i);
						Hospital hospital = JsonUtils.parseHospital(json);
						HospitalDao.insert(this, hospital);
					}
					// 保存hospital list end

					postHospitalListUpdate();// UI thread.
				}
			} else {
				if(!handleErrorResponse(rawData)){
					JSONObject response1 = JsonUtils.parse(rawData);
					String errorMessage = (response1 != null ? response1.optString("msg") : "");
					showMessage(ChooseHospitalActivity.this, errorMessage, true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class HospitalListLoader implements Runnable {
		@Override
		public void run() {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Calls are cancelled before the base class teardown.
		cancelAllRequests();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped hospital is stored in AppContext, and its hid and name pick the next screen.
		Hospital hospital = hospitals.get(position);
		AppContext.getInstance().hospital = hospital;
		openNextScreen(hospital.hid, hospital.name);
	}

	/**
	 * 异步刷新数据
	 */
	class ChooseHospitalRefresher implements Runnable {
		@Override
		public void run() {
			// Re-reads the stored last hospital and updates the row after the server copy has been
			// saved.
			showLastHospital();
		}
	}
}
