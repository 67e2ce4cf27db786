/*
 * Shows a reward ranking screen for the book passed in as "book_intro", with the book header above
 * a list. initView fills the header, attaches a RewardListAdapter built only from the context, and
 * wires the header's post comment button to PostCommentActivity. initData is empty, so the screen
 * is shown at once without a network load.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.RewardListAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

public class RewardListActivity extends BaseActivity {
    private BookDetailEntity.DataBean.BookBean mBookBean;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_reward_list, null);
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
        ((TextView) mActionBarView.findViewById(R.id.mid_title)).setText("打赏英雄榜");

        ListView reward_list = (ListView) findViewById(R.id.reward_list);
        // 0.5f gives thin dividers between reward rows, where the purchase lists use 8.
        ViewUtils.setListDivider(reward_list, 0.5f);
        RewardListAdapter rewardListAdapter = new RewardListAdapter(this);
        reward_list.setAdapter(rewardListAdapter);


        View book_layout = findViewById(R.id.book_intro_layout);
        ImageView book_cover = (ImageView) book_layout.findViewById(R.id.book_cover);
        TextView book_name = (TextView) book_layout.findViewById(R.id.book_name);
        TextView book_writer = (TextView) book_layout.findViewById(R.id.book_writer);
        TextView post_comment = (TextView) book_layout.findViewById(R.id.post_comment);
        // The button is made visible here so that this header can open the comment form.
        post_comment.setVisibility(View.VISIBLE);

        post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RewardListActivity.this,PostCommentActivity.class);
                // PostCommentActivity reads the same "book_intro" key, so the book carries over to
                // the form; a null book is passed on as null.
                intent.putExtra("book_intro",mBookBean);
                startActivity(intent);
            }
        });

        // Without a book the header keeps whatever the layout defines, while the adapter and the
        // comment button are still set up above.
        if (mBookBean != null) {
            book_name.setText(mBookBean.getTitle());
            book_writer.setText("作者：" + mBookBean.getContact());
            SetGlideImageView.setImage(this, mBookBean.getPic(), book_cover);
        }
    }
}
