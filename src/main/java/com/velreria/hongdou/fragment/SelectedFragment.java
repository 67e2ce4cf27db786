/*
 * Shows a list of selected books for the current gender setting, with a sign-in header row, a
 * search button, pull-to-refresh and a floating go-to-top button. onCreateView builds the view
 * once through initView, marks the fragment prepared and calls onVisible. onVisible runs initData
 * when the list is empty or Constant.isWoMan has changed since the last load. initData sends a GET
 * whose callback replaces or extends mBeanList depending on pager, and the adapter reads that same
 * list. Scrolling past the first row flips goTopIsShow and starts scale animations that end each
 * other when they overlap.
 */
package com.velreria.hongdou.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SearchActivity;
import com.velreria.hongdou.activity.SignActivity;
import com.velreria.hongdou.adapter.VipListAdapter;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.ClassListEntity;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SelectedFragment extends BaseFragment implements View.OnClickListener {

    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private ListView mSelectedLv;
    private VipListAdapter mListAdapter;
    /**
     * The adapter holds this same list object, so rows change on screen only after
     * notifyDataSetChanged.
     */
    private List<BookListItemBean> mBeanList = new ArrayList<>();
    /**
     * Only the value 1 makes a successful response clear the list before adding rows; any other
     * value appends.
     */
    private int pager = 1;
    /**
     * The gender setting the current rows were loaded for; it is compared with Constant.isWoMan to
     * detect a switch.
     */
    private boolean isWoman = true;

    @Override
    protected void onVisible() {
        // isPrepared is set only after onCreateView has built the views that initData and its
        // callbacks write to.
        if (isPrepared && isVisible) {
            if (mBeanList.isEmpty()) {
                isWoman = Constant.isWoMan;
                initData();
            } else {
                // Reloads only on a switch: for example, rows loaded while isWoman was true are
                // reloaded once Constant.isWoMan reads false.
                if (isWoman != Constant.isWoMan) {
                    isWoman = Constant.isWoMan;
                    this.initData();
                }
            }
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the setup below runs once and later calls
        // return the same view.
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
            ImageView lImageView = (ImageView) rootView.findViewById(R.id.right_iv);
            lImageView.setVisibility(View.VISIBLE);
            lImageView.setImageDrawable(ViewUtils.changeDrawableColor(
                    ContextCompat.getDrawable(mActivity, R.drawable.icon_search),
                    ContextCompat.getColor(mActivity, R.color.md_grey_600)));
            lImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    startActivity(intent);
                }
            });
            isPrepared = true;
            // Triggers the first load right away if the fragment is already visible when its view
            // is built.
            this.onVisible();
        }
        return rootView;
    }

    private ImageView go_top;
    private boolean goTopIsShow = false;
    private AnimatorSet mOpenAnimatorSet;
    private AnimatorSet mHideAnimatorSet;

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume; rootView already exists because onCreateView runs
        // before onResume.
        TextView lTextView = (TextView) rootView.findViewById(R.id.mid_title);
        lTextView.setText(getString(R.string.vip_tab));
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_selected, container, false);
        setLoadLayout(rootView.findViewById(R.id.load_layout));
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        // Applies the shared header and footer styling before listeners are attached.
        RefreshViewManager.init(mActivity, mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setEnableLoadmore(false);
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting to page 1 makes the next successful response replace the rows instead
                // of appending.
                pager = 1;
                initData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                pager++;
                initData();
            }
        });
        mSelectedLv = (ListView) rootView.findViewById(R.id.selected_list);
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.vip_list_head, null);
        headView.findViewById(R.id.sign).setOnClickListener(this);
        // 签到头部不是一本书：点它不算点了列表项
        mSelectedLv.addHeaderView(headView, null, false);
        mListAdapter = new VipListAdapter(mActivity, R.layout.vip_list_item, mBeanList);
        mSelectedLv.setAdapter(mListAdapter);
        mSelectedLv.setBackgroundResource(R.color.md_white_1000);
        mSelectedLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Recommend.RecommendBooks lRecommendBooks = new Recommend.RecommendBooks();
                // The position counts the sign-in header too.
                BookListItemBean lBookListItemBean = mBeanList.get(position - mSelectedLv.getHeaderViewsCount());
                lRecommendBooks.id = lBookListItemBean.getId();
                lRecommendBooks.title = "";
                lRecommendBooks.pic = lBookListItemBean.getPic();
                lRecommendBooks.isFromSD = false;
                Intent lIntent2 = new Intent(mActivity, ReadActivity.class);
                lIntent2.putExtra("recommendBooksBean", lRecommendBooks);
                lIntent2.putExtra("path", "");
                lIntent2.putExtra("isFromSD", false);
                lIntent2.putExtra("curryChapter", -2);
                startActivity(lIntent2);
            }
        });
        go_top = (ImageView) rootView.findViewById(R.id.go_to_top);
        go_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedLv.setSelection(0);
                mSelectedLv.smoothScrollToPosition(0);
            }
        });
        mSelectedLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Row 0 is the sign-in header; the goTopIsShow checks make each animation start
                // once per transition rather than on every scroll callback.
                if (firstVisibleItem == 0) {
                    if (goTopIsShow) {
                        goTopIsShow = false;
                        hideGoTop();
                    }
                }
                if (firstVisibleItem > 0) {
                    if (!goTopIsShow) {
                        goTopIsShow = true;
                        showGoTop();
                    }
                }
            }
        });
    }

    /**
     * Shrinks the button from its current scale to 0 over 400 ms, so a half-grown button shrinks
     * from where it stands.
     */
    private void hideGoTop() {
        mHideAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(go_top, "scaleX", go_top.getScaleX(), 0);
        scaleX.setDuration(400);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(go_top, "scaleY", go_top.getScaleY(), 0);
        scaleY.setDuration(400);

        mHideAnimatorSet.play(scaleX).with(scaleY);
        mHideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Ends a still-running grow animation so the two sets don't drive scaleX and
                // scaleY at the same time.
                if (mOpenAnimatorSet != null && mOpenAnimatorSet.isRunning()) {
                    mOpenAnimatorSet.end();
                }
            }
        });
        mHideAnimatorSet.start();
    }

    /**
     * Grows the button from its current scale back to 1 over 400 ms, the mirror of hideGoTop.
     */
    private void showGoTop() {
        mOpenAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(go_top, "scaleY", go_top.getScaleY(), 1);
        scaleY.setDuration(400);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(go_top, "scaleX", go_top.getScaleX(), 1);
        scaleX.setDuration(400);

        mOpenAnimatorSet.play(scaleX).with(scaleY);
        mOpenAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Ends a still-running shrink animation for the same reason hideGoTop ends the
                // grow animation.
                if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
                    mHideAnimatorSet.end();
                }
            }
        });
        mOpenAnimatorSet.start();
    }

    @Override
    protected void initData() {
        // sex is "0" when Constant.isWoMan is true and "1" otherwise; it is read at request time,
        // not from the isWoman field.
        String path = Api.INDEX_PATH
                + "&act=jingxuan&sex="
                + ((Constant.isWoMan) ? "0" : "1");
        OkHttpUtils.get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<ClassListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the load layout shows the failure image and the text "please
                        // check the network and tap to retry", and is enabled so it can be tapped.
                        mTwinklingRefreshLayout.finishRefreshing();
                        stopLoadAnimation();
                        mLoadIv.setImageResource(R.drawable.load_failed);
                        mLoadTv.setText("请检查网络后点击重试");
                        mLoadTv.setVisibility(View.VISIBLE);
                        mLoadLayout.setEnabled(true);
                    }

                    @Override
                    public void onResponse(ClassListEntity response, int id) {
                        // Any response reaches this point, so the loading layout is hidden and the
                        // list shown even when the data is empty or result_code is not 1.
                        mTwinklingRefreshLayout.setVisibility(View.VISIBLE);
                        mLoadLayout.setVisibility(View.GONE);
                        stopLoadAnimation();
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        if (response != null) {
                            // Only result_code 1 with non-empty data changes the rows; a refresh
                            // that returns an empty page keeps the old rows.
                            if (response.getResult_code() == 1) {
                                if (!response.getData().isEmpty()) {
                                    // Page 1 replaces the rows and later pages append to them.
                                    if (pager == 1) {
                                        mBeanList.clear();
                                    }
                                    mBeanList.addAll(response.getData());
                                    mListAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onClick(View v) {
        // The sign-in header sends logged-in users to SignActivity and everyone else to
        // LoginActivity.
        switch (v.getId()) {
            case R.id.sign:
                Intent intent;
                if (Constant.isLogin()) {
                    intent = new Intent(mActivity, SignActivity.class);
                } else {
                    intent = new Intent(mActivity, LoginActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
