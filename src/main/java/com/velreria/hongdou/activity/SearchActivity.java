/*
 * Runs a book search screen with three views. The default view shows hot words, ten at a time in a
 * flow layout, and the saved query history. Typing shows a list of suggestions, and a search shows
 * a paged result list with pull-to-refresh and load-more. Every non-empty text change calls
 * searchHotWord. Enter, the search button, a suggestion tap or a history tap resets mBookPager to
 * 1 and calls searchBookName, whose answer fills the results and reloads the history. initView
 * wires every view and then calls initData, so the hot-word request starts only after the views it
 * fills have been found.
 */
package com.velreria.hongdou.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.HistoryLvAdapter;
import com.velreria.hongdou.adapter.HotWordLvAdapter;
import com.velreria.hongdou.adapter.RecommendBooksLvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.ClassListEntity;
import com.velreria.hongdou.entity.HotSearchEntity;
import com.velreria.hongdou.entity.SearchHotKey;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.SQLUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.FlowLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import skin.support.content.res.SkinCompatResources;

/**
 * Works as the click listener for the search button, the clear icon, the category entry, the
 * change-hot-words icon and the clear-history icon, and routes them through the switch in onClick.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{

    private EditText mSearchEt;
    /**
     * Backs HistoryLvAdapter, so the code clears and refills this same list and then notifies the
     * adapter.
     */
    private List<String> historyList = new ArrayList<>();
    private ImageView clean_history;
    private TextView mEmptyTv;
    private HistoryLvAdapter mHistoryLvAdapter;
    /**
     * Backs the suggestion adapter and is replaced on each good suggestion answer; item clicks
     * read it by position.
     */
    private List<SearchHotKey.DataBean.ListBean> mList = new ArrayList<>();
    private ListView mHotLv;
    private FlowLayout mFlowLayout;
    private LinearLayout mHistoryLy;
    /**
     * Holds the last good hot-word answer, which setFlowChild slices into pages; it stays null
     * until getHot succeeds.
     */
    private HotSearchEntity mSearchEntity;
    private ImageView mChangeIv;
    /**
     * Number of ten-word pages of hot words. It stays 0 until a hot-word request brings words.
     */
    private int mHotPager = 0;
    private HotWordLvAdapter mHotWordLvAdapter;
    private ListView mBookLv;
    /**
     * Backs the result adapter: page 1 replaces its contents, and later pages are added to the
     * end.
     */
    private List<BookListItemBean> mBookListItemBeanList = new ArrayList<>();
    private RecommendBooksLvAdapter mBooksLvAdapter;
    /**
     * Result page sent as "p". It starts at 1, goes back to 1 for every new query, and goes up by
     * one on each load-more (and down again when that load-more fails).
     */
    private int mBookPager = 1;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private ImageView mCleanIv;

    @Override
    protected void onResume() {
        super.onResume();
        clean_history.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.mipmap.search_delete), SkinCompatResources.getInstance().getColor(R.color.black)));
        mChangeIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.drawable.icon_change), SkinCompatResources.getInstance().getColor(R.color.black)));
    }

    @Override
    protected void initContentView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_search, null);
    }

    @Override
    protected void initData() {
        getHot();
    }

    @Override
    protected void initView() {
        ImageView lBack = (ImageView) findViewById(R.id.back);
        lBack.setImageDrawable(ViewUtils.changeDrawableColor(lBack.getDrawable(), ContextCompat.getColor(mActivity, R.color.md_grey_600)));
        lBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mSearchEt = (EditText) findViewById(R.id.search_et);
        // Try to replace the cursor drawable through the hidden field; failures are ignored
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mSearchEt, R.drawable.color_cursor);
        } catch (Exception ignored) {
        }
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, including through setText("") from the clear button or back,
                // hides the suggestions, results and empty text and brings back the hot words and
                // history.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    mCleanIv.setVisibility(View.GONE);
                    mHotLv.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.GONE);
                    mTwinklingRefreshLayout.setVisibility(View.GONE);
                    mContentView.setVisibility(View.VISIBLE);
                } else {
                    searchHotWord(s.toString().trim());
                    mCleanIv.setVisibility(View.VISIBLE);
                }
            }
        });
        // Acts only on the Enter key's ACTION_DOWN, so the matching up event does not search a
        // second time; returning false still passes the key on to the normal handling.
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    assert getSystemService(Context.INPUT_METHOD_SERVICE) != null;
                    InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (TextUtils.isEmpty(mSearchEt.getText().toString().trim())) {
                        ToastUtils.showToast(getString(R.string.please_put_in_first));
                    } else {
                        mBookPager = 1;
                        searchBookName(mSearchEt.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        mHotLv = (ListView) findViewById(R.id.hot_search_lv);
        ViewUtils.setListDivider(mHotLv, 0.5f);
        mHotLv.setVisibility(View.GONE);
        // The adapter shares mList, so refilling mList and notifying the adapter is enough to
        // update the list.
        mHotWordLvAdapter = new HotWordLvAdapter(this, 0, mList);
        mHotLv.setAdapter(mHotWordLvAdapter);
        mHotLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String string = mList.get(position).getTitle();
                // setText runs the text watcher, which sends a new suggestion request;
                // searchBookName cancels that request through the mHotLv tag.
                mSearchEt.setText(string);
                mSearchEt.setSelection(string.length());
                mBookPager = 1;
                searchBookName(mList.get(position).getTitle());


            }
        });
        mContentView = findViewById(R.id.content_view);

        mFlowLayout = (FlowLayout) findViewById(R.id.hot_search);
        mChangeIv = (ImageView) findViewById(R.id.change_other);
        mChangeIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(mActivity, R.drawable.icon_change), ContextCompat.getColor(mActivity, R.color.md_grey_600)));
        mChangeIv.setOnClickListener(this);
        // Stays disabled until setFlowChild first runs, because paging reads mSearchEntity and
        // mHotPager, and those are only set by a successful getHot.
        mChangeIv.setEnabled(false);

        findViewById(R.id.all_types).setOnClickListener(this);
        mCleanIv = (ImageView) findViewById(R.id.clean_iv);
        mCleanIv.setOnClickListener(this);
        mCleanIv.setVisibility(View.GONE);
        // History is loaded once here, and the history layout is hidden when nothing is stored.
        historyList.addAll(SQLUtils.selectHistory());
        ListView lHistoryLv = (ListView) findViewById(R.id.history_lv);
        mHistoryLvAdapter = new HistoryLvAdapter(mActivity, 0, historyList);
        lHistoryLv.setAdapter(mHistoryLvAdapter);
        lHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String string = historyList.get(position);
                mSearchEt.setText(string);
                mSearchEt.setSelection(string.length());
                mBookPager = 1;
                searchBookName(string);
                // Reorders the history at once using refreshHistory's list; the search answer
                // later reloads it again from selectHistory.
                historyList.clear();
                List<String> lStrings = SQLUtils.refreshHistory(string);
                if (lStrings != null) {
                    historyList.addAll(lStrings);
                    mHistoryLvAdapter.notifyDataSetChanged();
                }
            }
        });


        clean_history = (ImageView) findViewById(R.id.clean_history);
        clean_history.setOnClickListener(this);
        mHistoryLy = (LinearLayout) findViewById(R.id.history_layout);

        if (historyList.isEmpty()) {
            mHistoryLy.setVisibility(View.GONE);
        }

        mTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        mTwinklingRefreshLayout.setVisibility(View.GONE);
        RefreshViewManager.init(mActivity, mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setAutoLoadMore(true);
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-to-refresh starts again at page 1, and load-more raises the page before
                // it asks, so the request carries the next page number.
                mBookPager = 1;
                searchBookName(mSearchEt.getText().toString());
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                mBookPager++;
                searchBookName(mSearchEt.getText().toString());
            }
        });
        mBookLv = (ListView) rootView.findViewById(R.id.books_lv);
        ViewUtils.setListDivider(mBookLv, 0.5f);
        mBookLv.setVisibility(View.GONE);
        mBooksLvAdapter = new RecommendBooksLvAdapter(this, R.layout.item_recommend_book_list, mBookListItemBeanList);
        // Switches the shared book adapter into its search display mode.
        mBooksLvAdapter.setSearch(true);
        mBookLv.setAdapter(mBooksLvAdapter);

        mBooksLvAdapter.setOnItemClickListener(new RecommendBooksLvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchActivity.this, BookDetailsActivity.class);
                intent.putExtra("book_id", mBookListItemBeanList.get(position).getId());
                startActivity(intent);
            }
        });

        // The search button is also handled in onClick, with the same empty-input check as the
        // Enter key.
        rootView.findViewById(R.id.search_tv).setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mEmptyTv = (TextView) rootView.findViewById(R.id.empty);
        initData();
    }

    private void getHot() {
        // Shares the activity tag with searchBookName. Errors are ignored, so on failure the hot
        // words stay empty and the change icon stays disabled.
        OkHttpUtils
                .get()
                .url(Api.INDEX_PATH + "&act=reso")
                .tag(this)
                .build()
                .execute(new EntityCallback<HotSearchEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(HotSearchEntity response, int id) {
                        if (response != null && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            mSearchEntity = response;
                            // Hot words are shown ten per page
                            mHotPager = response.getData().size() / 10;
                            if (response.getData().size() % 10 > 0) {
                                mHotPager++;
                            }
                            // The flow layout's tag holds the index of the page on screen, which
                            // onClick reads to step to the next page.
                            mFlowLayout.setTag(0);
                            setFlowChild(0);
                        }
                    }

                });
    }

    /**
     * Requests suggestions for the typed text, sent URL-encoded as "query". A good answer, even
     * one with an empty list, shows the suggestion list and hides the default view.
     */
    private void searchHotWord(final String pS) {
        OkHttpUtils
                .get()
                .url(Api.INDEX_PATH + "&act=yuso&query=" + Uri.encode(pS))
                // Its own tag, so that a search can cancel it (see searchBookName).
                .tag(mHotLv)
                .build()
                .execute(new EntityCallback<SearchHotKey>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(SearchHotKey response, int id) {
                        if (response != null && response.getResult_code() == 1) {
                            mList.clear();
                            mList.addAll(response.getData().getList());
                            mHotWordLvAdapter.notifyDataSetChanged();
                            mHotLv.setVisibility(View.VISIBLE);
                            mContentView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void searchBookName(final String string) {
        // sex is "0" when Constant.isWoMan is set and "1" otherwise. For example, "abc" on page 2
        // for a non-woman setting gives ...&sex=1&act=search&k=abc&p=2.
        String path = Api.INDEX_PATH + "&sex=" + (Constant.isWoMan ? "0" : "1") + "&act=search&k=" + Uri.encode(string) + "&p=" + mBookPager;
        LogUtils.e(path);
        // A suggestion answer still on its way would otherwise show the suggestions over the
        // results.
        OkHttpUtils.getInstance().cancelTag(mHotLv);
        OkHttpUtils
                .get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<ClassListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both indicators are stopped because it is not known here whether a
                        // refresh or a load-more caused the request.
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        // A failed load-more asks for the same page again next time.
                        if (mBookPager > 1) {
                            mBookPager--;
                        }
                    }

                    @Override
                    public void onResponse(ClassListEntity response, int id) {
                        // Any answer, including one that is null or reports failure, switches to
                        // the results area and stops both indicators.
                        mTwinklingRefreshLayout.setVisibility(View.VISIBLE);
                        mContentView.setVisibility(View.GONE);
                        mHotLv.setVisibility(View.GONE);
                        mTwinklingRefreshLayout.finishLoadmore();
                        mTwinklingRefreshLayout.finishRefreshing();
                        if (response != null && response.getResult_code() == 1 && !response.getData().isEmpty()) {
                            mEmptyTv.setVisibility(View.GONE);
                            // Page 1 drops earlier results and turns load-more back on, which a
                            // short last page of an earlier query may have turned off.
                            if (mBookPager == 1) {
                                mBookListItemBeanList.clear();
                                mTwinklingRefreshLayout.setEnableLoadmore(true);
                                mTwinklingRefreshLayout.setAutoLoadMore(true);
                            }
                            mBookListItemBeanList.addAll(response.getData());
                            mBooksLvAdapter.notifyDataSetChanged();
                            mBookLv.setVisibility(View.VISIBLE);
                            // A page with fewer than 30 items is taken as the last one. For
                            // example, 30 items keep load-more on, while 12 items turn it off.
                            if (response.getData().size() < 30) {
                                mTwinklingRefreshLayout.setEnableLoadmore(false);
                                mTwinklingRefreshLayout.setAutoLoadMore(false);
                            }

                        } else {
                            // An empty or failed first page shows the empty text. An empty later
                            // page keeps the results on screen and only stops load-more;
                            // mBookPager is not stepped back in this case.
                            if (mBookPager == 1) {
                                mEmptyTv.setVisibility(View.VISIBLE);
                            } else {
                                mTwinklingRefreshLayout.setEnableLoadmore(false);
                                mTwinklingRefreshLayout.setAutoLoadMore(false);
                            }

                        }

                        // The query goes into history once any answer arrives, with or without
                        // results, but never on a network error, and the history layout is shown
                        // again.
                        SQLUtils.addIntoHistory(string);
                        historyList.clear();
                        historyList.addAll(SQLUtils.selectHistory());
                        mHistoryLvAdapter.notifyDataSetChanged();
                        mHistoryLy.setVisibility(View.VISIBLE);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Handles the search, clear, category, change-hot-words and clear-history clicks.
        switch (v.getId()) {
            case R.id.search_tv:
                if (TextUtils.isEmpty(mSearchEt.getText().toString().trim())) {
                    ToastUtils.showToast(getString(R.string.please_put_in_first));
                } else {
                    mBookPager = 1;
                    searchBookName(mSearchEt.getText().toString().trim());
                }
                break;
            case R.id.clean_iv:
                // Clearing the text runs the text watcher, which hides suggestions, results and
                // the empty text and shows the default view.
                mSearchEt.setText("");
                break;
            case R.id.all_types:
                Intent intent = new Intent(mActivity, ClassifyActivity.class);
                startActivity(intent);
                break;
            case R.id.change_other:
                // Steps to the next hot-word page and wraps back to the first. With 3 pages, page
                // 2 becomes 3, which equals mHotPager, so it returns to page 0. The icon then
                // spins one full turn in 800 ms.
                int p = (int) mFlowLayout.getTag();
                p++;
                if (p == mHotPager) {
                    p = 0;
                }
                setFlowChild(p);
                ObjectAnimator lObjectAnimator = ObjectAnimator.ofFloat(mChangeIv, "rotation", 0f, 360f).setDuration(800);
                lObjectAnimator.start();

                break;
            case R.id.clean_history:
                // Removes the stored history as well as the shown list, and hides the history
                // layout until a later search adds to it again.
                SQLUtils.clearHistory();
                historyList.clear();
                mHistoryLvAdapter.notifyDataSetChanged();
                mHistoryLy.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows hot-word page pP: a page holds words pP*10 up to (pP+1)*10, and the last page ends at
     * the list size. With 23 words, page 1 takes subList(10, 20) and page 2 takes subList(20, 23).
     * Tapping a word opens BookDetailsActivity with its book id rather than searching for it.
     */
    private void setFlowChild(int pP) {
        // Old chips are removed first so the layout holds only the current page, and the tag is
        // updated to match.
        mFlowLayout.removeAllViews();
        mFlowLayout.setTag(pP);
        final List<HotSearchEntity.DataBean> lDataBeen;
        if (pP == mHotPager - 1) {
            lDataBeen = mSearchEntity.getData().subList(pP * 10, mSearchEntity.getData().size());
        } else {
            lDataBeen = mSearchEntity.getData().subList(pP * 10, (pP + 1) * 10);
        }
        for (final HotSearchEntity.DataBean lBean : lDataBeen) {
            final View lView = LayoutInflater.from(this).inflate(R.layout.item_hot_search, null);
            final TextView lTextView = (TextView) lView.findViewById(R.id.hot_search_tv);
            lTextView.setText(lBean.getTitle());
            ViewGroup.LayoutParams lLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.MarginLayoutParams lMarginLayoutParams = new ViewGroup.MarginLayoutParams(lLayoutParams);
            // Sets 15 px of right and bottom margin on each chip to space the words in the flow
            // layout.
            lMarginLayoutParams.setMargins(0, 0, 15, 15);
            lView.setLayoutParams(lMarginLayoutParams);
            lTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, BookDetailsActivity.class);
                    intent.putExtra("book_id", lBean.getId());
                    startActivity(intent);
                }
            });
            mFlowLayout.addView(lView);
        }
        // Enabled after the first page is laid out, because onClick's paging relies on the tag and
        // mHotPager set by then.
        mChangeIv.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        LogUtils.e("onBackPressed");
        // The first back press closes suggestions, results or the empty text. Clearing the text
        // also runs the text watcher, which hides the refresh layout. Only a back press on the
        // default view leaves the screen.
        if (mBookLv.getVisibility() == View.VISIBLE || mHotLv.getVisibility() == View.VISIBLE || mEmptyTv.getVisibility() == View.VISIBLE) {
            mSearchEt.setText("");
            mBookLv.setVisibility(View.GONE);
            mHotLv.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
        } else {
            LogUtils.e("go back");
            super.onBackPressed();
        }
    }

}
