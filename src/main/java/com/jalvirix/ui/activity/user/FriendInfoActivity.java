/*
 * Shows and edits the profile of one family member. onCreate loads the member from FamilyDao using
 * the intent's "id" extra, fills the text views, the insurance card block and the medical card
 * list, and registers with EventBus. Taps go through onClick, which opens an editor activity with
 * a request code. onActivityResult reads the editor's result and sends it through familyService
 * with a callback object for that field, while the portrait goes from gallery to crop to display.
 * The member is kept in the static currentFamily, which openCropImage and the medical card adapter
 * also receive, and onDestroy undoes what onCreate set up.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalCardDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.MedicalCardAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.gallery.activity.GalleryActivity;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 朋友的详细信息
 */
public class FriendInfoActivity extends BaseActivity implements View.OnClickListener,FamilyRefreshListener {

    /**
     * Request codes for startActivityForResult; onActivityResult matches each code together with
     * RESULT_OK to one update, so every code here must stay distinct, including from 101 and 102
     * below.
     */
    private static final int REQUEST_UPDATE_REAL_NAME = 1;
    private static final int REQUEST_UPDATE_ID_CARD = 2;
    private static final int REQUEST_UPDATE_MOBILE = 3;
    private static final int REQUEST_ADD_INSURANCE_CARD = 4;
    private static final int REQUEST_UPDATE_INSURANCE_CARD = 5;
    private static final int REQUEST_ADD_MEDICAL_CARD = 6;
    private static final int REQUEST_MODIFY_MEDICAL_CARD = 7;
    private static final int REQUEST_UPDATE_HEIGHT = 8;
    private static final int REQUEST_UPDATE_WEIGHT = 9;
    private static final int REQUEST_UPDATE_BLOOD_TYPE = 10;
    private static final int REQUEST_UPDATE_RELATION = 11;
    private static final int REQUEST_SCAN_RESULT = 12;
    private static final String TAG17 = "FriendInfoActivity";
    private static final String DELETE_INSURANCE_ID_KEY = "delete_insuranceid";
    private static final String MODIFY_INSURANCE_ID_KEY = "modify_insuranceid";
    private static final String ADD_INSURANCE_ID_KEY = "add_insuranceid";
    /**
     * Used both as the boolean extra sent to GalleryActivity and as the name of the path extra
     * read back from its result.
     */
    private static final String HEAD_PORTRAIT_KEY = "head_portrait";
    /**
     * Portrait flow codes: 101 for picking from the gallery, 102 for the crop step that follows a
     * successful pick.
     */
    private static final int REQUEST_PICK_PORTRAIT = 101;
    private static final int REQUEST_CROP_PORTRAIT = 102;
    private static final String EXTRA_FAMILY_KEY = AppConstants.EXTRA_FAMILY;
    private static final String EXTRA_NAME_KEY = AppConstants.EXTRA_NAME;
    private static final String EXTRA_RESULT_KEY = AppConstants.EXTRA_RESULT;
    private static final String EXTRA_DATA_KEY = AppConstants.EXTRA_DATA;

