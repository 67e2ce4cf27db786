/*
 * Shows the ranking lists for the current channel, chosen by Constant.isWoMan, in a RecyclerView.
 * initView builds the list and first tries the lists cached in Constant.sACache under that
 * channel's key; only when nothing is cached does it call initData to fetch them from the server.
 * A successful response is cached for that channel with a lifetime from TimeUtils.getTomTimes and
 * appended to mBeanList, which the adapter displays. Tapping a list's "more" entry opens
 * BooksClassifyActivity, and tapping a book opens BookDetailsActivity.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.TopRvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.TopListEntity;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TopActivity extends BaseActivity implements View.OnClickListener {
    /**
     * There is one cache key per channel, so one channel's lists are never shown for the other.
     */
    private static final String TOP_LIST_MAN = "TOP_LIST_MAN";
    private static final String TOP_LIST_WOMAN = "TOP_LIST_WOMAN";
    /**
     * The adapter shows this same list object, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<TopListEntity.DataBean> mBeanList = new ArrayList<>();
    private TopRvAdapter mTopRvAdapter;
    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_top,null);
    }

    @Override
    protected void initData() {
        // The sex parameter is 0 for the women's channel and 1 otherwise.
        String path = Api.INDEX_PATH + "&act=banglist&sex="+(Constant.isWoMan?"0":"1");
        LogUtils.e(path);
        OkHttpUtils.get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<TopListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onResponse(TopListEntity response, int id) {
                        // The loading layout is hidden on every response, even one that shows no
                        // data.
                        mContentView.setVisibility(View.VISIBLE);
                        mLoadLayout.setVisibility(View.GONE);
                        stopLoadAnimation();
                        // The data is cached and shown only when result_code is 1 and the list is
                        // non-empty; otherwise the list stays empty.
                        if (null != response && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            if (Constant.isWoMan) {
                                // The expiry comes from TimeUtils.getTomTimes, narrowed to int;
                                // the list is cast to Serializable for ACache.
                                Constant.sACache.put(TOP_LIST_WOMAN,(Serializable) response.getData(), (int) TimeUtils.getTomTimes());
                            }else{
                                Constant.sACache.put(TOP_LIST_MAN,(Serializable) response.getData(), (int) TimeUtils.getTomTimes());
                            }
                            // The data is appended rather than replacing the list; initView calls
                            // initData only when the cache gave nothing, so the list is empty at
                            // that point.
                            mBeanList.addAll(response.getData());
                            mTopRvAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // netWorkError is inherited from BaseActivity and handles every request
                        // failure.
                        netWorkError();
                    }
                });
    }

    @Override
    protected void initView() {
        showActionBar(true, true, false, false, false);
        String title = (Constant.isWoMan ? "女频":"男频")+"排行榜";
        setTitle(title);
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        // Both pull gestures are off, so the lists load once each time this screen is created.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        RecyclerView mRv = (RecyclerView) findViewById(R.id.top_linear_rv);
        mRv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        mTopRvAdapter = new TopRvAdapter(this,mBeanList);
        mTopRvAdapter.setOnItemClickListener(new TopRvAdapter.OnItemClickListener() {
            @Override
            public void more(TopListEntity.DataBean pDataBean) {
                Intent intent = new Intent(TopActivity.this, BooksClassifyActivity.class);
                // Passes act "bang" with the list's id and name to BooksClassifyActivity.
                intent.putExtra("act","bang");
                intent.putExtra("id",pDataBean.getId());
                intent.putExtra("name",pDataBean.getName());
                startActivity(intent);
            }

            @Override
            public void childClick(TopListEntity.DataBean.ListBean pListBean) {
                Intent intent = new Intent(TopActivity.this, BookDetailsActivity.class);
                intent.putExtra("book_id",pListBean.getId());
                startActivity(intent);
            }
        });
        mRv.setAdapter(mTopRvAdapter);
        List<TopListEntity.DataBean> dataBeans;
        // The cache read uses the same per-channel key that onResponse writes.
        if (Constant.isWoMan) {
            dataBeans =  (List<TopListEntity.DataBean>)Constant.sACache.getAsObject(TOP_LIST_WOMAN);
        }else{
            dataBeans =  (List<TopListEntity.DataBean>)Constant.sACache.getAsObject(TOP_LIST_MAN);
        }
        // A null cache result, meaning no stored lists for this key, falls through to the network
        // load.
        if (dataBeans != null){
            mContentView.setVisibility(View.VISIBLE);
            mLoadLayout.setVisibility(View.GONE);
            mBeanList.addAll(dataBeans);
            mTopRvAdapter.notifyDataSetChanged();
        }else{
            initData();
        }
    }

    /**
     * Nothing is registered with this listener here, and the method does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
