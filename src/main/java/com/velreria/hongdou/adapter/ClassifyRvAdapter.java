/*
 * Lists book categories as image cards with a title, loading each card's image through the Glide
 * helper. Each holder sizes its image from the screen width once, when it is created. Row taps go
 * to the registered OnItemClickListener with the view, position and category bean.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.ClassEntity;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

import java.util.List;

public class ClassifyRvAdapter extends RecyclerView.Adapter<ClassifyRvAdapter.ClassifyViewHolder> {

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener pOnItemClickListener) {
        mItemClickListener = pOnItemClickListener;
    }

    private Context mContext;
    /**
     * Must be non-null, since getItemCount calls size on it.
     */
    private List<ClassEntity.DataBean> mList;


    public ClassifyRvAdapter(Context pContext, List<ClassEntity.DataBean> pList) {
        this.mContext = pContext;
        this.mList = pList;
    }

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the row's root layout params from
        // XML take effect.
        return new ClassifyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_classify_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassifyViewHolder holder, int position) {
        // The position is captured at bind time, so the click handler below reports the position
        // and bean the row had when it was last bound.
        final int p = holder.getAdapterPosition();
        SetGlideImageView.setImage(mContext, mList.get(p).getImg(), holder.backgroundIv, 0);
        holder.classTitle.setText(mList.get(p).getName());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, p, mList.get(p));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ClassifyViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        ImageView backgroundIv;
        TextView classTitle;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            backgroundIv = itemView.findViewById(R.id.back_iv);
            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) backgroundIv.getLayoutParams();
            // Height is half of (screen width minus 40dp) scaled by 19/33 in integer steps; with
            // getWidth 1080 and dipTopx(40) 120 this gives 960 / 2 = 480, 480 * 19 = 9120, 9120 /
            // 33 = 276 pixels.
            l.height = (DpiUtils.getWidth() - DpiUtils.dipTopx(40)) / 2 * 19 / 33;
            backgroundIv.setLayoutParams(l);
            classTitle = itemView.findViewById(R.id.class_title);
            // rootView is looked up by id, so the click target is the view with id rootView inside
            // the row rather than the whole inflated row.
            rootView = itemView.findViewById(R.id.rootView);

        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, ClassEntity.DataBean pBean);
    }
}
