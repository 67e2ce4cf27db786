/*
 * Supplies a fixed ten reply rows, each inflated from item_reply and recycled through a ViewHolder
 * in the view tag. Because getCount is overridden, the row count does not depend on any items
 * added to the adapter. getView touches only the avatar, loading it as a circle image from an
 * empty string.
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

public class ReplyListAdapter extends ArrayAdapter {
    public ReplyListAdapter(@NonNull Context context) {
        super(context, 0);
    }

    /**
     * ListView asks for exactly this many rows. getView never calls getItem, so positions 0 to 9
     * need no backing item.
     */
    @Override
    public int getCount() {
        return 10;
    }

    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        ReplyViewHold lReplyViewHold;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_reply, null);
            lReplyViewHold = new ReplyViewHold();
            lReplyViewHold.reply_avatar = convertView.findViewById(R.id.reply_avatar);
            lReplyViewHold.reply_name = convertView.findViewById(R.id.reply_name);
            lReplyViewHold.reply_content = convertView.findViewById(R.id.reply_content);
            lReplyViewHold.reply_time = convertView.findViewById(R.id.reply_time);
            convertView.setTag(lReplyViewHold);
        } else {
            lReplyViewHold = (ReplyViewHold) convertView.getTag();
        }
        SetGlideImageView.setCircleImage(getContext(), "",lReplyViewHold.reply_avatar);
        return convertView;
    }


    /**
     * Holds the avatar and the three text views looked up once per inflated row.
     */
    class ReplyViewHold {
        ImageView reply_avatar;
        TextView reply_name;
        TextView reply_content;
        TextView reply_time;
    }
}
