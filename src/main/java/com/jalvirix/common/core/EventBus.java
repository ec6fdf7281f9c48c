/*
 * Process-wide singleton that keeps, for each listener interface, an ordered list of registered
 * instances in one map keyed by that interface's Class. Each register/unregister overload picks
 * the key from the argument's declared type, so an object implementing several interfaces is filed
 * only under the ones it is registered through. unregisterAll clears an object from every list.
 * Each notify method copies the matching list under the lock and then calls the listeners outside
 * it, in registration order. The bus also implements the uploader's callback interface and fans
 * those callbacks out to its registered upload listeners.
 */
package com.jalvirix.common.core;

import android.support.v4.app.Fragment;

import com.jalvirix.callback.DiscoverRefreshListener;
import com.jalvirix.callback.FragmentLifecycleListener;
import com.jalvirix.callback.OnAttentionCancelListener;
import com.jalvirix.callback.RealNameListener;
import com.jalvirix.callback.TabSelectListener;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.listener.CanUpdateCity;
import com.jalvirix.listener.CategoryRefreshListener;
import com.jalvirix.listener.ConfirmCallback;
import com.jalvirix.listener.DetailChangeListener;
import com.jalvirix.listener.DetailListener;
import com.jalvirix.listener.ExceptionListener;
import com.jalvirix.listener.FamilyChangeListener;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.listener.FamilyUpdateListener;
import com.jalvirix.listener.HotInfoRefreshListener;
import com.jalvirix.listener.MedicalCardListener;
import com.jalvirix.listener.OnDoctorChangedListener;
import com.jalvirix.listener.PayListener;
import com.jalvirix.listener.PayResultListener;
import com.jalvirix.listener.PushMessageListener;
import com.jalvirix.listener.QueryListener;
import com.jalvirix.listener.RecordResultListener;
import com.jalvirix.listener.RefreshCallback;
import com.jalvirix.listener.UploadListener;
import com.jalvirix.ui.view.GridPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event hub. Screens register as listeners (one list per listener type) and the notify
 * methods call the registered listeners on the caller's thread; listeners post to their own
 * handlers where they touch views.
 */
