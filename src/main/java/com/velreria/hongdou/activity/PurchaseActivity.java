/*
 * Lists the books the logged-in user has bought and opens a chapter list for an entry whose
 * is_long value is "0". initView builds the list and adapter and then calls initData, which
 * fetches the list with the user token and swaps the results into the list the adapter shares.
 * When the server signals that login is needed, a re-login dialog opens with request code 9001,
 * and onActivityResult reloads once login succeeds. An EventBus subscription, registered in
 * initContentView and removed in onDestroy, reloads the list when a MessageEvent with message 5
 * arrives, which PurchaseChaptersActivity posts after its own re-login.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.PurchaseLvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.PurchaseEntity;
import com.velreria.hongdou.utils.LogUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseActivity extends BaseActivity {
    /**
     * Owned by the activity and handed to the adapter; it is cleared and refilled in place so the
     * adapter keeps working on the same list object.
     */
    private List<PurchaseEntity.DataBean> mDataBeanList = new ArrayList<>();

    private PurchaseLvAdapter mPurchaseLvAdapter;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_purchase,
                null);
        // The check prevents a second registration, which EventBus rejects with an exception, if
        // this method runs again for the same instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        // The token is appended directly to the end of the list URL, so the Api constant must end
        // exactly where the token value belongs.
        String url = Api.APP_PURCHASE_LIST +
                Constant.getUserInfo().getToken();
        LogUtils.e(url);
        OkHttpUtils.get()
                .url(url)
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

                                // Refreshing is finished on every answer that does not need login,
                                // including the empty and failed ones handled below.
                                mTwinklingRefreshLayout.finishRefreshing();

                                // A result code other than 1 and an empty data list both show the
                                // "no purchases" message, with the load layout disabled so taps do
                                // nothing; the content view stays hidden.
                                if (response.getResult_code() != 1 || response.getData().isEmpty()) {
                                    mLoadIv.setImageResource(R.drawable.load_failed);
                                    mLoadTv.setText(R.string.null_buy_list);
                                    mLoadTv.setVisibility(View.VISIBLE);
                                    mLoadLayout.setEnabled(false);

                                    return;
                                }

                                mContentView.setVisibility(View.VISIBLE);
                                mLoadLayout.setVisibility(View.GONE);
                                stopLoadAnimation();

                                // Clearing before addAll replaces the old results, so a reload
                                // after an event or a re-login does not duplicate entries.
                                mDataBeanList.clear();

                                mDataBeanList.addAll(response.getData());
                                mPurchaseLvAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.buy_books));
        showActionBar(true, true, false, false, false);
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);

        mTwinklingRefreshLayout.setEnableLoadmore(false);
        mTwinklingRefreshLayout.setEnableRefresh(false);

        ListView mList = (ListView) findViewById(R.id.list);
        ViewUtils.setListDivider(mList, 8);
        mPurchaseLvAdapter = new PurchaseLvAdapter(this, R.layout.item_recommend_book_list, mDataBeanList);
        mList.setAdapter(mPurchaseLvAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the value "0" opens the chapter screen, passing the whole entry as
                // "book_info"; any other value makes the tap do nothing.
                String is_long_book = mDataBeanList.get(position).getIs_long();
                if (is_long_book.equals("0")) {  //不是长篇书
                    Intent intent = new Intent(PurchaseActivity.this, PurchaseChaptersActivity.class);
                    intent.putExtra("book_info", mDataBeanList.get(position));
                    startActivity(intent);
                }
            }
        });

        // Called last so that the refresh layout and adapter used in the response callback are
        // already assigned.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9001 is the same request code handed to showReLoginDialog when the server asks for
        // login.
        if (requestCode == 9001) { //登录
            if (Constant.isLogin()) {
                initData();
                hideReLoginDialog();
            }
        }
    }

    /**
     * With sticky = true the latest sticky MessageEvent is also delivered at registration; only
     * message 5 triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
    public void onEvent(MessageEvent event) {
        if (event.message == 5) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
