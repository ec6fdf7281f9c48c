/*
 * Shows the family members the signed-in user has added, loaded from the local database, and lets
 * the user delete them. A long press on a member not flagged as self-registered opens a
 * confirmation dialog. The delete request goes through FamilyService with this activity as its
 * callback, and each call is kept by member id so it can be cancelled. onResponse removes the
 * deleted member from the database and posts follow-up tasks to handler2. The activity registers
 * with EventBus in onCreate, unregisters in onDestroy, and posts reload or refresh tasks when
 * family members are added or deleted.
 */
package com.jalvirix.ui.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.DialogHelper;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.adapter.FamilyMemberAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我添加的亲友列表
 */
public class FamilyMemberActivity extends BaseActivity implements OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		FamilyRefreshListener, ApiCallbacks.ResponseCallback {

	private final String tag = "FamilyMemberActivity";

	// 我的控件定义
	private ListView listView;

	// 适配器定义
	FamilyMemberAdapter adapter;

	// 数据实体定义
	List<FamilyMember> members = new ArrayList<FamilyMember>();

	private Dialog loadingDialog3;

	// 网络请求
	private FamilyService memberRequest = (FamilyService) new RequestBuilder<>()
			.create(RequestBuilder.RequestType.FAMILY);
	/**
	 * Maps each member id to its latest delete call; an entry is replaced when the same member is
	 * deleted again and is never removed, so cancelAllRequests walks every call made during the
	 * activity's life.
	 */
	private Map<Integer, Call> pendingCalls = new HashMap<Integer, Call>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_friends);

		listView = (ListView) findViewById(R.id.list_friends);

		findViewById(R.id.tv_cancel).setOnClickListener(this);

		// 载入亲友
		members = loadMembers();
		// showEmptyState also makes the placeholder the list's empty view, so the ListView itself
		// shows or hides it as the adapter's item count changes.
		if (members.size() == 0) {
			showEmptyState();
		}

		// 绑定监听
		adapter = new FamilyMemberAdapter(this, members, handler2);	
		// 为listview添加上adapter
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		EventBus.getInstance().register(this);
	}

	/*
	 * 加载数据
	 */
	public List<FamilyMember> loadMembers() {
		// Copies into a fresh list, so callers get an empty, non-null list when the DAO returns
		// null; the local variable members shadows the field of the same name.
		List<FamilyMember> result = new ArrayList<FamilyMember>();
		List<FamilyMember> members = FamilyDao.queryList(this, "userID="
				+ UserDao.findFirstByState0(this).getUid(), "isregbyself,familyid",
				true);
		if (members != null) {
			result.addAll(members);
		}
		return result;
	}

	// 点击邀请添加亲友时调用此方法
	public void gotoaddfriend(View view) {
		Intent intent = new Intent(this, AddPersonActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onFamilyAdded(FamilyMember member) {
		handler2.post(new FamilyMemberListReloadTask(this));
	}

	@Override
	public void onFamilyDeleted(FamilyMember member) {
		handler2.post(new FamilyMemberListRefreshTask(this));
	}

	/**
	 * 空页面
	 */
	final void showEmptyState() {
		View view = findViewById(R.id.ll_addSelfOrFriend);
		view.setVisibility(View.VISIBLE);
		listView.setEmptyView(view);

		// 添加亲友按钮
		Button addFriendsButton = (Button) findViewById(R.id.addSelfOrFriend);
		addFriendsButton
				.setOnClickListener(new FamilyMemberAddClickListener(this));
	}

	/**
	 * Any earlier call for the same id is cancelled before the new one is stored under that id, so
	 * at most one delete per member stays pending in the map.
	 */
	void deleteMember(int id) {
		showLoadingDialog(this);

		cancelRequest(id);

		Call call = memberRequest.delete(this, "" + id, this);
		pendingCalls.put(id, call);
	}

	private void showDeleteDialog(int id) {
		// An open dialog is dismissed first, so the field never loses track of a dialog still on
		// screen; the new dialog's click listener carries the id of the member to delete.
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
		}
		loadingDialog3 = DialogHelper
				.createDeleteFriendDialog(this, new FamilyMemberDeleteClickListener(
						this, id));
	}

	final void dismissDialog() {
		if (loadingDialog3 != null && loadingDialog3.isShowing()) {
			loadingDialog3.dismiss();
		}
	}

	/**
	 * 取消当前请求
	 */
	private void cancelRequest(int id) {
		Call call = pendingCalls.get(id);
		if (call != null && !call.isCanceled()) {
			call.cancel();
		}
	}

	/**
	 * 取消当前所有请求
	 */
	private void cancelAllRequests() {
		for (Call call : pendingCalls.values()) {
			if (!call.isCanceled()) {
				call.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 取消所有的网络请求
		cancelAllRequests();

		EventBus.getInstance().unregister(this);

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel :
				finish();
				break;
			default :
				break;
		}
	}

	// 对应listview事件的处理方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.log(tag, " id : " + id);
		// 点击条目跳转到个人信息主界面,并传过来该条目对应的id
		Intent intent = new Intent(this, FriendInfoActivity.class);
		// id is the value the adapter reports for this row, narrowed to int for
		// FriendInfoActivity.
		intent.putExtra("id", (int) id);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FamilyMember familyMember = (FamilyMember) parent.getAdapter().getItem(position);
		// Members with isRegBySelf equal to 1 get no delete dialog; true is returned in every
		// case, so the long press is always consumed.
		if (familyMember.isRegBySelf != 1) {
			showDeleteDialog((int) id);
		}
		return true;
	}

	@Override
	public void onFailure(Call call, IOException exception) {
		// A network failure only logs the request URL and hides the loading dialog; the member
		// stays in both the list and the database.
		Logger.log(tag, "delete error :  request : " + call.request().url().toString());
		hideLoadingDialog();
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// The dialog is hidden before parsing, so it closes even when the body is not valid JSON;
		// the body is read once into a string because an OkHttp response body can be consumed only
		// once.
		hideLoadingDialog();

		String string = response.body().string();
		Logger.log(tag, "返回实体为＝" + string);
		try {
			JSONObject jsonObj = new JSONObject(string);
			String status = jsonObj.getString("status");
			// Status "0" means the delete succeeded and data carries the family id, e.g.
			// {"status":"0","data":"12"} queries familyid='12', deletes that row and posts a sync
			// task with it; any other status posts the raw body to a message task.
			if (status.equals("0")) {
				// 查出当前删除人的记录并保存
				FamilyMember familyMember = FamilyDao.query(FamilyMemberActivity.this, "familyid="
						+ "'"
						+ Integer.parseInt(jsonObj.getString("data"))
						+ "'", null, false);
				FamilyDao.delete(this, java.util.Collections.singletonList(familyMember));
				
				handler2.post(new FamilyMemberSyncTask(FamilyMemberActivity.this, familyMember));
			} else {
				handler2.post(new FamilyMemberMessageTask(FamilyMemberActivity.this, string));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
