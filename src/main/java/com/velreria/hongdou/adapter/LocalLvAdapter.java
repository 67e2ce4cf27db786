/*
 * Shows a list of files, each row with name, readable size, path and a check box, and reports
 * every check or uncheck to an OnAddBookListener as an add or delete of that FileInfo. Check state
 * lives in the mark array, one int per position, so a row rebuilt by getView shows the state it
 * had before. notifyDataSetChanged rebuilds mark at the new count, which clears every check.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.FileInfo;
import com.velreria.hongdou.utils.FileUtils;
import com.velreria.hongdou.utils.LogUtils;

import java.util.List;

public class LocalLvAdapter extends ArrayAdapter<FileInfo> {

    private int layout;

    /**
     * One slot per list position, 1 when the row's box is checked and 0 otherwise; sized from the
     * list given to the constructor.
     */
    private int[] mark;

    private OnAddBookListener mOnAddBookListener;

    /**
     * Replaces the check states wholesale; getView only reads slots whose index is below this
     * array's length.
     */
    public void setMark(int[] pMark) {
        this.mark = pMark;
    }

    public LocalLvAdapter(Context pContext, List<FileInfo> pInfos, int pLayout) {
        super(pContext, pLayout, pInfos);
        this.layout = pLayout;
        this.mark = new int[pInfos.size()];
    }

    public void setOnAddBookListener(OnAddBookListener pOnAddBookListener) {
        mOnAddBookListener = pOnAddBookListener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so the new check box
        // carries no listener yet.
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        final ViewHolder lViewHolder = new ViewHolder();
        lViewHolder.title = (TextView) view.findViewById(R.id.title_tv);
        lViewHolder.size = (TextView) view.findViewById(R.id.size);
        lViewHolder.path = (TextView) view.findViewById(R.id.path);
        lViewHolder.lCheckBox = (CheckBox) view.findViewById(R.id.is_check);
        view.setTag(lViewHolder);
        // Rows are filled only while the adapter holds items; otherwise the bare inflated layout
        // is returned.
        if (getCount() != 0) {
            final FileInfo lFileInfo = getItem(position);
            assert lFileInfo != null;
            lViewHolder.title.setText(lFileInfo.getFileName());
            lViewHolder.size.setText(FileUtils.getDataSize(lFileInfo.getSize()));
            lViewHolder.path.setText(lFileInfo.getFilePath());

            if (mark != null && mark.length > position) {
                // Done before the change listener below is attached, so restoring the saved state
                // does not send add or delete to the listener again.
                lViewHolder.lCheckBox.setChecked(mark[position] == 1);
            }

            view.findViewById(R.id.item_root_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row toggles the box, which runs the change listener
                    // below.
                    lViewHolder.lCheckBox.setChecked(!lViewHolder.lCheckBox.isChecked());
                }
            });
            lViewHolder.lCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mark[position] = 1;
                        if (mOnAddBookListener != null) {
                            mOnAddBookListener.add(lFileInfo);
                        }
                        LogUtils.e("add : " + position);
                    } else {
                        mark[position] = 0;
                        if (mOnAddBookListener != null) {
                            mOnAddBookListener.delete(lFileInfo);
                        }
                        LogUtils.e("delete : " + position);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Runs after the superclass so getCount reflects the new data; a list grown to 7 items
        // gets a fresh array of seven zeros, leaving all rows unchecked.
        mark = new int[getCount()];
    }

    private class ViewHolder {
        TextView title;
        TextView size;
        TextView path;
        CheckBox lCheckBox;
    }

    /**
     * Receives each file the user checks (add) or unchecks (delete), in the order the taps happen.
     */
    public interface OnAddBookListener {
        void add(FileInfo pFileInfo);

        void delete(FileInfo pFileInfo);
    }
}
