/*
 * Shows a hospital's departments in two lists: top-level departments on the left and, once one is
 * tapped, its sub-departments on the right. Tapping a sub-department, or the row with the user's
 * last department, opens the doctor screen for it. Rows are first read from DepartmentDao on a
 * private worker thread and handed to the UI handler. Two network requests then rewrite the
 * database and the per-user last-department preferences, and the lists and the row are redrawn.
 * Calls are kept by URL so onDestroy can cancel them, and a RESULT_OK from the doctor screen
 * closes this screen with RESULT_OK.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.activity.registration.DoctorActivity;
import com.jalvirix.ui.adapter.DepartmentAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseDepartmentActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallbacks.ResponseCallback {

	private static final String TAG = "ChooseDepartmentActivity";

	private static final int MSG_INIT = 1;
	private static final int MSG_REFRESH_LIST = 2;

	private static final int REQUEST_CODE_DEFAULT = 100;

	private static final String URL_GET_DEPARTMENT = AppConstants.URL_GET_DEPARTMENT;
	private static final String URL_GET_LAST_DEPARTMENT = AppConstants.URL_GET_LAST_DEPARTMENT;

	/**
	 * Preference keys are never used alone: they are joined with the current user's uid and the
	 * hospital id, so each user and hospital keeps its own last department.
	 */
	private static final String LAST_DEPARTMENT_NAME_KEY = "last_department_name";
	private static final String LAST_DEPARTMENT_ID_KEY = "last_department_id";

	ListView leftListView;
	ListView rightListView;
	/**
	 * Adapter currently set on leftListView; it is replaced on every MSG_REFRESH_LIST, so
	 * selection highlighting must go through this field.
	 */
	DepartmentAdapter parentAdapter;

	/**
	 * Top-level rows for the left list; the worker thread never touches it, and it is swapped for
	 * a new list on the UI thread before each refresh.
	 */
	List<Department> subDepartments = new ArrayList<Department>();
	/**
	 * Child rows for the right list; the same list object is handed to the right adapter, so
	 * clearing it and notifying that adapter empties the right list.
	 */
	List<Department> departments = new ArrayList<Department>();

	/**
	 * Read first in onCreate, since database filters, request parameters and preference keys all
	 * include it; it defaults to 0 when the extra is absent.
	 */
	int hospitalId;

	/**
	 * Runs database reads off the UI thread; started in onCreate before loadDepartments posts to
	 * workerHandler, and quit in onDestroy.
	 */
	private HandlerThread workerThread;
	private Handler workerHandler;

	/**
	 * Holds one call per URL: each new request cancels the previous call for its URL and
	 * overwrites the entry.
	 */
	private Map<String, Call> pendingRequests = new HashMap<String, Call>();
	/**
	 * Created on the UI thread, so its messages and posted runnables run there; every change to
	 * the list views goes through it.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT:
				break;

			// Rebuilds the left list from subDepartments after dropping any null entries.
			case MSG_REFRESH_LIST:
				// 更新列表
				subDepartments.removeAll(Collections.singleton(null));
				// If children are showing, the selection is reset to -1 and the right list is
				// emptied before the left data is replaced; the right adapter exists here because
				// showChildDepartments set it when it filled departments.
				if (!departments.isEmpty()) {
					// 收缩
					parentAdapter.setSelectedId(-1);
					departments.clear();
					parentAdapter.notifyDataSetChanged();
					((DepartmentAdapter) rightListView.getAdapter()).notifyDataSetChanged();
				}
				// A fresh level-1 adapter is built over the current list and stored in
				// parentAdapter, so later taps highlight on it.
				DepartmentAdapter adapter = new DepartmentAdapter(
						ChooseDepartmentActivity.this, subDepartments, 1);
				leftListView.setAdapter(adapter);
				parentAdapter = adapter;
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_department);
		CommonUtils.bindBackButton(this);

		// Order matters: the worker thread must be running before loadDepartments posts to it, and
		// cached data is shown before the two network requests replace it.
		readHospitalId();
		initListViews();
		startWorkerThread();

		showLastDepartment();
		loadDepartments();

		requestLastDepartment();
		requestDepartments();

	}

	// 启动工作线程
	private void startWorkerThread() {
		workerThread = new HandlerThread("ChooseDepartmentActivity");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}

	// 停止工作线程
	private void stopWorkerThread() {
		// quit ends the looper without running tasks still queued, so a pending database load is
		// dropped when the screen closes.
		workerThread.quit();
	}

	// 显示医院标题
	private void showHospitalTitle() {
		String hospital = getIntent().getStringExtra("hospital_name");
		((TextView) findViewById(R.id.title)).setText(hospital);
	}

	// 读入医院ID
	private void readHospitalId() {
		hospitalId = getIntent().getIntExtra("hospital_id", 0);
	}

	// 初始化列表
	private void initListViews() {
		leftListView = (ListView) findViewById(R.id.department_listview_1);
		rightListView = (ListView) findViewById(R.id.department_listview_2);

		leftListView.setOnItemClickListener(this);
		rightListView.setOnItemClickListener(this);
	}

	// 释放资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelAllRequests();
		hideLoadingDialog();
		stopWorkerThread();
	}

	// 加载科室信息
	private void loadDepartments() {
		// 发送请求到工作线程
		workerHandler.post(new Runnable() {
			@Override
			public void run() {
				loadDepartmentsFromDb(0);
			}
		});
	}

	private void loadDepartmentsFromDb(int pid) {
		// The filter is built by concatenation; for example, pid 0 with hospitalId 7 gives
		// parentid='0' AND  hospitalId='7'.
		final List<Department> queryResult = DepartmentDao.query(this, "parentid='" + pid + "'"
				+ " AND  hospitalId='" + hospitalId + "'", null, false);
		if (queryResult != null) {
			// The list swap and the refresh message below both go to the UI handler's queue, and
			// the message is queued after this runnable, so the refresh sees the new list. If the
			// query returns null, no swap is posted and the refresh reuses the previous list.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					subDepartments = new ArrayList<Department>(queryResult);
				}
			});
		}

		// 在工作线程接受请求并处理完毕后把结果以单独消息的形式发送给UI线程，告知UI可以刷新了。
		uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 0);
	}

	// 保存科室信息到数据库
	private void saveDepartments(String rawData) {
		// Rewrites this hospital's departments from a response whose data array holds top-level
		// departments, each carrying its children as JSON text in subDepartment.
		List<Department> parentList = new ArrayList<Department>();
		List<Department> subList = new ArrayList<Department>();
		JSONObject response = JsonUtils.parse(rawData);
		JSONArray array = response.optJSONArray("data");
		int hid = hospitalId;
		// Every row of this hospital is deleted before the inserts, so departments the server no
		// longer sends disappear locally.
		DepartmentDao.delete(this, "hospitalId='" + hid + "'");

		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject dataObject = array.optJSONObject(i);
			Department dp = JsonUtils.parseDepartment(dataObject);
			parentList.add(dp);
		}

		for (Department dp : parentList) {
			dp.hospitalId = hid;
			Logger.debug(TAG, " department.subDepartment : " + dp.subDepartment);
			JSONArray subArray = JsonUtils.parseArray(dp.subDepartment);
			for (int i = 0; i < subArray.length(); i++) {
				JSONObject dataObject = subArray.optJSONObject(i);
				// Each child is linked to its parent through parentid set to the parent's did, and
				// is tagged with this hospital; these are the two fields showChildDepartments
				// filters on.
				Department subDp = JsonUtils.parseDepartment(dataObject);
				// 获得子departments
				subDp.parentid = dp.did;
				subDp.hospitalId = hid;
				subList.add(subDp);
			}
		}

		// Parents are inserted first and children second, both only after all parsing is done.
		DepartmentDao.insertAll(this, parentList);

		DepartmentDao.insertAll(this, subList);
	}

	private void requestDepartments() {
		showLoadingDialog(this);
		final String params = hospitalId + "";
		// A repeated request cancels the call still running for the same URL. Both requests send
		// only the hospital id, as text.
		cancelRequest(URL_GET_DEPARTMENT);
		ApiCall client = (ApiCall) new RequestBuilder<>().build(RequestType.REGISTRATION);
		Call call = client.request(this, URL_GET_DEPARTMENT, params, this);
		pendingRequests.put(URL_GET_DEPARTMENT, call);
	}

	private void requestLastDepartment() {
		showLoadingDialog(this);
		cancelRequest(URL_GET_LAST_DEPARTMENT);
		final String params = hospitalId + ""; // 获取上一次选择科室的id

		ApiCall client = (ApiCall) new RequestBuilder<>().build(RequestType.REGISTRATION);
		Call request = client.request(this, URL_GET_LAST_DEPARTMENT, params, this);
		pendingRequests.put(URL_GET_LAST_DEPARTMENT, request);
	}

	/**
	 * Cancels the stored call but leaves it in the map; the next put for that URL overwrites it.
	 */
	private void cancelRequest(String url) {
		Call request = pendingRequests.get(url);
		if (request != null && !request.isCanceled()) {
			request.cancel();
		}
	}

	protected void cancelAllRequests() {
		for (Call call : pendingRequests.values()) {
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
	}

	// 显示最后一次科室信息
	final void showLastDepartment() {

		// The row stays hidden unless a name is stored for this user and hospital; taps on it are
		// handled in onClick.
		String departmentName = getPreferenceString(LAST_DEPARTMENT_NAME_KEY);

		if (!TextUtils.isEmpty(departmentName)) {
			findViewById(R.id.layout_last).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_last).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_last_hos)).setText(departmentName);
		}
	}

	private void saveLastDepartment(String idkey, String depkey, long departmentId,
			String departmentName) {
		// Keys combine uid, key and hospital id; for example, uid u1 with hospital 7 stores under
		// u1last_department_id7 and u1last_department_name7, and commit writes synchronously.
		UserInfo info = UserDao.findFirstByState0(this);
		String uid = info.uid;
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong(uid + idkey + hospitalId, departmentId)
				.putString(uid + depkey + hospitalId, departmentName).commit();
	}

	private String getPreferenceString(String key) {
		UserInfo info = UserDao.findFirstByState0(this);
		String uid = info.uid;

		// An empty string comes back when nothing is stored, which showLastDepartment treats as no
		// last department.
		String value = PreferenceManager.getDefaultSharedPreferences(this).getString(
				uid + key + hospitalId, "");
		return value;
	}

	private Long getPreferenceLong(String key) {
		UserInfo info = UserDao.findFirstByState0(this);
		String uid = info.uid;

		Long value = PreferenceManager.getDefaultSharedPreferences(this).getLong(uid + key + hospitalId, -1L);
		return value;
	}

	private void openDoctorActivity(long depid) {
		// 进入医生列表
		Intent intent = new Intent(this, DoctorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("hospital_id", this.hospitalId);
		intent.putExtra("department_id", depid);
		startActivityForResult(intent, 101);
	}

	/**
	 * 异步刷新数据
	 */
	class ChooseDepartmentRefresher implements Runnable {
		@Override
		public void run() {
			showLastDepartment();
		}
	}

	/**
	 * 列表排序
	 */
	static class PinyinComparator implements Comparator {
		@Override
		public int compare(Object str1, Object str2) {
			// Raw comparator: both arguments are cast to String, so any other type throws
			// ClassCastException.
			return comparePinyin((String) str1, (String) str2);
		}

		public int comparePinyin(String str1, String str2) {
			String pinyin1 = toPinyin(str1);
			String pinyin2 = toPinyin(str2);
			return pinyin1.compareTo(pinyin2);
		}

		private String toPinyin(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				// pinyin4j returns every reading of a Chinese character, and all of them are
				// appended in turn; characters with no reading, such as Latin letters or digits,
				// yield null and add nothing to the key, which is then compared with
				// String.compareTo.
				String[] array = PinyinHelper.toHanyuPinyinStringArray(ch);
				if (array != null && array.length > 0) {
					for (String ss : array) {
						sb.append(ss);
					}
				}
			}
			return sb.toString();
		}
	}

	// 二级科室显示在右侧列表
	private void showChildDepartments(int pid) {
		// Scans every stored department and keeps those of this hospital whose parentid equals the
		// tapped row's id, then shows them through a new level-2 adapter.
		departments.clear();
		for (Department dp : DepartmentDao.queryAll(this)) {
			if (dp.parentid == pid && dp.hospitalId == hospitalId) departments.add(dp);
		}
		rightListView.setAdapter(new DepartmentAdapter(this, departments, 2));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 一级科室监听
		if (parent.getId() == R.id.department_listview_1) {
			if (parentAdapter != null) {
				// The adapter's id for the tapped row is used both to highlight it and as the
				// parent id for its children; on the right list, the same id becomes the
				// department id for the doctor screen.
				parentAdapter.setSelectedId((int) id);
			}
			Logger.debug(TAG, " item id : " + id + " position : " + position);
			showChildDepartments((int) id);

			// 二级科室监听
		} else if (parent.getId() == R.id.department_listview_2) {

			openDoctorActivity((int) id);
		}
	}

	@Override
	public void onFailure(Call request, IOException exception) {
		// Only logs and hides the dialog, so whatever the lists and row already show stays in
		// place.
		Logger.error(TAG, " get departments error!");
		hideLoadingDialog();
	}

	@Override
	public void onResponse(Call request, Response response) throws IOException {
		hideLoadingDialog();
		// The body can be read only once, so it is kept as a string for logging, checks and
		// parsing.
		final String rawData = response.body().string();
		Logger.debug(TAG, " onResponse : " + rawData);
		if (response.isSuccessful() && JsonUtils.isSuccess(rawData)) {
			// Responses are routed by exact equality of the request URL with the two constants;
			// any other URL is ignored.
			if (response.request().url().toString().equals(URL_GET_DEPARTMENT)) {
				Logger.debug(TAG, " onResponse : URL_GET_DEPARTMENT " + rawData);
				// After saving, the lists are reloaded from the database through the worker
				// thread, not from the parsed response.
				saveDepartments(rawData);
				loadDepartments();
			}

			else if (response.request().url().toString().equals(URL_GET_LAST_DEPARTMENT)) {
				Logger.debug(TAG, " onResponse : URL_GET_LAST_DEPARTMENT " + rawData);
				// The data field holds the department as JSON text, which is parsed a second time
				// before the row is redrawn on the UI handler.
				JSONObject data = JsonUtils.parse(JsonUtils.parse(rawData).optString("data"));

				// 保存上次选择的科室
				saveLastDepartment(LAST_DEPARTMENT_ID_KEY, LAST_DEPARTMENT_NAME_KEY,
						data.optLong("departmentid"), data.optString("departmentname"));
				uiHandler.post(new ChooseDepartmentRefresher());
			}

		}else{
			// Errors that handleErrorResponse does not take show the server's msg, or an empty
			// message when parsing gives null.
			if(!handleErrorResponse(rawData)){
				JSONObject response1 = JsonUtils.parse(rawData);
				String errorMessage = (response1 != null ? response1.optString("msg") : "");
				showMessage(ChooseDepartmentActivity.this, errorMessage, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_last:
			// Uses the stored last department id, which is -1 when none was saved.
			openDoctorActivity(getPreferenceLong(LAST_DEPARTMENT_ID_KEY));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 101 is the one openDoctorActivity uses; when that flow returns RESULT_OK,
		// this screen passes RESULT_OK back and closes.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
