/*
 * Shows a paged list of comments for the doctor id passed as the "doctorId" extra, with the total
 * from "comment_count" in the header. Pages of 20 are requested through one registration ApiCall;
 * pull-down restarts at page 1 and pull-up asks for pageIndex + 1. pageIndex counts pages loaded
 * and grows only on a successful response, so a failed pull-up retries the same page. onResponse
 * posts the parsed list and the refresh completion through handler2 to tasks holding this
 * activity, and only the latest request is kept in currentCall.
 */
package com.jalvirix.ui.activity.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.Comment;
import com.jalvirix.ui.adapter.CommentAdapter;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, ApiCallbacks.ResponseCallback {

	private final static String TAG = "CommentListActivity";
	private ListView listView;
	/**
	 * -1 when the intent carries no doctorId; it is then sent to the server as "-1".
	 */
	private long doctorId;
	private int commentCount;
	/**
	 * Created once at field initialisation and reused for every page request.
	 */
	private ApiCall apiService = (ApiCall) new RequestBuilder<>()
			.setType(RequestType.REGISTRATION);
	private CommentAdapter adapter;
	PullToRefreshListView refreshListView = null;

	private Call currentCall;

	/**
	 * Pages loaded so far: 0 before the first response, so each request asks for pageIndex + 1.
	 */
	int pageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		doctorId = getDoctorId();
		commentCount = getCommentCount();
		initViews();
		showLoadingDialog(this);
		loadComments(String.valueOf(doctorId), pageIndex + 1);

	}

	private long getDoctorId() {
		return getIntent().getLongExtra("doctorId", -1L);
	}

	private int getCommentCount() {
		return getIntent().getIntExtra("comment_count", 0);
	}

	private void initViews() {
		TextView valueCountTV = (TextView) findViewById(R.id.tv_value_count);
		valueCountTV.setText(getString(R.string.valu_count, commentCount));
		findViewById(R.id.backBtn).setOnClickListener(this);
		refreshListView = (PullToRefreshListView) findViewById(R.id.list_comment);
		// BOTH enables pull-down refresh and pull-up loading, served by the two OnRefreshListener2
		// callbacks.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(this);
	}

	/**
	 * A new adapter is built when the list has none yet or pageIndex is 1, so a refresh replaces
	 * the rows; for later pages the existing adapter receives the data through setData.
	 */
	void updateList(List<Comment> data, int pageIndex) {
		if ((listView.getAdapter() == null || pageIndex == 1) == false) {
			adapter.setData(data);
		} else {
			adapter = new CommentAdapter(this, data);
			refreshListView.setAdapter(adapter);
		}
	}

	private void loadComments(String doctorId, int pageIndex) {
		cancelRequest();

		// Page size is fixed at 20; the page number and size both go as strings.
		currentCall = apiService.getComments(this, doctorId,
				String.valueOf(pageIndex),
				String.valueOf(20), this);
	}

	private void cancelRequest() {
		if (this.currentCall != null && !this.currentCall.isCanceled()) {
			this.currentCall.cancel();
		}
	}

	private List<Comment> parseComments(String result) {
		JSONObject jsonObject = JsonUtils.parse(result);
		// Comments come from the body's "data" array, converted by JsonUtils.parseReviews.
		List<Comment> list = JsonUtils.parseReviews(jsonObject
				.optJSONArray("data"));
		return list;

	}

	private void finishRefreshing() {
		handler2.post(new CommentListRefreshTask(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelRequest();
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Logger.log(TAG, "onFailure !!" + e.getMessage());
		hideLoadingDialog();
		finishRefreshing();

	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		hideLoadingDialog();
		// Completion is posted before the body is read, so the pull indicator stops on both
		// success and error responses.
		finishRefreshing();
		String result = response.body().string();
		Logger.log(TAG, " onResponse : " + result);
		String msg = "";
		if (response.isSuccessful() && JsonUtils.isSuccess(result)) {
			// Example: after the first page arrives pageIndex becomes 1 and the next pull-up asks
			// for page 2.
			pageIndex++;
			List<Comment> list = parseComments(result);
			handler2.post(new CommentListDataTask(this, list));
		} else {
			boolean handled = handleErrorResponse(result);
			if (!handled) {
				JSONObject jsonObject = JsonUtils.parse(result);
				msg = jsonObject != null ? jsonObject.optString("msg") : "";
				showMessage(this, msg, true);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts paging so the request below is for page 1.
		pageIndex = 0;
		loadComments(String.valueOf(doctorId), pageIndex + 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Asks for the page after the last one loaded; loadComments cancels any request still
		// pending first.
		loadComments(String.valueOf(doctorId), pageIndex + 1);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

}
