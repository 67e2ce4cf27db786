/*
 * Shows the book categories for the current gender setting in a two-column grid and opens
 * BooksClassifyActivity for the chosen one. initView shows that gender's list from the disk cache
 * when the cache has it. Otherwise it calls initData, which requests the list, caches it and fills
 * the same mDataBeen the adapter displays.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.ClassifyRvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.ClassEntity;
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

public class ClassifyActivity extends BaseActivity {

    /**
     * Separate cache keys keep the male and female lists apart; Constant.isWoMan picks the key
     * both when reading and when writing.
     */
    private static final String MAN_CLASSIFY = "MAN_CLASSIFY";
    private static final String WOMAN_CLASSIFY = "WOMAN_CLASSIFY";

    private List<ClassEntity.DataBean> mDataBeen = new ArrayList<>();
    private ClassifyRvAdapter mClassifyRvAdapter;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_classify, null);
    }

    @Override
    protected void initView() {
        showActionBar(true,true,false,false,false);

        // The title, the cache key and the sex parameter all follow Constant.isWoMan as read at
        // that moment.
        String title = (Constant.isWoMan ? "女频" : "男频") + "分类";
        setTitle(title);

        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        // Refresh and load-more are both off, so the only ways to load are the cache read and the
        // single initData call below.
        lTwinklingRefreshLayout.setEnableLoadmore(false);
        lTwinklingRefreshLayout.setEnableRefresh(false);

        RecyclerView lRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        lRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        mClassifyRvAdapter = new ClassifyRvAdapter(mActivity, mDataBeen);
        lRecyclerView.setAdapter(mClassifyRvAdapter);
        mClassifyRvAdapter.setOnItemClickListener(new ClassifyRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ClassEntity.DataBean item) {
                Intent intent = new Intent(ClassifyActivity.this, BooksClassifyActivity.class);
                // Type "1" opens the category source and type "2" the tag source of
                // BooksClassifyActivity; any other type sends no act extra.
                if (item.getType().equals("1")) {
                    intent.putExtra("act", "class");
                } else if (item.getType().equals("2")) {
                    intent.putExtra("act", "tag");
                }
                intent.putExtra("id", item.getId());
                intent.putExtra("name", item.getName());
                startActivity(intent);
            }
        });

        mContentView.setVisibility(View.VISIBLE);
        // A cached list skips the network entirely; it is copied into mDataBeen before the adapter
        // is notified.
        Object object = Constant.sACache.getAsObject(Constant.isWoMan? WOMAN_CLASSIFY : MAN_CLASSIFY);
        if (object != null) {
            List<ClassEntity.DataBean> lBeanList = (List<ClassEntity.DataBean>) object;
            mContentView.setVisibility(View.VISIBLE);
            mLoadLayout.setVisibility(View.GONE);
            stopLoadAnimation();
            mDataBeen.clear();
            mDataBeen.addAll(lBeanList);
            mClassifyRvAdapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    @Override
    protected void initData() {
        // sex is 0 for the female list and 1 otherwise.
        String path = Api.INDEX_PATH + "&act=classlist&sex=" + (Constant.isWoMan ? "0" : "1");
        LogUtils.e(path);
        OkHttpUtils.get().url(path).tag(this).build().execute(new EntityCallback<ClassEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                netWorkError();
            }

            @Override
            public void onResponse(ClassEntity response, int id) {
                // Only a result_code of 1 with non-null data updates the grid and the cache; any
                // other response leaves the loading view as it is.
                if (response != null && response.getResult_code() == 1 && response.getData() != null) {
                    // Cached with a lifetime from TimeUtils.getTomTimes() cast to int, so initView
                    // can skip this request while the entry lasts.
                    Constant.sACache.put(Constant.isWoMan? WOMAN_CLASSIFY : MAN_CLASSIFY, (Serializable) response.getData(), (int) TimeUtils.getTomTimes());
                    mDataBeen.clear();
                    mDataBeen.addAll(response.getData());
                    mClassifyRvAdapter.notifyDataSetChanged();
                    mContentView.setVisibility(View.VISIBLE);
                    mLoadLayout.setVisibility(View.GONE);
                    stopLoadAnimation();
                }
            }
        });
    }
}