    ImageView friendIcon;
    Button completeInfoButton;
    TextView friendNameView;
    private String friendName;
    TextView realNameView;
    TextView idCardView;
    TextView genderView;
    TextView birthdayView;
    TextView mobileView;
    TextView heightView;
    TextView weightView;
    TextView bloodTypeView;
    TextView relationView;
    UserInfo currentUser;
    String userId;
    String userName;
    String familyId;
    /**
     * Static, so it can be reached without this instance; onCreate replaces it every time an
     * instance is created.
     */
    public static FamilyMember currentFamily;
    String insuranceNumber;
    Button addInsuranceButton;
    Button addMedicalCardButton;
    LinearLayout insuranceCardLayout;
    TextView insuranceCardNumView;
    ImageView insuranceCardModifyIcon;
    ImageView insuranceCardDeleteIcon;
    LayoutInflater inflater;
    View emptyView;
    /**
     * Order matters: selectedGender is an index into this array, 0 for 男 and 1 for 女, and is
     * passed as the pre-checked item of the gender dialog.
     */
    String[] genderOptions = new String[]{"男", "女"};
    List<MedicalCard> medicalCards;
    String selectedHospital;
    ListView medicalCardList;
    MedicalCardAdapter medicalCardAdapter;
    private boolean loaded;
    private String pendingValue;
    private int pendingIndex;
    /**
     * Maps hospital name to code. It is refilled from HospitalDao on each medical card result and
     * never cleared, so entries accumulate and a later row with the same name replaces the earlier
     * code.
     */
    HashMap<Object, Object> hospitalCodes = new HashMap<Object, Object>();
    /**
     * Matches a non-empty string made only of characters in the CJK range U+4E00 to U+9FA5, ASCII
     * letters, digits and the middle dot U+00B7.
     */
    private Pattern namePattern = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9\\\u00b7]+$");
    FamilyService familyService= (FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY);
    /**
     * Calls keyed by name; cancelRequests cancels every value stored here when the activity is
     * destroyed.
     */
    Map<String, Call> pendingRequests = new HashMap<String, Call>();
    int selectedGender = 0;
    private LinearLayout genderLayout;//性别布局
    /**
     * Static copy of insuranceNumber, set in onCreate from the member loaded there.
     */
    public static String currentInsuranceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_friends_basicinfo);
        CommonUtils.bindBackButton(this);
        inflater = LayoutInflater.from(this);
        //头像
        friendIcon = (ImageView) findViewById(R.id.riv_friendIcon);
        friendIcon.setOnClickListener(this);
        completeInfoButton = (Button) findViewById(R.id.btn_infoCompletion);
        //姓名
        friendNameView = (TextView) findViewById(R.id.tv_friendName);
        //真实姓名
        realNameView = (TextView) findViewById(R.id.tv_friendRealName);
        //与查看者的关系
        relationView = (TextView) findViewById(R.id.tv_friendRelation);
        //身份证号
        idCardView = (TextView) findViewById(R.id.tv_friendSFZNum);
        //性别
        genderView = (TextView) findViewById(R.id.tv_friendGender);
        //出生日期
        birthdayView = (TextView) findViewById(R.id.tv_friendBirthday);
        //手机号码
        mobileView = (TextView) findViewById(R.id.tv_friendMobile);
        //身高
        heightView = (TextView) findViewById(R.id.tv_height);
        //体重
        weightView = (TextView) findViewById(R.id.tv_weight);
        //血型
        bloodTypeView = (TextView) findViewById(R.id.tv_bloodType);
        //性别布局
        genderLayout = (LinearLayout) findViewById(R.id.modify_sex);
        //点击姓名栏
        findViewById(R.id.ll_realName).setOnClickListener(this);
        //点击身份证栏
        findViewById(R.id.ll_SFZNum).setOnClickListener(this);
        //点击手机号码栏
        findViewById(R.id.ll_mobile).setOnClickListener(this);
        //点击身高栏
        findViewById(R.id.ll_height).setOnClickListener(this);
        //点击体重栏
        findViewById(R.id.ll_weight).setOnClickListener(this);
        //点击血型栏
        findViewById(R.id.ll_bloodType).setOnClickListener(this);
        //点击成员关系栏
        findViewById(R.id.ll_Relation).setOnClickListener(this);
        //点击性别栏
        genderLayout.setOnClickListener(this);

        // Bundle.getInt returns 0 when the "id" extra is absent, so the lookup would then run with
        // familyid '0'.
        int memberId = getIntent().getExtras().getInt("id");
        //获取当前查看的成员
        currentFamily = FamilyDao.query(this, "familyid='" + memberId + "'", null, false);
        // friendName feeds both the name header and the real-name row, so both rows show the
        // member's name field.
        friendName = currentFamily.name;
        insuranceNumber = currentFamily.insuranceId;
        currentInsuranceNumber = insuranceNumber;
        //显示头像
        CommonUtils.displayImage(currentFamily.headshotUrl, friendIcon);
        //显示完整度
        completeInfoButton.setText(currentFamily.infoCompletion);
        //显示姓名
        friendNameView.setText(friendName);
        //显示真实姓名
        realNameView.setText(friendName);
        //与查看者的关系
        relationView.setText(currentFamily.relation);
        //显示身份证号
        idCardView.setText(currentFamily.idCard);
        // The gender text set here is read back just below to pick the dialog's pre-selected
        // index: exactly 男 gives 0, and anything else, including an empty value, gives 1.
        genderView.setText(currentFamily.gender);
        birthdayView.setText(currentFamily.birthday);
        //显示手机号码
        mobileView.setText(currentFamily.mobile);
        //显示性别
        if (genderView.getText().toString().equals("男")) {
            selectedGender = 0;
        } else {
            selectedGender = 1;
        }
        //显示身高
        if (currentFamily.height.equals("0") || currentFamily.height.equals("0.0") || currentFamily.height.equals("0.00")) {
            // A stored height of "0", "0.0" or "0.00" counts as unset and shows as blank. Any
            // other string gets a unit, so "170" shows as "170cm".
            heightView.setText("");
        } else {
            heightView.setText(currentFamily.height + "cm");
        }
        //显示体重
        if (currentFamily.weight.equals("0") || currentFamily.weight.equals("0.0") || currentFamily.weight.equals("0.00")) {
            // Weight follows the same rule: the three zero spellings blank the row, and otherwise
            // "kg" is appended, so "65.5" becomes "65.5kg".
            weightView.setText("");
        } else {
            weightView.setText(currentFamily.weight + "kg");
        }
        //显示血型
        if (CommonUtils.isBlank(currentFamily.bloodType)) {
            // A blank blood type is shown as empty text instead of the raw stored value.
            bloodTypeView.setText("");
        } else {
            bloodTypeView.setText(currentFamily.bloodType);
        }
        //获取当前用户
        currentUser = UserDao.findOne(this, "state=0", null, false);

        // Only the real-name, ID card and mobile icons get this activity as their click listener.
        // The relation icon is only shown or hidden here; its row handles the tap.
        ImageView realNameUpdateIcon = (ImageView) findViewById(R.id.btn_updateRealName);
        ImageView idCardUpdateIcon = (ImageView) findViewById(R.id.btn_updateidCID);
        ImageView mobileUpdateIcon = (ImageView) findViewById(R.id.btn_updateMobile);
        ImageView relationUpdateIcon = (ImageView) findViewById(R.id.btn_updateRelation);
        //真实姓名更改图标
        realNameUpdateIcon.setOnClickListener(this);
        //userType为1时隐藏手机号码和关系的更改图标
        if (currentFamily.isRegBySelf == 1) {
            // A member with isRegBySelf 1 has the mobile and relation icons hidden. INVISIBLE
            // keeps their space, so the rows keep their layout, and onClick also ignores the
            // relation row in this case.
            mobileUpdateIcon.setVisibility(View.INVISIBLE);
            relationUpdateIcon.setVisibility(View.INVISIBLE);
        } else {
            mobileUpdateIcon.setVisibility(View.VISIBLE);
            relationUpdateIcon.setVisibility(View.VISIBLE);
        }
        //更改身份证图标
        idCardUpdateIcon.setOnClickListener(this);
        //更改手机号码图标
        mobileUpdateIcon.setOnClickListener(this);
        //当前用户的id
        userId = currentUser.getUserId();
        //当前用户的名字
        userName = currentUser.getNickName();
        //当前查看的好友的ID
        familyId = String.valueOf(currentFamily.id);

        //社保卡相关
        insuranceCardLayout = (LinearLayout) findViewById(R.id.ll_insuranceCard);
        insuranceCardNumView = (TextView) findViewById(R.id.tv_insuranceCardNum);
        insuranceCardModifyIcon = (ImageView) findViewById(R.id.iv_insuranceCardModify);
        insuranceCardDeleteIcon = (ImageView) findViewById(R.id.iv_insuranceCardDel);
        addInsuranceButton = (Button) findViewById(R.id.btn_insuranceCard);
        addInsuranceButton.setOnClickListener(this);
        //显示社保卡
        if (CommonUtils.isBlank(insuranceNumber)) {
            // With no insurance number, the card row is hidden and the add button is offered. With
            // a number it is the reverse, and the number is shown.
            insuranceCardLayout.setVisibility(View.GONE);
            addInsuranceButton.setVisibility(View.VISIBLE);
        } else {
            insuranceCardLayout.setVisibility(View.VISIBLE);
            addInsuranceButton.setVisibility(View.GONE);
            insuranceCardNumView.setText(insuranceNumber);
        }
        // The modify and delete icons get their own listener objects built with this activity, so
        // their taps do not go through onClick below.
        insuranceCardModifyIcon.setOnClickListener(new FriendInfoInsuranceClickListener(this));
        insuranceCardDeleteIcon.setOnClickListener(new DeleteCardDialogListener(this));


        //添加就诊卡布局
        medicalCardList = (ListView) findViewById(R.id.list_medicalCards);
        //当前被查看好友的就诊卡
        medicalCards = MedicalCardDao.queryList(this, "subjection='" + familyId + "'", null, false);
        // Cards belong to the member whose id is stored in their subjection column. The adapter
        // gets handler2 and currentFamily along with the list.
        medicalCardAdapter = new MedicalCardAdapter(this, medicalCards, handler2, currentFamily);
        medicalCardList.setAdapter(medicalCardAdapter);
        medicalCardAdapter.notifyDataSetChanged();
        // resizeListView hands the list to ListViewUtils to set its height. It runs only after the
        // adapter holds the queried cards.
        resizeListView(medicalCardList, medicalCardAdapter, medicalCards.size());

        //为好友新增就诊卡
        addMedicalCardButton = (Button) findViewById(R.id.btn_medicalCard);
        addMedicalCardButton.setOnClickListener(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getInstance().register(this);
    }

    /**
     * @param listView            列表
     * @param medicalCardAdapter  adapter
     * @param length              列表长度
     * @Description: 计算medicalcardlist高度
     */
    void resizeListView(ListView listView, MedicalCardAdapter medicalCardAdapter, int length) {
        ListViewUtils.setListViewHeight(listView, 0, 0);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Each editable row and its icon share one case, so both open the same editor with the
        // same request code. The CharSequence passed to startActivityWithResult is sent as the
        // "extra" value: the card screens get a text, and the field editors get an empty string.
        switch (v.getId()) {
            case R.id.modify_sex:
                showGenderDialog();
                break;
            case R.id.riv_friendIcon:
                openGallery();
                break;
            case R.id.ll_realName:
            case R.id.btn_updateRealName:
                startActivityWithResult(UpdateRealNameActivity.class, REQUEST_UPDATE_REAL_NAME, "");
                break;
            case R.id.ll_SFZNum:
            case R.id.btn_updateidCID:
                startActivityWithResult(UpdateSFZNumActivity.class, REQUEST_UPDATE_ID_CARD, "");
                break;
            case R.id.ll_mobile:
            case R.id.btn_updateMobile:
                startActivityWithResult(UpdateMobileActivity.class, REQUEST_UPDATE_MOBILE, "");
                break;
            case R.id.ll_height:
                startActivityWithResult(UpdateHeightActivity.class, REQUEST_UPDATE_HEIGHT, "");
                break;
            case R.id.ll_weight:
                startActivityWithResult(UpdateWeightActivity.class, REQUEST_UPDATE_WEIGHT, "");
                break;
            case R.id.ll_bloodType:
                startActivityWithResult(BloodTypeActivity.class, REQUEST_UPDATE_BLOOD_TYPE, "");
                break;
            case R.id.ll_Relation:
                // The relation can only be changed when isRegBySelf is not 1, which matches the
                // icon hidden in onCreate.
                if (currentFamily.isRegBySelf != 1)
                {
                    startActivityWithResult(ChooseRelationActivity.class, REQUEST_UPDATE_RELATION, "");
                }
                break;
            case R.id.btn_medicalCard:
                startActivityWithResult(AddMedicalcardActivity.class, REQUEST_ADD_MEDICAL_CARD, "添加就诊卡");
                break;
            case R.id.btn_insuranceCard:
                startActivityWithResult(AddInsurancecardActivity.class, REQUEST_ADD_INSURANCE_CARD, "添加社保卡");
                break;
            default:
                break;
        }
    }

    //显示性别对话框
    private void showGenderDialog() {
        //构建性别选择对话框
        AlertDialog.Builder genderDialog = new AlertDialog.Builder(this);
        genderDialog.setTitle("选择性别");
        // The checked item starts at selectedGender, and the choice is handled by a listener built
        // with this activity.
        genderDialog.setSingleChoiceItems(genderOptions, selectedGender, new ChoiceDialogListener(this));
        genderDialog.create().show();
    }

    private void cancelRequests() {
        // Cancels each OkHttp call still stored in pendingRequests; onDestroy calls this first.
        for (Call pendingRq : pendingRequests.values()) {
            pendingRq.cancel();
        }
    }

    void updateGender(String gender) {
        // Sends the new gender for familyId. LabelUpdateCallback is given the same gender string
        // along with this activity.
        familyService.updateGender(this, familyId, gender, new LabelUpdateCallback(this, gender));
    }

    
    private void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(HEAD_PORTRAIT_KEY, true);
        // FLAG_ACTIVITY_SINGLE_TOP keeps a second copy of the target from being stacked if it is
        // already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_PICK_PORTRAIT);
    }

    private void openCropImage(String path) {
        Intent intent = new Intent(this, CropImageForFriendActivity.class);
        // The crop screen gets the picked file path under "data", and the member goes into a
        // Bundle through putSerializable.
        intent.putExtra("data", path);
        Bundle bundle =new Bundle();
        bundle.putSerializable("family",currentFamily);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CROP_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches are tested in order and each needs RESULT_OK, so a cancelled editor or a
        // request code without a branch does nothing.
        if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                // The gallery returns the chosen path under the same key that flagged the request.
                // An empty path is only logged, and the crop step is skipped.
                String path = data.getStringExtra(HEAD_PORTRAIT_KEY);
                if (!TextUtils.isEmpty(path)) {
                    Logger.info(TAG17, " path : " + path);
                    openCropImage(path);
                } else {
                    Logger.warn(TAG17, " the path is not valid. ");
                }
            }
        } else if (requestCode == REQUEST_CROP_PORTRAIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("data");
                if (!TextUtils.isEmpty(path)) {
                    // The cropped file is decoded and shown at once. setResult then passes the
                    // crop's intent on as this screen's own result, even when the path was empty.
                    friendIcon.setImageBitmap(CommonUtils.loadGalleryBitmap(path, friendIcon));
                }
                setResult(Activity.RESULT_OK, data);
            }
        } else if (requestCode == REQUEST_UPDATE_REAL_NAME && resultCode == Activity.RESULT_OK) {
            //更新个人姓名
            String info = data.getCharSequenceExtra("result").toString();
            // Field edits follow one pattern: the editor returns its text in the "result" extra,
            // and that text is sent for familyId with a callback object. No view is changed in
            // this method for these fields.
            familyService.updateRealName(this, familyId, info, new AddressUpdateCallback(this, info));
        } else if (requestCode == REQUEST_UPDATE_ID_CARD && resultCode == Activity.RESULT_OK) {
            //更新个人身份证号
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateIdCard(this, familyId, info, new ProfileRefreshCallback(this, info));
        } else if (requestCode == REQUEST_UPDATE_MOBILE && resultCode == Activity.RESULT_OK) {
            //更新个人手机号码
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateMobile(this, familyId, info, new ProfileUpdateCallback(this));
        } else if (requestCode == REQUEST_ADD_INSURANCE_CARD && resultCode == Activity.RESULT_OK) {
            //添加社保卡
            String info = data.getCharSequenceExtra("result").toString();
            // Adding and replacing the insurance card send the same updateInsuranceCard request;
            // only the callback object differs.
            familyService.updateInsuranceCard(this, familyId, info, new ProfileSaveCallback(this));
        } else if (requestCode == REQUEST_UPDATE_INSURANCE_CARD && resultCode == Activity.RESULT_OK) {
            //更新社保卡
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateInsuranceCard(this, familyId, info, new InsuranceCardUpdateCallback(this));
        } else if (requestCode == REQUEST_ADD_MEDICAL_CARD && resultCode == Activity.RESULT_OK) {
            //添加就诊卡
            String newHospitalName = data.getCharSequenceExtra("strHospital").toString();
            String newMedicalCardNumber = data.getCharSequenceExtra("strMedicalCard").toString();
            Logger.info(TAG17, "新的添加就诊卡交互UI返回hospitalname" + newHospitalName + ";strMedicalCard" + newMedicalCardNumber);
            //获取全部医院对应的编码
            List<Hospital> hospitals = HospitalDao.query(this, "ismedicalcard='1'", null, false);
            List<String> hospitalNames = new ArrayList<String>();
            for (Hospital hp : hospitals) {
                hospitalNames.add(hp.name);
                hospitalCodes.put(hp.name, hp.code);
            }
            selectedHospital = newHospitalName;
            String hospitalCode = hospitalCodes.get(selectedHospital).toString();
            // The card number, the hospital name and its looked-up code are sent together for
            // familyId.
            familyService.addMedicalCard(this, familyId, newMedicalCardNumber, selectedHospital, hospitalCode, new FriendInfoAddMedicalCardCallback(this));
        } else if (requestCode == REQUEST_MODIFY_MEDICAL_CARD && resultCode == Activity.RESULT_OK) {
            //修改就诊卡
            String newHospitalName = data.getCharSequenceExtra("strHospital").toString();
            String newMedicalCardNumber = data.getCharSequenceExtra("strMedicalCard").toString();
            Logger.info(TAG17, "新的修改就诊卡交互UI返回hospitalname" + newHospitalName + ";strMedicalCard" + newMedicalCardNumber);
            //获取全部医院对应的编码
            List<Hospital> hospitals = HospitalDao.query(this, "ismedicalcard='1'", null, false);
            for (Hospital hp : hospitals) {
                hospitalCodes.put(hp.name, hp.code);
            }
            selectedHospital = newHospitalName;
            String hospitalCode = hospitalCodes.get(selectedHospital).toString();
            // currentFamily.id is the same value as familyId. The adapter's static selectedValue
            // is passed alongside, and hospitalCode and the new number are also handed to the
            // callback.
            familyService.modifyMedicalCard(this, String.valueOf(currentFamily.id), MedicalCardAdapter.selectedValue, hospitalCode, selectedHospital, newMedicalCardNumber, new FriendInfoEditMedicalCardCallback(this,hospitalCode,newMedicalCardNumber));
        } else if (requestCode == REQUEST_UPDATE_HEIGHT && resultCode == Activity.RESULT_OK) {
            //更新身高
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateHeight(this, familyId, info, new FriendInfoEditHeightCallback(this,info));
        } else if (requestCode == REQUEST_UPDATE_WEIGHT && resultCode == Activity.RESULT_OK) {
            //体重
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateWeight(this, familyId, info, new RemarkUpdateCallback(this,info));
        } else if (requestCode == REQUEST_UPDATE_BLOOD_TYPE && resultCode == Activity.RESULT_OK) {
            //血型
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateBloodType(this, familyId, info, new AliasUpdateCallback(this,info));
        } else if (requestCode == REQUEST_UPDATE_RELATION && resultCode == Activity.RESULT_OK) {
            //更新成员关系
            String info = data.getCharSequenceExtra("result").toString();
            familyService.updateRelation(this, familyId, info, new StatusUpdateCallback(this,info));
        } else if (requestCode == REQUEST_SCAN_RESULT && resultCode == Activity.RESULT_OK) {
            data.getCharSequenceExtra("result").toString();
        }
    }

    /**
     * @return 当前登录的用户
     */
    private UserInfo loadCurrentUser() {
        // Never returns null: when no user matches, an empty UserInfo is returned instead.
        UserInfo user = UserDao.findFirstByState0(this);
        if (user == null) {
            user = new UserInfo();
        }
        return user;
    }

    @Override
    public void onFamilyAdded(FamilyMember family) {
        // Null members are ignored. Otherwise the refresh is posted to handler2 instead of running
        // inline, so onDestroy's removeCallbacksAndMessages drops it if the screen closes first.
        if(family!=null){
            handler2.post(new InfoRefreshRunnable(this,family));
        }
    }

    @Override
    public void onFamilyDeleted(FamilyMember family) {
        
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: cancel network calls, drop queued handler2 work and leave the event bus
        // before the base class tears down.
        cancelRequests();
        handler2.removeCallbacksAndMessages(null);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The int named resultCode is used as the request code that onActivityResult later receives,
     * and ex travels as the "extra" extra.
     */
    void startActivityWithResult(Class clazz, int resultCode, CharSequence ex) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", ex);
        startActivityForResult(intent, resultCode);
    }
}
