/*
 * Shows the details of one abnormal indicator across five tabs. onCreate binds the tab headers and
 * text views, reads the id passed under the "itemid" extra and asks the API client to fetch that
 * indicator, passing an ExceptionIndicatorCallback that holds this activity. The tab texts live in
 * package-private string fields that this class only reads. onClick and showDescription copy the
 * field for the chosen tab into the shared content view, so a tab shows whatever that field holds
 * at the moment it is tapped.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.ExceptionIndicator;
import com.jalvirix.ui.base.BaseActivity;

public class ExceptionIndicatorActivity extends BaseActivity implements
		OnClickListener {

	static String TAG = "ExceptionIndicatorActivity";

	private LinearLayout topLayout;
	private LinearLayout rangesLayout;
	private TextView referenceRanges;
	private TextView referenceContents;
	private TextView summaryView;

	ExceptionIndicator indicator;

	/**
	 * Package-private, so other code in the same package can set these fields; nothing in this
	 * class assigns them.
	 */
	String rangesText;
	String descriptionText;
	String reasonText;
	String focusText;
	String suggestionText;
	String tipsText;
	String summaryText;

	// 网络请求
	private ApiClient requestHelper = (ApiClient) new RequestBuilder<>().create(RequestBuilder.RequestType.NONE);
	private String itemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_exception_indicator);

		// back
		CommonUtils.bindBackButton(this);

		initViews();

		// Must run before loadIndicator, which reads the itemId field set here; if the extra is
		// missing, itemId stays null and that null is passed on to the request.
		readItemId();

		loadIndicator(itemId);
	}

	private void initViews() {
		findViewById(R.id.tab_description).setOnClickListener(this);
		findViewById(R.id.tab_exception_reason).setOnClickListener(this);
		findViewById(R.id.tab_obtain_fouse).setOnClickListener(this);
		findViewById(R.id.tab_expert_suggestion).setOnClickListener(this);
		findViewById(R.id.tab_health_tips).setOnClickListener(this);

		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		rangesLayout = (LinearLayout) findViewById(R.id.layout_ranges);
		referenceRanges = (TextView) findViewById(R.id.reference_ranges);
		referenceContents = (TextView) findViewById(R.id.reference_contents);
		summaryView = (TextView) findViewById(R.id.textView2);
	}

	private void readItemId() {
		Intent intent = getIntent();
		itemId = intent.getStringExtra("itemid");
	}

	/**
	 * Selects the first tab and fills the ranges, description and summary at once; unlike the
	 * description tab's click, it leaves the ranges layout's visibility unchanged.
	 */
	void showDescription(int position) {
		selectTab(0);

		referenceRanges.setText(rangesText);

		referenceContents.setText(descriptionText);

		summaryView.setText(summaryText);
	}

	private void loadIndicator(String id) {
		requestHelper.fetchIndicator(this, id, new ExceptionIndicatorCallback(this));
	}

	/**
	 * Marks the child at position as selected and clears every other child, so indices 0 to 4 must
	 * match the order of the header views inside top_layout; a position at or beyond the child
	 * count changes nothing, e.g. selectTab(5) with five children.
	 */
	private void selectTab(int position) {
		int count = topLayout.getChildCount();
		if (position < count) {
			for (int i = 0; i < count; i++) {
				View view = topLayout.getChildAt(i);
				if (i == position) {
					view.setSelected(true);
				} else {
					view.setSelected(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tab_description:
				// Only this tab makes the ranges block visible again; the other four tabs hide it,
				// so tapping back here is what brings it back.
				rangesLayout.setVisibility(View.VISIBLE);

				selectTab(0);

				referenceRanges.setText(rangesText);
				referenceContents.setText(descriptionText);
				break;
			case R.id.tab_exception_reason:
				selectTab(1);

				rangesLayout.setVisibility(View.GONE);
				referenceContents.setText(reasonText);
				break;
			case R.id.tab_obtain_fouse:
				selectTab(2);

				rangesLayout.setVisibility(View.GONE);
				referenceContents.setText(focusText);
				break;
			case R.id.tab_expert_suggestion:
				selectTab(3);

				rangesLayout.setVisibility(View.GONE);
				referenceContents.setText(suggestionText);
				break;
			case R.id.tab_health_tips:
				selectTab(4);

				rangesLayout.setVisibility(View.GONE);
				referenceContents.setText(tipsText);
				break;
		}
	}
}
