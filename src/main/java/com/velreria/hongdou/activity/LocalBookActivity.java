/*
 * Imports local .txt files into the bookcase. A background thread, started once from onResume,
 * queries text files through FileUtils, drops any path containing "Android", and posts the rest to
 * a main-thread handler. The handler appends them to searchList, the list the adapter displays.
 * Typing in the search field rebuilds searchList from the scan result. The adapter's add and
 * delete callbacks keep mChoiceList and the bottom bar in step. The put-in button turns each
 * chosen file into a bookcase entry and then finishes the activity.
 */
package com.velreria.hongdou.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.LocalLvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.FileInfo;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.DialogUtils;
import com.velreria.hongdou.utils.FileUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LocalBookActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Full scan result, replaced as a whole by the scan thread; search results are always built
     * from this list.
     */
    private List<FileInfo> mFileInfoList = new ArrayList<>();
    /**
     * The adapter holds this list by reference, so it is changed in place with clear and addAll,
     * never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<FileInfo> searchList = new ArrayList<>();
    /**
     * Files the user has ticked; the bottom bar with the put-in count is shown only while this
     * list is non-empty.
     */
    private List<FileInfo> mChoiceList = new ArrayList<>();
    private EditText searchEt;
    private TextView title;
    private LocalLvAdapter mLocalLvAdapter;
    private LinearLayout mBottomLayout;
    private TextView mPutIn;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // The list the rows and the search share changes on the main thread only.
            searchList.addAll((List<FileInfo>) msg.obj);
            mLocalLvAdapter.notifyDataSetChanged();
        }
    };

    private Thread mThread = new Thread() {
        @Override
        public void run() {
            mFileInfoList = FileUtils.queryFiles(LocalBookActivity.this, "txt", 5 * 1024);
            List<FileInfo> lShown = new ArrayList<>();
            for (FileInfo lFileInfo : mFileInfoList) {
                LogUtils.e(lFileInfo.getFilePath());
                // Any path containing "Android", for example one under /Android/data/, is left out
                // of the initial list.
                if (!lFileInfo.getFilePath().contains("Android"))
                    lShown.add(lFileInfo);
            }
            handler.obtainMessage(0, lShown).sendToTarget();
        }
    };

    @Override
    protected void initContentView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_local_book, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setStateView(R.id.status_bar);
        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        lTwinklingRefreshLayout.setEnableLoadmore(false);
        lTwinklingRefreshLayout.setEnableRefresh(false);
        ImageView lSearchIv = (ImageView) findViewById(R.id.search);
        lSearchIv.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.addTextChangedListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        ListView lListView = (ListView) findViewById(R.id.local_lv);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        TextView lCancel = (TextView) findViewById(R.id.cancel);
        mPutIn = (TextView) findViewById(R.id.put_in);
        lCancel.setOnClickListener(this);
        mPutIn.setOnClickListener(this);
        Dialog lDialog = DialogUtils.showLoadingDialog(this, false);
        mLocalLvAdapter = new LocalLvAdapter(mActivity, searchList, R.layout.item_local_list);
        lListView.setAdapter(mLocalLvAdapter);
        mLocalLvAdapter.setOnAddBookListener(new LocalLvAdapter.OnAddBookListener() {
            @Override
            public void add(FileInfo pFileInfo) {
                // Selections are appended with no duplicate check; the label shows
                // mChoiceList.size(), so three ticks format put_in with 3.
                mChoiceList.add(pFileInfo);
                mBottomLayout.setVisibility(View.VISIBLE);
                mPutIn.setText(String.format(getString(R.string.put_in), mChoiceList.size()));
            }

            @Override
            public void delete(FileInfo pFileInfo) {
                // remove takes out one matching entry; the bar hides when the last one goes and
                // otherwise shows the updated count.
                mChoiceList.remove(pFileInfo);
                if (mChoiceList.isEmpty()) {
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    mPutIn.setText(String.format(getString(R.string.put_in), mChoiceList.size()));
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        lDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the scan runs only once; a thread cannot be started twice
        if (mThread.getState() == Thread.State.NEW) {
            mThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search:
                title.setVisibility(View.GONE);
                searchEt.setVisibility(View.VISIBLE);
                // The field is made focusable and given focus before the keyboard is toggled, so
                // typed input lands in the search field.
                searchEt.setFocusable(true);
                searchEt.setFocusableInTouchMode(true);
                searchEt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert imm != null;
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.cancel:
                mChoiceList.clear();
                // Resets the adapter's marks with a fresh array holding one entry per row
                // currently listed, so no row keeps a tick after cancel.
                mLocalLvAdapter.setMark(new int[searchList.size()]);
                mLocalLvAdapter.notifyDataSetChanged();
                mBottomLayout.setVisibility(View.GONE);
                break;
            case R.id.put_in:
                LogUtils.e(mChoiceList.toString());
                for (FileInfo lFileInfo : mChoiceList) {
                    Recommend.RecommendBooks lBookCaseEntity = new Recommend.RecommendBooks();
                    // The id is the file name with ".txt" removed; "novel.txt" becomes "novel",
                    // and replace removes every occurrence, not only a trailing one.
                    lBookCaseEntity.id = lFileInfo.getFileName().replace(".txt", "");
                    lBookCaseEntity.title = lFileInfo.getFileName();
                    lBookCaseEntity.path = lFileInfo.getFilePath();
                    lBookCaseEntity.isFromSD = true;
                    // Each entry goes to index 0 of the in-memory bookcase list and is also passed
                    // to CollectionsManager; because mChoiceList is walked in order, the last
                    // chosen file ends up first.
                    Constant.getBookCaseEntityList().add(0, lBookCaseEntity);
                    CollectionsManager.getInstance().add(
                            lBookCaseEntity);
                }
                ToastUtils.showToast(getString(R.string.put_in_success));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search field; clearing its text re-runs afterTextChanged with
        // an empty query. Only when search is hidden does back leave the activity.
        if (searchEt.getVisibility() == View.VISIBLE) {
            title.setVisibility(View.VISIBLE);
            searchEt.setText("");
            searchEt.setVisibility(View.GONE);
        } else super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rebuilds searchList on every edit: blank text lists all scanned files, otherwise names
        // containing the trimmed text, case-sensitively, so "ab" matches "xab.txt" but not
        // "AB.txt".
        searchList.clear();
        if (TextUtils.isEmpty(s.toString().trim())) {
            searchList.addAll(mFileInfoList);
        } else
            for (FileInfo lFileInfo : mFileInfoList) {
                if (lFileInfo.getFileName().contains(s.toString().trim()))
                    searchList.add(lFileInfo);
            }
        mLocalLvAdapter.notifyDataSetChanged();
    }
}