public class EventBus implements UploaderHelper.UploadListener {
    /**
     * Created eagerly during class initialisation, which the JVM runs once, so getInstance needs
     * no locking.
     */
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Guarded by this object's monitor: every read or write goes through a synchronized method. A
     * list is created on the first registration of its type and stays in the map, possibly empty,
     * after its last listener leaves.
     */
    private final Map<Class<?>, List<Object>> listeners = new HashMap<Class<?>, List<Object>>();
    private boolean wifiDownload;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps one entry per listener, because contains compares with equals. Registering the same
     * object twice, or two equal objects, leaves a single entry at the first position. A null
     * listener is stored too, and the next notify of that type would throw NullPointerException
     * when calling it.
     */
    private synchronized void add(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Does nothing for a type that was never registered or a listener that is not in its list. One
     * remove is enough because add never stores duplicates.
     */
    private synchronized void remove(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** A copy, so listeners may unregister while being called. */
    private synchronized <T> List<T> snapshot(Class<T> type) {
        // The copy is taken under the lock, so callers iterate without holding it. A listener that
        // unregisters during a pass still receives that event, one registered during the pass gets
        // the next event, and no ConcurrentModificationException can arise. The cast cannot fail
        // because add files each listener under the type its overload accepts.
        List<T> copy = new ArrayList<T>();
        List<Object> list = listeners.get(type);
        if (list != null) {
            for (Object listener : list) {
                copy.add(type.cast(listener));
            }
        }
        return copy;
    }

    /**
     * Overload resolution works on the argument's static type. Passing a variable whose type
     * implements two of these interfaces does not compile until it is cast to one, and the cast
     * picks the list.
     */
    public void register(TabSelectListener l) { add(TabSelectListener.class, l); }
    public void unregister(TabSelectListener l) { remove(TabSelectListener.class, l); }
    public void register(DiscoverRefreshListener l) { add(DiscoverRefreshListener.class, l); }
    public void unregister(DiscoverRefreshListener l) { remove(DiscoverRefreshListener.class, l); }
    public void register(RealNameListener l) { add(RealNameListener.class, l); }
    public void unregister(RealNameListener l) { remove(RealNameListener.class, l); }
    public void register(OnAttentionCancelListener l) { add(OnAttentionCancelListener.class, l); }
    public void unregister(OnAttentionCancelListener l) { remove(OnAttentionCancelListener.class, l); }
    public void register(FragmentLifecycleListener l) { add(FragmentLifecycleListener.class, l); }
    public void unregister(FragmentLifecycleListener l) { remove(FragmentLifecycleListener.class, l); }
    public void register(CanUpdateCity l) { add(CanUpdateCity.class, l); }
    public void unregister(CanUpdateCity l) { remove(CanUpdateCity.class, l); }
    public void register(CategoryRefreshListener l) { add(CategoryRefreshListener.class, l); }
    public void unregister(CategoryRefreshListener l) { remove(CategoryRefreshListener.class, l); }
    public void register(ConfirmCallback l) { add(ConfirmCallback.class, l); }
    public void unregister(ConfirmCallback l) { remove(ConfirmCallback.class, l); }
    public void register(DetailChangeListener l) { add(DetailChangeListener.class, l); }
    public void unregister(DetailChangeListener l) { remove(DetailChangeListener.class, l); }
    public void register(DetailListener l) { add(DetailListener.class, l); }
    public void unregister(DetailListener l) { remove(DetailListener.class, l); }
    public void register(ExceptionListener l) { add(ExceptionListener.class, l); }
    public void unregister(ExceptionListener l) { remove(ExceptionListener.class, l); }
    public void register(FamilyChangeListener l) { add(FamilyChangeListener.class, l); }
    public void unregister(FamilyChangeListener l) { remove(FamilyChangeListener.class, l); }
    public void register(FamilyRefreshListener l) { add(FamilyRefreshListener.class, l); }
    public void unregister(FamilyRefreshListener l) { remove(FamilyRefreshListener.class, l); }
    public void register(FamilyUpdateListener l) { add(FamilyUpdateListener.class, l); }
    public void unregister(FamilyUpdateListener l) { remove(FamilyUpdateListener.class, l); }
    public void register(HotInfoRefreshListener l) { add(HotInfoRefreshListener.class, l); }
    public void unregister(HotInfoRefreshListener l) { remove(HotInfoRefreshListener.class, l); }
    public void register(MedicalCardListener l) { add(MedicalCardListener.class, l); }
    public void unregister(MedicalCardListener l) { remove(MedicalCardListener.class, l); }
    public void register(OnDoctorChangedListener l) { add(OnDoctorChangedListener.class, l); }
    public void unregister(OnDoctorChangedListener l) { remove(OnDoctorChangedListener.class, l); }
    public void register(PayListener l) { add(PayListener.class, l); }
    public void unregister(PayListener l) { remove(PayListener.class, l); }
    public void register(PayResultListener l) { add(PayResultListener.class, l); }
    public void unregister(PayResultListener l) { remove(PayResultListener.class, l); }
    public void register(PushMessageListener l) { add(PushMessageListener.class, l); }
    public void unregister(PushMessageListener l) { remove(PushMessageListener.class, l); }
    public void register(QueryListener l) { add(QueryListener.class, l); }
    public void unregister(QueryListener l) { remove(QueryListener.class, l); }
    public void register(RecordResultListener l) { add(RecordResultListener.class, l); }
    public void unregister(RecordResultListener l) { remove(RecordResultListener.class, l); }
    public void register(RefreshCallback l) { add(RefreshCallback.class, l); }
    public void unregister(RefreshCallback l) { remove(RefreshCallback.class, l); }
    public void register(UploadListener l) { add(UploadListener.class, l); }
    public void unregister(UploadListener l) { remove(UploadListener.class, l); }
    /**
     * This is the interface the bus itself implements. Registering getInstance() here would make
     * onUploadSuccess call itself until the stack overflows.
     */
    public void register(UploaderHelper.UploadListener l) { add(UploaderHelper.UploadListener.class, l); }
    public void unregister(UploaderHelper.UploadListener l) { remove(UploaderHelper.UploadListener.class, l); }

    /** Removes the listener from every list it is in. */
    public synchronized void unregisterAll(Object listener) {
        // Matches with equals, like remove, so a listener registered under several types is
        // dropped from each of them in one call.
        for (List<Object> list : listeners.values()) {
            list.remove(listener);
        }
    }

    /** A family member was added or changed (true) or deleted (false). */
    public void notifyFamilyChanged(boolean added, FamilyMember member) {
        // The same member object goes to every listener. With added false, each listener gets
        // onFamilyDeleted instead of onFamilyAdded.
        for (FamilyRefreshListener l : snapshot(FamilyRefreshListener.class)) {
            if (added) {
                l.onFamilyAdded(member);
            } else {
                l.onFamilyDeleted(member);
            }
        }
    }

    /** The stored family list was replaced. */
    public void notifyFamiliesChanged() {
        for (FamilyChangeListener l : snapshot(FamilyChangeListener.class)) {
            l.onUpdateFamilies();
        }
    }

    /** A member's medical cards were loaded (true) or could not be (false). */
    public void notifyCardsChanged(boolean loaded) {
        // Exactly one of the two callbacks runs per listener, chosen by loaded.
        for (MedicalCardListener l : snapshot(MedicalCardListener.class)) {
            if (loaded) {
                l.onLoadSuccess();
            } else {
                l.onLoadFailure();
            }
        }
    }

    /** An abnormal-index screen was opened, so the families' abnormal data is re-read. */
    public void notifyExceptionIndexViewed() {
        // Runs two passes, each with its own snapshot. Every ExceptionListener runs before any
        // DetailListener, so an object implementing both gets onUpdateFamilies first. A
        // DetailListener registered during the first pass is reached in the second.
        for (ExceptionListener l : snapshot(ExceptionListener.class)) {
            l.onUpdateFamilies();
        }
        for (DetailListener l : snapshot(DetailListener.class)) {
            l.onExceptionDataChanged();
        }
    }

    /**
     * Shares the DetailListener list with notifyExceptionIndexViewed but calls onInterpretSuccess.
     */
    public void notifyReportAnalyzed() {
        for (DetailListener l : snapshot(DetailListener.class)) {
            l.onInterpretSuccess();
        }
    }

    /** The title bar's "more" button of the family tab. */
    public void notifyMoreClicked() {
        for (FamilyUpdateListener l : snapshot(FamilyUpdateListener.class)) {
            l.onSwitchFamily();
        }
    }

    /**
     * The type value is passed through unchecked; each TabSelectListener decides what it means.
     */
    public void notifyTabChanged(int type) {
        for (TabSelectListener l : snapshot(TabSelectListener.class)) {
            l.selectTab(type);
        }
    }

    /** The current city changed; an empty id means it is unknown. */
    public void notifyCityChanged(String areaId) {
        // areaId reaches each QueryListener unchanged, an empty string included.
        for (QueryListener l : snapshot(QueryListener.class)) {
            l.onQueryChanged(areaId);
        }
    }

    /** MainActivity was brought back with new data, so the home tab's hot list is refreshed. */
    public void notifyNewData(String data) {
        for (HotInfoRefreshListener l : snapshot(HotInfoRefreshListener.class)) {
            l.onHotInfoRefresh();
        }
    }

    public void notifyCategoryRefresh(boolean tooMuch, int countLabel, String category) {
        for (CategoryRefreshListener l : snapshot(CategoryRefreshListener.class)) {
            l.onCategoryRefresh(tooMuch, countLabel, category);
        }
    }

    /** The outcome of obtaining records: a result flag and the server's answer. */
    public void notifyResult(int resultFlag, String response) {
        // resultFlag and response are forwarded as given; this method does not parse the response.
        for (RecordResultListener l : snapshot(RecordResultListener.class)) {
            l.onObtainRecordResult(resultFlag, response);
        }
    }

    /** A grid page of the family picker got its view (GridPageFragment). */
    public void notifyFragmentAttached(Fragment fragment, GridPageFragment.Mode mode, int groupIndex) {
        // Attach and detach events share one listener list, so a listener sees both and can pair
        // them by fragment, mode and groupIndex.
        for (FragmentLifecycleListener l : snapshot(FragmentLifecycleListener.class)) {
            l.onFragmentAttached(fragment, mode, groupIndex);
        }
    }

    /** A grid page of the family picker lost its view (GridPageFragment). */
    public void notifyFragmentDetached(Fragment fragment, GridPageFragment.Mode mode, int groupIndex) {
        for (FragmentLifecycleListener l : snapshot(FragmentLifecycleListener.class)) {
            l.onFragmentDetached(fragment, mode, groupIndex);
        }
    }

    /**
     * Uses the same DetailChangeListener list as notifyRecordsChanged and onUploadSuccess, with
     * each event calling a different method on it.
     */
    public void notifyRecordDeleted() {
        for (DetailChangeListener l : snapshot(DetailChangeListener.class)) {
            l.onDetailItemRemove();
        }
    }

    /** Records were saved locally (true), or must be fetched again from the server (false). */
    public void notifyRecordsChanged(boolean saved) {
        for (DetailChangeListener l : snapshot(DetailChangeListener.class)) {
            if (saved) {
                l.onDetailItemUpdate();
            } else {
                l.onDetailRefreshRequested();
            }
        }
    }

    /** Asks open screens to reload what they show. */
    public void refresh() {
        // All RealNameListener instances are called before any RefreshCallback, and each list is
        // copied when its own loop starts.
        for (RealNameListener l : snapshot(RealNameListener.class)) {
            l.onFamilyChanged();
        }
        for (RefreshCallback l : snapshot(RefreshCallback.class)) {
            l.onDataChanged();
        }
    }

    /** Asks the screen that started obtaining records to run it again. */
    public void reset() {
        // Every registered ConfirmCallback gets onConfirm; the bus keeps no record of which screen
        // started the request.
        for (ConfirmCallback l : snapshot(ConfirmCallback.class)) {
            l.onConfirm();
        }
    }

    public void notifyAttentionCanceled() {
        for (OnAttentionCancelListener l : snapshot(OnAttentionCancelListener.class)) {
            l.onAttentionCancel();
        }
    }

    /**
     * changed and doctorId are forwarded unchanged to each OnDoctorChangedListener.
     */
    public void notifyAttentionChanged(boolean changed, long doctorId) {
        for (OnDoctorChangedListener l : snapshot(OnDoctorChangedListener.class)) {
            l.onDoctorChanged(changed, doctorId);
        }
    }

    /** The WeChat pay screen's result, "SUCCESS" or "FAIL". */
    public void notifyPayResult(String status) {
        // Both lists get the same status string: all PayResultListener instances first, then all
        // PayListener instances.
        for (PayResultListener l : snapshot(PayResultListener.class)) {
            l.onWechatPayResult(status);
        }
        for (PayListener l : snapshot(PayListener.class)) {
            l.onStatusResult(status);
        }
    }

    public void notifyNoticeMessage() {
        // Passes null as the message, so implementations of onNoticeMessage must accept a null
        // argument.
        for (PushMessageListener l : snapshot(PushMessageListener.class)) {
            l.onNoticeMessage(null);
        }
    }

    public void notifyRemindMessage() {
        // The argument is always null here as well, so onRemindMessage must accept null.
        for (PushMessageListener l : snapshot(PushMessageListener.class)) {
            l.onRemindMessage(null);
        }
    }

    public void setWifiDownload(boolean wifiOnly) {
        wifiDownload = wifiOnly;
    }

    /**
     * Each successful upload goes first to the upload listeners, then adds a detail item through
     * every DetailChangeListener. Failures and progress reach only the upload listeners.
     */
    @Override
    public void onUploadSuccess(int index, String message, String medicalId, String filePath) {
        for (UploaderHelper.UploadListener l : snapshot(UploaderHelper.UploadListener.class)) {
            l.onUploadSuccess(index, message, medicalId, filePath);
        }
        for (DetailChangeListener l : snapshot(DetailChangeListener.class)) {
            l.onDetailItemAdd();
        }
    }

    @Override
    public void onUploadFailed(int index, String message, String filePath) {
        for (UploaderHelper.UploadListener l : snapshot(UploaderHelper.UploadListener.class)) {
            l.onUploadFailed(index, message, filePath);
        }
    }

    /**
     * Unlike the other two callbacks, this one takes filePath before index, so keep that order
     * when forwarding.
     */
    @Override
    public void onProgress(String filePath, int index, int progress) {
        for (UploaderHelper.UploadListener l : snapshot(UploaderHelper.UploadListener.class)) {
            l.onProgress(filePath, index, progress);
        }
    }
}
