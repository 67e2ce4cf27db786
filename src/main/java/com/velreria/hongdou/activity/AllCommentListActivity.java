/*
 * Comment list screen for the book passed in the "book_intro" extra. A header shows that book's
 * cover, name and author, and CommentListAdapter fills the list. A tap on a list row and the
 * header's post button both pass the same book to the next screen. No network call is made here,
 * so the loading layout is hidden at once.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.CommentListAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

/**
 * 全部评论：book_intro 书的评论列表，点击看评论详情，写评论
 */
public class AllCommentListActivity extends BaseActivity {
    private BookDetailEntity.DataBean.BookBean mBookBean;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_all_comment_list, null);
        // This is null when the starter sent no "book_intro"; the header then stays empty, but
        // both click handlers still pass the null extra on.
        mBookBean = (BookDetailEntity.DataBean.BookBean) getIntent().getSerializableExtra("book_intro");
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
        setTitle("全部评论");

        ListView comment_list = (ListView) findViewById(R.id.comment_list);
        ViewUtils.setListDivider(comment_list, 0.5f);
        comment_list.setAdapter(new CommentListAdapter(this));
        // The position is ignored: every row opens CommentDetailsActivity with the whole book, not
        // with the tapped comment.
        comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lIntent = new Intent(AllCommentListActivity.this, CommentDetailsActivity.class);
                lIntent.putExtra("book_intro", mBookBean);
                startActivity(lIntent);
            }
        });

        View book_layout = findViewById(R.id.book_intro_layout);
        ImageView book_cover = (ImageView) book_layout.findViewById(R.id.book_cover);
        TextView book_name = (TextView) book_layout.findViewById(R.id.book_name);
        TextView book_writer = (TextView) book_layout.findViewById(R.id.book_writer);
        book_layout.findViewById(R.id.post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllCommentListActivity.this, PostCommentActivity.class);
                intent.putExtra("book_intro", mBookBean);
                startActivity(intent);
            }
        });

        if (mBookBean != null) {
            book_name.setText(mBookBean.getTitle());
            // getContact() is shown as the author name after the "作者：" label.
            book_writer.setText("作者：" + mBookBean.getContact());
            SetGlideImageView.setImage(this, mBookBean.getPic(), book_cover);
        }
    }
}
