/*
 * Drives the screen for requesting a family member's medical records: the user picks a member from
 * a paged grid, picks a hospital, and enters a phone number, a verification code, and a card
 * number or scanned code. A confirm press sends the record query and opens the result screen.
 * Every network reply reaches onResponse or onFailure, which branch on the request URL.
 * pendingCalls keeps one in-flight call per URL, and a repeated request cancels the older call
 * first. Work coming from callbacks and bus events is posted through handler13 as runnables. Bus
 * registrations made in onCreate and onCreateView are undone in onDestroyView.
 */
package com.jalvirix.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.jalvirix.R;
import com.jalvirix.listener.ExceptionListener;
import com.jalvirix.listener.FamilyChangeListener;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.VerifyCodeTimer;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ErrorToast;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.HospitalNameAdapter;
import com.jalvirix.ui.adapter.IncreaseFragmentAdapter;
import com.jalvirix.ui.adapter.MedicalCardAdapter2;
import com.jalvirix.ui.activity.records.ObtainRecordResultActivity;
import com.jalvirix.ui.base.BaseFragment;
import com.jalvirix.ui.view.AddFamilyDialog;
import com.jalvirix.ui.view.GridPageFragment;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own text watcher, click listener, network callback and grid callback, so
 * input, taps, replies and grid selections all arrive at this one object.
 */
