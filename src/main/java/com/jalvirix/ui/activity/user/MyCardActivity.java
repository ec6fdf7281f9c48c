/*
 * Shows the medical cards stored for one family member and lets the user add, edit, delete or bind
 * them, depending on the label extra the screen was started with. onCreate reads the member id and
 * the label, loads matching cards from the local database into a ListView, and then taps on rows
 * or on the add row start a card-entry or binding screen for result. Each returned result goes to
 * FamilyService. When the response has a success status, the returned family record and card list
 * replace the local rows, the shared cards list is refilled through handler, and EventBus is told
 * that the cards changed. With the FriendDetail label cards can be added, edited and deleted. With
 * the clinic or today-registration labels, loadCards keeps only type-1 cards of the current
 * hospital, and choosing one either starts binding or returns it to the caller.
 */
package com.jalvirix.ui.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.common.utils.StatusBarUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.Family;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.adapter.MedicalCardAdapter;
import com.jalvirix.ui.activity.card.BindPatientCardActivity;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and long-click listener, and label decides which
 * branch each handler takes.
 */
public class MyCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView cardListView;
	private MedicalCardAdapter cardAdapter;
	/**
	 * Created by refreshCardList and afterwards cleared and refilled in place, because this same
	 * instance is the one handed to cardAdapter.
	 */
	private List<MedicalCard> cards;// 就诊卡列表
	private LinearLayout addCardLayout;
	/**
	 * Member id taken from the "extra" intent extra. It goes through quoteSql in the string-keyed
	 * queries because it is a string and may be null.
	 */
	private String familyId;
	private static final String TAG = "MyCardActivity";
	/**
	 * Set in initViews and used to inflate the delete-confirmation layout.
	 */
	public LayoutInflater inflater;
	public View deleteCardView;
	public View viewLine;
	/**
	 * Request code for BindPatientCardActivity. Its OK result is passed straight on to this
	 * screen's caller.
	 */
	public static final int REQUEST_CODE_BIND_CARD = 1001;

	/**
	 * Never null after onCreate, because getLabel turns a missing or empty extra into an empty
	 * string. An empty string matches none of the three label resources, so loadCards returns an
	 * empty list and the click handlers do nothing.
	 */
	private String label; // 跳入的标
	/**
	 * Display names for the type-picker dialog, filled from cardTypeNames in onCreate. The picker
	 * adapter reads this list directly.
	 */
	private List<String> cardTypeItems = new ArrayList<String>();
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog alertDialog;
	/**
	 * Numeric type of the card being added or edited (1, 2, 3 or 4). It is set in startAddCard and
	 * again in each onActivityResult branch before saveCard runs.
	 */
	private int cardType;
	/**
	 * Local record of the member. Its id is used in queries and result extras, and the whole
	 * record is replaced by the server's copy after each successful save.
	 */
	private Family family;

	private Dialog dialog;

	/**
	 * Order matters because a picker position indexes this array: in startAddCard position 0 maps
	 * to cardType 2, position 1 to cardType 1, position 2 to cardType 3 and position 3 to cardType
	 * 4.
	 */
	String[] cardTypeNames = { "社保卡", "就诊卡", "健康卡", "市民卡" };

	/**
	 * Built once per activity instance, and every save and delete request goes through it.
	 */
	private FamilyService familyService = new RequestBuilder<FamilyService>().create(RequestBuilder.RequestType.FAMILY);
	private String currentLabel;

	/**
	 * Width in pixels from the current display metrics. showDeleteCardDialog sizes its dialog from
	 * this value.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Turns a value into a quoted SQL literal using String.valueOf and sqlEscapeString, so O'Neil
	 * becomes 'O''Neil'. A null value becomes the literal 'null', not SQL NULL.
	 */
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView when no user is logged in, so none of the views or queries
		// below run.
		if (!isLoggedIn()) {
			finish();
			return;
		}
		setContentView(R.layout.activity_mycard);
		StatusBarUtils.initStatusBar(this);
		// The views must exist before refreshCardList sets the adapter. initData must run before
		// loading because loadCards filters on familyId, and label must be read first because it
		// selects the query.
		initViews();
		initData();
		label = getLabel();
		refreshCardList();
		// The picker list is only needed once the add row is tapped, so it is filled after the
		// card list.
		cardTypeItems = buildCardTypeList();
	}

	private void initViews() {
		cardListView = (ListView) findViewById(R.id.listview);
		addCardLayout = (LinearLayout) findViewById(R.id.addcard_layout);
		viewLine = findViewById(R.id.view_line);

		// The activity handles taps on the add row as well as both kinds of click on list rows.
		addCardLayout.setOnClickListener(this);
		cardListView.setOnItemClickListener(this);
		cardListView.setOnItemLongClickListener(this);
		inflater = LayoutInflater.from(this);
	}

	private void initData() {
		familyId = getIntent().getStringExtra("extra");
		// The member row is looked up by its quoted id. family must be non-null, because
		// startAddCard, the save callbacks and setResultCard all read family.id.
		family = FamilyDao.findFamily(this, "familyid=" + quoteSql(familyId), null, false);
	}

	/**
	 * Reads the "label" extra and turns null or empty into an empty string.
	 */
	private String getLabel() {
		String labelString = getIntent().getStringExtra("label");
		if (TextUtils.isEmpty(labelString)) {
			labelString = "";
		}
		return labelString;
	}

	/**
	 * Copies the four names into a new list in the same order, which keeps picker positions
	 * aligned with the cardTypeNames indices.
	 */
	private ArrayList<String> buildCardTypeList() {
		ArrayList<String> cardTypes = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			cardTypes.add(cardTypeNames[i]);
		}
		return cardTypes;
	}

	/**
	 * Builds the WHERE clause from the logged-in user (the row with state=0) and the member id.
	 * With FriendDetail it returns all of the member's cards. With clinic_person_hint or
	 * today_registration it also requires cardtype='1' and the current hospital's code, using an
	 * empty code when AppContext has no hospital. Any other label leaves the initial empty list.
	 */
	private List<MedicalCard> loadCards() {
		List<MedicalCard> items = new ArrayList<MedicalCard>();
		String userId = UserDao.findOne(this, "state=0", null, false).getUserId();
		if (TextUtils.equals(label, getString(R.string.FriendDetail))) {
			items = MedicalCardDao.queryList(this, "userID=" + userId + " AND " + "subjection=" + quoteSql(familyId), null, false);
		} else if (TextUtils.equals(label, getString(R.string.clinic_person_hint)) || TextUtils.equals(label, getString(R.string.today_registration))) {
			String hospitalCode = AppContext.getInstance().hospital != null ? AppContext.getInstance().hospital.code : "";
			items = MedicalCardDao.queryList(this, "userID=" + userId + " AND " + "subjection=" + quoteSql(familyId) + " AND cardtype='1'" + " AND hospitalCode=" + quoteSql(hospitalCode), null, false);
		}
		return items;
	}

	/**
	 * Creates a new adapter around the freshly loaded list. Later callbacks refill this same list
	 * rather than calling this method again.
	 */
	private void refreshCardList() {
		cards = loadCards();
		if (cards != null) {
			cardAdapter = new MedicalCardAdapter(this, cards, handler, family);
			cardListView.setAdapter(cardAdapter);
			scrollListToTop(cardListView, cardAdapter, cards.size());
		}
	}

	/**
	 * Only listView is used: its height is recalculated through ListViewUtils with zero offsets,
	 * and the adapter and size arguments are not read.
	 */
	private void scrollListToTop(ListView listView, MedicalCardAdapter adapterView, int size) {
		ListViewUtils.setListViewHeight(listView, 0, 0);
	}

	@Override
	public void onClick(View view) {
		// With FriendDetail the user picks a type first. In the clinic and registration modes the
		// add row goes straight to index 1, which is cardType 1, without a picker.
		if (view.getId() == R.id.addcard_layout) {
			if (TextUtils.equals(label, getString(R.string.FriendDetail))) {
				showCardTypeDialog();
			} else if (TextUtils.equals(label, getString(R.string.clinic_person_hint)) || TextUtils.equals(label, getString(R.string.today_registration))) {
				startAddCard(1);
			}
		} else if (view.getId() == R.id.backBtn) {
			// The back button reports RESULT_CANCELED with an empty card number before the screen
			// closes.
			setResultCard(RESULT_CANCELED, "", 0);
			finish();
		}
	}

	/**
	 * Shows the type names in a dialog built from dialog_card_list, and picking a row closes it
	 * and starts the matching add flow. The dialog is kept in alertDialog so that startAddCard and
	 * onDestroy can dismiss it.
	 */
	private void showCardTypeDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_card_list, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new SwitchPersonAdapter(MyCardActivity.this, cardTypeItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				// alertDialog is assigned after this listener is attached, but it is already set
				// by the time a row can be tapped.
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				startAddCard(position);
			}
		});
		dialogBuilder = new AlertDialog.Builder(MyCardActivity.this);
		dialogBuilder.setView(view);
		alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Maps a picker index to a cardType, an add screen and a request code, but only while the
	 * member has fewer than three stored cards of that type; otherwise a toast is shown. For
	 * example, index 3 sets cardType 4: with two type-4 cards stored, 2 < 3 and request 50022
	 * starts, while with three cards the limit toast appears.
	 */
	private void startAddCard(int index) {
		// Closes the picker first. The isShowing check makes this harmless when the picker is
		// already gone or was never shown.
		dismissCardTypeDialog();
		if (cardTypeNames[index].equals("社保卡")) {
			cardType = 2;
			List<MedicalCard> medicalCardList = MedicalCardDao.queryList(this, "subjection=" + family.id + " AND " + "cardtype=" + cardType, null, false);
			if (medicalCardList.size() < 3) {
				// The cardType goes out as the "extra" string, for example "2". Types 2, 3 and 4
				// all use Add2InsuranceCardActivity and differ only in this value and in the
				// request code.
				startActivityWithExtra(Add2InsuranceCardActivity.class, 50020, cardType + "");
			} else {
				ToastUtils.show(this, "社保卡最多添加三张", Toast.LENGTH_SHORT);
			}
		} else if (cardTypeNames[index].equals("就诊卡")) {
			cardType = 1;
			List<MedicalCard> medicalCardList = MedicalCardDao.queryList(this, "subjection=" + family.id + " AND " + "cardtype=" + cardType, null, false);
			if (medicalCardList.size() < 3) {
				// Type 1 uses AddMedicalcardActivity and comes back under 50023, whose handler
				// reads hospital extras instead of an area id.
				startActivityWithExtra(AddMedicalcardActivity.class, 50023, cardType + "");
			} else {
				ToastUtils.show(this, "就诊卡最多添加三张", Toast.LENGTH_SHORT);
			}
		} else if (cardTypeNames[index].equals("健康卡")) {
			cardType = 3;
			List<MedicalCard> medicalCardList = MedicalCardDao.queryList(this, "subjection=" + family.id + " AND " + "cardtype=" + cardType, null, false);
			if (medicalCardList.size() < 3) {
				startActivityWithExtra(Add2InsuranceCardActivity.class, 50021, cardType + "");
			} else {
				ToastUtils.show(this, "健康卡最多添加三张", Toast.LENGTH_SHORT);
			}
		} else if (cardTypeNames[index].equals("市民卡")) {
			cardType = 4;
			List<MedicalCard> medicalCardList = MedicalCardDao.queryList(this, "subjection=" + family.id + " AND " + "cardtype=" + cardType, null, false);
			if (medicalCardList.size() < 3) {
				startActivityWithExtra(Add2InsuranceCardActivity.class, 50022, cardType + "");
			} else {
				ToastUtils.show(this, "市民卡最多添加三张", Toast.LENGTH_SHORT);
			}
		}
	}

	private void dismissCardTypeDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a picker that is still on screen before the activity is torn down.
		dismissCardTypeDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		if (requestCode == 50020 && resultCode == RESULT_OK) {
			final String strInsurance = data.getStringExtra("result");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");

			cardType = 2;
			// The add branches pass an empty string where the edit branches pass the card's
			// pkcard. Types 2 to 4 send the area id and leave both hospital arguments empty.
			familyService.saveCard(this, familyId, "", "" + cardType, strInsurance, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					// A network failure is only logged: no message is shown and the list stays as
					// it was.
					Logger.log(TAG, "增加社保卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// The body is read once into a string, which is then reused for logging, for
					// parsing and for handleErrorResponse.
					final String responseString = response.body().string();
					Logger.log(TAG, "xx新增社保卡返回xx" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						// getString throws JSONException when status is missing, which lands in
						// the catch below. Only the value "0" counts as success.
						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "添加社保卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							// The parsed family takes the userId of the record it replaces before
							// it is written with FamilyDao.update.
							f.userId = family.userId;
							family = f;

							FamilyDao.update(MyCardActivity.this, family);

							// This local cards shadows the field, so the Runnable below has to
							// name the field as MyCardActivity.this.cards. The member's stored
							// cards are then deleted and replaced by the server's cardlist, which
							// makes that list the full local set for family.id.
							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							// List and adapter changes are posted through handler instead of being
							// made in the callback. The same cards instance is cleared and
							// refilled because cardAdapter was built around it; setAdapter and
							// notifyDataSetChanged then redraw the list, and EventBus reports the
							// change.
							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {

							// handleErrorResponse gets the first chance at a failure status, and
							// the server's msg is shown only when it returns false.
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 5002 && resultCode == RESULT_OK) {
			final String strInsurance = data.getStringExtra("result");
			String pkcardString = data.getStringExtra("pkcard");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");
			// Same flow as 50020, except that the pkcard returned by the edit screen goes into
			// saveCard to identify the card being edited.
			MedicalCardDao.query(MyCardActivity.this, "mid=" + quoteSql(pkcardString), null, false);

			cardType = 2;
			familyService.saveCard(this, familyId, pkcardString, "" + cardType, strInsurance, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "修改社保卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "ss修改社保卡返回ss" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "修改社保卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;

							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 50021 && resultCode == RESULT_OK) {
			final String strHealth = data.getStringExtra("result");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");

			// Adds a health-type card (type 3), with the area id taken from the result like the
			// other non-hospital types.
			cardType = 3;
			familyService.saveCard(this, familyId, "", "" + cardType, strHealth, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "增加健康卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "xx新增健康卡返回xx" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "添加健康卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;

							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 5003 && resultCode == RESULT_OK) {
			final String strHealth = data.getStringExtra("result");
			String pkcardString = data.getStringExtra("pkcard");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");
			MedicalCardDao.query(MyCardActivity.this, "mid=" + quoteSql(pkcardString), null, false);

			// Edits a type-3 card, which is identified by the pkcard returned from the edit
			// screen.
			cardType = 3;
			familyService.saveCard(this, familyId, pkcardString, "" + cardType, strHealth, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "修改健康卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "ss修改健康卡返回ss" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "修改健康卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;

							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 50022 && resultCode == RESULT_OK) {

			final String strCity = data.getStringExtra("result");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");

			// Adds a type-4 card, sending the same request shape as types 2 and 3.
			cardType = 4;
			familyService.saveCard(this, familyId, "", "" + cardType, strCity, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "增加市民卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "xx新增市民卡返回xx" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);
						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "添加市民卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;

							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 5004 && resultCode == RESULT_OK) {
			final String strCity = data.getStringExtra("result");
			String pkcardString = data.getStringExtra("pkcard");
			final String mCurAreaID = data.getStringExtra("mCurAreaID");
			MedicalCardDao.query(MyCardActivity.this, "mid=" + quoteSql(pkcardString), null, false);

			// Edits a type-4 card, which is identified by the returned pkcard.
			cardType = 4;
			familyService.saveCard(this, familyId, pkcardString, "" + cardType, strCity, "", "", mCurAreaID, new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "修改市民卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "ss修改市民卡返回ss" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "修改市民卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;
							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 50023 && resultCode == RESULT_OK) {
			// Type-1 results carry a hospital name, a card number and a hospital code instead of
			// an area id. These fill the number and both hospital arguments of saveCard, and the
			// area argument is left empty.
			final String strAddress = data.getStringExtra("strHospital");
			final String ss = data.getStringExtra("strMedicalCard");
			final String strhospitalcode = data.getStringExtra("hospitalcode");
			Logger.log(TAG, "-----ss:-" + strAddress + "------ss2:-" + ss + "-------ss3:-" + strhospitalcode);
			cardType = 1;
			familyService.saveCard(this, familyId, "", "" + cardType, ss, strhospitalcode, strAddress, "", new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "增加就诊卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "xx新增就诊卡返回xx" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);
						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "添加就诊卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;
							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);

							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									// Unlike the other branches, this one rebuilds the list with
									// loadCards. In the clinic and registration modes it therefore
									// keeps only type-1 cards of the current hospital rather than
									// the server's whole cardlist. A null result leaves both the
									// list and EventBus untouched.
									List<MedicalCard> techouCards = loadCards();
									if (techouCards != null) {
										MyCardActivity.this.cards.clear();
										MyCardActivity.this.cards.addAll(techouCards);
										cardListView.setAdapter(cardAdapter);
										scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
										cardAdapter.notifyDataSetChanged();
										EventBus.getInstance().notifyCardsChanged(true);
									}
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (requestCode == 5001 && resultCode == RESULT_OK) {
			// The edit screen returns the card number under "result" and the hospital name and
			// code separately. They go into saveCard in the same slots as in the 50023 add.
			final String strAddress = data.getStringExtra("result");
			String pkcardString = data.getStringExtra("pkcard");
			final String sstypename = data.getStringExtra("hospitalname");
			final String strhospitalcode = data.getStringExtra("hospitalcode");

			MedicalCardDao.query(MyCardActivity.this, "mid=" + quoteSql(pkcardString), null, false);

			cardType = 1;
			familyService.saveCard(this, familyId, pkcardString, "" + cardType, strAddress, strhospitalcode, sstypename, "", new ApiCallbacks.ResponseCallback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					Logger.log(TAG, "修改就诊卡失败");
				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseString = response.body().string();
					Logger.log(TAG, "ss修改就诊卡返回ss" + responseString);
					try {
						JSONObject obj = new JSONObject(responseString);

						if (obj.getString("status").equals("0")) {
							ToastUtils.show(MyCardActivity.this, "修改就诊卡成功", Toast.LENGTH_SHORT);
							JSONObject jobj = obj.optJSONObject("data");

							Family f = JsonUtils.parseFamily(jobj);
							f.userId = family.userId;
							family = f;
							FamilyDao.update(MyCardActivity.this, family);

							List<MedicalCard> cards = JsonUtils.parseCardList(jobj.getString("cardlist"), family.id);
							List<MedicalCard> dbcards = MedicalCardDao.queryList(MyCardActivity.this, "subjection=" + family.id, null, false);
							MedicalCardDao.deleteList(MyCardActivity.this, dbcards);
							for (MedicalCard card: cards) {
								MedicalCardDao.save(MyCardActivity.this, card);
							}

							handler.post(new Runnable() {

								public void run() {

									MyCardActivity.this.cards.clear();
									MyCardActivity.this.cards.addAll(cards);
									cardListView.setAdapter(cardAdapter);
									scrollListToTop(cardListView, cardAdapter, MyCardActivity.this.cards.size());
									cardAdapter.notifyDataSetChanged();
									EventBus.getInstance().notifyCardsChanged(true);
								}
							});

						} else {
							if (!handleErrorResponse(responseString))
								showMessage(MyCardActivity.this, obj.getString("msg"), true);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			});

		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND_CARD) {// 绑定就诊卡后返回的数据
			// The bound card number and the isbinded flag (0 when absent) are forwarded to this
			// screen's caller with RESULT_OK, and the screen then closes.
			int fid = data.getIntExtra("fid", -1);
			String cardNo = data.getStringExtra("card_no");
			int isBinded = data.getIntExtra("isbinded", 0);
			setResultCard(RESULT_OK, cardNo, isBinded);
			finish();
		}
	}

	/**
	 * Starts an add screen for result with SINGLE_TOP, passing the card type in the "extra"
	 * string.
	 */
	private void startActivityWithExtra(final java.lang.Class<?> cls, int requestCode, String flag) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra", flag);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Edit variant for type-1 cards. It sends the title text, the card number, the pkcard and the
	 * hospital name, and the result returns under 5001.
	 */
	private void startEditCardActivity(final java.lang.Class<?> cls, int requestCode, CharSequence flag, CharSequence cardnum, String pkcard, String hospitalname) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extraflag", flag);
		intent.putExtra("cardnum", cardnum);
		intent.putExtra("pkcard", pkcard);
		intent.putExtra("hospitalname", hospitalname);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Edit variant for types 2 to 4. It sends the same extras as startEditCardActivity but with
	 * areaname in place of hospitalname.
	 */
	private void startEditCardWithArea(final java.lang.Class<?> cls, int requestCode, CharSequence flag, CharSequence cardnum, String pkcard, String areaname) {
		Intent intent = new Intent(this, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extraflag", flag);
		intent.putExtra("cardnum", cardnum);
		intent.putExtra("pkcard", pkcard);
		intent.putExtra("areaname", areaname);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 绑定就诊卡
	 */
	private void startBindPatientCard(final Family family, final String cardNo, final String hospitalKey, int requestCode) {
		// The result comes back under requestCode, which onItemClick sets to 1001, and is handled
		// by the REQUEST_CODE_BIND_CARD branch of onActivityResult.
		Intent intent = new Intent(this, BindPatientCardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extra_family_id", family.id);
		intent.putExtra("extra_card_no", cardNo);
		intent.putExtra("extra_hospital_key", hospitalKey);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Every exit path reports the member's id as fid together with a card number and a bind flag;
	 * cancels send an empty number and 0. This reads family.id, so family must already be set.
	 */
	private void setResultCard(int resultCode, String cardNo, int isBinded) {
		Intent intent = new Intent();
		intent.putExtra("fid", family.id);
		intent.putExtra("card_no", cardNo);// 用户绑定的卡号
		intent.putExtra("isbinded", isBinded);
		setResult(resultCode, intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key cancels the screen and finishes it, and super.onKeyUp still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			setResultCard(RESULT_CANCELED, "", 0);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Returning true consumes the long press, so onItemClick does not also fire. Only FriendDetail
	 * mode offers deletion; the other two labels do nothing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		Logger.log(TAG, "------长按进来了--");
		if (TextUtils.equals(label, getString(R.string.FriendDetail))) {
			final MedicalCard mc = (MedicalCard) adapter.getAdapter().getItem(position);

			showDeleteCardDialog(mc);
		} else if (TextUtils.equals(label, getString(R.string.clinic_person_hint))) {
		} else if (TextUtils.equals(label, getString(R.string.today_registration))) {
		}
		return true;
	}

	private void showDeleteCardDialog(final MedicalCard mcard2) {
		// A fresh view is inflated for each dialog, because one view cannot sit in two parents.
		deleteCardView = inflater.inflate(R.layout.activity_user_deleteinsurancecard, null);

		String membercode = "" + mcard2.mid;

		final Dialog dletedialog = new Dialog(this, R.style.dialog);
		int screenWidth = getScreenWidth(this);
		// The dialog width is three quarters of the screen width, rounded; for example, 1080 px
		// gives 810 px.
		int i = Math.round(screenWidth * 0.75f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i, LinearLayout.LayoutParams.WRAP_CONTENT);
		dletedialog.setCancelable(true);
		dletedialog.show();
		dletedialog.setCanceledOnTouchOutside(true);
		// Setting the window's content with explicit params applies the 75% width instead of the
		// layout's own width.
		dletedialog.getWindow().setContentView(deleteCardView, params);

		Button sure = (Button) deleteCardView.findViewById(R.id.userout_btn_sure);

		Button cancel = (Button) deleteCardView.findViewById(R.id.userout_btn_cancel);

		// One listener serves both buttons. Any tap closes the dialog, and only the confirm button
		// sends deleteCard with the member id and the card's mid.
		View.OnClickListener bl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dletedialog.dismiss();
				if (view.getId() == R.id.userout_btn_sure) {
					familyService.deleteCard(MyCardActivity.this, family.id + "", mcard2.mid + "", new ApiCallbacks.ResponseCallback() {
						@Override
						public void onFailure(Call call, final IOException e) {
							// Unlike the save callbacks, a failed delete request shows a toast.
							ToastUtils.show(MyCardActivity.this, "删除卡失败,请检查网络", Toast.LENGTH_SHORT);
							Logger.log(TAG, "删除卡失败＝");
						}

						@Override
						public void onResponse(Call call, final Response response) throws IOException {
							final String responseString = response.body().string();

							Logger.log(TAG, "xx删除卡返回xx" + responseString);

							try {
								JSONObject obj = new JSONObject(responseString);
								if (obj.getString("status").equals("0")) {
									ToastUtils.show(MyCardActivity.this, "删除卡成功", Toast.LENGTH_SHORT);
									// On success the local row for this mid is removed before the
									// binding state is checked again.
									MedicalCard temp = MedicalCardDao.query(MyCardActivity.this, "mid=" + mcard2.mid, null, false);
									MedicalCardDao.delete(MyCardActivity.this, temp);

									List<MedicalCard> techouCards = new ArrayList<MedicalCard>();

									String userId = UserDao.findOne(MyCardActivity.this, "state=0", null, false).getUserId();
									String strSubjection = familyId;
									String strHospitalCode = AppContext.getInstance().hospital != null ? AppContext.getInstance().hospital.code : "";
									// Looks for type-1 cards of this member at the current
									// hospital that are still bound (isbinded=1).
									techouCards = MedicalCardDao.queryList(MyCardActivity.this, "userID=" + userId + " AND " + "subjection=" + quoteSql(familyId) + " AND cardtype='1'" + " AND hospitalCode=" + quoteSql(strHospitalCode) + " AND isbinded=1", null, false);

									// 没有已绑定的就诊卡时清除家庭成员的绑定状态
									if (techouCards == null || techouCards.size() == 0) {
										// The family row is matched on both user id and member id,
										// then written back with isBinded set to 0.
										Family tempFamily = FamilyDao.findFamily(MyCardActivity.this, "userID=" + userId + " AND familyid=" + quoteSql(familyId), null, false);
										tempFamily.isBinded = 0;
										FamilyDao.update(MyCardActivity.this, tempFamily);
									}
									handler.post(new Runnable() {
										@Override
										public void run() {
											// The refresh reloads all of the member's cards
											// without the type and hospital filters of loadCards,
											// then redraws the list and signals EventBus.
											cards.clear();
											String userId = UserDao.findOne(MyCardActivity.this, "state=0", null, false).getUserId();
											List<MedicalCard> techouCards = MedicalCardDao.queryList(MyCardActivity.this, "userID=" + userId + " AND " + "subjection=" + quoteSql(familyId), null, false);
											cards.addAll(techouCards);
											cardListView.setAdapter(cardAdapter);
											scrollListToTop(cardListView, cardAdapter, cards.size());
											cardAdapter.notifyDataSetChanged();
											EventBus.getInstance().notifyCardsChanged(true);
										}
									});

								} else {
									if (!handleErrorResponse(responseString))
										showMessage(MyCardActivity.this, obj.getString("msg"), true);

								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					});
				} else if (view.getId() == R.id.userout_btn_cancel) {

				}
			}
		};
		sure.setOnClickListener(bl);
		cancel.setOnClickListener(bl);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Reads the card from the list's adapter at the tapped position.
		MedicalCard mc = (MedicalCard) adapter.getAdapter().getItem(position);
		if (TextUtils.equals(label, getString(R.string.FriendDetail))) {
			// In FriendDetail mode a tap edits the card. Types 1 to 4 map to request codes 5001 to
			// 5004, and any other type does nothing.
			if (mc.cardtype == 1) {
				startEditCardActivity(AddMedicalcardActivity.class, 5001, "修改就诊卡", mc.cardNum, "" + mc.mid, mc.hospitalName);
			} else if (mc.cardtype == 2) {
				startEditCardWithArea(Add2InsuranceCardActivity.class, 5002, "修改社保卡", mc.cardNum, "" + mc.mid, mc.areaname);
			} else if (mc.cardtype == 3) {
				startEditCardWithArea(Add2InsuranceCardActivity.class, 5003, "修改健康卡", mc.cardNum, "" + mc.mid, mc.areaname);
			} else if (mc.cardtype == 4) {
				startEditCardWithArea(Add2InsuranceCardActivity.class, 5004, "修改市民卡", mc.cardNum, "" + mc.mid, mc.areaname);
			}

		} else if (TextUtils.equals(label, getString(R.string.clinic_person_hint)) || TextUtils.equals(label, getString(R.string.today_registration))) {
			// In the clinic and registration modes, an unbound card (isBinded not 1) starts
			// binding at its hospital. A bound card is returned to the caller with RESULT_OK; for
			// example, isBinded 1 sends its cardNum and 1 back.
			boolean bindFlag = mc.isBinded == 1 ? true : false;// 0为未绑定，1为绑定
			if (!bindFlag) {
				// The hospital is found by the card's hospitalCode, and its pkregHospitalId
				// becomes the hospital key for the bind screen, so a matching hospital row must
				// exist.
				Hospital mCurHospital = HospitalDao.findOne(MyCardActivity.this, "code='" + mc.hospitalCode + "'", null, false);
				startBindPatientCard(family, mc.cardNum, mCurHospital.pkregHospitalId, REQUEST_CODE_BIND_CARD);
			} else {
				setResultCard(RESULT_OK, mc.cardNum, mc.isBinded);
				finish();
			}
		}
	}

	/**
	 * Adapter for the type-picker list, showing one item_switch_person row per name.
	 */
	class SwitchPersonAdapter extends BaseAdapter {

		private List<String> items;

		private Context context;

		/**
		 * Keeps the caller's list itself, so the count and the items follow that list.
		 */
		public SwitchPersonAdapter(Context ctx, final List<String> items) {
			this.context = ctx;
			this.items = new ArrayList<String>();
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through a ViewHolder tag, so findViewById runs only when a row is
		 * first inflated. The text comes from the activity's cardTypeItems, which is the list
		 * showCardTypeDialog passes in, so it matches getItem.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_switch_person, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(cardTypeItems.get(position).toString());
			return convertView;
		}

		/**
		 * Caches the row's name TextView for reuse.
		 */
		class ViewHolder {
			TextView nameView;
		}
	}
}
