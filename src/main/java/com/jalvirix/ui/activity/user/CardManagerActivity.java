/*
 * Lists the medical cards that one family member holds at one hospital and lets the user add
 * another card. onCreate must set user before loadMedicalCards runs. loadMedicalCards also stores
 * the family member that a later add request uses. When there are no cards, an add prompt is shown
 * and becomes the list's empty view. Listener callbacks are posted to handler2 as tasks, and the
 * EventBus registration made in onCreate is undone in onDestroy. A card returned from
 * AddMedicalcardActivity is sent through familyClient, with the hospital code looked up by name.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.MedicalCardListener;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.MedicalCardAdapter3;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会员卡管理界面
 */
public class CardManagerActivity extends BaseActivity implements MedicalCardListener {

    /** ListView对象 */
    private ListView cardListView;
    /** 就诊卡列表 */
    List<MedicalCard> medicalCards = new ArrayList<MedicalCard>();
    /** 用户信息 */
    UserInfo user;
    /** 适配器 */
    MedicalCardAdapter3 cardAdapter;

    /**
     * Filled each time a card is added, from hospitals whose ismedicalcard is 1. Keys are hospital
     * names, so a later hospital with the same name replaces the earlier code.
     */
    HashMap<Object, Object> hospitalCodeMap = new HashMap<Object, Object>(); // 医院名称，医院代码键值对
    private static final int REQUEST_ADD_CARD = 6;

    /**
     * Created with RequestType.FAMILY; addMedicalCard responses go to a FamilyCallback.
     */
    private FamilyService familyClient = new RequestBuilder<FamilyService>().create(RequestBuilder.RequestType.FAMILY);

    private final String TAG12 = "CardManagerActivity";

    String selectedHospitalName;

    /**
     * Family member whose cards are listed; set in loadMedicalCards and read when a new card is
     * submitted.
     */
    FamilyMember family;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cards);
        CommonUtils.bindBackButton(CardManagerActivity.this);
        cardListView = (ListView) findViewById(R.id.list_friends);
        user = UserDao.findFirstByState0(CardManagerActivity.this);

        // Runs after user is assigned because the query filters on its userId.
        medicalCards = loadMedicalCards();
        Logger.debug(TAG12, "onCreate(medicalCardList)=" + medicalCards.size());
        if (medicalCards.size() == 0) {
            showEmptyView();
        }

        // 在构造函数中设置一些参数信息
        cardAdapter = new MedicalCardAdapter3(this, medicalCards, handler2);

        // 为ListView对象设置适配器对信息进行展示
        cardListView.setAdapter(cardAdapter);

        // 登记接收事件
        EventBus.getInstance().register(this);

    }

    /** 获取就诊卡列表 */
    public List<MedicalCard> loadMedicalCards() {
        List<MedicalCard> allMedicalCards = new ArrayList<MedicalCard>();

        // The member id comes from the int extra named extra, defaulting to -1; cards store it as
        // text in subjection, so the query quotes it as a string.
        int fid = getIntent().getIntExtra("extra", -1);
        String hospitalCode = getIntent().getStringExtra("hospitalCode");
        family = FamilyDao.query(CardManagerActivity.this,
                "familyid" + "=" + fid, null, false);

        Logger.debug(TAG12, "hospitalCode=" + hospitalCode);
        // A missing hospitalCode extra becomes the text null through String.valueOf and is matched
        // as that literal.
        List<MedicalCard> tmpFamilies = MedicalCardDao.queryList(CardManagerActivity.this,
                "subjection" + "='" + fid + "'" + " AND "
                        + "userID" + "='" + user.getUserId() + "'" + " AND "
                        + "hospitalCode" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(hospitalCode)),
                "hospitalName", true);

        Logger.debug(TAG12, "tmpFamilies=" + tmpFamilies);
        // A null DAO result is treated as no cards, so callers always get a non-null list.
        if (tmpFamilies != null) {
            allMedicalCards.addAll(tmpFamilies);
        }
        return allMedicalCards;
    }

    // 添加会员卡
    public void gotoaddfriend(View v) {
        Intent intent = new Intent(CardManagerActivity.this, AddMedicalcardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", "添加就诊卡");
        startActivityForResult(intent, REQUEST_ADD_CARD);
    }

    // ///////////////////////////
    // MedicalCardListener
    @Override
    public void onLoadSuccess() {
        handler2.post(new CardLoadSuccessTask(this));
    }

    @Override
    public void onLoadFailure() {
        handler2.post(new CardLoadFailureTask(this));
    }

    /** 在没有会员卡的时候，显示添加会员卡的视图 */
    final void showEmptyView() {
        View emptyView = findViewById(R.id.ll_addSelfOrFriend);
        emptyView.setVisibility(View.VISIBLE);
        // As the list's empty view, the prompt is shown by the ListView itself whenever the
        // adapter has no rows.
        cardListView.setEmptyView(emptyView);

        ((Button) findViewById(R.id.addSelfOrFriend))
                .setOnClickListener(new AddCardClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter first, then unregisters from EventBus, then calls super.
        cardAdapter.release();
        // 取消接收事件
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
        case REQUEST_ADD_CARD:
            // Only an OK result is handled; both extras are read as CharSequence and converted to
            // String.
            if (resultCode == RESULT_OK) {
                String hospitalname = result.getCharSequenceExtra("strHospital").toString();
                String strMedicalCard = result.getCharSequenceExtra("strMedicalCard").toString();
                Logger.debug(TAG12, "新的添加就诊卡交互UI返回hospitalname" + hospitalname + ";strMedicalCard"
                        + strMedicalCard);
                List<Hospital> hospital = HospitalDao.query(CardManagerActivity.this,
                        "ismedicalcard" + "='1'", null, false);
                List<String> hospitalNameList = new ArrayList<String>();
                for (Hospital temphospital : hospital) {
                    hospitalNameList.add(temphospital.name);
                    hospitalCodeMap.put(temphospital.name, temphospital.code);
                }
                selectedHospitalName = hospitalname;
                // The returned hospital name is turned into its code through the map built just
                // above, and the card is then submitted with the stored family member's id.
                String hospitalCode = hospitalCodeMap.get(selectedHospitalName).toString();
                familyClient.addMedicalCard(CardManagerActivity.this, String.valueOf(family.id), strMedicalCard,
                        selectedHospitalName, hospitalCode, new FamilyCallback(
                                CardManagerActivity.this));
            }
            break;

        default:
            break;
        }
    }
}
