/*
 * Form screen that collects photo paths, a visit date, a hospital, a department and a family
 * member for a medical record, then hands the photos to the shared UploaderHelper. onCreate wires
 * the views and loads the photo paths from the "data" extra into photoPaths. It then sets today's
 * date and restores the person, hospital and department from a cached CacheInfo row. Pickers are
 * opened with startActivityForResult, and their answers arrive in onActivityResult under the
 * REQUEST_* codes. On upload, onClick validates the form and saves the cache row. It then either
 * starts the upload and opens MedicalActivity, or shows a tip dialog while the helper is busy or
 * still holds failed files.
 */
package com.jalvirix.ui.activity.records;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.CacheInfoDao2;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.CacheInfo;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.ChoosePatientActivity;
import com.jalvirix.ui.adapter.UploadListAdapter;
import com.jalvirix.ui.base.BaseActivity2;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 上传就诊记录
 */
public class UpLoadMedicaRecordActivity extends BaseActivity2
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        UploadListAdapter.OnItemDeleteListener {
    private static final String TAG = "UpLoadMedicalActivity";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, one
     * per picker, so each result reaches the right field.
     */
    private static final int REQUEST_PHOTOS = 1;
    private static final int REQUEST_HOSPITAL = 2;
    private static final int REQUEST_DEPARTMENT = 3;
    private static final int REQUEST_PERSON = 4;
    private static final int REQUEST_UPLOAD = 5;

    /**
     * Paths of the photos to upload. The list is filled from the launching intent, replaced by
     * photo picker results and shrunk by onItemDeleted; the upload works on a copy of it.
     */
    public ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Position string returned by the patient picker, sent back to it as its "extra" the next time
     * it opens.
     */
    private String personPosition;

    /**
     * Family member the record belongs to. It stays null until it is restored from the intent or
     * the cache, or chosen in the picker, and the upload will not run while it is null.
     */
    FamilyMember selectedPerson;

    private static final String uploadRoot = AppConstants.UPLOAD_ROOT;

    private GridView photoGrid;
    private TextView dateText;
    private TextView hospitalText;
    private TextView departmentText;
    private TextView personText;
    private UploadListAdapter photoAdapter;
    /**
     * Built once by showTipDialog, reused on later calls and dismissed in onDestroy.
     */
    Dialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_medical_s);
        initViews();
        // The first call creates the adapter over the still empty photoPaths and hooks it to the
        // grid. After loadPhotoPaths fills the list, the second call takes the refresh branch,
        // which also recomputes the grid height.
        setPhotoAdapter(photoPaths);
        loadPhotoPaths();
        setPhotoAdapter(photoPaths);
        // restoreState never touches dateText and the cache stores no date, so the form always
        // opens on today's date.
        setDefaultDate();
        restoreState();
        CommonUtils.bindBackButton(this);
        super.onCreate(savedInstanceState);
    }

    public void initViews() {
        photoGrid = (GridView) findViewById(R.id.myGrid);
        dateText = (TextView) findViewById(R.id.clinic_date_edit);
        hospitalText = (TextView) findViewById(R.id.tv_auto);
        personText = (TextView) findViewById(R.id.upload_edit_person);
        departmentText = (TextView) findViewById(R.id.upload_edit_keshi);

        findViewById(R.id.tv_upload).setOnClickListener(this);
        findViewById(R.id.layout_date).setOnClickListener(this);
        findViewById(R.id.layout_keshi).setOnClickListener(this);
        findViewById(R.id.layout_hospital).setOnClickListener(this);
        findViewById(R.id.layout_person).setOnClickListener(this);
    }

    /**
     * On first use this creates the adapter and registers this activity as its listener and the
     * grid's item and long-click handler. Later calls only swap the data and resize the grid
     * through ListViewUtils.
     */
    private void setPhotoAdapter(List<String> photoList) {
        if (photoAdapter == null) {
            photoAdapter = new UploadListAdapter(this, photoList);
            photoAdapter.setListener(this);
            photoGrid.setAdapter(photoAdapter);
            photoGrid.setOnItemClickListener(photoAdapter);
            photoGrid.setOnItemLongClickListener(photoAdapter);
        } else {
            photoAdapter.refreshData(photoList);
            ListViewUtils.adjustGridHeight(photoGrid, 4, CommonUtils.dpToPx(this, 3.0f));
        }
    }

    private ArrayList<String> loadPhotoPaths() {
        // The "data" extra holds the initial photo paths. They are appended to photoPaths, and the
        // same list is returned.
        ArrayList<String> datas = getIntent().getStringArrayListExtra("data");
        photoPaths.addAll(datas);
        return photoPaths;
    }

    private void setDefaultDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The date is written as four-digit year, two-digit month and two-digit day joined by
        // dashes, using the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog datePicker = DatePickerDialog.newInstance(this,
                year,
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.b(calendar);
        // Years are limited to 1900 through the current year, so no later year can be picked.
        datePicker.setYearRange(1900, year);
        datePicker.show(getFragmentManager(), "datePicker");
    }

    /**
     * Collects the form fields for the upload request. uid and ticket come from the user row
     * returned by UserDao.findFirstByState0, and riid is the selected member's id as a string.
     * selectedPerson must be non-null here, which onClick checks first.
     */
    private HashMap<String, String> buildUploadParams() {
        UserInfo user = UserDao.findFirstByState0(this);
        String uid = user.getUid();
        String ticket = user.getTicket();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("ticket", ticket);
        params.put("riid", selectedPerson.id + "");
        params.put("hospitalname", hospitalText.getText().toString());
        params.put("department", departmentText.getText().toString());
        params.put("checktime", dateText.getText().toString());
        return params;
    }

    final void openUploadProgress() {
        Intent intent = new Intent(this, UploadProgressActivity.class);
        // SINGLE_TOP reuses UploadProgressActivity if it is already on top instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    void openMedicalRecord(String rid) {
        // MedicalActivity is started only when ActivityManager2 finds none under that name, so an
        // existing record screen is not opened twice. The launch carries the rid and a from_upload
        // flag.
        if (!hasActivity("MedicalActivity")) {
            Intent intent = new Intent(this, MedicalActivity.class);
            intent.putExtra("rid", rid);
            intent.putExtra("from_upload", true);
            startActivity(intent);
        }
    }

    /**
     * Opens a picker for a result and passes result as its "extra": the pick_hospital or
     * pick_department string, or the last person position.
     */
    private void startPickActivity(Class cls, int requestCode, CharSequence result) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", result);
        startActivityForResult(intent, requestCode);
    }

    final void uploadRecords() {
        HashMap<String, String> params = buildUploadParams();
        // A copy of photoPaths is passed, so later edits to the list in this activity do not
        // change the batch the helper is working on. The person id serves as the file id.
        uploadFiles(new ArrayList<String>(photoPaths), params, selectedPerson.id);
    }

    private void uploadFiles(List<String> allPaths, Map<String, String> params,
                            int fileId) {
        try {
            UploaderHelper.getInstance().startUpload(allPaths, fileId, params, false);
            UploaderHelper.getInstance().uploadNext(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the hospital, department and person for the next visit to this form. The row is
     * looked up by subjection alone; it is updated in place if found, otherwise inserted. The date
     * is not stored.
     */
    private void saveCacheInfo() {
        boolean newCache = false;
        String subject = getString(R.string.report_upload);
        CacheInfo info = CacheInfoDao2.findOne(this,
                "subjection='" + subject + "'", null, false);
        if (info == null) {
            info = new CacheInfo();
            newCache = true;
        }
        info.uid = UserDao.findFirstByState0(this).uid;
        info.subjection = subject;
        info.hospitalName = hospitalText.getText().toString();
        info.personId = selectedPerson.id + "";
        info.department = departmentText.getText().toString();
        if (newCache) {
            CacheInfoDao2.insert(this, info);
        } else {
            CacheInfoDao2.update(this, info);
        }
    }

    /**
     * Reads the cached row for the current user's uid and the report_upload subjection, or null
     * when none exists.
     */
    private CacheInfo findCacheInfo() {
        String subject = getString(R.string.report_upload);
        return CacheInfoDao2
                .findOne(this,
                        "uid=" + UserDao.findFirstByState0(this).uid + " AND subjection='" + subject + "'",
                        null, false);
    }

    /**
     * The "flag" extra decides where the person comes from: 1 uses the "familyId" extra, 0 uses
     * the cached personId. Any other value, including a missing extra read as -1, leaves the
     * person fields untouched. For example, flag 1 with familyId 7 queries familyid='7'; a null
     * result blanks the name and leaves selectedPerson unset.
     */
    private void restoreState() {
        CacheInfo info = findCacheInfo();

        Intent intent = getIntent();
        int state = intent.getIntExtra("flag", -1);
        if (state == 1) {
            int fid = intent.getIntExtra("familyId", -1);
            FamilyMember selected = FamilyDao.query(this, "familyid='" + (fid == -1 ? -1 : fid) + "'", null, false);
            if (selected != null) {
                selectedPerson = selected;
            }
            personText.setText(selected == null ? "" : selected.name);
        } else if (state == 0) {
            if (info == null) {
                personText.setText("");
            } else {
                FamilyMember selected = FamilyDao.query(this, "familyid='" + info.personId + "'", null, false);
                if (selected != null) {
                    selectedPerson = selected;
                }
                personText.setText(selected == null ? "" : selected.name);
            }
        }
        // Hospital and department always come from the cache, whatever the flag, and are blank
        // when no row exists.
        hospitalText.setText(info == null ? "" : info.hospitalName);
        departmentText.setText(info == null ? "" : info.department);
    }

    /**
     * The dialog is built once and cached in tipDialog. It is 75% of the screen width, so a 1080
     * px screen gives 810 px. It closes with back but not by touching outside, and both buttons
     * share one UploadDialogClickListener.
     */
    protected void showTipDialog() {
        if (tipDialog == null) {
            final Dialog dialog = new Dialog(this, R.style.upload_dialog);
            int screenWidth = CommonUtils.getScreenWidth(this);
            int width = Math.round(screenWidth * 0.75f);

            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            final View content = View.inflate(this, R.layout.dialog_gesture_tip_layout, null);
            dialog.addContentView(content, vlp);
            final UploadDialogClickListener listener = new UploadDialogClickListener(this);
            content.findViewById(R.id.dialog_look).setOnClickListener(listener);
            content.findViewById(R.id.dialog_confirm).setOnClickListener(listener);

            tipDialog = dialog;
        }
        tipDialog.show();
    }

    private boolean hasActivity(String activity) {
        return ActivityManager2.findActivity(activity) != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date:
                showDatePicker();
                break;
            case R.id.tv_upload:
                // Checks run in order and stop at the first failure with a toast: at least one
                // photo, a chosen person, then a hospital and a department of 2 to 20 characters
                // each. For example, a one-letter hospital name shows clinic_hospital_hint.
                boolean hasPhotos = photoPaths.size() > 0;
                if (!hasPhotos) {
                    ToastUtils.show(this, R.string.toast_choose_upload_photo_error, 0);
                    break;
                }
                boolean hasPerson = selectedPerson != null;
                if (!hasPerson) {
                    ToastUtils.show(this, R.string.clinic_person_hint, 0);
                    break;
                }
                personText.setText(selectedPerson.name);

                String keshi = departmentText.getText().toString();
                String hospitalName = hospitalText.getText().toString();
                boolean hasHospital = !TextUtils.isEmpty(hospitalText.getText());
                boolean hasDepartment = !TextUtils.isEmpty(departmentText.getText());
                boolean hasDate = !TextUtils.isEmpty(dateText.getText());
                if (hospitalName.length() < 2 || hospitalName.length() > 20) {
                    ToastUtils.show(this, R.string.clinic_hospital_hint, 0);
                    break;
                } else if (keshi.length() < 2 || keshi.length() > 20) {
                    ToastUtils.show(this, R.string.clinic_keshi_hint, 0);
                    break;
                }
                // By this point the hospital and department hold at least two characters, so only
                // an empty date can stop here, and it stops without a toast.
                if (!hasHospital || !hasDepartment || !hasDate) {
                    break;
                }
                // The form is cached before the upload branch, so it is saved even when the tip
                // dialog is shown instead.
                saveCacheInfo();
                // A new batch starts only when the helper has nothing pending and no failed files;
                // otherwise the tip dialog appears and nothing is uploaded.
                if (!UploaderHelper.getInstance().hasPending()
                        && UploaderHelper.getInstance().getFailedFiles().size() == 0) {
                    uploadRecords();
                    // This screen finishes before the record opens, and the person id is passed as
                    // the rid extra.
                    finish();
                    openMedicalRecord(selectedPerson.id + "");
                } else {
                    showTipDialog();
                }

                break;
            case R.id.layout_person:
                startPickActivity(ChoosePatientActivity.class, REQUEST_PERSON, personPosition);
                break;
            case R.id.layout_hospital:
                startPickActivity(AutoPickActivity.class, REQUEST_HOSPITAL, getString(R.string.pick_hospital));
                break;
            case R.id.layout_keshi:
                startPickActivity(AutoPickActivity.class, REQUEST_DEPARTMENT, getString(R.string.pick_department));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //RESULT_OK  -1 RESULT_CANCELED  0
        if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
            //update photoGrid
            ArrayList<String> photos = data.getStringArrayListExtra("datas");
            // The picker's "datas" result replaces the whole photo list; a missing list keeps the
            // current photos.
            if (photos != null) {
                photoPaths.clear();
                photoPaths.addAll(photos);
                setPhotoAdapter(photos);
            }
        } else if (requestCode == REQUEST_HOSPITAL && resultCode == RESULT_OK) {
            CharSequence hospital = data.getCharSequenceExtra("result");
            hospitalText.setText(hospital);
        } else if (requestCode == REQUEST_DEPARTMENT && resultCode == RESULT_OK) {
            CharSequence department = data.getCharSequenceExtra("result");
            departmentText.setText(department);
        } else if (requestCode == REQUEST_PERSON && resultCode == RESULT_OK) {
            if (data != null) {
                int fid = data.getIntExtra("fid", -1);
                // The picked member is looked up by the returned "fid", and the position is kept
                // to send back on the next picker launch.
                selectedPerson = FamilyDao.query(this, "familyid=" + fid, null, false);
                personText.setText(selectedPerson.name);
                personPosition = data.getStringExtra("position");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Back pressed while the photo adapter is in delete mode only leaves that mode and resizes
        // the grid. The key is consumed instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && photoAdapter.isDeleteMode()) {
            photoAdapter.cancelDeleteMode();
            ListViewUtils.adjustGridHeight(photoGrid, 4, CommonUtils.dpToPx(this, 3.0f));
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps its window from outliving the activity; the adapter's
        // image cache is cleared next.
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        photoAdapter.clearImageCache();
        super.onDestroy();
    }

    @Override
    public void onItemDeleted(String path, int leftPhotoCount) {
        // Keeps photoPaths in step with the adapter's deletions; ArrayList.remove drops only the
        // first matching path.
        photoPaths.remove(path);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker was seeded with Calendar's own month field, so the month goes back into
        // Calendar.set unchanged and is formatted as in setDefaultDate.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
    }
}
