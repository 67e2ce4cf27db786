/*
 * Fills a message list with one of two row kinds chosen by mark: with 1 each row is a reply
 * message whose existing title text is partly tinted in the skin's theme colour, otherwise each
 * row is a reward message with a tinted time line, a tinted book line and three square coloured
 * badges. The row count is fixed at 20 and no item list is passed to the superclass, so every row
 * of a kind is built from the same layout and fixed text. Both branches reuse convertView and keep
 * their child views in a holder set as its tag.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.LogUtils;

import skin.support.content.res.SkinCompatResources;

/**
 * 消息适配器
 */
public class MassageListAdapter extends ArrayAdapter {

    /**
     * Any value other than 1 selects the reward layout.
     */
    int mark;//1、求签 2、打赏

    public MassageListAdapter(@NonNull Context context, int mark) {
        // Passes 0 as the resource and no items; getView inflates its own layouts, so neither is
        // used.
        super(context, 0);
        this.mark = mark;
    }

    @Override
    public int getCount() {
        // Always reports 20 rows, independent of any items added to the adapter.
        return 20;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (mark == 1) {
            MassageViewHolder1 lMassageViewHolder1;
            // A recycled view here always holds the matching holder type, since mark never changes
            // after construction and only one layout kind is ever inflated by this adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.massage_1_item, null);
                lMassageViewHolder1 = new MassageViewHolder1();
                lMassageViewHolder1.reply_title = (TextView) convertView.findViewById(R.id.massage_title);
                lMassageViewHolder1.reply_content = (TextView) convertView.findViewById(R.id.massage_content);
                lMassageViewHolder1.reply_pass = (TextView) convertView.findViewById(R.id.massage_pass);
                lMassageViewHolder1.reply_reason = (TextView) convertView.findViewById(R.id.massage_reason);
                lMassageViewHolder1.reply_time = (TextView) convertView.findViewById(R.id.massage_time);
                convertView.setTag(lMassageViewHolder1);
            } else {
                lMassageViewHolder1 = (MassageViewHolder1) convertView.getTag();
            }
            // Reads the text the layout already placed in the title, not item data; the span needs
            // at least 7 characters, e.g. a 12-character title is tinted from index 3 up to but
            // not including index 8, leaving the first 3 and last 4 characters in the normal
            // colour.
            String string = lMassageViewHolder1.reply_title.getText().toString();
            SpannableString lSpannableString = new SpannableString(string);
            // The colour comes through SkinCompatResources so it follows the current skin.
            lSpannableString.setSpan(new ForegroundColorSpan(SkinCompatResources.getInstance().getColor(R.color.theme_color)),
                    3, string.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lMassageViewHolder1.reply_title.setText(lSpannableString);
        } else {
            MassageViewHolder2 lMassageViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.massage_2_item, null);
                lMassageViewHolder = new MassageViewHolder2();
                lMassageViewHolder.reward_time = (TextView) convertView.findViewById(R.id.reward_time);
                lMassageViewHolder.reward_book = (TextView) convertView.findViewById(R.id.reward_book);
                lMassageViewHolder.reward_1 = (TextView) convertView.findViewById(R.id.reward_1);
                lMassageViewHolder.reward_2 = (TextView) convertView.findViewById(R.id.reward_2);
                lMassageViewHolder.reward_3 = (TextView) convertView.findViewById(R.id.reward_3);
                convertView.setTag(lMassageViewHolder);
            } else {
                lMassageViewHolder = (MassageViewHolder2) convertView.getTag();
            }

            // The time text is formatted into the string resource template, then tinted from index
            // 2 to the end, leaving the first two characters in the normal colour.
            String time = String.format(getContext().getString(R.string.reward_massage_time), "2018 年 1 月 5 日 11:12");
            SpannableString lSpannableString = new SpannableString(time);
            lSpannableString.setSpan(new ForegroundColorSpan(SkinCompatResources.getInstance().getColor(R.color.theme_color)),
                    2, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lMassageViewHolder.reward_time.setText(lSpannableString);

            // Same scheme for the book line: everything after the first two characters takes the
            // theme colour.
            String book = String.format(getContext().getString(R.string.reward_massage_book), "《三国演义》");
            SpannableString lSpannableString1 = new SpannableString(book);
            lSpannableString1.setSpan(new ForegroundColorSpan(SkinCompatResources.getInstance().getColor(R.color.theme_color)),
                    2, book.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lMassageViewHolder.reward_book.setText(lSpannableString1);

            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lMassageViewHolder.reward_1.getLayoutParams();
            // Badge side is two elevenths of the screen width less a 30dp margin; with getWidth()
            // at 1080 and dipTopx(30) at 90, (1080 - 90) * 2 / 11 = 180 pixels, integer division
            // rounding down.
            int width = (DpiUtils.getWidth() - DpiUtils.dipTopx(30)) * 2 / 11;
            LogUtils.e(width);
            // Width and height are equal so the badges are square; the one params object goes to
            // all three badges, so they always share a size.
            lParams.width = width;
            lParams.height = width;
            lMassageViewHolder.reward_1.setLayoutParams(lParams);
            lMassageViewHolder.reward_2.setLayoutParams(lParams);
            lMassageViewHolder.reward_3.setLayoutParams(lParams);

            // mutate gives this drawable its own state, so setColor does not change other
            // drawables loaded from massage_reward_bg, which lets the three badges hold three
            // different colours.
            GradientDrawable lGradientDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.massage_reward_bg).mutate();
            // Badge colours come from ContextCompat, whereas the text spans above use the skin
            // resources.
            lGradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
            lMassageViewHolder.reward_1.setBackgroundDrawable(lGradientDrawable);

            lMassageViewHolder.reward_1.setText("99");

            GradientDrawable lGradientDrawable1 = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.massage_reward_bg).mutate();
            lGradientDrawable1.setColor(ContextCompat.getColor(getContext(), R.color.md_orange_400));
            lMassageViewHolder.reward_2.setBackgroundDrawable(lGradientDrawable1);

            lMassageViewHolder.reward_2.setText("99");

            GradientDrawable lGradientDrawable2 = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.massage_reward_bg).mutate();
            lGradientDrawable2.setColor(ContextCompat.getColor(getContext(), R.color.md_green_400));
            lMassageViewHolder.reward_3.setBackgroundDrawable(lGradientDrawable2);

            lMassageViewHolder.reward_3.setText("99");
        }
        return convertView;
    }

    class MassageViewHolder1 {
        TextView reply_title;
        TextView reply_content;
        TextView reply_pass;
        TextView reply_reason;
        TextView reply_time;
    }

    class MassageViewHolder2 {
        TextView reward_time;
        TextView reward_book;
        TextView reward_1;
        TextView reward_2;
        TextView reward_3;
    }
}