public class ObtainRecordsFragment extends BaseFragment implements TextWatcher,
		View.OnClickListener, FamilyRefreshListener, FamilyChangeListener, ExceptionListener,
		ApiCallbacks.ResponseCallback, GridPageFragment.Callback {

	/**
	 * The four URL constants are both the keys of pendingCalls and the values compared against a
	 * reply's request URL when routing it.
	 */
	private static final String TAG = "ObtainRecordsFragment";
	private static final String URL_CONFIG = AppConstants.CONFIG_URL;
	private static final String URL_ADD_FAMILY = AppConstants.ADD_FAMILY_URL;
	private static final String URL_VERIFICATION_CODE = AppConstants.VERIFICATION_CODE_URL;
	private static final String URL_RECORD_QUERY = AppConstants.OBTAIN_RECORD_URL;
	/**
	 * onActivityResult compares against this code to pick out the scanner's reply.
	 */
	private static final int REQUEST_SCAN_CODE = 100;
	private static final int PAGE_LIMIT = 5;

	ViewPager viewPager;
	private Button scanButton;
	EditText scanCodeEdit;
	Button verifyButton;
	private Button confirmButton;
	private ImageView imgHospitalDown;
	private ImageView imgMedicalDown;
	EditText hospitalEdit, phoneEdit, verificationCodeEdit, attendanceCardEdit;
	LinearLayout layoutScan, layoutAttendance;
	private LinearLayout layoutVerification;
	private VerifyCodeTimer verificationTimer;
	/**
	 * Holds the FamilyMember objects that findFamily searches; loadFamiliesFromDb fills it in the
	 * same order as familyNames.
	 */
	List<FamilyMember> families = new ArrayList<FamilyMember>();
	private List<Hospital> hospitals = new ArrayList<Hospital>();
	/**
	 * Only onItemClick sets this, always to true. Both afterTextChanged and the confirm branch
	 * require it.
	 */
	private boolean hasSelectedFamily;// 是否有就诊人选中
	IncreaseFragmentAdapter pagerAdapter = null;
	/**
	 * initPagerAdapter hands this list object to the adapter, which is why loadFamiliesFromDb
	 * clears and refills it rather than replacing it.
	 */
	private List<String> familyNames = new ArrayList<String>();
	AddFamilyDialog selectDialog;
	/**
	 * Built once per fragment and used for the config, verification-code and record-query
	 * requests.
	 */
	private MedicalRecordRequest requester = (MedicalRecordRequest) new RequestBuilder<>()
			.build(RequestBuilder.RequestType.MEDICAL);
	/**
	 * Entries stay in the map after their call finishes, so every cancel is guarded by isCanceled.
	 */
	private Map<String, Call> pendingCalls = new HashMap<>();
	/**
	 * Set by onItemClick through findFamily, and null until then. requestRecords,
	 * startRecordResultActivity and the card picker read it.
	 */
	private FamilyMember currentFamily;
	/**
	 * When this is null, requestRecords sends "0000" as the hospital item and takes the staff
	 * number from the scan field.
	 */
	Hospital hospital;
	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper
	 * instead of the network callback thread.
	 */
	private Handler handler13 = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers as FamilyRefreshListener before any view exists; registerFamilyEvents
		// registers the same interface again in onCreateView.
		registerFamilyListener();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentView = View.inflate(getActivity(), R.layout.fragment_obtain, null);
		Logger.log(TAG, " onCreateView : " + familyNames.size());
		bindViews(fragmentView);
		
		// Order matters here: families must be loaded before the adapter receives familyNames, and
		// the adapter must exist before showFamily calls applyKeyword on it.
		loadFamiliesFromDb();
		initPagerAdapter();
		showFamily(families.size() > 0 ? families.get(0) : null);
		registerFamilyEvents();
		registerFamilyUpdates();
		registerUserEvents();
		// The config request runs last, and its reply rewrites the local hospital, department and
		// family tables.
		requestConfig();
		return fragmentView;
	}

	/**
	 * Finds every view and wires the listeners. The text watchers are attached before the phone
	 * field is prefilled at the end, so that prefill already runs afterTextChanged. This is why
	 * every view that afterTextChanged reads must be bound before that line.
	 */
	private void bindViews(View fragmentView) {
		viewPager = (ViewPager) fragmentView.findViewById(R.id.pager_family);
		scanButton = (Button) fragmentView
				.findViewById(R.id.img_scan_code);
		scanCodeEdit = (EditText) fragmentView
				.findViewById(R.id.edit_input_code);
		verifyButton = (Button) fragmentView.findViewById(R.id.erification);
		confirmButton = (Button) fragmentView.findViewById(R.id.confirm);
		hospitalEdit = (EditText) fragmentView.findViewById(R.id.edit_hospital);
		phoneEdit = (EditText) fragmentView
				.findViewById(R.id.edit_reserved_phone);
		verificationCodeEdit = (EditText) fragmentView
				.findViewById(R.id.edit_erification_code);
		attendanceCardEdit = (EditText) fragmentView
				.findViewById(R.id.edit_attendance_card);
		layoutVerification = (LinearLayout) fragmentView
				.findViewById(R.id.layout_erification);
		layoutAttendance = (LinearLayout) fragmentView
				.findViewById(R.id.layout_attendance);
		layoutScan = (LinearLayout) fragmentView
				.findViewById(R.id.layout_scan);
		imgHospitalDown = (ImageView) fragmentView.findViewById(R.id.img_hospital_down);
		imgMedicalDown = (ImageView) fragmentView.findViewById(R.id.img_medical_down);

		scanButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		imgHospitalDown.setOnClickListener(this);
		imgMedicalDown.setOnClickListener(this);
		hospitalEdit.setOnClickListener(this);
		scanCodeEdit.addTextChangedListener(this);
		hospitalEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		verificationCodeEdit.addTextChangedListener(this);
		attendanceCardEdit.addTextChangedListener(this);
		phoneEdit.setText(currentUser().phone);

	}

	private void showFamilyLoading(boolean flag) {
		// Passes the flag to ClearFormRunnable so its work runs on handler13's thread.
		handler13.post(new ClearFormRunnable(this, flag));
	}
	private void cancelPendingRequests() {
		// Cancels calls but leaves them in the map; onDestroy relies on this so no reply arrives
		// after teardown.
		for (Call call : pendingCalls.values()) {
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
	}

	final void cancelVerificationTimer() {
		// The timer is null until the verify button has passed the phone check once.
		if (verificationTimer != null) {
			verificationTimer.cancel();
		}
	}

	private void postVerificationReset() {
		handler13.post(new ResetCodeButtonRunnable(this));
	}

	private AddFamilyDialog createSelectDialog() {
		// The global dialog type is set before the AddFamilyDialog is built, and ItemAddListener
		// receives this fragment.
		GlobalState.dialogType = 2;
		AddFamilyDialog dialog = new AddFamilyDialog(getActivity(),
				R.style.activity_dialog,this,new ItemAddListener(this));
		return dialog;
	}

	private void refreshFamilyList() {
		handler13.post(new DismissDialogRunnable(this));
	}

	/** A member is being added: the spinner shows until the add request answers (onResponse/onFailure hide it). */
	final void refreshViews() {
		showLoading();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// FamilyRefreshListener is unregistered twice, once for each of its two register calls.
		unregisterFamilyEvents();
		unregisterFamilyUpdates();
		unregisterFamilyListener();
		unregisterUserEvents();
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		// Requires onCreateView to have run, because pagerAdapter and viewPager are used without
		// null checks.
		this.cancelPendingRequests();
		cancelVerificationTimer();
		pagerAdapter.clearFragments();
		pagerAdapter.unregister();
		viewPager.removeOnPageChangeListener(pagerAdapter);
		super.onDestroy();
	}

	@Override
	public void onItemClick(View view, View mHighlightView, String id) {
		Logger.log(TAG, "onItemClick");
		// 如果选中“添加家庭成员”，访问编辑就诊人信息接口，如果选中具体人员，显示相关信息
		if (id.equals("-1")) {
			selectDialog = createSelectDialog();
			selectDialog.show();
		} else {
			this.hasSelectedFamily = true;
			pagerAdapter.clearSelection();
			mHighlightView.setVisibility(View.VISIBLE);

			String headshotUrl = id;
			boolean isId = false;
			// Ids beginning with "http" are matched by headshot URL, all others by numeric id. For
			// example, "17" matches the member whose id is 17.
			if (!headshotUrl.startsWith("http")) {
				isId = true;
			}
			currentFamily = findFamily(isId,headshotUrl);
			String key = JsonUtils.toKeyString(currentFamily, null);
			pagerAdapter.setKeyword(key);

			// Relation "1" gets the user's own phone and no verification row. Any other relation
			// shows the verification row, which afterTextChanged and the confirm check then
			// require.
			if ("1".equals(currentFamily.relation)) {
				showFamilyLoading(false);
				phoneEdit.setText(currentUser().phone);
				layoutVerification.setVisibility(View.GONE);
			} else {
				showFamilyLoading(true);
				layoutVerification.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onItemProgressClick(View holder, final String headshotUrl) {
		Logger.log(TAG, " onItemProgressClick : " + headshotUrl);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(TAG, "requestCode : " + requestCode + " resultCode : "
				+ resultCode);
		// A scan result is written into scanCodeEdit, which in turn runs afterTextChanged.
		if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				scanCodeEdit.setText(data.getStringExtra("result"));
			}
		}

	}

	@Override
	public void onClick(View view) {
		if (view == scanButton) {
			startScanActivity();
		} else if (view == verifyButton) {
			// Accepts 11 digits where the first is 1 and the second is 3 through 9. For example,
			// "13812345678" passes and "12812345678" fails.
			String phoneNumVerifyStr = "^1[3-9]\\d{9}$";// 大陆格式
			String phoneNumTemp = TextUtils.isEmpty(phoneEdit.getText()) ? ""
					: phoneEdit.getText().toString();
			if (!CommonUtils.matchesRegex(phoneNumTemp, phoneNumVerifyStr)) {
				ToastUtils.show(getActivity(),R.string.toast_phone_num_input_right,
						Toast.LENGTH_SHORT);
			} else {
				// The countdown starts before the request is sent. Both the failure path and an
				// unsuccessful reply post ResetCodeButtonRunnable to restore the button.
				verificationTimer = VerifyCodeTimer.startCountdown(verifyButton);
				requestVerificationCode();
			}
		} else if (view == confirmButton) {
			boolean hasHospital_ = TextUtils.isEmpty(hospitalEdit.getText()
					.toString()) ? false : true;
			boolean hasPhone_ = TextUtils.isEmpty(phoneEdit.getText()
					.toString()) ? false : true;
			// A verification code is required only when its row is visible, which onItemClick
			// controls per relation.
			boolean hasVerificationCode_ = layoutVerification.getVisibility() == View.VISIBLE ? (TextUtils.isEmpty(verificationCodeEdit
					.getText().toString()) ? false : true)
					: true;
			boolean hasScanCodeAttendanceCard = false;
			// The card field is checked if the attendance row is visible, otherwise the scan field
			// is checked.
			if (layoutAttendance.getVisibility() == View.VISIBLE) {
				hasScanCodeAttendanceCard = TextUtils.isEmpty(attendanceCardEdit.getText().toString()) ? false
						: true;
			} else {
				hasScanCodeAttendanceCard = TextUtils.isEmpty(scanCodeEdit
						.getText().toString()) ? false : true;
			}
			if (!(CommonUtils.matchesRegex(phoneEdit.getText().toString(),"^1[3-9]\\d{9}$"))) {
				ToastUtils.show(getActivity(),R.string.toast_phone_num_input_right,
						Toast.LENGTH_SHORT);
			} else {
				// Because both bounds are exclusive, lengths 6 through 19 pass. A length of 5 or
				// 20 shows the error toast.
				int minLength = 5;
				int maxLength = 20;
				int editLength = 0;
				editLength = attendanceCardEdit.getText().toString().length();
				int scanLength = scanCodeEdit.getText().toString().length();
				// 考勤卡,扫码编辑框输入长度都为5～20位
				boolean isShowToast = false;
				// Length checks run only when the card or scan field is non-empty. An empty field
				// falls through to the generic toast.
				if (hasScanCodeAttendanceCard) {
					if (layoutAttendance.getVisibility() == View.VISIBLE) {// 考勤卡
						if (editLength <= minLength || editLength >= maxLength) {
							isShowToast = true;
							ToastUtils.show(getActivity(),
									R.string.toast_attendance_card_edt_error,
									Toast.LENGTH_SHORT);
						}
					}
					// Skipped once the card check has failed, so at most one length toast appears.
					if (!isShowToast && layoutScan.getVisibility() == View.VISIBLE) {// 扫码
						if (scanLength <= minLength || scanLength >= maxLength) {
							isShowToast = true;
							ToastUtils.show(getActivity(),
									R.string.toast_scan_code_edt_error,
									Toast.LENGTH_SHORT);
						}
					}
				}
				if (isShowToast) {
					return;
				}

				if (hasSelectedFamily && hasHospital_ && hasPhone_
						&& hasVerificationCode_
						&& hasScanCodeAttendanceCard) {
					// 发送获取病历请求接口。
					requestRecords();
					startRecordResultActivity();
				} else {
					ToastUtils.show(getActivity(),R.string.toast_input_correct_info,
							Toast.LENGTH_SHORT);
				}

			}

		}
		// 医院选择
		else if (view == imgHospitalDown || view == hospitalEdit) {
			// Loaded from the database lazily. saveConfigResponse can replace the list with the
			// server's hospitals.
			if (hospitals.isEmpty()) {
				hospitals = loadHospitalsFromDb();
			}
			createFamilyPickerDialog(getActivity(), hospitals, null, true)
					.show();
		} else if (view == imgMedicalDown) {
			// Stays empty when no family or hospital is chosen, so the picker then opens with no
			// rows.
			List<MedicalCard> medicalCards = new ArrayList<MedicalCard>();
			if (currentFamily != null && this.hospital != null) {
				// Cards are looked up only once both a family and a hospital are chosen.
				medicalCards = MedicalCardDao.queryList(
						getActivity(), "subjection="
								+ currentFamily.id + " AND " // Family id
								+ "hospitalCode="
								+ "'"
								+ this.hospital.code
								+ "'", "id", false);
			}
			createFamilyPickerDialog(getActivity(), null, medicalCards, false)
					.show();
		}
	}

	/**
	 * Unregisters any earlier adapter and removes its page listener before replacing it, so only
	 * the new adapter receives page and bus events.
	 */
	final void initPagerAdapter() {
		if (pagerAdapter != null) {
			pagerAdapter.unregister();
			viewPager.removeOnPageChangeListener(pagerAdapter);
		}
		pagerAdapter = new IncreaseFragmentAdapter(getActivity()
				.getSupportFragmentManager(), PAGE_LIMIT, GridPageFragment.Mode.INCREASE_OBTAIN,
				true, true, this,-2);
		pagerAdapter.register();
		pagerAdapter.setItems(familyNames);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pagerAdapter);
	}
	
	/**
	 * Reads the current user's members ordered by createtime and moves relation "1" members to the
	 * front. For example, rows A(2), B(1), C(3) become B, A, C, and when two rows have relation 1
	 * the later one comes first. Nothing changes when there is no current user.
	 */
	final void loadFamiliesFromDb() {
		List<FamilyMember> family;
		UserInfo currentUser = this.currentUser();
		if (currentUser != null) {
			
			String whereExp = "userID="+ currentUser.getUserId();
			family = FamilyDao.queryList(
					getActivity(),
					whereExp,
					"createtime", true);
			List<FamilyMember> tempFamilies = new ArrayList<FamilyMember>();
			List<String> familysStrings = new ArrayList<String>();
			for (FamilyMember familyMember : family) {
				Logger.log(TAG, familyMember.toString());
				String familyString = JsonUtils.toKeyString(familyMember, null);
				Logger.log(TAG, " splitString :  " + familyString);
				if ("1".equals(familyMember.relation)) {// 添加本人优先排在前面
					familysStrings.add(0, familyString);
					tempFamilies.add(0,familyMember);
				} else {
					familysStrings.add(familyString);
					tempFamilies.add(familyMember);
				}
			}
			familyNames.clear();
			families.clear();
			//加载的数据保证引用不变性，所以在原有的基础上，进行添加。
			familyNames.addAll(familysStrings);
			families.addAll(tempFamilies);
			Logger.log(TAG, " initFamiliesData size : " + familyNames.size());
		}

	}

	void showFamily(FamilyMember family) {
		// A null family, as on an empty list, leaves the grid without an applied keyword.
		if (family != null) {
			String key = JsonUtils.toKeyString(family, null);
			pagerAdapter.applyKeyword(key);
		}
	}

	private List<Hospital> loadHospitalsFromDb() {
		List<Hospital> hospitalList = HospitalDao
				.queryAll(getActivity());
		return hospitalList;
	}

	@Override
	public void onFailure(final Call call, IOException e) {

		// Every failure hides the loading view, but only the verification request also resets its
		// button.
		hideLoading();
		String url = call.request().url().toString();
		if (url.equals(URL_VERIFICATION_CODE)) {
			postVerificationReset();
		}
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		Logger.log(TAG, " onResponse : " + response.toString());
		hideLoading();
		// The body is read into a string once here and reused by every branch below.
		final String body = response.body().string();
		String url = response.request().url().toString();
		JSONObject jsonObject = null;
		String msg = "";
		// Success needs both an HTTP success status and JsonUtils.isSuccess on the body.
		if (response.isSuccessful() && isResponseSuccess(body)) {
			if (url.equals(URL_CONFIG)) {
				// The config is saved first and the bus notified after, so listeners read the
				// refreshed database.
				saveConfigResponse(body);
				EventBus.getInstance().notifyFamiliesChanged();
			} else if (url.equals(URL_ADD_FAMILY)) {
				// The added member comes from the reply's "data" object. It is saved, broadcast
				// with notifyFamilyChanged(true, ...), and then the dialog runnable is posted.
				jsonObject = parseJson(body);
				JSONObject data = jsonObject.optJSONObject("data");
				FamilyMember family = JsonUtils.parseFamilyMember(data);
				families.remove(families.size() - 1);
				FamilyDao.save(getActivity(), family);
				EventBus.getInstance().notifyFamilyChanged(true, family);
				refreshFamilyList();
			} else if (url.equals(URL_VERIFICATION_CODE)) {
				jsonObject = parseJson(body);
			} else if (url.equals(URL_RECORD_QUERY)) {
				jsonObject = parseJson(body);
				// The record reply's "data" is read as an int and passed with the body to
				// ShowMessageRunnable 800 ms later.
				final int num = jsonObject.optInt("data");
				Logger.log(TAG, " exsit history : " + num);
				handler13.postDelayed(
						new ShowMessageRunnable(this,num,body) , 800);
				showFamilyLoading(true);
			}
		} else {
			jsonObject = parseJson(body);
			if (jsonObject != null) {
				// The server's "msg" field, if present, is used by the branches below.
				msg = jsonObject.optString("msg");
			}
			// When handleLoginError returns true, all URL-specific error handling is skipped.
			if (!handleLoginError(body)) {
				if (url.equals(URL_CONFIG)) {
					if (TextUtils.isEmpty(msg)) {
						Logger.log(TAG, " get the configuration error. ");
					} else {
						Logger.log(TAG, msg);
					}

				} else if (url.equals(URL_ADD_FAMILY)) {
					families.remove(families.size() - 1);
					ErrorToast.show(body,R.string.toast_add_family_failure);
				} else if (url.equals(URL_VERIFICATION_CODE)) {
					postVerificationReset();
					// Uses the server's message when it is non-empty, otherwise a fixed string
					// resource.
					if (TextUtils.isEmpty(msg)) {
						ToastUtils.show(getActivity(),R.string.toast_get_verication_code_error,
								Toast.LENGTH_SHORT);
					} else {
						showMessage(getActivity(), msg,true);
					}
				} else if (url.equals(URL_RECORD_QUERY)) {
					showMessage(getActivity(), msg,true);
					handler13.postDelayed(
							new ShowToastRunnable(this,url), 800);
				}
			}
		}

	}

	@Override
	public void onFamilyAdded(FamilyMember familyMember) {
		// A null added member is ignored, while a deletion is forwarded even if null.
		if (familyMember != null) {
			postFamilyUpdate(familyMember);
		}
	}

	@Override
	public void onFamilyDeleted(FamilyMember familyMember) {
		postFamilyUpdate(familyMember);
	}
	/**
	 * RefreshRunnable receives the member and runs on handler13.
	 */
	private void postFamilyUpdate(FamilyMember familyMember) {
		handler13.post(new RefreshRunnable(this, familyMember));
	}
	/**
	 * 获取配置
	 */
	private void requestConfig() {
		// Cancels an earlier config call before starting a new one, keeping at most one per URL in
		// the map.
		if (pendingCalls.containsKey(URL_CONFIG)) {
			Call call = pendingCalls.remove(URL_CONFIG);
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
		Call call = requester.postUrl(getActivity(),URL_CONFIG,
				this);
		pendingCalls.put(URL_CONFIG, call);
	}

	private void requestVerificationCode() {
		Logger.log(TAG,"postGetVerification !");
		if (pendingCalls.containsKey(URL_VERIFICATION_CODE)) {
			Call call = pendingCalls.remove(URL_VERIFICATION_CODE);
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
		// An exception is only printed, in which case no call is stored for this URL.
		try {
			String phone = phoneEdit.getText().toString();
			String item = hospitalEdit.getText().toString();
			Call call = requester.getVerificationCode(getActivity(),this,phone,item);
			pendingCalls.put(URL_VERIFICATION_CODE, call);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void requestRecords() {
		Logger.log(TAG,"post get record !");
		if (pendingCalls.containsKey(URL_RECORD_QUERY)) {
			Call call = pendingCalls.remove(URL_RECORD_QUERY);
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
		try {
			String phone = phoneEdit.getText().toString();
			String item = hospital == null ? "0000" : hospital.code;
			String hos = hospitalEdit.getText().toString();
			String staffNumber = "";
			if (hospital == null) {
				staffNumber = scanCodeEdit.getText().toString();
			} else {
				// ismedicalcard must parse as an int. A non-numeric value throws inside the try,
				// and no query is sent. A value of 1 takes the card field, anything else takes the
				// scan field.
				boolean idoMedicalCard_ = Integer.parseInt(hospital.ismedicalcard) == 1 ? true
						: false;
				if (idoMedicalCard_) {// 就诊卡号
					staffNumber = attendanceCardEdit.getText().toString();
				} else {// 扫码
					staffNumber = scanCodeEdit.getText().toString();
				}
			}

			// A verifyFlag of "0" sends "0000" in place of the typed code, so hidden-row members
			// need no code.
			String ver = currentFamily.verifyFlag.equals("0") ? "0000" : verificationCodeEdit.getText().toString();
			Call call= requester.obtainRecord(getActivity(),this,phone,hos,item,currentFamily,staffNumber,ver);
			pendingCalls.put(URL_RECORD_QUERY, call);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startScanActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CaptureActivity.class);
		startActivityForResult(intent, REQUEST_SCAN_CODE);
	}

	private void startRecordResultActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ObtainRecordResultActivity.class);
		// The result screen receives only the member id, under "familyId".
		intent.putExtra("familyId", currentFamily.id);

		Logger.log(TAG," start2ObtainRecordResultActivity : "
				+ currentFamily.id);
		startActivity(intent);

	}

	private void setInputVisibility(boolean isChecked) {
		// Shows or hides the verification and attendance rows together.
		if (isChecked) {
			layoutVerification.setVisibility(View.VISIBLE);
			layoutAttendance.setVisibility(View.VISIBLE);
		} else {
			layoutVerification.setVisibility(View.GONE);
			layoutAttendance.setVisibility(View.GONE);
		}
	}

	private boolean isResponseSuccess(String body) throws IOException {
		return JsonUtils.isSuccess(body);
	}

	private JSONObject parseJson(String body) {
		return JsonUtils.parse(body);
	}

	/**
	 * Parses the hospital, department and relative arrays from the reply's "data". For each
	 * relative, it deletes that member's stored medical cards and inserts the cards from the
	 * reply. Then it clears the hospital and department tables and the current user's family rows
	 * before inserting the new lists.
	 */
	private void saveConfigResponse(String body) {
		List<Hospital> hospitalList = new ArrayList<Hospital>();
		List departmentlist = new ArrayList();
		List<FamilyMember> familyList = new ArrayList<FamilyMember>();
		JSONObject jsonObject = parseJson(body);

		JSONObject data = jsonObject.optJSONObject("data");
		JSONArray hospitalconfiglistJsonArray = data
				.optJSONArray("hospitalconfiglist");
		for (int i = 0; i < hospitalconfiglistJsonArray.length(); i++) {
			JSONObject jsonObject2 = hospitalconfiglistJsonArray
					.optJSONObject(i);
			Hospital hospitalName = JsonUtils.parseHospital(jsonObject2);
			hospitalList.add(hospitalName);
		}

		JSONArray departmentlistJsonArray = data.optJSONArray("departmentlist");
		for (int i = 0; i < departmentlistJsonArray.length(); i++) {
			JSONObject jsonObject2 = departmentlistJsonArray.optJSONObject(i);
			departmentlist.add(JsonUtils.parseDepartment(jsonObject2));
		}

		JSONArray relativelistJsonArray = data.optJSONArray("relativelist");
		for (int i = 0; i < relativelistJsonArray.length(); i++) {
			JSONObject jsonFamilyMember = relativelistJsonArray.optJSONObject(i);
			FamilyMember familyMember = JsonUtils.parseFamilyMember(jsonFamilyMember);
			familyList.add(familyMember);

			// Delete all the medical cards of the family in DB.
			List<MedicalCard> medicalCardsExist = MedicalCardDao
					.queryList(getActivity(), "subjection=" + familyMember.id, null, false);
			MedicalCardDao.deleteList(getActivity(),
					medicalCardsExist);

			// Persist the medical cards of the family into DB
			List<MedicalCard> medicalCards = JsonUtils.parseCardList(familyMember.medicalCardList, familyMember.id);
			MedicalCardDao.insertAll(getActivity(), medicalCards);

		}
		Logger.log(TAG," hospitalName size : " + hospitalList.size()
				+ " departments : " + departmentlist.size() + " families size : "
				+ familyList.size());
		// 刷新医院，科室
		HospitalDao.deleteAll(getActivity());
		DepartmentDao.deleteAll(getActivity());

		// 保存完整的列表数据：先查询
		UserInfo userInfo0 = currentUser();
		String whereExp0 = "userID="+ userInfo0.getUserId();
		List<FamilyMember> familysExist = FamilyDao.queryList(getActivity(),
				whereExp0, null, false);
		FamilyDao.delete(getActivity(), familysExist);

		HospitalDao.insertAll(getActivity(), hospitalList);
		DepartmentDao.insertAll(getActivity(), departmentlist);
		FamilyDao.insertAll(getActivity(), familyList);

		// 设置本地变量最新的数据源
		families = familyList;
		hospitals = hospitalList;

	}

	/**
	 * Builds one picker for either hospitals or medical cards, chosen by isHospitalList.
	 * HospitalCardClickListener receives both lists and the dialog so it can act on a pick and
	 * close it.
	 */
	public Dialog createFamilyPickerDialog(Context context,
			List<Hospital> hospitals_, List<MedicalCard> medicalCards,
			final boolean isHospitalList) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		// The dialog is 75% of the screen wide and 60% high, so a 1080x1920 screen gives 810x1152.
		int width = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.customspinner, null);
		ListView mListView = (ListView) view.findViewById(R.id.formcustomspinner_list);
		if (isHospitalList) {
			HospitalNameAdapter nameAdapter = new HospitalNameAdapter(
					context,
					R.layout.record_friend_list_item,
					hospitals_);
			mListView.setAdapter(nameAdapter);
		} else {
			MedicalCardAdapter2 cardAdapter = new MedicalCardAdapter2(
					context,
					R.layout.record_friend_list_item,
					medicalCards);
			mListView.setAdapter(cardAdapter);
		}
		mListView.setOnItemClickListener(new HospitalCardClickListener(this, isHospitalList, hospitals_,
				medicalCards, dialog));
		int height = Math.round(CommonUtils.getScreenHeight(context) * 0.6f);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
				height);

		dialog.setCanceledOnTouchOutside(true);
		dialog.addContentView(view, params);

		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts in onResume and ends in onPause under the same page name, so the
		// two calls stay paired.
		com.umeng.analytics.MobclickAgent.onPageStart("获取病历");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("获取病历");
	}

	private void registerFamilyEvents() {
		EventBus.getInstance().register((FamilyRefreshListener)this);
	}
	private void registerFamilyListener() {
		EventBus.getInstance().register((FamilyRefreshListener)this);
	}
	private void registerFamilyUpdates(){
		EventBus.getInstance().register((FamilyChangeListener)this);
	}
	private void registerUserEvents(){
		EventBus.getInstance().register((ExceptionListener) this);
	}
	private void unregisterUserEvents(){
		EventBus.getInstance().unregister((ExceptionListener) this);
	}
	private void unregisterFamilyEvents(){
		EventBus.getInstance().unregister((FamilyRefreshListener)this);
	}
	private void unregisterFamilyUpdates(){
		EventBus.getInstance().unregister((FamilyChangeListener)this);
	}
	private void unregisterFamilyListener(){
		EventBus.getInstance().unregister((FamilyRefreshListener)this);
	}
	/**
	 * Scans every member and keeps the last match. It returns null when nothing matches. In id
	 * mode the string must parse as an int or a NumberFormatException is thrown.
	 */
	private FamilyMember findFamily(boolean isId,String headshotUrl) {
		FamilyMember familyMember = null;
		Logger.log(TAG, " interactFamilies is id  headshotUrl : "
				+ headshotUrl);
		for (FamilyMember fm : families) {
			if (isId) {
				if (fm.id == Integer.parseInt(headshotUrl)) {
					familyMember = fm;
				}
			} else {
				if (fm.headshotUrl.equals(headshotUrl)) {
					familyMember = fm;
				}
			}
		}
		return familyMember;
	}

	/**
	 * The logged-in user is taken as the user row with state=0.
	 */
	private UserInfo currentUser() {
		UserInfo loginInfo = UserDao.findOne(getActivity(), "state=0", null,
				false);
		return loginInfo;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after an edit to any of the five watched fields. Confirm is enabled only when the
	 * hospital and phone are filled, each visible optional row has input, and a member is
	 * selected. For example, with the verification row visible and empty, the button stays
	 * disabled.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		boolean hasHospitalName = !TextUtils.isEmpty(hospitalEdit.getText())? true: false;
		boolean hasPhoneNum = !TextUtils.isEmpty(phoneEdit.getText()) ? true: false;
		boolean isAble = (hasHospitalName && hasPhoneNum)? true: false;

		if (layoutVerification.getVisibility() == View.VISIBLE) {
			boolean hasVerificationCode = TextUtils.isEmpty(verificationCodeEdit
					.getText()) ? false : true;

			isAble = (isAble && hasVerificationCode) ? true
					: false;
		}

		if (layoutAttendance.getVisibility() == View.VISIBLE) {
			boolean attendanceNum = TextUtils.isEmpty(attendanceCardEdit.getText()) ? false: true;
			isAble = (isAble && attendanceNum) ? true
					: false;
		}

		if (layoutScan.getVisibility() == View.VISIBLE) {
			boolean attendanceNum = TextUtils.isEmpty(scanCodeEdit.getText()) ? false : true;
			isAble = (isAble && attendanceNum) ? true: false;
		}

		if (isAble && hasSelectedFamily) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onKeywordChanged(String key) {
		// Keyword changes from the grid are passed straight back to the adapter.
		pagerAdapter.applyKeyword(key);
	}

	@Override
	public void onUpdateFamilies() {
		Logger.log(TAG, "onUpdateFamilies");
		// The first member in families, or null when it is empty, goes to RefreshRunnable on
		// handler13.
		FamilyMember newFamily=families.size() >0?families.get(0):null;
		postFamilyUpdate(newFamily);
	}


}
