/*
 * Shows one list of books chosen by the "act" and "id" extras of the launching intent. Category
 * and ranking lists ("class", "bang") and tag lists ("tag") are fetched page by page. The
 * "shortlist" and "xm" lists come whole, from the disk cache or the server. initView builds the
 * pull-to-refresh layout and the list, then calls initData, which dispatches on act to one fetch
 * method; refresh and load-more re-enter initData after setting pager and isDoNetwork. Each
 * response callback fills the shared mBeanList, notifies the adapter and decides whether load-more
 * stays on, or shows the no-data state when nothing has been loaded yet.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.RecommendBooksLv2Adapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookListEntity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.ClassListEntity;
import com.velreria.hongdou.entity.TimeFreeEntity;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class BooksClassifyActivity extends BaseActivity {

    /**
     * Cache keys for the two whole lists; each is written after a successful fetch and read back
     * by initData.
     */
    private static final String SHORT_LIST = "shortlist";
    private static final String TIME_FREE = "time_free";
    /**
     * Selects the data source in initData; overwritten from the intent in initView before the
     * first load.
     */
    private String act = "";
    /**
     * Category or tag id sent with the paged requests; the "shortlist" and "xm" sources do not
     * send it.
     */
    private String id;

    private ListView mListView;
    private RecommendBooksLv2Adapter mLBooksLvAdapter;

    /**
     * False until the first refresh or load-more, and true from then on, so initData bypasses the
     * cached "shortlist" and "xm" lists for the rest of this activity's life.
     */
    private boolean isDoNetwork = false;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    /**
     * Page number sent as the p parameter; at 1 a response replaces the list instead of appending
     * to it. Only the paged sources read it.
     */
    private int pager = 1;

    /**
     * Backing list shared with the adapter; every change to it is followed by
     * notifyDataSetChanged, so item-click positions index the same items the list shows.
     */
    private List<BookListItemBean> mBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置ListView每一项间隔
        ViewUtils.setListDivider(mListView, 0.5f);
    }

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_books_classify, null);
    }

    @Override
    protected void initView() {
        showActionBar(true, true, false, false, false);

        // Read before the first initData call at the end of this method; act decides which request
        // runs.
        id = getIntent().getStringExtra("id");
        act = getIntent().getStringExtra("act");
        String lName = getIntent().getStringExtra("name");
        setTitle(lName);

        // Starts the loading image's frame animation; later paths stop it with stopLoadAnimation
        // or swap the image for the failure drawable.
        AnimationDrawable lDrawable = (AnimationDrawable) mLoadIv.getDrawable();
        lDrawable.start();

        mTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        RefreshViewManager.init(mActivity, mTwinklingRefreshLayout);
        // Load-more fires by itself near the end of the list; paged responses turn it off when a
        // page is short or empty and back on when page 1 loads.
        mTwinklingRefreshLayout.setAutoLoadMore(true);
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts from page 1 and forces a network fetch even for the cached
                // sources; the response then replaces mBeanList.
                pager = 1;
                isDoNetwork = true;
                initData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // A failed page is rolled back in onError; an empty one stops load-more until a
                // refresh.
                pager++;
                isDoNetwork = true;
                // For "shortlist" and "xm" the page number is not sent, so a load-more there
                // refetches and replaces the whole list.
                initData();
            }
        });

        mListView = (ListView) findViewById(R.id.books_lv);
        mLBooksLvAdapter = new RecommendBooksLv2Adapter(mActivity, R.layout.item_recommend_book_list, mBeanList);
        mListView.setAdapter(mLBooksLvAdapter);
        // Opens BookDetailsActivity with the id of the clicked book, looked up by position in
        // mBeanList.
        mLBooksLvAdapter.setOnItemClickListener(new RecommendBooksLv2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BooksClassifyActivity.this, BookDetailsActivity.class);
                intent.putExtra("book_id", mBeanList.get(position).getId());
                startActivity(intent);
            }
        });
        // First load: pager is 1 and isDoNetwork is false, so the cached lists may be used.
        initData();
    }

    @Override
    protected void initData() {
        LogUtils.e(act);
        // An act outside the five handled values loads nothing and leaves the loading view
        // showing.
        switch (act) {
            case "class":
            case "bang":
                // Ranking lists reuse the category request but turn on the adapter's mark; the
                // flag is never turned off again in this activity.
                if (act.equals("bang"))
                    mLBooksLvAdapter.setShowMark(true);
                getClassData(act, id, pager);
                break;
            case "tag":
                getTagData(act, id, pager);
                break;
            case "shortlist":
                // The cached list is appended without clearing. This branch is reached only on the
                // first load, while isDoNetwork is still false and mBeanList is empty.
                final List<BookListItemBean> lBookListItemBeans = (List<BookListItemBean>) Constant.sACache.getAsObject(SHORT_LIST);
                if (lBookListItemBeans != null && !isDoNetwork) {
                    mContentView.setVisibility(View.VISIBLE);
                    mLoadLayout.setVisibility(View.GONE);
                    stopLoadAnimation();
                    mBeanList.addAll(lBookListItemBeans);
                    mLBooksLvAdapter.notifyDataSetChanged();
                } else {
                    getShortData(act);
                }
                break;
            case "xm":
                // addAll below compiles only because TimeFreeBookBean is a BookListItemBean
                // subtype; the same list also feeds the adapter's time-free display.
                List<TimeFreeEntity.TimeFreeBookBean> lTimeFreeBookBeen = (List<TimeFreeEntity.TimeFreeBookBean>) Constant.sACache.getAsObject(TIME_FREE);
                if (lTimeFreeBookBeen != null && !isDoNetwork) {
                    mContentView.setVisibility(View.VISIBLE);
                    mLoadLayout.setVisibility(View.GONE);
                    stopLoadAnimation();
                    mBeanList.addAll(lTimeFreeBookBeen);
                    mLBooksLvAdapter.setShowTimeFree(true);
                    mLBooksLvAdapter.setTimeFreeEntities(lTimeFreeBookBeen);
                    mLBooksLvAdapter.notifyDataSetChanged();
                } else {
                    getTimeFreeData(act);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A failed request also ends the refresh or load-more that asked for it.
     */
    @Override
    public void netWorkError() {
        super.netWorkError();
        mTwinklingRefreshLayout.finishLoadmore();
        mTwinklingRefreshLayout.finishRefreshing();
    }

    private void getClassData(String pAct, String pId, int pPager) {
        // Example: act "class", id "12" and page 2 append "&act=class&id=12&p=2" to
        // Api.INDEX_PATH.
        String path = Api.INDEX_PATH + "&act=" + pAct + "&id=" + pId + "&p=" + pPager;
        LogUtils.e(path);
        OkHttpUtils.get().url(path).
                tag(this).build().
                execute(new EntityCallback<ClassListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                        // Re-enables the load layout, which the no-data branch below disables.
                        mLoadLayout.setEnabled(true);
                        // A failed load-more asks for the same page again next time.
                        if (pager > 1) {
                            pager--;
                        }
                    }

                    @Override
                    public void onResponse(ClassListEntity response, int id) {
                        // Both finish calls run before the result is checked, so the refresh or
                        // load-more indicator stops whatever comes back.
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        // Data counts as usable only with a result_code of 1 and at least one
                        // item.
                        if (response != null && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            mContentView.setVisibility(View.VISIBLE);
                            mLoadLayout.setVisibility(View.GONE);
                            stopLoadAnimation();

                            // Page 1 means a first load or a refresh: old items are dropped, and
                            // load-more is re-enabled in case an earlier short page turned it off.
                            if (pager == 1) {
                                mBeanList.clear();
                                mTwinklingRefreshLayout.setEnableLoadmore(true);
                                mTwinklingRefreshLayout.setAutoLoadMore(true);
                            }
                            mBeanList.addAll(response.getData());
                            mLBooksLvAdapter.notifyDataSetChanged();

                            // Fewer than 30 items marks the last page. A 30-item page keeps
                            // load-more on and asks for p+1 next time; a 12-item page turns it off
                            // until the next refresh.
                            if (response.getData().size() < 30) {
                                mTwinklingRefreshLayout.setEnableLoadmore(false);
                                mTwinklingRefreshLayout.setAutoLoadMore(false);
                            }
                        } else if (mBeanList.isEmpty()) {
                            mContentView.setVisibility(View.GONE);
                            mLoadLayout.setVisibility(View.VISIBLE);
                            stopLoadAnimation();
                            mLoadIv.setImageResource(R.drawable.load_failed);
                            mLoadTv.setText(R.string.no_data);
                            mLoadTv.setVisibility(View.VISIBLE);
                            mLoadLayout.setEnabled(false);
                        } else {
                            mTwinklingRefreshLayout.setEnableLoadmore(false);
                            mTwinklingRefreshLayout.setAutoLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Same paging rules as getClassData, but the items sit one level deeper, under
     * getData().getList().
     */
    private void getTagData(String pAct, String pId, int pPager) {
        OkHttpUtils.get().url(Api.INDEX_PATH + "&act=" + pAct + "&id=" + pId + "&p=" + pPager)
                .tag(this).build().
                execute(new EntityCallback<BookListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                        if (pager > 1) {
                            pager--;
                        }
                    }

                    @Override
                    public void onResponse(BookListEntity response, int id) {
                        // The content view is shown and the load layout hidden before the result
                        // is examined; the no-data branch below reverses this when nothing has
                        // been loaded.
                        mContentView.setVisibility(View.VISIBLE);
                        mLoadLayout.setVisibility(View.GONE);
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        if (response != null && response.getResult_code() == 1 && !response.getData().getList().isEmpty()) {
                            if (pager == 1) {
                                mBeanList.clear();
                                mTwinklingRefreshLayout.setEnableLoadmore(true);
                                mTwinklingRefreshLayout.setAutoLoadMore(true);
                            }
                            mBeanList.addAll(response.getData().getList());
                            mLBooksLvAdapter.notifyDataSetChanged();

                            if (response.getData().getList().size() < 30) {
                                mTwinklingRefreshLayout.setEnableLoadmore(false);
                                mTwinklingRefreshLayout.setAutoLoadMore(false);
                            }
                        } else if (mBeanList.isEmpty()) {
                            mContentView.setVisibility(View.GONE);
                            mLoadLayout.setVisibility(View.VISIBLE);
                            mLoadIv.setImageResource(R.drawable.load_failed);
                            mLoadTv.setText(R.string.no_data);
                            mLoadTv.setVisibility(View.VISIBLE);
                            mLoadLayout.setEnabled(false);
                        } else {
                            mTwinklingRefreshLayout.setEnableLoadmore(false);
                            mTwinklingRefreshLayout.setAutoLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Fetches the whole short list in one request without id or page, then caches it.
     */
    private void getShortData(String pAct) {
        String path = Api.INDEX_PATH + "&act=" + pAct;
        LogUtils.e(path);
        OkHttpUtils.get().url(path)
                .tag(this).build().
                execute(new EntityCallback<ClassListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(ClassListEntity response, int id) {
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        // This source has no further pages, so load-more is turned off on every
                        // response.
                        mTwinklingRefreshLayout.setEnableLoadmore(false);
                        mTwinklingRefreshLayout.setAutoLoadMore(false);

                        stopLoadAnimation();
                        if (response != null && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            mContentView.setVisibility(View.VISIBLE);
                            mLoadLayout.setVisibility(View.GONE);
                            // The list is replaced, not appended, because each fetch returns the
                            // whole list, so a refresh after a cached load does not duplicate
                            // items.
                            mBeanList.clear();
                            mBeanList.addAll(response.getData());
                            mLBooksLvAdapter.notifyDataSetChanged();
                            // Caches the displayed list under SHORT_LIST with a lifetime from
                            // TimeUtils.getTomTimes() cast to int; the first initData of a later
                            // visit reads it back.
                            Constant.sACache.put(SHORT_LIST, (Serializable) mBeanList, (int) TimeUtils.getTomTimes());
                        } else if (mBeanList.isEmpty()) {
                            mContentView.setVisibility(View.GONE);
                            mLoadLayout.setVisibility(View.VISIBLE);
                            mLoadIv.setImageResource(R.drawable.load_failed);
                            mLoadTv.setText(R.string.no_data);
                            mLoadTv.setVisibility(View.VISIBLE);
                            mLoadLayout.setEnabled(false);
                        } else {
                            mTwinklingRefreshLayout.setEnableLoadmore(false);
                            mTwinklingRefreshLayout.setAutoLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Same flow as getShortData for the time-free list; the adapter also receives it for its
     * time-free display, and it is cached under TIME_FREE.
     */
    private void getTimeFreeData(String pAct) {
        OkHttpUtils.get().url(Api.INDEX_PATH + "&act=" + pAct)
                .tag(this).build().
                execute(new EntityCallback<TimeFreeEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(TimeFreeEntity response, int id) {
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        mTwinklingRefreshLayout.setEnableLoadmore(false);
                        mTwinklingRefreshLayout.setAutoLoadMore(false);

                        stopLoadAnimation();
                        if (response != null && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            mContentView.setVisibility(View.VISIBLE);
                            mLoadLayout.setVisibility(View.GONE);
                            mBeanList.clear();
                            mBeanList.addAll(response.getData());
                            mLBooksLvAdapter.setShowTimeFree(true);
                            mLBooksLvAdapter.setTimeFreeEntities(response.getData());
                            mLBooksLvAdapter.notifyDataSetChanged();
                            Constant.sACache.put(TIME_FREE, (Serializable) mBeanList, (int) TimeUtils.getTomTimes());
                        } else if (mBeanList.isEmpty()) {
                            mContentView.setVisibility(View.GONE);
                            mLoadLayout.setVisibility(View.VISIBLE);
                            mLoadIv.setImageResource(R.drawable.load_failed);
                            mLoadTv.setText(R.string.no_data);
                            mLoadTv.setVisibility(View.VISIBLE);
                            mLoadLayout.setEnabled(false);
                        } else {
                            mTwinklingRefreshLayout.setEnableLoadmore(false);
                            mTwinklingRefreshLayout.setAutoLoadMore(false);
                        }
                    }
                });
    }
}
