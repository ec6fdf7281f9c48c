/*
 * Robolectric tests for the medical card, insurance card, balance, fee and top-up screens, run
 * against the server that TestSupport.server() returns. Each test signs in a phone of its own
 * through Cards.signedIn and picks a default hospital. The screens are then driven with three
 * helpers: open builds a screen and pumps, next takes the intent the screen fired, and
 * returnResult hands a child screen's result back to its parent. Top-up tests switch on the pay
 * SDKs' test-paid flags and tell the server of a payment through CardRoutes. The @After method
 * clears those flags so they don't carry into the next test.
 */
package com.jalvirix.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.card.InquiryPatientDetailActivity;
import com.jalvirix.ui.activity.card.PatientCardBalanceActivity;
import com.jalvirix.ui.activity.card.PatientCardRechargeActivity;
import com.jalvirix.ui.activity.card.TradeRecordsActivity;
import com.jalvirix.ui.activity.recharge.RechargeRecordActivity;
import com.jalvirix.ui.activity.recharge.RecharkInfoActivity;
import com.jalvirix.ui.activity.card.BindPatientCardActivity;
import com.jalvirix.ui.activity.user.Add2InsuranceCardActivity;
import com.jalvirix.ui.activity.user.AddInsurancecardActivity;
import com.jalvirix.ui.activity.user.AddMedicalcardActivity;
import com.jalvirix.ui.activity.user.BookingRegisterGuildlineActivity;
import com.jalvirix.ui.activity.user.CardManagerActivity;
import com.jalvirix.ui.activity.user.PayRegisterActivity;
import com.jalvirix.ui.activity.user.TodayOrderDetailActivity;
import com.jalvirix.ui.activity.user.TodayRegistrationActivity;
import com.jalvirix.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.activity.user.MyCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CardRoutes;
import server.StandInServer;

