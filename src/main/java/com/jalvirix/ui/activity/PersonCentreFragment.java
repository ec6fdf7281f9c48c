/*
 * Builds the personal-centre screen: reads the current user from the database, shows nickname,
 * phone and avatar, and wires each row and button to open a user activity. It registers as four
 * EventBus listeners and answers family and category events by posting tasks to handler.
 * CheckRealNameRunnable is one such task and fills authIcon and authText. Profile and settings
 * screens are started for a result, and their replies update the nickname, avatar or settingsFlag.
 * Avatar and nickname are reloaded on every resume.
 */
package com.jalvirix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.listener.CategoryRefreshListener;
import com.jalvirix.listener.ExceptionListener;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.callback.RealNameListener;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.AboutUsActivity;
import com.jalvirix.ui.activity.user.AlterNickNameActivity;
import com.jalvirix.ui.activity.user.FamilyMemberActivity;
import com.jalvirix.ui.activity.user.MyAttentionActivity;
import com.jalvirix.ui.activity.user.MyCollectActivity;
import com.jalvirix.ui.activity.user.MyRegisterHospitalActivity;
import com.jalvirix.ui.activity.user.RealNameActivity;
import com.jalvirix.ui.activity.user.RecommendActivity;
import com.jalvirix.ui.activity.user.UserCommitActivity;
import com.jalvirix.ui.activity.user.UserInfoManagerActivity;
import com.jalvirix.ui.activity.user.UserSettingsActivity;
import com.jalvirix.ui.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心 fragment
 */
public class PersonCentreFragment extends BaseFragment implements View.OnClickListener,FamilyRefreshListener,CategoryRefreshListener,RealNameListener,ExceptionListener {

    private static final String TAG = "PersonCentreFragment";
    /**
     * Request codes that onActivityResult tells apart; each one is handled only together with
     * RESULT_OK.
     */
    private static final int REQUEST_CROP = 102;
    private static final int REQUEST_NICKNAME = 103;
    private static final int REQUEST_EXIT = 104;
    private static final int REQUEST_SETTINGS = 105;
    private UserInfo userInfo;//用户信息
    private TextView nicknameView;
    private ImageView avatarView;
    private ImageView editNicknameIcon;
    private LinearLayout loginLayout;

