/*
 * Shows the comment-detail screen for one book, which arrives as a serializable extra under
 * "book_intro". onCreate reads that book, adjusts the window, then calls initView. initView builds
 * the title bar, a reply list with an inflated header, a pull-to-refresh wrapper with auto
 * load-more, and the reply input. initView must inflate and add the header before initBookInfo
 * looks up the cover, name, writer and post-comment views inside it. The header's post-comment
 * button passes the same book on to PostCommentActivity.
 */
package com.velreria.hongdou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.ReplyListAdapter;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import skin.support.content.res.SkinCompatResources;

public class CommentDetailsActivity extends Activity {

    private View head;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private ListView mListView;
    /**
     * Book taken from the "book_intro" extra; it is null when the extra is absent, yet it is still
     * forwarded as-is when the post-comment button is tapped.
     */
    private BookDetailEntity.DataBean.BookBean mBookBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_details);
        mBookBean = (BookDetailEntity.DataBean.BookBean) getIntent().getSerializableExtra("book_intro");
        // The window is resized, not panned, when the soft keyboard opens, so views such as the
        // reply input stay above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The light status bar flag exists only from API 23 (M); the translucent flag is added and
        // then cleared, so the bar ends up opaque white with dark system icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setStatusBarColor(Color.WHITE);
        }
        initView();
    }

    protected void initView() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = (TextView) findViewById(R.id.mid_title);
        title.setText("评论详情");
        mListView = (ListView) findViewById(R.id.reply_list);
        ViewUtils.setListDivider(mListView, 0.5f);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent and added before setAdapter; before KitKat, ListView rejects
        // headers added after an adapter is set.
        head = inflater.inflate(R.layout.comment_detail_head, null);
        mListView.addHeaderView(head);
        ReplyListAdapter lReplyListAdapter = new ReplyListAdapter(this);
        mListView.setAdapter(lReplyListAdapter);
        // Must run after the header is inflated, because it finds every book view through head
        // rather than through the activity.
        initBookInfo();
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        RefreshViewManager.init(this, mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setAutoLoadMore(true);
        EditText lEditText = (EditText) findViewById(R.id.reply_ed);
        // Only in night theme does the rounded input background get a 0.5dp stroke in the skin's
        // md_grey_400 color; otherwise the layout's own background stays.
        if (Constant.isNightTheme) {
            GradientDrawable lGradientDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.corner_5_edit_bg);
            lGradientDrawable.setStroke(DpiUtils.dipTopx(0.5f), SkinCompatResources.getInstance().getColor(R.color.md_grey_400));
            lEditText.setBackgroundDrawable(lGradientDrawable);
        }
    }

    private void initBookInfo() {
        View book_layout = head.findViewById(R.id.book_detail);
        ImageView book_cover = (ImageView) book_layout.findViewById(R.id.book_cover);
        TextView book_name = (TextView) book_layout.findViewById(R.id.book_name);
        TextView book_writer = (TextView) book_layout.findViewById(R.id.book_writer);
        TextView post_comment = (TextView) book_layout.findViewById(R.id.post_comment);
        post_comment.setVisibility(View.VISIBLE);
        // The click forwards mBookBean under the same "book_intro" key this activity reads, so
        // PostCommentActivity receives the identical book object.
        post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lIntent = new Intent(CommentDetailsActivity.this, PostCommentActivity.class);
                lIntent.putExtra("book_intro", mBookBean);
                startActivity(lIntent);
            }
        });
        // Without a book, the name, writer and cover views keep whatever the header layout
        // defines.
        if (mBookBean != null) {
            book_name.setText(mBookBean.getTitle());
            book_writer.setText("作者：" + mBookBean.getContact());
            // The cover is loaded through the Glide helper from the book's pic value rather than
            // set synchronously.
            SetGlideImageView.setImage(this, mBookBean.getPic(), book_cover);
        }
    }
}
