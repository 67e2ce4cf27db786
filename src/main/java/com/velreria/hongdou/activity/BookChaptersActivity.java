/*
 * Table-of-contents screen for the book in the "book_info" extra. initView sets up the list and
 * starts initData, which fetches the chapters from the index API, adding the user's token when
 * logged in, and refills mChapterList in place. Tapping a row opens ReadActivity at that chapter
 * index. A session-expired answer shows the re-login dialog with request code 9001, and
 * onActivityResult reloads once the user is logged in.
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
import com.velreria.hongdou.adapter.ChapterLvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 全部章节：book_info 书的目录，点击从该章开始阅读
 */
public class BookChaptersActivity extends BaseActivity {
    private BookDetailEntity.DataBean.BookBean mBookBean;
    private ChapterLvAdapter mChapterLvAdapter;
    /**
     * The adapter holds this very list, so it is cleared and refilled rather than replaced; a new
     * list would leave the adapter showing the old one.
     */
    private List<BookChaptersEntity.BookChapterBean> mChapterList = new ArrayList<>();

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_book_chapters, null);
        mBookBean = (BookDetailEntity.DataBean.BookBean) getIntent().getSerializableExtra("book_info");
    }

    @Override
    protected void initView() {
        setTitle(mBookBean.getTitle());
        showActionBar(true, true, false, false, false);

        ListView listView = (ListView) findViewById(R.id.chapter_lv);
        ViewUtils.setListDivider(listView, 0.5f);
        mChapterLvAdapter = new ChapterLvAdapter(this, R.layout.item_chapter_list, mChapterList);
        listView.setAdapter(mChapterLvAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ReadActivity gets a minimal book built from the detail bean: only id, title and
                // cover, marked as not from the SD card.
                Recommend.RecommendBooks lRecommendBooks = new Recommend.RecommendBooks();
                lRecommendBooks.id = mBookBean.getId();
                lRecommendBooks.title = mBookBean.getTitle();
                lRecommendBooks.pic = mBookBean.getPic();
                lRecommendBooks.isFromSD = false;

                Intent lIntent = new Intent(mActivity, ReadActivity.class);
                lIntent.putExtra("recommendBooksBean", lRecommendBooks);
                lIntent.putExtra("path", "");
                lIntent.putExtra("isFromSD", false);
                // The row position is used directly as the chapter index, so it points at the
                // right chapter only while the list keeps the server's order.
                lIntent.putExtra("curryChapter", position);
                // is_short is true exactly when getIs_long() is the string "1"; getBi() is passed
                // on as the price.
                lIntent.putExtra("is_short", mBookBean.getIs_long().equals("1"));
                lIntent.putExtra("price", mBookBean.getBi());
                startActivity(lIntent);
            }
        });

        initData();
    }

    @Override
    protected void initData() {
        // For book id 42 and token abc the URL is INDEX_PATH + "&act=mulu&bid=42&token=abc";
        // without a user the token part is left out.
        String path = Api.INDEX_PATH + "&act=mulu&bid=" + mBookBean.getId();
        if (Constant.getUserInfo() != null)
            path += "&token=" + Constant.getUserInfo().getToken();
        OkHttpUtils.get().url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<BookChaptersEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(BookChaptersEntity response, int id) {
                        // A null response changes nothing, so the loading view stays up.
                        if (response != null) {
                            if (NetworkUtils.isExitLogin(response.getResult_code())) { //需要重新登录
                                showReLoginDialog(9001, true);
                            } else if (response.getResult_code() != 1 || response.getData() == null
                                    || response.getData().isEmpty()) {
                                // A failed or empty result turns the loading view into a disabled
                                // no-data message and keeps the content hidden.
                                mLoadIv.setImageResource(R.drawable.load_failed);
                                mLoadTv.setText(R.string.no_data);
                                mLoadTv.setVisibility(View.VISIBLE);
                                mLoadLayout.setEnabled(false);
                            } else {
                                mContentView.setVisibility(View.VISIBLE);
                                mLoadLayout.setVisibility(View.GONE);
                                stopLoadAnimation();

                                mChapterList.clear();
                                mChapterList.addAll(response.getData());
                                mChapterLvAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) { //登录
            // If the user left the login screen without signing in, nothing is reloaded and the
            // re-login dialog is left as it is.
            if (Constant.isLogin()) {
                initData();
                hideReLoginDialog();
            }
        }
    }
}
