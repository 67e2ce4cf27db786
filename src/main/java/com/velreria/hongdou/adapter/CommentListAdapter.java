/*
 * Shows a comment list with a fixed number of rows, each inflated from item_comment with an
 * avatar, name, rating, text, time, praise count and reply count. Views are looked up once per
 * inflated row and kept in a holder in the view tag; each bind loads the avatar through the
 * circular-image helper and attaches a click listener to the praise count.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.velreria.hongdou.views.CustomRatingBar;

public class CommentListAdapter extends ArrayAdapter {
    public CommentListAdapter(@NonNull Context context) {
        // A resource id of 0 is never used because getView inflates item_comment directly.
        super(context, 0);
    }

    @Override
    public int getCount() {
        // Row count is fixed at three regardless of the adapter's backing list, which stays empty
        // after this constructor.
        return 3;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CommentViewHold lCommentViewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
            lCommentViewHold = new CommentViewHold();
            lCommentViewHold.user_avatar = convertView.findViewById(R.id.user_avatar);
            lCommentViewHold.user_name = convertView.findViewById(R.id.user_name);
            lCommentViewHold.rating_bar = convertView.findViewById(R.id.rating_bar);
            lCommentViewHold.comment_content = convertView.findViewById(R.id.comment_content);
            lCommentViewHold.comment_time = convertView.findViewById(R.id.comment_time);
            lCommentViewHold.praise_num = convertView.findViewById(R.id.praise_num);
            lCommentViewHold.reply_num = convertView.findViewById(R.id.reply_num);
            // Recycled rows read this holder back in the else branch instead of repeating the
            // seven lookups.
            convertView.setTag(lCommentViewHold);
        } else {
            lCommentViewHold = (CommentViewHold) convertView.getTag();
        }

        SetGlideImageView.setCircleImage(getContext(), "", lCommentViewHold.user_avatar);

        // A fresh listener replaces the previous one on every bind, so a recycled row never keeps
        // an older handler.
        lCommentViewHold.praise_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return convertView;
    }

    class CommentViewHold {
        ImageView user_avatar;
        TextView user_name;
        CustomRatingBar rating_bar;
        TextView comment_content;
        TextView comment_time;
        TextView praise_num;
        TextView reply_num;
    }
}