/** The card and payment jobs, through their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

	/**
	 * Counts sign-ins across the run so that each test has a fresh phone, for example
	 * "13520000001".
	 */
	private static int phones;

	private UserInfo user;
	/**
	 * Kept for the CardRoutes calls, which report payments and read the last order number.
	 */
	private StandInServer server;

	@Before
	public void signIn() throws Exception {
		server = TestSupport.server();
		user = Cards.signedIn("1352000" + String.format("%04d", ++phones));
		// The default hospital for card screens. A test that needs another hospital picks it
		// again.
		TestSupport.pickHospital("广州市第一人民医院");
	}

	@After
	public void payNothing() {
		// Both flags go back to unpaid, so a test that sets one can't make a later top-up look
		// paid.
		PayTask.setTestPaid(false);
		WXAPIFactory.setTestPaid(false);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Pumps for 1500 after setup so that server answers have filled the screen before it is
		// returned.
		TestSupport.pump(1500);
		return activity;
	}

	private static Intent next(Activity from) {
		// Takes the intent out of the shadow's queue. A second call returns the next intent, or
		// null when none is left.
		return shadowOf(from).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hands the child screen's result back to the screen that started it, as Android does. */
	private static void returnResult(Activity parent, Intent started, Activity child) {
		// The child's recorded result code and intent are passed back with the intent that started
		// the child, so the parent can match its request code. The pump then lets the parent
		// reload.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		TestSupport.pump(1500);
	}

	/**
	 * Picks the first hospital in the spinner, types the card number and saves. The screen is
	 * returned so the caller can hand its result back to the parent.
	 */
	private static AddMedicalcardActivity typeMedicalCard(Intent started, String cardNo) {
		AddMedicalcardActivity add = open(AddMedicalcardActivity.class, started);
		((Spinner) add.findViewById(R.id.sp_hospital)).setSelection(0);
		((EditText) add.findViewById(R.id.edt_card_number)).setText(cardNo);
		add.findViewById(R.id.btn_save).performClick();
		return add;
	}

	@Test
	public void membersMedicalAndInsuranceCardsAddEditDeleteBind() throws Exception {
		FamilyMember member = TestSupport.member(user, "赵六");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra("id", member.id);
		FriendInfoActivity friend = open(FriendInfoActivity.class, intent);

		friend.findViewById(R.id.btn_medicalCard).performClick();
		Intent started = next(friend);
		returnResult(friend, started, typeMedicalCard(started, "GZ10001"));
		ListView cards = (ListView) friend.findViewById(R.id.list_medicalCards);
		assertEquals(1, cards.getAdapter().getCount());
		// The list holds the card objects themselves, so the typed number is read straight from
		// the item.
		assertEquals("GZ10001", ((MedicalCard) cards.getAdapter().getItem(0)).cardNum);

		View row = cards.getAdapter().getView(0, null, cards);
		// The modify icon on the row opens the same add screen. The same list then shows the new
		// number in row 0, so the edit replaced the card instead of adding a second one.
		row.findViewById(R.id.iv_medicalCardModify).performClick();
		started = next(friend);
		returnResult(friend, started, typeMedicalCard(started, "GZ10002"));
		assertEquals("GZ10002", ((MedicalCard) cards.getAdapter().getItem(0)).cardNum);

		friend.findViewById(R.id.btn_insuranceCard).performClick();
		started = next(friend);
		AddInsurancecardActivity insurance = open(AddInsurancecardActivity.class, started);
		((EditText) insurance.findViewById(R.id.edt_card_number)).setText("SB440100123");
		insurance.findViewById(R.id.btn_save).performClick();
		returnResult(friend, started, insurance);
		assertEquals("SB440100123", text(friend, R.id.tv_insuranceCardNum));
		assertEquals(View.VISIBLE, friend.findViewById(R.id.ll_insuranceCard).getVisibility());

		friend.findViewById(R.id.iv_insuranceCardDel).performClick();
		// Deleting needs a confirming tap in the dialog this click shows; the row is then hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1500);
		assertEquals(View.GONE, friend.findViewById(R.id.ll_insuranceCard).getVisibility());

		// Binding: the member's cards at the chosen hospital, as the registration pick shows them.
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyCardActivity.class)
				.putExtra("extra", String.valueOf(member.id))
				.putExtra("label", RuntimeEnvironment.getApplication().getString(R.string.clinic_person_hint));
		MyCardActivity myCards = open(MyCardActivity.class, mine);
		ListView list = (ListView) myCards.findViewById(R.id.listview);
		// Taps by position with no view; the tap must bind the member's card edited above.
		list.performItemClick(null, 0, 0);
		BindPatientCardActivity bind = open(BindPatientCardActivity.class, next(myCards));
		assertEquals("GZ10002", text(bind, R.id.tv_bind_card_no));
		bind.findViewById(R.id.btn_bind).performClick();
		TestSupport.pump(1500);
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The local database must now mark the card as bound. Checking it shows that the bind was
		// stored, not just displayed.
		assertEquals(1, MedicalCardDao.queryList(bind, "cardNum='GZ10002'", null, false).get(0).isBinded);

		// Other card kinds, on the member's card page.
		mine = new Intent(RuntimeEnvironment.getApplication(), MyCardActivity.class)
				.putExtra("extra", String.valueOf(member.id))
				.putExtra("label", RuntimeEnvironment.getApplication().getString(R.string.FriendDetail));
		myCards = open(MyCardActivity.class, mine);
		myCards.findViewById(R.id.addcard_layout).performClick();
		ListView kinds = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		kinds.performItemClick(null, 0, 0); // 社保卡
		started = next(myCards);
		Add2InsuranceCardActivity other = open(Add2InsuranceCardActivity.class, started);
		((EditText) other.findViewById(R.id.edt_card_number)).setText("SB440100999");
		other.findViewById(R.id.btn_save).performClick();
		returnResult(myCards, started, other);
		// Both card kinds must show on the member's card page: the one just added and the bound
		// medical card.
		String shown = TestSupport.screenText(myCards.getWindow().getDecorView());
		assertTrue(shown, shown.contains("SB440100999") && shown.contains("GZ10002"));

		// Goes back to the list on the member's detail screen, which still holds the medical card,
		// to delete it there.
		row = cards.getAdapter().getView(0, null, cards);
		row.findViewById(R.id.iv_medicalCardDel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.userout_btn_sure).performClick();
		TestSupport.pump(1500);
		assertEquals(0, cards.getAdapter().getCount());
	}

	private CardManagerActivity cardManager(FamilyMember member) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardManagerActivity.class)
				.putExtra("extra", member.id).putExtra("hospitalCode", "GZ001");
		return open(CardManagerActivity.class, intent);
	}

	@Test
	public void cardManagerOfReportQueriesAddsACard() throws Exception {
		CardManagerActivity manager = cardManager(TestSupport.member(user, "孙七"));
		manager.findViewById(R.id.addSelfOrFriend).performClick();
		Intent started = next(manager);
		returnResult(manager, started, typeMedicalCard(started, "GZ10001"));
		ListView cards = (ListView) manager.findViewById(R.id.list_friends);
		assertEquals(1, cards.getAdapter().getCount());
		assertEquals("GZ10001", ((MedicalCard) cards.getAdapter().getItem(0)).cardNum);
	}

	@Test
	public void cardTheHospitalDoesNotKnowIsRefused() throws Exception {
		CardManagerActivity manager = cardManager(TestSupport.member(user, "周八"));
		manager.findViewById(R.id.addSelfOrFriend).performClick();
		Intent started = next(manager);
		returnResult(manager, started, typeMedicalCard(started, "NOSUCHCARD"));
		// The server's refusal reaches the user as a toast, and no card is added to the list.
		assertTrue(ShadowToast.showedToast("医院未查到该就诊卡"));
		assertEquals(0, ((ListView) manager.findViewById(R.id.list_friends)).getAdapter().getCount());
	}

	private TodayRegistrationActivity registrationFee(FamilyMember member, String cardNo, String doctorId, double fee) {
		// Every slot starts as an empty string and only four are set: the doctor id, "1", a birth
		// date and the member's name.
		String[] params = new String[14];
		java.util.Arrays.fill(params, "");
		params[1] = doctorId;
		params[2] = "1";
		params[6] = "1990/01/02";
		params[7] = member.name;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TodayRegistrationActivity.class)
				.putExtra("attendancecard", cardNo).putExtra("fid", member.id).putExtra("params", params)
				.putExtra("pay_sum", fee);
		return open(TodayRegistrationActivity.class, intent);
	}

	@Test
	public void payASameDayRegistrationFeeFromTheCard() throws Exception {
		TestSupport.pickHospital("广州市妇女儿童医疗中心");
		FamilyMember member = TestSupport.member(user, "王小明");
		TodayRegistrationActivity pay = registrationFee(member, "ET20001", "201", 30.0);
		// The choice of pay channel stays hidden, because this card's balance covers the 30.0 fee.
		assertEquals(View.GONE, pay.findViewById(R.id.zhifuway).getVisibility());
		pay.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		TodayOrderDetailActivity detail = open(TodayOrderDetailActivity.class, next(pay));
		String shown = TestSupport.screenText(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("赵丽") && shown.contains("王小明"));

		// The fee is one of the card's transactions, and opens the registration's payment.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCardBalanceActivity.class)
				.putExtra(PatientCardBalanceActivity.EXTRA_CARD_NO, "ET20001")
				.putExtra(PatientCardBalanceActivity.EXTRA_FAMILY_ID, String.valueOf(member.id));
		PatientCardBalanceActivity balance = open(PatientCardBalanceActivity.class, intent);
		// The card's balance as shown after the fee has been paid.
		assertEquals("20.00", text(balance, R.id.tv_balance));
		balance.findViewById(R.id.tv_trade_record).performClick();
		TradeRecordsActivity trades = open(TradeRecordsActivity.class, next(balance));
		ListView list = ((PullToRefreshListView) trades.findViewById(R.id.list)).getRefreshableView();
		// Position header + 1 skips the month heading row. The tap uses the laid-out child at that
		// position.
		int row = list.getHeaderViewsCount() + 1; // the first record, under its month
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		PayRegisterActivity registration = open(PayRegisterActivity.class, next(trades));
		assertEquals("赵丽", text(registration, R.id.tv_doctorName));
		assertEquals("已付款", text(registration, R.id.pay_status));
		registration.findViewById(R.id.tv_bookingRegisterNotice).performClick();
		assertEquals(BookingRegisterGuildlineActivity.class.getName(), next(registration).getComponent().getClassName());
	}

	@Test
	public void feeBeyondTheBalanceStaysUnpaidWithoutThePayChannel() throws Exception {
		FamilyMember member = TestSupport.member(user, "钱九");
		TodayRegistrationActivity pay = registrationFee(member, "GZ10003", "102", 10.0);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.zhifuway).getVisibility());
		// Of the 10.0 fee, 5.0 is still shown as owed. The pay channel therefore appears.
		assertEquals("5.0", text(pay, R.id.alsoneedpay));
		pay.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		// No test-paid flag is set, so the outstanding part isn't paid; no screen opens and the
		// button becomes the retry label.
		assertNull(next(pay));
		assertEquals("重新支付", text(pay, R.id.btn_confirm));
	}

	@Test
	public void cardBalanceTransactionsAndOutpatientBill() throws Exception {
		FamilyMember member = TestSupport.member(user, "张三");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCardBalanceActivity.class)
				.putExtra(PatientCardBalanceActivity.EXTRA_CARD_NO, "GZ10001")
				.putExtra(PatientCardBalanceActivity.EXTRA_FAMILY_ID, String.valueOf(member.id));
		PatientCardBalanceActivity balance = open(PatientCardBalanceActivity.class, intent);
		assertEquals("120.00", text(balance, R.id.tv_balance));
		assertEquals("张三", text(balance, R.id.tv_card_owner));

		balance.findViewById(R.id.tv_trade_record).performClick();
		TradeRecordsActivity trades = open(TradeRecordsActivity.class, next(balance));
		String shown = TestSupport.screenText(trades.getWindow().getDecorView());
		// The transaction list must show the department and the amount of a visit charged to this
		// card.
		assertTrue(shown, shown.contains("心血管内科") && shown.contains("35.5"));

		ListView list = ((PullToRefreshListView) trades.findViewById(R.id.list)).getRefreshableView();
		int row = list.getHeaderViewsCount() + 1; // the first record, under its month
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		InquiryPatientDetailActivity bill = open(InquiryPatientDetailActivity.class, next(trades));
		shown = TestSupport.screenText(bill.getWindow().getDecorView());
		assertTrue(shown, shown.contains("血常规") && shown.contains("20.00"));
	}

	@Test
	public void unknownCardShowsTheServersMessage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCardBalanceActivity.class)
				.putExtra(PatientCardBalanceActivity.EXTRA_CARD_NO, "NOSUCHCARD");
		PatientCardBalanceActivity balance = open(PatientCardBalanceActivity.class, intent);
		// The server's message for an unknown card is shown as a toast on the balance screen.
		assertTrue(ShadowToast.showedToast("医院未查到该就诊卡"));
	}

	@Test
	public void cardTransactionsOpenWithoutAFamilyId() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCardBalanceActivity.class)
				.putExtra(PatientCardBalanceActivity.EXTRA_CARD_NO, "GZ10001");
		PatientCardBalanceActivity balance = open(PatientCardBalanceActivity.class, intent);
		balance.findViewById(R.id.tv_trade_record).performClick();
		// The transactions screen still opens and lists records when no family id is passed.
		TradeRecordsActivity trades = open(TradeRecordsActivity.class, next(balance));
		String shown = TestSupport.screenText(trades.getWindow().getDecorView());
		assertTrue(shown, shown.contains("心血管内科"));
	}

	private PatientCardRechargeActivity topUpScreen(FamilyMember member) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientCardRechargeActivity.class)
				.putExtra(PatientCardRechargeActivity.EXTRA_CARD_NO, "GZ10002")
				.putExtra(PatientCardRechargeActivity.EXTRA_FAMILY_ID, member.id);
		return open(PatientCardRechargeActivity.class, intent);
	}

	@Test
	public void topUpTheCardAndSeeTheTopUpHistory() throws Exception {
		FamilyMember member = TestSupport.member(user, "李四");
		PatientCardRechargeActivity recharge = topUpScreen(member);
		((EditText) recharge.findViewById(R.id.edt_amount)).setText("50");
		recharge.findViewById(R.id.layout_alipay).performClick();
		// The flag is set before recharge is pressed, so the pay call reports success and the
		// screen moves on.
		PayTask.setTestPaid(true);
		recharge.findViewById(R.id.btn_recharge).performClick();
		TestSupport.pump(1500);
		Intent toInfo = next(recharge);
		// The order number travels to the info screen. It is also what the server must be told was
		// paid.
		String orderNo = toInfo.getStringExtra("bsOrderNo");
		CardRoutes.paymentMade(server, orderNo); // the pay channel tells the server

		// The info screen shows success only because paymentMade was called before the screen was
		// opened.
		RecharkInfoActivity info = open(RecharkInfoActivity.class, toInfo);
		assertEquals("50.00", text(info, R.id.tv_amount));
		assertEquals(info.getString(R.string.success), text(info, R.id.tv_status));
		assertEquals("GZ10002", text(info, R.id.tv_card_num));

		// A fresh recharge screen opens the top-up history, which must list the 50.00 just paid.
		PatientCardRechargeActivity again = topUpScreen(member);
		again.findViewById(R.id.tv_pay_record).performClick();
		RechargeRecordActivity records = open(RechargeRecordActivity.class, next(again));
		String shown = TestSupport.screenText(records.getWindow().getDecorView());
		assertTrue(shown, shown.contains("50.00"));
	}

	@Test
	public void weChatTopUpIsShownOnceWeChatAndTheServerConfirmIt() throws Exception {
		FamilyMember member = TestSupport.member(user, "吴十");
		PatientCardRechargeActivity recharge = topUpScreen(member);
		((EditText) recharge.findViewById(R.id.edt_amount)).setText("30");
		recharge.findViewById(R.id.layout_wxpay).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		TestSupport.pump(1500);
		// No intent has been fired yet, so the order number is read from the server instead.
		String orderNo = CardRoutes.lastOrderNo(server);
		CardRoutes.paymentMade(server, orderNo);
		// Both the server and the pay SDK now confirm the payment before the pay entry screen is
		// opened.
		WXAPIFactory.setTestPaid(true);

		open(WXPayEntryActivity.class, new Intent()); // WeChat answers
		TestSupport.pump(1500);
		// Opening the pay entry screen makes the still-open recharge screen start the info screen
		// for the same order.
		Intent toInfo = next(recharge);
		assertEquals(RecharkInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		assertEquals(orderNo, toInfo.getStringExtra("bsOrderNo"));
	}

	@Test
	public void unpaidTopUpOpensNothing() throws Exception {
		FamilyMember member = TestSupport.member(user, "王五");
		PatientCardRechargeActivity recharge = topUpScreen(member);
		((EditText) recharge.findViewById(R.id.edt_amount)).setText("20");
		recharge.findViewById(R.id.layout_wxpay).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		TestSupport.pump(1500);
		// Neither the server nor a pay SDK flag confirms a payment, so the recharge screen starts
		// nothing.
		assertNull(next(recharge));
	}
}
