/*
 * Feedback form: the submit button trims the text, rejects empty input with a prompt and passes
 * the rest to postSuggestion. postSuggestion posts it to the user API and closes the screen on
 * success.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BaseEntity;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_suggestion, null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        showActionBar(true, true, false, false, false);
        setTitle("意见反馈");

        final EditText suggestion_et = (EditText) findViewById(R.id.suggestion_et);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, since the check runs on the trimmed text.
                if (suggestion_et.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToast("请输入您的意见或建议");
                } else {
                    postSuggestion(suggestion_et.getText().toString().trim());
                }
            }
        });
    }

    private void postSuggestion(String content) {
        // The token is appended only for a logged-in user, so feedback can be sent without one;
        // with token abc the URL ends in "&act=suggestion&token=abc".
        String path = Api.USER_PATH + "&act=suggestion";
        if (Constant.isLogin()) {
            path += "&token=" + Constant.getUserInfo().getToken();
        }
        OkHttpUtils.post().url(path).addParams("content", content)
                .tag(this)
                .build()
                .execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure keeps the screen open with its text.
                        ToastUtils.showToast("提交失败");
                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        // Only result code 1 finishes the screen. Any other code shows the server
                        // message and keeps the text for another try, and a null response does
                        // nothing.
                        if (response != null && response.getResult_code() == 1) {
                            ToastUtils.showToast("感谢您的反馈");
                            finish();
                        } else if (response != null) {
                            ToastUtils.showToast(response.getResult_msg());
                        }
                    }
                });
    }
}
