/*
 * Vertical form view, inflated into itself, with name, relation and ID card fields and a submit
 * button. On submit it checks that a name was entered and tells the listener a member was added.
 * It then cancels any earlier request still pending and sends a new add request through the family
 * service. Only the latest request is kept in call, so release can cancel it.
 */
package com.jalvirix.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;

import okhttp3.Call;

/**
 * Form for a new family member: name, relation and ID card number. On submit the new member is
 * handed to the OnItemAddedListener and the add-family request is sent; its answer goes to the
 * given callback.
 */
public class AddFamilyView extends LinearLayout implements View.OnClickListener {

    public interface OnItemAddedListener {
        void onItemAdded(boolean added, FamilyMember member);
    }

    private final ApiCallbacks.ResponseCallback callback;
    private OnItemAddedListener itemAddedListener;
    private final EditText nameEdit;
    private final EditText relationEdit;
    private final EditText idCardEdit;
    /**
     * The request in flight, or null before the first submit and after release.
     */
    private Call call;

    public AddFamilyView(Context context, ApiCallbacks.ResponseCallback callback, OnItemAddedListener listener) {
        super(context);
        this.callback = callback;
        this.itemAddedListener = listener;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.add_family_view, this, true);
        nameEdit = (EditText) findViewById(R.id.add_family_name);
        relationEdit = (EditText) findViewById(R.id.add_family_relation);
        idCardEdit = (EditText) findViewById(R.id.add_family_idcard);
        findViewById(R.id.add_family_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString().trim();
        String relation = relationEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Only the name is required; relation and ID card may be empty strings after trimming.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), R.string.uiview_add_family_no_name, Toast.LENGTH_SHORT);
            return;
        }
        FamilyMember member = new FamilyMember();
        member.name = name;
        member.idCard = idCard;
        // The listener hears added=true before the request is even sent, so it learns of the
        // member whatever the server answers later; the reply goes only to the callback.
        if (itemAddedListener != null) {
            itemAddedListener.onItemAdded(true, member);
        }
        // Cancels an earlier submit that has not finished, so two quick taps leave only one
        // request running.
        release();
        FamilyService service = new RequestBuilder<FamilyService>().build(RequestBuilder.RequestType.FAMILY);
        call = service.addFamilyMember(getContext(), name, relation, idCard, callback);
    }

    /** Cancels a request still running. */
    void release() {
        // The isCanceled check skips a second cancel, and the field is cleared either way, so
        // calling release again does nothing.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = null;
    }
}
