/*
 * Shows the message centre list. onCreate checks the network: when online it shows a loading
 * dialog and requests the message list from the user service with a MessageListCallback, and when
 * offline it binds the messages already stored through MessageDao. initViews loads every stored
 * message into a MessageCentreAdapter and shows an empty text and image when there are none.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.MessageDao;
import com.jalvirix.entities.Message;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.activity.message.MessageBaseActivity;
import com.jalvirix.ui.adapter.MessageCentreAdapter;
import com.jalvirix.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCentreActivity extends MessageBaseActivity {

    private static final String TAG = "MessageCentreActivity";
    /**
     * 消息ListView
     */
    private ListView messageList;

    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * 消息列表
     */
    List<Message> messages = new ArrayList<Message>();

    private MessageCentreAdapter messageAdapter;
    public static String USER_ID;
    public static String USER_NAME;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_messagecentre);
        CommonUtils.isFirstLaunch(this);
        // 请求消息列表
        requestMessageList();
    }

    /**
     * <p>
     * Title: requestMessageList
     * </p>
     * <p>
     * Description: 检查网络并请求消息列表
     * </p>
     */
    private void requestMessageList() {
        // When offline, a toast is shown and the stored messages are bound. No request is sent and
        // the loading dialog is not opened.
        if (NetworkUtils.isNetworkAvailable(MessageCentreActivity.this)) {
            showLoadingDialog(MessageCentreActivity.this);
            // A new USER-type client is built for each request, and the callback receives this
            // activity.
            UserService userClient = new RequestBuilder<UserService>().setRequestType(RequestType.USER);
            userClient.request(this, AppConstants.MESSAGE_URL, new MessageListCallback(this));
        } else {
            ToastUtils.show(MessageCentreActivity.this, R.string.check_net, Toast.LENGTH_SHORT);
            initViews();
        }
    }

    /**
     * <p>
     * Title: initViews
     * </p>
     * <p>
     * Description: 初始化消息界面
     * </p>
     */
    final void initViews() {
        messageList = (ListView) findViewById(R.id.list_messages);
        messages = MessageDao.findAll(MessageCentreActivity.this);//获取消息列表，无消息时显示空视图
        // messages is replaced by the DAO result, so findAll must return a list rather than null;
        // for an empty list the text and image are made visible and the text becomes the list's
        // empty view.
        if (messages.size() == 0) {
            emptyText = (TextView) findViewById(R.id.empty_tv);
            emptyImage = (ImageView) findViewById(R.id.empty_img);
            emptyText.setText(R.string.no_data);
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
            messageList.setEmptyView(emptyText);
        }
        // The adapter is bound even to an empty list, so the ListView falls back to its empty
        // view.
        messageAdapter = new MessageCentreAdapter(MessageCentreActivity.this, messages);
        messageList.setAdapter(messageAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first; after that the result is only logged, with a second log line for
        // RESULT_OK and no other change.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "1进来了哦");
        if (resultCode == RESULT_OK) {
            Logger.log(TAG, "2进来了哦");
        }
    }

}
