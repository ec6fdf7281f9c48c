/*
 * List adapter for the message centre, and the shared hub for its click listener, callbacks and
 * runnables. Each row shows a message's content and send time, grey once its state is not "0", and
 * gets a MessageClickListener. The adapter holds the state those helpers share: the Handler they
 * post UI work to, the loading dialog, the current record and the last bound view holder. It also
 * turns a report reply into a MedicalLRecord and its attachments, deleting matching rows in the
 * local database before saving the new ones.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.Message;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.MessageCentreActivity;
import com.jalvirix.ui.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心列表适配器
 */
public class MessageCentreAdapter extends BaseAdapter {
    Context context;
    List<Message> messages;
    protected static final String TAG = "MessageCentreAdaptera";
    /**
     * Overwritten on every getView call, so it always holds the row bound most recently;
     * MessageReadRunnable colours this holder's text.
     */
    MessageViewHolder holder;
    protected LoadingDialog loadingDialog = null;
    /**
     * Made when the adapter is constructed, so it posts to that thread's Looper; the network
     * callbacks send their UI work through it.
     */
    protected Handler handler = new Handler();
    /**
     * Set by MessageReportCallback to the record whose detail it opens.
     */
    MedicalLRecord currentRecord;
    Activity activity;

    public MessageCentreAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
        // The context is cast here, so the adapter must be built with an Activity.
        activity = (Activity) context;

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        // getItem always returns null, so callers read rows from messages directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new MessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_user_messagecentre, null);
            holder.contentLayout = (LinearLayout) convertView
                    .findViewById(R.id.infoContent_ll);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_msgcontent);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_sendtime);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        // State "0" draws the content in black; any other value, including null, draws it in grey
        // #d2d2d2.
        if ("0".equals(messages.get(position).state)) {
            holder.contentView.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.contentView.setTextColor(Color.parseColor("#d2d2d2"));
        }
        holder.contentView.setText(messages.get(position).msgcontent);
        holder.timeView.setText(messages.get(position).sendtime);
        // A new listener is attached on every bind, so a recycled row always carries its current
        // position.
        holder.contentLayout.setOnClickListener(new MessageClickListener(this, position));
        return convertView;
    }

    static final class MessageViewHolder {
        public LinearLayout contentLayout;
        public TextView contentView;
        public TextView timeView;
    }

    /**
     * 同步未读消息数
     */
    protected void updateUnreadCount(int count) {
        // The count is written to the first user found in state 0 and saved back.
        UserInfo userInfo = UserDao.findFirstByState0(context);
        userInfo.setUnreadCount(count);
        UserDao.save(context, userInfo);
    }

    /**
     * 跳转到登陆页面
     */
    protected void redirectToLogin(Context context) {
        // Posting moves the redirect onto the handler's thread, so network callbacks can call
        // this.
        handler.post(new LoginRedirectRunnable(this, context));
    }

    /**
     * 消息查看完毕
     */
    protected void finishWithResult() {
        // 状态改变后，返回消息中心页面
        Intent intent = new Intent(context, MessageCentreActivity.class);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);

    }


    /**
     * Posting moves the activity start onto the handler's thread.
     */
    void openRecordDetail(final String mid, final MedicalLRecord medicalLRecord) {
        handler.post(new OpenRecordDetailRunnable(this, mid, medicalLRecord));
    }

    /**
     * 解析保存病历单
     */
    final List<MedicalLRecord> parseRecord(JSONObject json, String riid,
                                           String mriid) {
        // parseRecord always returns a one-element list; MessageReportCallback opens the detail
        // only when the size is exactly 1.
        List<MedicalLRecord> medicalLRecords = new ArrayList<>();

        MedicalLRecord medicalLRecord = JsonUtils.parseMedicalRecord(
                json.optJSONObject("data"), riid);
        // Empty fields get defaults: uploadType becomes "0" and mid becomes the message's mriid,
        // so the delete criteria below compare against these values instead of empty ones.
        if (TextUtils.isEmpty(medicalLRecord.uploadType)) {
            medicalLRecord.uploadType = "0";
        }
        if (TextUtils.isEmpty(medicalLRecord.mid)) {
            medicalLRecord.mid = mriid;
        }

        // Rows that match the new record are removed before it is saved, so opening the same
        // report again does not leave a second copy.
        deleteMatchingRecords(medicalLRecord);
        MedicalRecordDao.save(context, medicalLRecord);
        medicalLRecords.add(medicalLRecord);

        return medicalLRecords;
    }

    List<MedicalRecordAttach> parseAttachments(JSONObject json,
                                               MedicalLRecord medicalLRecord) {
        List<MedicalRecordAttach> medicalRecordAttaches = new ArrayList<>();
        // data and attachlist must both be present: optJSONObject and optJSONArray return null
        // when a key is missing, and then the next call or the loop throws NullPointerException.
        JSONArray dataArray = json.optJSONObject("data").optJSONArray(
                "attachlist");
        Logger.info(TAG, medicalLRecord.toString());
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject object = dataArray.optJSONObject(i);
            // Each attachment takes the record's check time, hospital, department, rid, mid, type
            // and upload type.
            MedicalRecordAttach attach = JsonUtils.parseAttach(object,
                    medicalLRecord.checkTime,
                    medicalLRecord.checkhospitalname,
                    medicalLRecord.departmentname,
                    medicalLRecord.rid + "", medicalLRecord.mid, medicalLRecord.type, medicalLRecord.uploadType);
            // Any stored attachment with this attachment's mid is deleted before this one is
            // saved.
            String deleteRecordCondition = "mid=" + sqlValue(attach.mid);

            MedicalRecordAttachDao.delete(context,
                    deleteRecordCondition);

            MedicalRecordAttachDao.save(context, attach);

            medicalRecordAttaches.add(attach);
            Logger.info(TAG, attach.toString());
        }

        return medicalRecordAttaches;

    }

    public void deleteMatchingRecords(MedicalLRecord record) {
        // The criteria match all seven fields, each one quoted by sqlValue; for example, a
        // hospital name of St 'A' becomes 'St ''A'''.
        String criteria = "checktime=" + sqlValue(record.checkTime)
                + " AND checkhospitalname=" + sqlValue(record.checkhospitalname) + " AND departmentname="
                + sqlValue(record.departmentname) + " AND rid=" + sqlValue(record.rid)
                + " AND type=" + sqlValue(record.type) + " AND mid="
                + sqlValue(record.mid) + " AND uploadType=" + sqlValue(record.uploadType);

        // For type "0" the mid comparison is left out, so every stored record with the same check
        // time, hospital, department, rid, type and upload type is deleted whatever its mid.
        if (record.type.equals("0")) {
            criteria = "checktime=" + sqlValue(record.checkTime)
                    + " AND checkhospitalname=" + sqlValue(record.checkhospitalname) + " AND departmentname="
                    + sqlValue(record.departmentname) + " AND rid=" + sqlValue(record.rid)
                    + " AND type=" + sqlValue(record.type) + " AND uploadType=" + sqlValue(record.uploadType);
        }
        List<MedicalLRecord> records = MedicalRecordDao
                .queryList(context, criteria, null, false);
        Logger.info(TAG, " deleteMedicaRecord size : " + records.size());

        MedicalRecordDao.delete(context, records);
    }


    /**
     * String.valueOf turns null into the text "null", which is quoted as 'null', so a null field
     * matches only the literal string null and never SQL NULL.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    protected void showLoading(final Context context) {
        // Show and dismiss are both posted to the same handler, so they run in the order they were
        // requested.
        handler.post(new ShowLoadingRunnable(this, context));
    }

    protected void dismissLoading() {
        handler.post(new DismissLoadingRunnable(this));
    }
}
