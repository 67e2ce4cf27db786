/*
 * Shows a sign-in calendar for the logged-in user and lets them sign in for today. initView sets
 * placeholder labels and calendar decorators, then calls initData if the user is logged in. A
 * successful list response replaces mBeanList and caches it in sLocalACache with a lifetime from
 * TimeUtils.getTomTimes. refreshView then redraws the decorators, the two totals and the button
 * state. Tapping the button calls sign() when logged in or opens LoginActivity otherwise, and
 * onActivityResult clicks it again after a login. After a sign response, initData runs again so
 * the new day appears.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BaseEntity;
import com.velreria.hongdou.entity.SignListEntity;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.SignDayDecorator;
import com.velreria.hongdou.views.TodayDecorator;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import skin.support.content.res.SkinCompatResources;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private MaterialCalendarView mCalendarView;
    /**
     * Receives the sign list in refreshView. The calendar only redraws it after
     * invalidateDecorators.
     */
    private SignDayDecorator mSignDayDecorator;
    /**
     * Captured once in initView. refreshView compares entries against this date, so a screen left
     * open past midnight keeps checking the earlier day.
     */
    private Calendar today;
    private TextView mSignTv;
    private TextView mShuQuan;
    private TextView mSignDays;
    /**
     * Holds the month entries from the last successful list response. The whole list is replaced
     * each time, never merged.
     */
    private List<SignListEntity.DataBean> mBeanList = new ArrayList<>();
    private final static int CODE_1 = 1110;
    /**
     * Passed to showReLoginDialog when a response's result code means the session ended. A login
     * that returns with this code clicks the sign button again.
     */
    private final static int RE_LOGIN_REQUEST_CODE = 1111;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_sign, null);
    }

    @Override
    protected void initData() {
        // Reads the token from Constant.getUserInfo(). Both initView and sign() call this only
        // when Constant.isLogin() is true.
        OkHttpUtils.get().url(Api.APP_SIGN_LIST + Constant.getUserInfo().getToken())
                .build().execute(new EntityCallback<SignListEntity>(new JsonGenericsSerializator(

                )) {
            // Network errors are ignored, so the placeholder texts stay on screen.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(SignListEntity response, int id) {
                if (response != null) {
                    // A logged-out result code opens the re-login dialog with RE_LOGIN_REQUEST_CODE.
                    // Only result code 1 replaces the list.
                    if (NetworkUtils.isExitLogin(response.getResult_code())) showReLoginDialog(RE_LOGIN_REQUEST_CODE);
                    else {
                        // Only result code 1 updates the list. Other codes leave the current list
                        // and views unchanged.
                        if (response.getResult_code() == 1) {
                            mBeanList.clear();
                            mBeanList.addAll(response.getData());
                            // The list is cached in sLocalACache under SIGN_LIST. The int from
                            // TimeUtils.getTomTimes is passed as its lifetime.
                            Constant.sLocalACache.put(StaticKey.ACacheKey.SIGN_LIST, (Serializable) mBeanList, (int) TimeUtils.getTomTimes());
                            refreshView();
                        }
                    }
                }
            }
        });
    }

    private void refreshView() {
        // An empty list returns early, which keeps the placeholders and the decorator's previous
        // list.
        if (mBeanList.isEmpty()) {
            return;
        }

        //更新眉点
        mSignDayDecorator.setList(mBeanList);
        mCalendarView.invalidateDecorators();

        // Sums the signed days over all month entries and multiplies by 50. For example, months
        // with 3 and 4 days give 7, so 350 is shown.
        int days = 0;
        for (SignListEntity.DataBean lDataBean : mBeanList) {
            days += lDataBean.getDays().size();
        }
        days *= 50;

        //更新书券
        String string = days + getString(R.string.all_sq);
        SpannableString lSpannableString2 = new SpannableString(string);
        // Both span ends count back from the end of the text, so the grey colour (4 characters
        // short of the end) and the 20dp size (5 short) always cover the number in front, whatever
        // its digit count.
        lSpannableString2.setSpan(new ForegroundColorSpan(SkinCompatResources.getInstance().getColor(R.color.md_grey_800)), 0, string.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lSpannableString2.setSpan(new AbsoluteSizeSpan(20, true), 0, string.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShuQuan.setText(lSpannableString2);

        //判断今天是否签到
        for (SignListEntity.DataBean lDataBean : mBeanList) {
            int year = today.get(Calendar.YEAR);
            int month = today.get(Calendar.MONTH) + 1;
            int day = today.get(Calendar.DATE);

            if (Integer.valueOf(lDataBean.getYear()) == year && Integer.valueOf(lDataBean.getMonth()) == month) {
                boolean needLook = true;
                for (String i : lDataBean.getDays()) {
                    if (Integer.parseInt(i) == day) {
                        mSignTv.setText(R.string.signed);
                        mSignTv.setEnabled(false);
                        needLook = false;
                        break;
                    }
                }

                // Once today is found, the outer loop stops as well.
                if (!needLook) {
                    break;
                }
            }
        }

        // Counts the same day total as above, this time without the multiplier.
        int allSignDays = 0;
        for (SignListEntity.DataBean lDataBean : mBeanList) {
            allSignDays += lDataBean.getDays().size();
        }

        // Drops the first character of the sign_days text and puts the total in front. For
        // example, 12 days gives "12" followed by the text from its second character.
        String s = getString(R.string.sign_days).substring(1);
        s = allSignDays + s;
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(SkinCompatResources.getInstance().getColor(R.color.md_grey_800)), 0, s.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The 20dp size span stops 6 characters before the end here, while the grey span stops 4
        // before.
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSignDays.setText(spannableString);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.sign_task));
        showActionBar(true, true, false, false, false);
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);

        //签到天数
        mSignDays = (TextView) rootView.findViewById(R.id.sign_days);
        // Placeholder text, styled with the same span ends that refreshView uses for this label.
        String s = getString(R.string.sign_days);
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.md_grey_800)), 0, s.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSignDays.setText(spannableString);

        //获得书券
        mShuQuan = (TextView) rootView.findViewById(R.id.sq);
        // The placeholder starts with "0 " and its size span ends 6 characters from the end, while
        // refreshView writes no space and ends the size span 5 characters from the end.
        s = "0 " + getString(R.string.all_sq);
        spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.md_grey_800)), 0, s.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mShuQuan.setText(spannableString);

        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        lTwinklingRefreshLayout.setEnableRefresh(false);
        lTwinklingRefreshLayout.setEnableLoadmore(false);

        mCalendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        mCalendarView.setHeaderTextAppearance(R.style.CalendarWhiteColor);
        mCalendarView.setWeekDayTextAppearance(R.style.CalendarWhiteColor);
        mCalendarView.setWeekDayLabels(R.array.week);
        // With SELECTION_MODE_NONE, tapping a date selects nothing, so the calendar only displays
        // data.
        mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);

        TodayDecorator lTodayDecorator = new TodayDecorator();

        // The check_in drawable is tinted with theme_color and used to mark signed days.
        mSignDayDecorator = new SignDayDecorator(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.drawable.check_in), ContextCompat.getColor(this, R.color.theme_color)));

        mCalendarView.addDecorators(lTodayDecorator, mSignDayDecorator);

        mSignTv = (TextView) rootView.findViewById(R.id.sign_tv);
        mSignTv.setOnClickListener(this);
        today = Calendar.getInstance();

        // initData needs the user's token, so it is skipped when logged out and the placeholders
        // stay.
        if (Constant.isLogin()) initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_tv:
                // Logged-in users sign straight away. Otherwise LoginActivity opens with request
                // code 1001, and onActivityResult picks up the result.
                if (Constant.isLogin()) {
                    sign();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivityForResult(intent, 1001, null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1001, RE_LOGIN_REQUEST_CODE and CODE_1, once the user is logged in,
        // the sign button is clicked again, which runs sign().
        if (requestCode == 1001 && Constant.isLogin()) {
            mSignTv.performClick();
        } else if (requestCode == RE_LOGIN_REQUEST_CODE && Constant.isLogin()){
            mSignTv.performClick();
        } else if (requestCode == CODE_1 && Constant.isLogin()) {
            mSignTv.performClick();
        }
    }

    /**
     * 签到
     */
    private void sign() {
        // The request is tagged with this activity, so OkHttpUtils can find it by tag.
        OkHttpUtils.get().url(Api.APP_SIGN + Constant.getUserInfo().getToken())
                .tag(this).build().execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast("连接错误");
            }

            @Override
            public void onResponse(BaseEntity response, int id) {
                if (response != null) {
                    if (NetworkUtils.isExitLogin(response.getResult_code())) {
                        showReLoginDialog(RE_LOGIN_REQUEST_CODE);
                    } else {
                        // Any response that does not mean logged-out hides the re-login dialog and
                        // sets the button to "signed", whether or not the code is 1. Code 1 shows
                        // a success toast and refreshes the user's info through PublicApiUtils;
                        // other codes show the signed_today toast.
                        hideReLoginDialog();
                        mSignTv.setText(R.string.signed);
                        int result_code = response.getResult_code();
                        if (result_code == 1) {
                            ToastUtils.showToast(getString(R.string.sign_success));
                            //更新个人信息
                            PublicApiUtils.getNewInfo(SignActivity.this);
                        } else {
                            ToastUtils.showToast(getString(R.string.signed_today));
                        }
                        // Fetches the list again so the calendar and totals include the new day.
                        // refreshView then disables the button for today.
                        initData();
                    }
                }
            }
        });
    }

}
