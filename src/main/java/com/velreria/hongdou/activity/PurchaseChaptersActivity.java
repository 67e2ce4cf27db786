/*
 * Lists the purchased chapters of the one book passed in as "book_info" by PurchaseActivity,
 * reusing that activity's layout. initContentView reads the book, initView builds the list and
 * adapter and then calls initData, which requests the chapters by book id and user token and
 * refills the shared list. A result asking for login opens the re-login dialog with code 9001, and
 * a successful return is handled in onActivityResult.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.PurchaseChapterAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.PurchaseEntity;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PurchaseChaptersActivity extends BaseActivity {

    private List<PurchaseEntity.DataBean> mDataBeanList = new ArrayList<>();

    private PurchaseChapterAdapter mPurchaseChapterAdapter;
    private PurchaseEntity.DataBean book_info;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_purchase,
                null);
        // Read before initView triggers initData, which needs this entry's id for the bid
        // parameter.
        book_info = (PurchaseEntity.DataBean) getIntent().getSerializableExtra("book_info");
    }

    @Override
    protected void initData() {
        // The URL is the chapters endpoint followed by "&bid=<book id>&token=<token>", so the
        // endpoint constant must already contain a query string.
        OkHttpUtils.get()
                .url(Api.APP_PURCHASE_CHAPTERS + "&bid=" + book_info.getId() +
                        "&token=" + Constant.getUserInfo().getToken())
                .tag(this)
                .build()
                .execute(new EntityCallback<PurchaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(PurchaseEntity response, int id) {


                        if (response != null) {


                            if (NetworkUtils.isExitLogin(response.getResult_code())) {  //需要登录
                                showReLoginDialog(9001, true);
                            } else {

                                mTwinklingRefreshLayout.finishRefreshing();
                                // Stopping the animation before the result check means the spinner
                                // is stopped on both the empty-message path and the list path.
                                stopLoadAnimation();

                                // A code other than 1 or an empty chapter list shows the "no
                                // purchases" message and disables the load layout; the list stays
                                // hidden.
                                if (response.getResult_code() != 1 || response.getData().isEmpty()) {

                                    mLoadIv.setImageResource(R.drawable.load_failed);
                                    mLoadTv.setText(getString(R.string.null_buy_list));
                                    mLoadTv.setVisibility(View.VISIBLE);
                                    mLoadLayout.setEnabled(false);

                                    return;
                                }

                                mContentView.setVisibility(View.VISIBLE);
                                mLoadLayout.setVisibility(View.GONE);

                                // Replacing the contents in place keeps the adapter bound to the
                                // same list object across reloads.
                                mDataBeanList.clear();

                                mDataBeanList.addAll(response.getData());
                                mPurchaseChapterAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.buy_chapters));
        showActionBar(true, true, false, false, false);
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);

        mTwinklingRefreshLayout.setEnableLoadmore(false);
        mTwinklingRefreshLayout.setEnableRefresh(false);
        ListView mList = (ListView) findViewById(R.id.list);
        ViewUtils.setListDivider(mList, 8);
        // A layout id of 0 is passed; how rows are built is left to PurchaseChapterAdapter.
        mPurchaseChapterAdapter = new PurchaseChapterAdapter(this, 0, mDataBeanList);
        mList.setAdapter(mPurchaseChapterAdapter);
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After re-login the chapters are reloaded, and MessageEvent 5 makes PurchaseActivity reload
        // its list too.
        if (requestCode == 9001) { //登录
            if (Constant.isLogin()) {
                hideReLoginDialog();
                initData();
                EventBus.getDefault().post(new MessageEvent(5));
            }
        }

    }
}
