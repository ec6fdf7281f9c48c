/*
 * Shows the first level of areas and hands the user's pick back to its caller. Any rows cached in
 * AreaDao appear at once, and the server is always asked again through getAreas. A non-empty reply
 * replaces the cache, and the list is redrawn from it. Tapping a row opens ChooseArea2 for that
 * area's uid; a result code 12 from there is passed back with RESULT_OK, and this screen closes.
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

public class ChooseArea extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ArrayAdapter<String> areaAdapter;
    ListView areaListView;
    String TAG = "ChooseArea";
    Intent intent;
    /**
     * areas and areaNames are filled from the same list in the same order, so a list position
     * indexes both.
     */
    List<String> areaNames = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    private ApiClient api = (ApiClient) new RequestBuilder<>()
            .build(RequestBuilder.RequestType.NONE);
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        initViews();
        Logger.info(TAG, "--------1");
        loadAreas();
    }

    /**
     * With an empty cache, the loading dialog stays up until the fetch ends. With a cache, the
     * rows appear at once and the fetch still runs to refresh them.
     */
    private void loadAreas() {

        List<Area> list = AreaDao.findAll(this);
        Logger.info(TAG, "--------2");
        if (list == null || list.size() == 0) {
            Logger.info(TAG, "--------3");
            showLoadingDialog(this);
            fetchAreas();
        } else {
            showCachedAreas();
            fetchAreas();
        }

    }

    /**
     * Rereads every area from AreaDao, rebuilds the names and sets a new ArrayAdapter, all posted
     * to handler2.
     */
    final void showCachedAreas() {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                areaNames.clear();
                List<Area> postAreas = AreaDao.findAll(ChooseArea.this);
                areas = postAreas;
                for (int i = 0; i < postAreas.size(); i++) {
                    areaNames.add(postAreas.get(i).getName());
                }

                areaAdapter = new ArrayAdapter<String>(ChooseArea.this,
                        R.layout.item_choose_area, areaNames);
                areaListView.setAdapter(areaAdapter);
            }
        });
    }

    /**
     * Cancels any earlier call, then requests areas with the argument "0".
     */
    private void fetchAreas() {
        cancelRequest();
        request = api.getAreas(this, "0",
                new Api.RequestListener<List<Area>>() {
                    public void onException(Exception e) {
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ToastUtils.show(ChooseArea.this,
                                        ApiException.getMessage(e), 1);
                            }
                        });

                    }

                    public void onResponse(List<Area> t) {
                        // An empty reply keeps the existing cache and list; the dialog is hidden
                        // either way.
                        if (!t.isEmpty()) {
                            // The cache is replaced first so that showCachedAreas reads the new
                            // rows.
                            AreaDao.replaceAll(ChooseArea.this, t);
                            showCachedAreas();
                        }
                        hideLoadingDialog();

                    }
                });

    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    public void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        areaListView = (ListView) findViewById(R.id.area_listview);
        areaListView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        intent = new Intent(this, ChooseArea2.class);
        // Started with request code 11, which onActivityResult checks.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("areaid", areas.get(position).getUid());
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseArea2 answers with result code 12 and an intent holding areaid and choosecity;
        // that intent is forwarded unchanged.
        if (requestCode == 11 && resultCode == 12) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