    private Button recommendButton;
    private ImageView twoDimensionImage;
    private Button realNameButton;
    private LinearLayout registerHospitalLayout;
    private LinearLayout attentionLayout;
    private LinearLayout collectLayout;
    private LinearLayout familyMemberLayout;
    /**
     * authIcon and authText are package-visible because CheckRealNameRunnable writes them.
     */
    ImageView authIcon;
    TextView authText;
    ImageView warnIcon;
    /**
     * Sent to the settings screen as extra "flag" and replaced by its "flag2" result, so the value
     * round-trips between visits; it starts at 0.
     */
    int settingsFlag=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //注册监听
        Logger.log(TAG,"onCreate");
        // Same four listeners as are unregistered in onDestroy; keep both lists in step.
        EventBus.getInstance().register((ExceptionListener) this);
        EventBus.getInstance().register((FamilyRefreshListener) this);
        EventBus.getInstance().register((RealNameListener) this);
        EventBus.getInstance().register((CategoryRefreshListener) this);
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG,"on create view");
        // Every click listener set below goes to onClick, which switches on the clicked view's id.
        View root = inflater.inflate(R.layout.fragment_user_personcentre, container, false);
        avatarView = (ImageView) root.findViewById(R.id.btn_usercenter_usericon);
        RelativeLayout settingbtn = (RelativeLayout) root.findViewById(R.id.btn_setting);
        Button feedbackbtn = (Button) root.findViewById(R.id.btn_feedback);
        Button aboutusbtn = (Button) root.findViewById(R.id.btn_aboutUs);
        editNicknameIcon = (ImageView) root.findViewById(R.id.ic_edit_nickname);
        loginLayout = (LinearLayout) root.findViewById(R.id.layout_user_login);
        registerHospitalLayout = (LinearLayout) root.findViewById(R.id.my_registerhospital);
        attentionLayout = (LinearLayout) root.findViewById(R.id.my_attention);
        collectLayout = (LinearLayout) root.findViewById(R.id.my_collect);
        //familyMemberLayout就是家庭
        familyMemberLayout = (LinearLayout) root.findViewById(R.id.my_familymember);
        //实名认证
        authIcon = (ImageView) root.findViewById(R.id.id_authentication_logo);
        authText = (TextView) root.findViewById(R.id.id_authentication);
        realNameButton = (Button) root.findViewById(R.id.btn_realname);
        warnIcon = (ImageView) root.findViewById(R.id.my_ic_warn_bottom);
        warnIcon.setOnClickListener(this);
        //实名认证就是realNameButton
        realNameButton.setOnClickListener(this);
        registerHospitalLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        familyMemberLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        editNicknameIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        settingbtn.setOnClickListener(this);
        feedbackbtn.setOnClickListener(this);
        aboutusbtn.setOnClickListener(this);
        //推荐
        recommendButton=(Button)root.findViewById(R.id.btn_recommend);
        twoDimensionImage=(ImageView)root.findViewById(R.id.twoimage);
        recommendButton.setOnClickListener(this);
        // Needs recommendButton and twoDimensionImage looked up first, since it sets their
        // visibility.
        updateRecommendVisibility();
        // loadUserInfo never returns null, so with no stored user the reads below see an empty
        // UserInfo.
        userInfo = loadUserInfo();
        nicknameView=(TextView)root.findViewById(R.id.txt_usercenter_username);
        String username = userInfo.getNickName();
        // A blank nickname is shown as "未设置" (not set), the same fallback that onActivityResult
        // and onResume use.
        if (!CommonUtils.isBlank(username)) {
            nicknameView.setText(username);
        }else{
            nicknameView.setText("未设置");
        }
        TextView mobileTextView=(TextView)root.findViewById(R.id.txt_mobile);
        mobileTextView.setText(userInfo.getPhone());
        CommonUtils.displayImage(userInfo.headshotUrl,avatarView);
        // Runs last because the posted check writes authIcon and authText, which are found above.
        checkRealName();
        return root;
    }
    private void updateRecommendVisibility(){
        // Visibility follows isRecommend: "1" shows the button and the image, and anything else
        // hides both. With no state-0 user, both keep their layout visibility.
        UserInfo currentUser= UserDao.findOne(getActivity(),"state=0",null,false);
        if (currentUser!=null){
            if (currentUser.getIsRecommend().equals("1")){
                recommendButton.setVisibility(View.VISIBLE);
                twoDimensionImage.setVisibility(View.VISIBLE);
            }else{
                recommendButton.setVisibility(View.GONE);
                twoDimensionImage.setVisibility(View.GONE);
            }
        }
    }
    //检查用户是否认证过
    final void checkRealName() {
        Logger.log(TAG,"-------isrealname()：--1---");
        // The lookup and view updates happen inside CheckRealNameRunnable, which is posted to
        // handler rather than run inline.
        handler.post(new CheckRealNameRunnable(this));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_usercenter_usericon://更换头像
                Intent myprofileintent = new Intent(getActivity(), UserInfoManagerActivity.class);
                // Opened for a result so onActivityResult can refresh the nickname and avatar
                // after the profile screen closes.
                myprofileintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(myprofileintent, REQUEST_NICKNAME);
                break;
            case R.id.layout_user_login:
                // Screens started this way are not matched in onActivityResult; onResume reloads
                // avatar and nickname when the user comes back.
                startActivityNewTask(UserInfoManagerActivity.class);
                break;
            //更改用户名
            case R.id.ic_edit_nickname:
                startActivityNewTask(AlterNickNameActivity.class);
                break;
            //我的预约挂号
            case R.id.my_registerhospital:
                startActivityNewTask(MyRegisterHospitalActivity.class);
                break;
            case R.id.my_attention:  //我的关注
                startActivityNewTask(MyAttentionActivity.class);
                break;
            case R.id.my_collect: // 我的收藏
                startActivityNewTask(MyCollectActivity.class);
                break;
            case R.id.my_familymember:  //家庭成员
                startActivityNewTask(FamilyMemberActivity.class);
                break;
            case R.id.btn_realname: //我的实名认证
                startActivityNewTask(RealNameActivity.class);
                break;
            //反馈
            case R.id.btn_feedback:
                startActivityNewTask(UserCommitActivity.class);
                break;
            //关于我们
            case R.id.btn_aboutUs:
                startActivityNewTask(AboutUsActivity.class);
                break;
            //设置
            case R.id.btn_setting:
                warnIcon.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), UserSettingsActivity.class);
                intent.putExtra("flag",settingsFlag);
                // SINGLE_TOP stops a second tap from stacking another settings screen when one is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, REQUEST_SETTINGS);
                break;
            //推荐我们
            case R.id.btn_recommend:
                startActivityNewTask(RecommendActivity.class);
                break;
        }
    }

    private UserInfo loadUserInfo() {
        // Falls back to an empty UserInfo when no stored user matches, so callers need no null
        // check.
        UserInfo userInfo = UserDao.findFirstByState0(getActivity());
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop result carries a new image path under "data" and shows it directly, without
        // reloading the user.
        if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Logger.log(TAG, " cropper");
            if (data != null) {
                String newImagePath = data.getStringExtra("data");
                CommonUtils.displayImage(newImagePath, avatarView);
            }
        } else if (requestCode == REQUEST_NICKNAME && resultCode == Activity.RESULT_OK) {
            Logger.log(TAG, " nickname");
            // The nickname comes from the returned "nickname" extra, but the avatar is reloaded
            // from the database.
            if (data != null) {
                String newnickname = data.getStringExtra("nickname");
                Logger.log(TAG, " nickname " + newnickname);
                if (!CommonUtils.isBlank(newnickname)) {
                    nicknameView.setText(newnickname);
                }else{
                    nicknameView.setText("未设置");
                }
            }
            userInfo = loadUserInfo();
            CommonUtils.displayImage(userInfo.headshotUrl,
                    avatarView);
        } else if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            // An exit result is only logged here.
            Logger.log(TAG, " 退出App");
        }else if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK){
            // Stores the settings screen's "flag2" value, or 0 if absent, for the next visit.
            settingsFlag=data.getIntExtra("flag2",0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
		/*
		 * 友盟统计
		 */
        MobclickAgent.onPageStart("个人中心");
        // Reloads the user from the database for the avatar and again for the nickname; any
        // exception here is swallowed, leaving the previous values on screen.
        try {
            String headimg = loadUserInfo().headshotUrl;
            CommonUtils.displayImage(headimg,
                    avatarView);
            if (!CommonUtils.isBlank(loadUserInfo().nickName)) {
                nicknameView.setText(loadUserInfo().nickName);
            }else{
                nicknameView.setText("未设置");
            }
        }catch (Exception e){

        }
    }
    @Override
    public void onPause() {
        // Ends the analytics page that onResume started under the same name, so the two calls must
        // stay paired.
        super.onPause();
		/*
		 * 友盟统计
		 */
        MobclickAgent.onPageEnd("个人中心");
    }
    @Override
    public void onUpdateFamilies() {
        Logger.log(TAG, "onUpdateFamilies");
        // The update itself runs in PersonCentreRefreshTask, posted to handler.
        handler.post(new PersonCentreRefreshTask(this));
    }
    @Override
    public void onDestroy() {
        //注销监听
        EventBus.getInstance().unregister((ExceptionListener) this);
        EventBus.getInstance().unregister((FamilyRefreshListener) this);
        EventBus.getInstance().unregister((RealNameListener) this);
        EventBus.getInstance().unregister((CategoryRefreshListener) this);
        super.onDestroy();
    }


    @Override
    public void onFamilyAdded(FamilyMember familyMember) {
        // A new member reuses the update path; onFamilyDeleted does nothing, and onFamilyChanged
        // posts a different task.
        onUpdateFamilies();
    }
    @Override
    public void onFamilyDeleted(FamilyMember familyMember) {

    }

    @Override
    public void onFamilyChanged() {
        Logger.log(TAG,"onUpdateFamilies");
        // Changes post PersonCentreReloadTask, not the refresh task used for additions.
        handler.post(new PersonCentreReloadTask(this));
    }

    @Override
    public void onCategoryRefresh(boolean isReal,int flag,String errorMessage) {
        // Only flag 1 is acted on: a true isReal posts PersonCentreHideTask and false posts
        // PersonCentreShowTask; errorMessage is not used here.
        if (flag == 1) {
            Logger.log(TAG,"******persioncenter****");
            if (isReal) {
                handler.post(new PersonCentreHideTask(this));
            } else {
                handler.post(new PersonCentreShowTask(this));
            }
        }
    }

}
