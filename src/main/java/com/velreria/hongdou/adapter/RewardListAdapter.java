/*
 * Supplies a fixed ten reward rows from reward_list_item, recycled through a ViewHolder in the
 * view tag, and writes only the one-based rank into each row.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velreria.hongdou.R;

public class RewardListAdapter extends ArrayAdapter{
    public RewardListAdapter(@NonNull Context context) {
        super(context, 0);
    }

    /**
     * The count is fixed at ten whatever the adapter holds, so positions run from 0 to 9.
     */
    @Override
    public int getCount() {
        return 10;
    }

    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        RewordViewHold lRewordViewHold;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.reward_list_item,null);
            lRewordViewHold = new RewordViewHold();
            lRewordViewHold.mNameTv = convertView.findViewById(R.id.rank_name);
            lRewordViewHold.mRankTv = convertView.findViewById(R.id.rank_tv);
            lRewordViewHold.mRankNumTv = convertView.findViewById(R.id.reward_num_tv);
            convertView.setTag(lRewordViewHold);
        }else {
            lRewordViewHold = (RewordViewHold) convertView.getTag();
        }
        // Concatenating with an empty string turns the int into text. Position 0 shows 1 and
        // position 9 shows 10.
        lRewordViewHold.mRankTv.setText(""+(position+1));
        return convertView;
    }

    class RewordViewHold{
        TextView mNameTv;
        TextView mRankTv;
        TextView mRankNumTv;
    }
}
