/*
 * Builds the account page: a header with avatar, id, VIP badge and two balances, item rows that
 * open PayActivity, the VIP plans, SignActivity, InviteActivity, MyMassageActivity,
 * PurchaseHistoryActivity, PurchaseActivity and a support contact, and a settings icon.
 * onCreateView inflates once through initView, and refreshUserUI redraws the login-dependent parts
 * on resume, when the page becomes visible, and on EventBus message 8. Actions that need a login
 * start LoginActivity for a result, and onActivityResult resumes the first action by request code.
 * Buying VIP runs getVipList, VipDialog, PayChannelDialog and PayActivity, then getVip after a
 * 1002 result, with mVipData carrying the chosen plan between these steps.
 */
package com.velreria.hongdou.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.activity.InviteActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MyMassageActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.PurchaseActivity;
import com.velreria.hongdou.activity.PurchaseHistoryActivity;
import com.velreria.hongdou.activity.SettingActivity;
import com.velreria.hongdou.activity.SignActivity;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.entity.VipEntity;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.PayChannelDialog;
import com.velreria.hongdou.views.VipDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mAvatar;
    private TextView mNickName;
    private TextView mShuBiTv,mShuJuanTv;
    private TextView mTitleTv;
    /**
     * Created anew for each chosen VIP plan and dismissed in onActivityResult once PayActivity
     * returns with request code 7015.
     */
    private PayChannelDialog mPayChannelDialog;

    /**
     * Built from the first successful plan-list response and reused afterwards, so later fetches
     * only show it again with the plans it was built with.
     */
    private VipDialog mVipDialog;
    /**
     * Plan picked in the VIP dialog; getVip reads its id after payment, and while it is null
     * getVip sends nothing.
     */
    private VipEntity.DataBean mVipData;
    /**
     * VIP badge, visible only for a logged-in user whose getVip() is 1.
     */
    private ImageView mVip;

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and the title lookup are set up only on first creation; later calls
        // return the cached rootView.
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
            // mTitleTv is looked up only on first creation, after initView, and refreshUserUI
            // writes the title into it.
            mTitleTv = (TextView) rootView.findViewById(R.id.mid_title);
            isPrepared = true;
            onVisible();
        }
        return rootView;
    }

    /**
     * Redraws the user section whenever the page turns visible; refreshUserUI itself does nothing
     * unless the fragment is resumed.
     */
    @Override
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        super.onVisibilityChangedToUser(isVisibleToUser, isHappenedInSetUserVisibleHintMethod);
        if (isVisibleToUser){
            refreshUserUI();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings icon is shown, tinted with the skin's current black and bound to onClick on
        // every resume, so a skin change made elsewhere shows on return.
        ImageView lImageView = (ImageView) rootView.findViewById(R.id.right_iv);
        lImageView.setVisibility(View.VISIBLE);
        lImageView.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(mActivity, R.drawable.mine_setting), SkinCompatResources.getInstance().getColor(R.color.black)));
        lImageView.setOnClickListener(this);
        refreshUserUI();
        // Header background follows Constant.isNightTheme: a plain night color when set, otherwise
        // the header image.
        if (Constant.isNightTheme){
            rootView.findViewById(R.id.user_info_head_layout).setBackgroundColor(ContextCompat.getColor(mActivity,R.color.md_white_1000_night));
        }else {
            rootView.findViewById(R.id.user_info_head_layout).setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.mipmap.mine_background));
        }
    }

    /**
     * Inflates the layout, turns off both pull-to-refresh and load-more, and caches the header
     * views. Each fixed row goes through initItemView here, while item_2 is left to refreshUserUI
     * because its text depends on login and VIP state.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_mine, container, false);
        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        lTwinklingRefreshLayout.setEnableLoadmore(false);
        lTwinklingRefreshLayout.setEnableRefresh(false);

        mVip = (ImageView) rootView.findViewById(R.id.vip);
        mAvatar = (ImageView) rootView.findViewById(R.id.avatar_iv);
        mNickName = (TextView) rootView.findViewById(R.id.nickname);
        mAvatar.setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mShuBiTv = (TextView) rootView.findViewById(R.id.shubi);
        mShuJuanTv = (TextView) rootView.findViewById(R.id.shujuan);

        initItemView(rootView.findViewById(R.id.item_1), "在线充值", R.drawable.mine_cell_wallet);
        initItemView(rootView.findViewById(R.id.item_4), "签到红包", R.drawable.mine_cell_checkin);
        initItemView(rootView.findViewById(R.id.item_5), "邀请好友", R.drawable.mine_cell_invite);
        initItemView(rootView.findViewById(R.id.item_massage), "我的消息", R.drawable.mine_cell_massage);
        initItemView(rootView.findViewById(R.id.item_6),"充值记录",R.drawable.mine_cell_record);
        initItemView(rootView.findViewById(R.id.purchase),"购买的书",R.drawable.mine_cell_book);
        initItemView(rootView.findViewById(R.id.kefu), "客服", R.drawable.mine_cell_customer);
    }

    /**
     * Fills the header and the VIP row from the logged-in user, or with placeholders and zero
     * balances when logged out. Does nothing unless isResumed() is true, so a call arriving while
     * the fragment is not resumed is dropped and the next onResume redraws instead.
     */
    private void refreshUserUI(){
        if (isResumed()) {
            // Rebuilt on each refresh so the row's expiry or promotion text matches the current
            // login and VIP state.
            initItemView(rootView.findViewById(R.id.item_2), "VIP特权", R.drawable.mine_cell_vip);
            String lQianStr, lYuanStr;
            if (Constant.isLogin()) {
                lQianStr = String.format(getString(R.string.shubi), Constant.getUserInfo().getBi());
                lYuanStr = String.format(getString(R.string.shujuan), Constant.getUserInfo().getVouchers());
                SetGlideImageView.setCircleImage(mActivity, Constant.getUserInfo().getPic(), mAvatar);
                mTitleTv.setText(Constant.getUserInfo().getContact());
                mNickName.setText("id : " + Constant.getUserInfo().getId());
                // Only the value 1 shows the badge; any other value hides it.
                if (Constant.getUserInfo().getVip() == 1){
                    mVip.setVisibility(View.VISIBLE);
                }else {
                    mVip.setVisibility(View.GONE);
                }
            } else {
                lQianStr = String.format(getString(R.string.shubi), "0");
                lYuanStr = String.format(getString(R.string.shujuan), "0");
                mTitleTv.setText("我的");
                mAvatar.setImageResource(R.mipmap.default_avatar_4);
                mNickName.setText("亲，先登录一下吧");
                // Hides the same badge view that mVip holds, through a fresh lookup.
                rootView.findViewById(R.id.vip).setVisibility(View.GONE);
            }
            // Both balances are styled alike: color and a 16dp size cover everything except the
            // last two characters, so for a formatted string of length 6 the spans cover indices 0
            // to 3 and the trailing two keep the view's default look.
            SpannableString lString1 = new SpannableString(lQianStr);
            lString1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.theme_color)),0,lQianStr.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lString1.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(16)),0,lQianStr.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString lString2 = new SpannableString(lYuanStr);
            lString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity,R.color.theme_color)),0,lYuanStr.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lString2.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(16)),0,lYuanStr.length()-2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mShuBiTv.setText(lString1);
            mShuJuanTv.setText(lString2);
        }
    }

    /**
     * Sets a row's title and icon and makes this fragment its click listener, which onClick
     * dispatches by view id. For item_1, item_2 and item_massage that listener is then replaced by
     * an inner one, so those ids never reach onClick.
     */
    private void initItemView(View v, String title, int id) {
        TextView lContentTv = (TextView) v.findViewById(R.id.item_content);
        TextView titleTv = (TextView) v.findViewById(R.id.item_title);
        titleTv.setText(title);
        ImageView iconIv = (ImageView) v.findViewById(R.id.item_icon);
        iconIv.setImageResource(id);
        v.setOnClickListener(this);
        switch (v.getId()){
            case R.id.item_1:
                // The recharge row gets a filled, rounded badge in the theme color, padded and
                // held 20dp from the right edge; stroke and fill share one color.
                lContentTv.setPadding(20,5,20,5);
                lContentTv.setText("充值");
                RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lContentTv.getLayoutParams();
                lLayoutParams.rightMargin = DpiUtils.dipTopx(20);
                lContentTv.setLayoutParams(lLayoutParams);
                GradientDrawable lGradientDrawable = new GradientDrawable();
                lGradientDrawable.setStroke(2,ContextCompat.getColor(mActivity,R.color.theme_color));
                lGradientDrawable.setColor(ContextCompat.getColor(mActivity,R.color.theme_color));
                lGradientDrawable.setCornerRadius(10f);
                lContentTv.setBackgroundDrawable(lGradientDrawable);
                // Logged in, it records an analytics event through MobclickAgent and opens
                // PayActivity under 1001; otherwise it opens LoginActivity under 4001 so
                // onActivityResult can open PayActivity after a successful login.
                v.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (Constant.isLogin()){
                                                 MobclickAgent.onEvent(mActivity,"10002");
                                                 Intent intent = new Intent(mActivity, PayActivity.class);
                                                 startActivityForResult(intent, 1001, null);
                                             }else {
                                                 Intent intent = new Intent(mActivity, LoginActivity.class);
                                                 startActivityForResult(intent, 4001, null);
                                             }
                                         }
                                     }
                );
                break;
            case R.id.item_2:
                lContentTv.setTextColor(ContextCompat.getColor(mActivity,R.color.theme_color));
                // An expiry date appears only for a logged-in VIP with a non-empty viptime; a VIP
                // with an empty viptime keeps whatever text the row had, and everyone else gets
                // the promotion text.
                if (Constant.isLogin()) {
                    if (Constant.getUserInfo().getVip() == 1){
                        if (!TextUtils.isEmpty(Constant.getUserInfo().getViptime())){
                            // viptime is read as seconds and scaled to milliseconds, so "1500"
                            // becomes 1500000 before formatting.
                            Long time = Long.valueOf(Constant.getUserInfo().getViptime()) * 1000;
                            lContentTv.setText(TimeUtils.getDateTimeFromMillisecond(time) + "到期");
                        }
                    }else {
                        lContentTv.setText("VIP免费阅读！");
                    }
                }else {
                    lContentTv.setText("VIP免费阅读！");
                }
                // Logged in, it records an event and fetches the plan list; otherwise it logs in
                // under 6001, and onActivityResult clicks this row again once logged in.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Constant.isLogin()) {
                            MobclickAgent.onEvent(mActivity,"10001");
                            getVipList();
                        } else {
                            ToastUtils.showToast("登录后开通VIP");
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivityForResult(intent, 6001, null);
                        }
                    }
                });
                break;
            case R.id.item_massage:
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent lIntent = new Intent(mActivity,MyMassageActivity.class);
                        startActivity(lIntent);
                    }
                });
                break;
        }
    }
    /**
     * Fetches the VIP plan list with the host activity as request tag. A result code that
     * NetworkUtils.isExitLogin accepts shows the re-login dialog instead of plans, and a null
     * response or null data does nothing.
     */
    private void getVipList(){
        String path = Api.INDEX_PATH +"&act=viplist";
        OkHttpUtils
                .get()
                .url(path)
                .tag(mActivity)
                .build()
                .execute(new EntityCallback<VipEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("连接错误");
                    }

                    @Override
                    public void onResponse(VipEntity response, int id) {
                        if (response != null){
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                mActivity.showReLoginDialog(9001);
                            }else if (response.getData() != null){
                                // The dialog and its pay listener are made only once, so the plan
                                // data from the first successful response stays in it.
                                if (mVipDialog == null){
                                    mVipDialog = new VipDialog(mActivity, response.getData());
                                    mVipDialog.setOnPayListener(new VipDialog.OnPayListener() {
                                        @Override
                                        public void vip(final VipEntity.DataBean pDataBean) {
                                            mVipData = pDataBean;
                                            mVipDialog.dismiss();
                                            mPayChannelDialog = new PayChannelDialog(mActivity,Integer.valueOf(pDataBean.getRmb()));
                                            mPayChannelDialog.show();
                                            mPayChannelDialog.setOnPayListener(new PayChannelDialog.OnPayListener() {
                                                @Override
                                                public void pay(int channel) {
                                                    Intent lIntent = new Intent(mActivity, PayActivity.class);
                                                    // The payment address carries the chosen channel,
                                                    // the plan id, a fixed source value and the user's
                                                    // token, and reaches PayActivity as the pay_url
                                                    // extra.
                                                    String pay_url = "https://api.novel-app.example/api/app/pay/wx.php?cid=" + channel + "&czid=" + pDataBean.getId() + "&source=2" + "&token=" + Constant.getUserInfo().getToken();
                                                    lIntent.putExtra("pay_url", pay_url);
                                                    // Request code 7015 makes onActivityResult dismiss
                                                    // the channel dialog when PayActivity returns, and
                                                    // buy the plan when it was paid.
                                                    startActivityForResult(lIntent, 7015, null);
                                                }
                                            });
                                        }
                                    });
                                }

                                // Shown after every successful fetch, including when the dialog
                                // already existed.
                                mVipDialog.show();
                            }
                        }

                    }
                });

    }
    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {

    }

    /**
     * Handles the settings icon and the rows that keep this fragment as listener. Avatar and
     * nickname open SettingActivity when logged in and plain LoginActivity otherwise, with no
     * follow-up when it returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_iv:
                Intent settingIntent = new Intent(mActivity, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.kefu:
                // Hands the contact string from R.string.kefuQQ to AppUtils.startQQ.
                AppUtils.startQQ(mActivity,getString(R.string.kefuQQ));
                break;
            case R.id.avatar_iv:
            case R.id.nickname:
                if (Constant.isLogin()) {
                    Intent intent = new Intent(mActivity, SettingActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.item_4:
                Intent intent = new Intent(mActivity, SignActivity.class);
                startActivity(intent);
                break;
            case R.id.item_5:
                Intent intent2 = new Intent(mActivity, InviteActivity.class);
                startActivity(intent2);
                break;
            // History and purchase rows need a login; without one they toast and log in under 4003
            // and 4002, which onActivityResult maps back to the same screen.
            case R.id.item_6:
                if (Constant.isLogin()){
                    Intent intent4 = new Intent(mActivity, PurchaseHistoryActivity.class);
                    startActivity(intent4);
                }else {
                    ToastUtils.showToast("登录后查看");
                    Intent intent5 = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent5, 4003);
                }
                break;
            case R.id.purchase:
               if (Constant.isLogin()){
                   Intent intent6 = new Intent(mActivity, PurchaseActivity.class);
                   startActivity(intent6);
               }else {
                   ToastUtils.showToast("登录后查看");
                   Intent intent7 = new Intent(mActivity, LoginActivity.class);
                   startActivityForResult(intent7, 4002);
               }
                break;
        }
    }

    /**
     * Resumes the action that sent the user away, keyed by request code, checking
     * Constant.isLogin() again because LoginActivity may return without a login. Codes with no
     * case, such as 1001 from PayActivity, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 4001:
                if (Constant.isLogin()){
                    Intent lIntent = new Intent(mActivity, PayActivity.class);
                    startActivityForResult(lIntent, 1001, null);
                }
                break;
            case 4002:
                if (Constant.isLogin()){
                    Intent lIntent = new Intent(mActivity, PurchaseActivity.class);
                    startActivity(lIntent);
                }
                break;
            case 4003:
                if (Constant.isLogin()){
                    Intent lIntent = new Intent(mActivity, PurchaseHistoryActivity.class);
                    startActivity(lIntent);
                }
                break;
            // Replays the VIP row click, which now passes the login check and fetches the plans.
            case 6001:
                if (Constant.isLogin()) {
                    rootView.findViewById(R.id.item_2).performClick();
                }
                break;
            case 7015:
                if (mPayChannelDialog != null){
                    mPayChannelDialog.dismiss();
                }
                // Only result code 1002 counts as paid and buys the plan; the channel dialog is
                // dismissed either way.
                if (resultCode == 1002) {
                    getVip();
                }
                break;
        }
    }

    /**
     * Asks the server to grant the plan in mVipData for the user's token, sending nothing if no
     * plan was picked. On result code 1 it toasts success, clears CacheManager with both flags
     * false and calls PublicApiUtils.getNewInfo; other codes, apart from the re-login case, show
     * nothing.
     */
    private void getVip() {
        if (mVipData != null){
            String path = Api.USER_PATH +"&act=vip&token=" + Constant.getUserInfo().getToken() + "&id=" + mVipData.getId();
            OkHttpUtils
                    .get()
                    .url(path)
                    .tag(mActivity)
                    .build()
                    .execute(new EntityCallback<VipEntity>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast("连接错误");
                        }

                        @Override
                        public void onResponse(VipEntity response, int id) {
                            if (response != null){
                                if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                    mActivity.showReLoginDialog(9001);
                                }else if (response.getResult_code() == 1) {
                                    ToastUtils.showToast("购买成功");
                                    CacheManager.getInstance().clearCache(false,false);
                                    PublicApiUtils.getNewInfo(mActivity);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Redraws only for message 8 and ignores other values; delivery is on the main thread, which
     * the view updates need.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN) // in ui thread
    public void onEventBus(MessageEvent event) {
        if (event.message == 8){
            refreshUserUI();
        }
    }

    /**
     * Triggers the VIP row as if tapped, so the same login check and request codes apply; rootView
     * must already exist.
     */
    public void openVIP(){
        rootView.findViewById(R.id.item_2).performClick();
    }

    /**
     * Triggers the recharge row as if tapped, with the same login handling; rootView must already
     * exist.
     */
    public void openPay(){
        rootView.findViewById(R.id.item_1).performClick();
    }

    /**
     * Registered here and unregistered in onDestroy, so refresh events arrive for the fragment's
     * whole life, even while its view is gone; the isRegistered check avoids a second
     * registration, which EventBus rejects with an exception.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
