/*
 * Shows the user's recharge history, fetched from the user endpoint with act=recharge. initView
 * prepares a list with pull refresh and load more both turned off, attaches the adapter over the
 * shared list and then calls initData. The response takes one of three paths: a login-required
 * code opens the re-login dialog with code 9001, a failed or empty result shows the "not paid"
 * message, and otherwise the list is replaced and the content shown. onActivityResult repeats the
 * load after a successful login.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.PurchaseHistoryAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.PurchaseHistroyEntity;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PurchaseHistoryActivity extends BaseActivity {
    private PurchaseHistoryAdapter mPurchaseHistoryAdapter;
    /**
     * Shared with the adapter and changed only by clearing and refilling it in place.
     */
    private List<PurchaseHistroyEntity.DataBean> mDataBeen = new ArrayList<>();

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_purchase_history,
                null);
    }

    @Override
    protected void initData() {
        OkHttpUtils.get().url(Api.USER_PATH +"&act=recharge&token="+Constant.getUserInfo().getToken())
                .tag(this)
                .build()
                .execute(new EntityCallback<PurchaseHistroyEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(PurchaseHistroyEntity response, int id) {
                        if (response != null) {

                            // The login check comes first, so a login-required code never reaches
                            // the empty-result message.
                            if (NetworkUtils.isExitLogin(response.getResult_code())) { //需要重新登录
                                showReLoginDialog(9001, true);
                            } else if (response.getResult_code() != 1 || response.getData().isEmpty()){
                                // On this path the loading layout stays on screen but becomes a
                                // static message that ignores taps.
                                stopLoadAnimation();
                                mLoadIv.setImageResource(R.drawable.load_failed);
                                mLoadTv.setText(R.string.not_pay);
                                mLoadTv.setVisibility(View.VISIBLE);
                                mLoadLayout.setEnabled(false);

                            } else {


                                mContentView.setVisibility(View.VISIBLE);
                                mLoadLayout.setVisibility(View.GONE);
                                stopLoadAnimation();

                                // Clearing before addAll keeps a reload after re-login from
                                // stacking old rows on top of new ones.
                                mDataBeen.clear();

                                mDataBeen.addAll(response.getData());
                                mPurchaseHistoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.pay_order));
        showActionBar(true, true, false, false, false);
        TwinklingRefreshLayout twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        twinklingRefreshLayout.setEnableLoadmore(false);
        twinklingRefreshLayout.setEnableRefresh(false);

        ListView listView = (ListView) findViewById(R.id.history_lv);
        ViewUtils.setListDivider(listView, 8);

        mPurchaseHistoryAdapter = new PurchaseHistoryAdapter(this, 0, mDataBeen);
        listView.setAdapter(mPurchaseHistoryAdapter);




        // Runs after the adapter is set so that the callback's notifyDataSetChanged has an adapter
        // to update.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) { //登录
            // Reloads only when login actually succeeded; otherwise the dialog is not hidden here.
            if (Constant.isLogin()) {
                initData();
                hideReLoginDialog();
            }
        }
    }
}
