/*
 * Splits a list of string items into pages of columns entries and serves one GridPageFragment per
 * page to a ViewPager. setItems fills the list and recomputes the page count, getItem slices out
 * the page a position needs, and the attach and detach callbacks keep a list of live fragments
 * matching this adapter's mode and group index. Keyword changes are pushed to that list on request
 * and whenever a page is selected.
 */
package com.jalvirix.ui.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalvirix.R;
import com.jalvirix.callback.FragmentLifecycleListener;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.view.GridPageFragment;

import java.util.ArrayList;
import java.util.List;

public class IncreaseFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, FragmentLifecycleListener {

    private static final String TAG = "IncreaseFragmentAdapter";
    private Handler handler;
    /**
     * Holds only fragments reported through onFragmentAttached with this adapter's mode and group
     * index, and loses them again on onFragmentDetached.
     */
    private List<GridPageFragment> fragments;
    private GridPageFragment.Callback callback;
    private int columns;
    private List<String> items;
    /**
     * Starts at 1 so the pager shows one page before setItems first runs.
     */
    private int pageCount;
    private boolean pendingRefresh;
    private boolean pendingSelect;
    private GridPageFragment.Mode mode;
    private String keyword;
    private int groupIndex;
    public IncreaseFragmentAdapter(FragmentManager fm,int pColumns, GridPageFragment.Mode pMode, boolean pendingSelect,boolean pendingRefresh, GridPageFragment.Callback callback, int pGroupIndex) {
        super(fm);
        fragments = new ArrayList<GridPageFragment>();
        this.items = new ArrayList<String>();
        this.pageCount = 1;
        this.pendingRefresh = false;
        this.pendingSelect = false;
        this.handler = new Handler();
        this.callback = callback;
        this.columns = pColumns;
        this.pendingRefresh = pendingRefresh;
        this.pendingSelect = pendingSelect;
        this.mode = pMode;
        this.groupIndex = pGroupIndex;

    }

    @Override
    public Fragment getItem(int position) {
        Logger.info(TAG, " position : " + position);
        List<String> items = getPageItems(position);
        // The page slice is copied into a new array, so the fragment keeps no view into items.
        GridPageFragment fragment = GridPageFragment.newInstance(items.toArray(new String[items.size()]), columns,
                mode, pendingSelect,callback, groupIndex);
        if (pendingRefresh){
            pendingRefresh = false;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    public void updatePageCount(int itemCount) {
        int modulus ;
        // columns must be nonzero or the modulus throws ArithmeticException; 10 items in 4 columns
        // give modulus 1 and pageCount 1 + 10 / 4 = 3, 8 items give 0 + 2 = 2, and 0 items give 0.
        if (itemCount % columns > 0){
            modulus = 1;
        }else{
            modulus = 0;
        }
        Logger.debug(TAG, "modulus " + modulus + " itemchidcount : " + columns);
        pageCount = modulus + itemCount / columns;
        Logger.debug(TAG, " count : " + pageCount);
        notifyDataSetChanged();
    }

    public  void  setItems(List<String> pItems){
        items.clear();
        this.items.addAll(pItems);
        Logger.debug(TAG,"setDatas"+items.size());
        if (mode == GridPageFragment.Mode.INCREASE_OBTAIN || mode == GridPageFragment.Mode.INCREASE_UPLOAD){
            // In the two INCREASE modes an add entry is appended after the real items, so it
            // always lands on the last page; 7 items plus it in 4 columns make 2 full pages.
            final String addItem = JsonUtils.toKeyString((FamilyMember) null, MyApplication.getAppContext().getString(R.string.add));
            items.add(addItem);
        }
        updatePageCount(items.size());
    }

    private List<String> getPageItems(int position) {
        int pageChildCount = columns;
        List<String> pageItems = new ArrayList<String>();
        int  itemCount = items.size();
        // The last page ends at the remainder, or at a full page when the count divides evenly: 10
        // items in 4 columns give subList(8, 10) at position 2, and 8 items give subList(4, 8) at
        // position 1.
        if ( position == pageCount - 1) {
            int modulus = itemCount % pageChildCount > 0 ? itemCount % pageChildCount
                    : pageChildCount;
            Logger.verbose(TAG, " modulus " + modulus);
            int last = modulus % pageChildCount > 0 ? modulus % pageChildCount
                    : pageChildCount;
            pageItems = items.subList(pageChildCount * position, pageChildCount
                    * position + last);
        } else {
            pageItems = items
                    .subList(pageChildCount * position, pageChildCount
                            * (position + 1));
        }
        return pageItems;
    }


    public Fragment getLastFragment() {
        Logger.debug(TAG, "getLastFragment"+fragments.size());
        // With no live fragments this calls get(-1), which throws IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }
    public void applyKeyword(String keyword){
        // Pending messages with what 0 are dropped, and the keyword reaches the fragments only
        // when it equals one of the items; otherwise it is just stored for the next page
        // selection.
        handler.removeMessages(0, null);
        this.keyword = keyword;
        if ( items.indexOf(keyword)!= -1  ){
            notifyKeyword(keyword);
        }
    }
    public void clearSelection() {
        // Clears the keyword on each live fragment but keeps the stored one, so the next
        // onPageSelected applies it again.
        for (GridPageFragment f : fragments) {
            f.setKeyword((String) null);
        }
    }

    public void setKeyword(String pKeyWord) {
        //过滤的关键字
        this.keyword  = pKeyWord;

    }
    private void notifyKeyword(String keyword){
        for (GridPageFragment fragment : fragments) {
            fragment.setKeyword(keyword);
        }
    }

    public void clearFragments() {
        this.fragments.clear();
    }

    public void register(){
        EventBus.getInstance().register(this);
    }
    public void unregister(){
        EventBus.getInstance().unregister(this);
    }
    public void removeAllFragments() {
        fragments.clear();
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
         // Every page selection pushes the stored keyword, possibly null, to all live fragments so
         // the newly shown page matches the rest.
         notifyKeyword(keyword);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onFragmentDetached(Fragment fragment, GridPageFragment.Mode mode, int pGroupIndex) {
        Logger.debug(TAG, " size : " + fragments.size() + " pos : " + pGroupIndex);
        if (this.mode == mode && groupIndex == pGroupIndex){
            fragments.remove(fragment);
        }
        // Any detach, matching or not, removes all pending callbacks and messages from the
        // handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFragmentAttached(Fragment pFragment, GridPageFragment.Mode pMode, int pGroupIndex) {
        // The containment check stops a fragment attached again from being listed twice.
        if (mode == pMode && !fragments.contains(pFragment) && groupIndex == pGroupIndex)
            fragments.add((GridPageFragment)pFragment);
    }
}
