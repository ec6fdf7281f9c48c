/*
 * Shows the child areas of the area whose uid arrives in the "areaid" extra, and returns the one
 * picked. Rows are cached in AreaDao under type=1, and the static cachedAreaId records which
 * parent they were saved for. Cached rows are shown at once only when they were saved for this
 * same parent in this process. Each visit also calls getChildAreas; a non-empty reply deletes the
 * cached type=1 rows, saves the new ones, records the parent and redraws from the cache. A tap
 * returns the row's uid and name with result code 12.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.AreaDao;
import com.jalvirix.entities.Area;
import com.jalvirix.net.Api;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.ApiException;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChooseArea2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    ArrayAdapter<String> areaAdapter;
    ListView areaListView;
    String cityName;
    /**
     * -1 when the extra is missing, as set in readAreaId.
     */
    int areaId;
    String TAG = "ChooseArea2";
    List<String> areaNames = new ArrayList<String>();
    List<Area> areas = new ArrayList<Area>();
    private ApiClient api = (ApiClient) new RequestBuilder<>()
            .build(RequestBuilder.RequestType.NONE);
    private Call request;
    // Parent whose children the type=1 rows were last saved for in this process.
    private static Integer cachedAreaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area2);
        initViews();
        // readAreaId must run before loadAreas, which uses areaId both to judge the cache and to
        // fetch.
        readAreaId();

        loadAreas();
    }

    private void loadAreas() {
        List<Area> list = AreaDao.findAllWhere(this, "type=" + 1, null, false);
        Logger.info(TAG, "2---------2");

        // Integer.valueOf(areaId).equals(cachedAreaId) is false while cachedAreaId is null, as on
        // the first visit after the process starts. Example: after a fetch for area 5 stores its
        // cities, reopening for 5 shows them at once, while opening for 7 shows the dialog and
        // waits.
        if (list == null || list.size() == 0 || !Integer.valueOf(areaId).equals(cachedAreaId)) {
            Logger.info(TAG, "3--------------3");
            showLoadingDialog(this);
            fetchAreas(areaId);

        } else {
            showCachedAreas();
            fetchAreas(areaId);
        }
    }

    public void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        areaListView = (ListView) findViewById(R.id.area_listview);
        areaListView.setOnItemClickListener(this);
    }

    public void readAreaId() {
        areaId = getIntent().getIntExtra("areaid", -1);
        Logger.info(TAG, "+++++++++++++" + areaId);
    }

    /**
     * Reads the type=1 rows back from AreaDao, so the list shows what the cache holds, in its
     * order. areas and areaNames come from the same list, so a tap position indexes both.
     */
    final void showCachedAreas() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                List<Area> areaList = AreaDao.findAllWhere(ChooseArea2.this, "type=" + 1, null, false);
                areas = areaList;
                areaNames.clear();
                for (int i = 0; i < areaList.size(); i++) {
                    areaNames.add(areaList.get(i).getName());
                }
                areaAdapter = new ArrayAdapter<String>(ChooseArea2.this,
                        R.layout.item_choose_area, areaNames);
                areaListView.setAdapter(areaAdapter);
            }
        });
    }

    private void fetchAreas(int areaid) {
        cancelRequest();
        // Cancels the earlier call first, so the reply that updates the cache comes from this
        // call.
        request = api.getChildAreas(this, areaid,
                new Api.RequestListener<List<Area>>() {
                    public void onException(Exception e) {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ToastUtils.show(ChooseArea2.this,
                                        ApiException.getMessage(e), 1);
                            }
                        });

                    }

                    public void onResponse(List<Area> t) {
                        if (!t.isEmpty()) {
                            // These names are rebuilt again from the cache by showCachedAreas
                            // below.
                            areaNames.clear();
                            for (int i = 0; i < t.size(); i++) {
                                areaNames.add(t.get(i).getName());
                            }
                            // the cities of this province replace the ones cached before
                            for (Area city : AreaDao.findAllWhere(ChooseArea2.this, "type=" + 1, null, false)) {
                                AreaDao.delete(ChooseArea2.this, city);
                            }
                            for (Area city : t) {
                                AreaDao.save(ChooseArea2.this, city);
                            }
                            // Recorded only after the rows are saved, so loadAreas trusts the
                            // cache only for a parent whose reply was stored.
                            cachedAreaId = areaid;

                            showCachedAreas();
                        }
                        // An empty reply leaves the cache and cachedAreaId as they were; the
                        // dialog is hidden either way.
                        hideLoadingDialog();
                    }
                });

    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Empties the names and notifies the adapter before closing; no result is set, so
                // ChooseArea's check for code 12 does not match.
                areaNames.clear();
                if (areaAdapter != null) {
                    areaAdapter.notifyDataSetChanged();
                }
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger.info(TAG, "???2" + cityName);
        Intent i = new Intent();
        i.putExtra("areaid", areas.get(position).getUid());
        i.putExtra("choosecity", areas.get(position).getName());
        // Result code 12 with areaid and choosecity is what ChooseArea's onActivityResult forwards
        // to its own caller.
        setResult(12, i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the names after teardown, as the back button does.
        areaNames.clear();
        if (areaAdapter != null) {
            areaAdapter.notifyDataSetChanged();
        }
    }

}
