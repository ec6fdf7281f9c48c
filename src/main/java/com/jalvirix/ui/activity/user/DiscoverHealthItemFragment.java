/*
 * Shows one health-news tab as a pull-to-refresh list, with the data source chosen by the
 * ZiXunType passed under "zxt". The first load shows cached rows for that type and then requests
 * page one. Later pulls either reload page one or fetch the next page. Each request gets its own
 * callback class: page-one callbacks replace infoList and post an adapter rebuild, and next-page
 * callbacks post an append onto the existing adapter. Every callback posts its view work,
 * including ending the refresh animation, through handler12.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.ZiXunType;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.InfoMessageListAdapter;
import com.jalvirix.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康资讯Fragment
 * 通过传递的zixunType来区分请求哪个数据和cache
 */
public class DiscoverHealthItemFragment extends BaseFragment implements AdapterView.OnItemClickListener ,
        PullToRefreshBase.OnRefreshListener {
    private static final String TAG = "DiscoverHeathItemFragment";
    View rootView;
    ZiXunType zixunType;
    ListView listView;
    PullToRefreshListView refreshListView;
    InfoMessageListAdapter adapter;
    /**
     * Page-one rows that the adapter is built over; item clicks index into this list, while
     * next-page rows are appended to the adapter instead.
     */
    List<InfoMessage> infoList;
    /**
     * Overwritten by each next-page callback with just that page.
     */
    List<InfoMessage> allInfoList;
    /**
     * Bound to the looper of the thread that creates the fragment; callbacks post every adapter
     * and refresh-view change through it.
     */
    protected Handler handler12 = new Handler();
    /**
     * Page number of the last request: reset to 1 for a page-one reload and incremented before
     * each next-page request.
     */
    private int pageIndex = 1;
    private ApiClient infoService = new RequestBuilder<ApiClient>()
            .create(RequestBuilder.RequestType.NONE);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments must carry both "zxt" and "position"; "position" is read again in
        // onCreateView.
        zixunType = (ZiXunType) bundle.getSerializable("zxt");
        int position = bundle.getInt("position");
        Logger.debug(TAG,"zxt=" +zixunType + " pos : " + position);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater , container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_discover_heath_item, null);

        initViews();
        // Only the tab at position 0 loads on creation. Other tabs stay empty until their first
        // pull, when onRefresh finds no adapter and calls loadCachedData.
        if (getArguments().getInt("position") == 0) {
            loadCachedData();
        }
        return rootView;
    }

    public void initViews() {
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.registerhospital_listview);
        // New lists on every view build, so infoList stays empty until a load replaces it.
        infoList= new ArrayList<InfoMessage>();
        allInfoList = new ArrayList<InfoMessage>();

        // 设置上拉加载和下拉刷新
        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH makes both pull-down and pull-up call onRefresh; the labels below go on the pull-up
        // layout, getLoadingLayoutProxy(false, true).
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        listView = refreshListView.getRefreshableView();

        refreshListView.setOnItemClickListener(this);
    }

    public void loadCachedData() {
        // The null-adapter check makes this a one-time first load: once any adapter is set, later
        // calls do nothing.
        if (listView.getAdapter() == null) {
            // Ends any running refresh animation before the synchronous cache read.
            stopRefresh();
            //先读取缓存数据
            if (zixunType.bsNumber==1) {
                // Each branch builds the same filter form, type='<bsNumber>'; for example,
                // bsNumber 3 gives type='3'. This matches the type string the callbacks stamp on
                // the rows they save.
                infoList = InfoMessageDao.findAllWhere(getActivity(),"type='"+ 1 + "'",null,false);
            } else if (zixunType.bsNumber==2){
                infoList = InfoMessageDao.findAllWhere(getActivity(),"type='"+ 2 + "'",null,false);
            } else {
                infoList = InfoMessageDao.findAllWhere(getActivity(),"type='"+ zixunType.bsNumber + "'",null,false);
            }

            // An empty cache leaves the adapter unset, so the list stays blank until the page-one
            // callback posts its rebuild.
            if (infoList.size() != 0) {
                adapter = new InfoMessageListAdapter(getActivity(), infoList);
                listView.setAdapter(adapter);
            }

            // then request the first page
            if (zixunType.bsNumber == 1) {
                // bsNumber 1 asks by type "1" with tid "0", bsNumber 2 uses the paged list call,
                // and any other type asks by type "0" with its own tid; all three request 8 rows.
                requestHealthInfoPage("1","0",pageIndex,"8");
            } else if (zixunType.bsNumber == 2) {
                requestHealthInfoList(pageIndex, "8");
            } else {
                requestHealthInfoPage("0",zixunType.tid,pageIndex,"8");
            }
        }
    }

    public void stopRefresh() {
        refreshListView.onRefreshComplete();
    }

    public void postFinishRefresh() {
        // Callbacks call this instead of stopRefresh, so onRefreshComplete runs on handler12's
        // thread.
        handler12.post(new DiscoverHealthRefreshFinisher(this));
    }

    /**
     * Page-one request for types other than 2; DiscoverHealthLoadCallback replaces that type's
     * cache and infoList with the response.
     */
    public void requestHealthInfoPage(String type, String tid, int pageNum, String pageSize) {
        ApiCallbacks.ResponseCallback callback = new DiscoverHealthLoadCallback(this);
        infoService.requestInfoListByType(getActivity(), type, tid, pageNum, pageSize, "", callback);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // When h() is true and no adapter exists yet, this is the tab's first load. Otherwise
        // pageIndex goes back to 1, page one is requested again and EventBus.refresh() is fired.
        if (refreshListView.h()) {
            if (listView.getAdapter() == null) {
                loadCachedData();
            } else {
                pageIndex = 1;
                if (zixunType.bsNumber == 1) {
                    requestHealthInfoPage("1","0",pageIndex,"8");
                } else if (zixunType.bsNumber == 2)  {
                    requestHealthInfoList(pageIndex, "8");
                } else {
                    requestHealthInfoPage("0",zixunType.tid,pageIndex,"8");
                }
                EventBus.getInstance().refresh();
            }
        } else {
            refreshListView.onRefreshComplete();
        }
        // Checked separately from h(), so one call can both reload and fetch more. Example: after
        // a first load pageIndex is 1; the next i() pull makes it 2 and requests page 2, and a
        // failed request does not lower it again.
        if (refreshListView.i()) {
            //加载数据
            pageIndex++;
            if (zixunType.bsNumber == 1) {
                requestMoreHealthInfoPage("1","0",pageIndex,"8");
            } else if (zixunType.bsNumber == 2) {
                requestMoreHealthInfoList(pageIndex, "8");
            } else {
                requestMoreHealthInfoPage("0",zixunType.tid,pageIndex,"8");
            }
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Next-page request for types other than 2; DiscoverHealthRefreshCallback appends the page and
     * adds it to the cache.
     */
    public void requestMoreHealthInfoPage(String type, String tid, int pageNum, String pageSize) {
        ApiCallbacks.ResponseCallback callback = new DiscoverHealthRefreshCallback(this);
        infoService.requestInfoListByType(getActivity(), type, tid, pageNum, pageSize, "", callback);
    }

    /**
     * Page-one request for type 2; DiscoverHealthLoadMoreCallback replaces the type-2 cache and
     * infoList.
     */
    public void requestHealthInfoList(int pageNum, String pageSize) {
        ApiCallbacks.ResponseCallback callback = new DiscoverHealthLoadMoreCallback(this);
        infoService.requestInfoListByPage(getActivity(), pageNum, pageSize, callback);
    }

    /**
     * Next-page request for type 2; DiscoverHealthPageCallback appends the page to the adapter.
     */
    public void requestMoreHealthInfoList(int pageNum, String pageSize) {
        ApiCallbacks.ResponseCallback callback = new DiscoverHealthPageCallback(this);
        infoService.requestInfoListByPage(getActivity(), pageNum, pageSize, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //adjust position
        InfoMessage infoMsg = infoList.get(position-1);
        // With the shift by one, item 1 opens infoList[0]; SINGLE_TOP reuses a detail screen that
        // is already on top.
        Intent intent = new Intent(getActivity(), InfoMessageDetailActivity.class);
        intent.putExtra("infoid", infoMsg.zid);
        //如果是单页请求数据跳转到h5页面
        intent.putExtra("h5path",infoMsg.bsFileName);
        intent.putExtra("agreecount", infoMsg.bsCountOfAgree);
        intent.putExtra("sharecount", infoMsg.bsCountOfShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(intent);
    }
}
