/*
 * Shows a comment form for one book passed in through the intent, with the book's cover, title and
 * author at the top and a rating bar and text box below. initContentView inflates the layout and
 * reads the book, then initView fills the header from it and wires the post button, so the book
 * must be read before initView runs. The post button checks the rating and the text and shows a
 * toast when either is missing.
 */
package com.velreria.hongdou.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.utils.ToastUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.velreria.hongdou.views.CustomRatingBar;

public class PostCommentActivity extends BaseActivity {
    private EditText comment_content_et;
    private CustomRatingBar mRatingBar;
    private BookDetailEntity.DataBean.BookBean mBookBean;
    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_post_comment, null);
        // May be null if the starting intent has no "book_intro" extra; initView then leaves the
        // header fields as the layout defines them.
        mBookBean = (BookDetailEntity.DataBean.BookBean) getIntent().getSerializableExtra("book_intro");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // No network load happens on this screen, so the base loading layout is hidden and the
        // content is shown at once.
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        showActionBar(true,true,false,false,false);

        ((TextView)mActionBarView.findViewById(R.id.mid_title)).setText("发表评论");

        View book_layout = findViewById(R.id.book_intro);
        ImageView book_cover = (ImageView) book_layout.findViewById(R.id.book_cover);
        TextView book_name = (TextView) book_layout.findViewById(R.id.book_name);
        TextView book_writer = (TextView) book_layout.findViewById(R.id.book_writer);
        View book_comment_num = book_layout.findViewById(R.id.book_comment_num);
        // The shared book header includes a comment count that this form does not use.
        book_comment_num.setVisibility(View.GONE);

        comment_content_et = (EditText) findViewById(R.id.comment_content_et);
        mRatingBar = (CustomRatingBar) findViewById(R.id.rating_bar);

        if(mBookBean != null){
            book_name.setText(mBookBean.getTitle());
            book_writer.setText("作者："+mBookBean.getContact());
            SetGlideImageView.setImage(this,mBookBean.getPic(),book_cover);
        }

        TextView post_comment = (TextView) findViewById(R.id.post_comment_tv);
        post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment_content = comment_content_et.getText().toString();
                // The rating is checked first, so with no stars and empty text only the rating
                // toast appears; a star step of 0 counts as no rating.
                if(mRatingBar.getStarStep() == 0){
                    ToastUtils.showToast("没有评分");
                }else if(TextUtils.isEmpty(comment_content)){
                    ToastUtils.showToast("没有输入任何评论");
                }
            }
        });
    }
}
