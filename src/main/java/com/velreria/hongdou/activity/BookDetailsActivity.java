/*
 * Shows one book's details, loaded from the server by the "book_id" intent extra, and links from
 * them to reading, the chapter list, comments, rewards, related books and a VIP purchase.
 * initContentView reads the id. initView binds the views and listeners and then calls initData. A
 * successful response is stored in mDetailEntity, and refreshView fills the header and builds
 * every section from it. Most click handlers read mDetailEntity, so they need that first load to
 * have finished. The VIP purchase runs in order through a plan dialog, a pay-channel dialog,
 * PayActivity and its result, and then getVip to confirm with the server.
 */
package com.velreria.hongdou.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.CommentListAdapter;
import com.velreria.hongdou.adapter.LikeGridViewAdapter;
import com.velreria.hongdou.adapter.OtherLvAdapter;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.VipEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.FormatUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.ShareUtils;
import com.velreria.hongdou.utils.StringUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.ExpandableTextView;
import com.velreria.hongdou.views.ObservableScrollView;
import com.velreria.hongdou.views.PayChannelDialog;
import com.velreria.hongdou.views.RewardBiDialog;
import com.velreria.hongdou.views.ScrollGridView;
import com.velreria.hongdou.views.ScrollListView;
import com.velreria.hongdou.views.ScrollTextView;
import com.velreria.hongdou.views.VipDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import skin.support.content.res.SkinCompatResources;

/**
 * rootView, mContentView, mLoadLayout, mActivity and helpers such as showActionBar, netWorkError
 * and showReLoginDialog are not declared here, so they come from BaseActivity; this class fills
 * its initContentView, initView and initData hooks.
 */
public class BookDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBookCover;

    //书名
    private TextView mBookName;

    //作者
    private TextView mBookWriter;

    //书籍分类和连载状态
    private TextView mBookTypes;

    //价格和字数
    private TextView mBookUpdateTime;

    //书籍标签
    private RadioGroup mBookMarkRg;

    //内容扩展
    private ExpandableTextView mExpandableTextView;

    //更新至
    private TextView mNewChapter;
    
    //查阅章节
    private TextView mAllChapter;

    //喜欢的书
    private View mLikeBook;

    private ScrollGridView mLikeGv;

    //其他书籍
    private View mOtherView;

    private ScrollListView mListView;

    private ScrollListView mCommentListView;

    //刷新
    private ImageView change;

    //查看更多
    private TextView more;

    //加入书架
    private TextView mAddBookCase;

    private TextView copyright_name;

    private TextView free_copyright;

    private ObservableScrollView mScrollView;

    private TextView showAll;

    private LinearLayout copyRight;

    private View reward_layout;

    private View comment_layout;

    private LikeGridViewAdapter mGridViewAdapter;

    /**
     * Read once from the launching intent; the same "book_id" key is used when this screen opens
     * itself for another book.
     */
    private String book_id;

    /**
     * Stays null until a response with result code 1 arrives; refreshView, freshBookCase and
     * nearly every click handler dereference it.
     */
    private BookDetailEntity mDetailEntity;

    /**
     * The plan picked in the VIP dialog, kept across the PayActivity round trip so getVip can send
     * its id.
     */
    private VipEntity.DataBean mVipData;

    private PayChannelDialog mPayChannelDialog;

    /**
     * Built from the first viplist response and then reused on later taps.
     */
    private VipDialog mVipDialog;

    //颜色对象
    private int[] markColors = { R.color.md_yellow_800,
            R.color.md_green_400,
            R.color.md_indigo_400,
            R.color.md_pink_400,
            R.color.md_purple_400,
    };

    /**
     * The same list instance is handed to LikeGridViewAdapter and is only changed in place (clear,
     * then addAll), so notifyDataSetChanged is enough to show a new group.
     */
    List<BookListItemBean> likeList = new ArrayList<>();

    //动画
    private ObjectAnimator mObjectAnimator;

    //换一换数字
    int arrayNumber = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Dividers are applied again on every resume, not only once in initView.
        ViewUtils.setListDivider(mListView, 0.5f);
        ViewUtils.setListDivider(mCommentListView, 0.5f);
        // Before the first successful load there is no book id to compare, so the shelf check
        // waits; refreshView runs it once data arrives.
        if(mDetailEntity!=null){
            freshBookCase();
        }
    }

    /**
     * 判断书架中是否有该书
     */
    private void freshBookCase() {
        // Scans the shared bookcase list kept in Constant for an entry whose id matches this book.
        for (Recommend.RecommendBooks lRecommendBook : Constant.getBookCaseEntityList()) {
            LogUtils.e(lRecommendBook.id);
            LogUtils.e(mDetailEntity.getData().getBook().getId());
            if (!TextUtils.isEmpty(lRecommendBook.id) &&
                    lRecommendBook.id.equals(mDetailEntity.getData().getBook().getId())) {
                // Matching entries whose state is "1" do not count as shelved; the text is only
                // ever switched to the added string here, never back.
                if (!"1".equals(lRecommendBook.state)) {
                    mAddBookCase.setText(getString(R.string.added));
                }
            }
        }
    }

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_book_details, null);

        // A missing extra leaves book_id null, and the string concatenation in initData would then
        // put the text "null" into the request path.
        book_id = getIntent().getStringExtra("book_id");
    }

    @Override
    protected void initView() {
        ImageView lImageView = rootView.findViewById(R.id.right_iv);
        lImageView.setVisibility(View.VISIBLE);
        lImageView.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(mActivity, R.drawable.share_book)
                , ContextCompat.getColor(mActivity, R.color.md_grey_600)));
        lImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the details load do nothing; once loaded, the share card takes its
                // title, thumbnail and description from the book.
                if (mDetailEntity != null) {
                    UMWeb lUMWeb = new UMWeb("https://api.novelapp.example/hz/ad/fx.php?uid=5210");
                    lUMWeb.setTitle(mDetailEntity.getData().getBook().getTitle());
                    lUMWeb.setThumb(new UMImage(mActivity, mDetailEntity.getData().getBook().getPic()));
                    lUMWeb.setDescription(mDetailEntity.getData().getBook().getDaodu());
                    ShareUtils.ShareWeb(lUMWeb, BookDetailsActivity.this);
                }
            }
        });
        showActionBar(true, true, false, true, false);
        setTitle(getString(R.string.book_details));

        TwinklingRefreshLayout lLTwinklingRefreshLayout = findViewById(R.id.twinklingRefreshLayout);
        // Both pull gestures are turned off, so this layout never triggers a refresh or a
        // load-more on this screen.
        lLTwinklingRefreshLayout.setEnableRefresh(false);
        lLTwinklingRefreshLayout.setEnableLoadmore(false);

        mBookCover = findViewById(R.id.book_cover);
        mBookName = findViewById(R.id.book_name);
        mBookWriter = findViewById(R.id.book_writer);
        mBookTypes = findViewById(R.id.book_types);
        mBookUpdateTime = findViewById(R.id.last_update_time);
        mBookMarkRg = findViewById(R.id.marks);
        mExpandableTextView = findViewById(R.id.expand_text_view);
        mNewChapter = findViewById(R.id.new_chapter);
        mAllChapter = findViewById(R.id.all_chapter);
        mNewChapter.setOnClickListener(this);
        mAllChapter.setOnClickListener(this);
        mLikeBook = findViewById(R.id.you_like);
        mLikeGv = findViewById(R.id.you_like_rv);
        mLikeGv.setHorizontalSpacing(Constant.HorizontalSpacing);
        // Focus is switched off and cleared so the grid inside the scroll view cannot claim focus.
        mLikeGv.setFocusable(false);
        mLikeGv.setFocusableInTouchMode(false);
        mLikeGv.clearFocus();
        mOtherView = findViewById(R.id.other);
        mListView = findViewById(R.id.other_lv);
        mCommentListView = findViewById(R.id.comment_list);
        mAddBookCase = findViewById(R.id.add_book_case);
        // Index 1 of getCompoundDrawables is the top drawable; it is tinted with the theme color
        // and put back on top, with the other three sides left empty.
        mAddBookCase.setCompoundDrawables(null,
                ViewUtils.changeDrawableColor(mAddBookCase.getCompoundDrawables()[1],
                        ContextCompat.getColor(this, R.color.theme_color))
                , null, null);
        mAddBookCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text doubles as state: once it becomes the added string, taps no
                // longer add the book again.
                if(mAddBookCase.getText().toString().equals("加入书架")){
                    addBookCase(mDetailEntity.getData().getBook());
                }
            }
        });

        copyright_name = rootView.findViewById(R.id.copyright_name);

        free_copyright = rootView.findViewById(R.id.free_copyright);

        TextView tv = rootView.findViewById(R.id.copyright_info).findViewById(R.id.head_title_tv);
        tv.setText(R.string.copyright);

        mScrollView = findViewById(R.id.scrollView);

        showAll = rootView.findViewById(R.id.copyright_info).findViewById(R.id.right_tv);
        showAll.setVisibility(View.VISIBLE);
        showAll.setText("展开");

        copyRight = rootView.findViewById(R.id.copyright_info_layout);
        // Measuring with 0, 0 passes MeasureSpec.UNSPECIFIED with size 0 for both axes, letting
        // the layout take its natural size.
        copyRight.measure(0, 0);

        showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAll.getText().toString().equals("展开")) {
                    copyRight.setVisibility(View.VISIBLE);
                    showAll.setText("收起");
                    // The 200 ms delay lets the newly visible section be laid out before scrolling
                    // to the bottom, so the scroll reaches its real end.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 200);
                } else if (showAll.getText().toString().equals("收起")) {
                    // Collapse runs in reverse order: scroll up by the section's current height
                    // first, then hide it 200 ms later while the scroll is already under way.
                    mScrollView.smoothScrollBy(0, -copyRight.getHeight());
                    showAll.setText("展开");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            copyRight.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            }
        });

        reward_layout = findViewById(R.id.reward_title);

        comment_layout = findViewById(R.id.comment_title);

        findViewById(R.id.read_now).setOnClickListener(this);

        // Called last so every view reference above is bound before a response can reach
        // refreshView.
        initData();
    }

    @Override
    protected void initData() {
        // For example, a book_id of "123" gives INDEX_PATH followed by "&act=book&bid=123".
        final String path = Api.INDEX_PATH + "&act=book&bid=" + book_id;
        LogUtils.e(path);

        // The request is tagged with this activity, so requests can be found and cancelled by that
        // tag.
        OkHttpUtils.get().url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<BookDetailEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        netWorkError();
                    }

                    @Override
                    public void onResponse(BookDetailEntity response, int id) {
                        // Only result code 1 is handled; a null response or any other code leaves
                        // the loading layout as it is and mDetailEntity unset.
                        if (response != null && response.getResult_code() == 1) {
                            stopLoadAnimation();
                            mLoadLayout.setVisibility(View.GONE);
                            stopLoadAnimation();
                            mContentView.setVisibility(View.VISIBLE);

                            mDetailEntity = response;

                            // isDestroyed exists only from API 17; on older devices the view is
                            // refreshed unconditionally, on newer ones it is skipped once the
                            // activity is gone.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                                refreshView();
                            }
                        }
                    }
                });
    }

    private void addBookCase(BookDetailEntity.DataBean.BookBean pBookBean) {
        // While the flag is false, the shared list is emptied before this first insert, and the
        // flag is then set to true below.
        if (!Constant.BOOK_CASE_HAVE_BOOK) {
            Constant.getBookCaseEntityList().clear();
        }

        Recommend.RecommendBooks lBookCaseEntity = new Recommend.RecommendBooks();
        // aid takes the id of the book's latest chapter, and is_short takes the book's is_long
        // value as it stands.
        lBookCaseEntity.aid = pBookBean.getEnd().getId();
        lBookCaseEntity.id = pBookBean.getId();
        lBookCaseEntity.title = pBookBean.getTitle();
        lBookCaseEntity.pic = pBookBean.getPic();
        lBookCaseEntity.is_short = pBookBean.getIs_long();
        lBookCaseEntity.isFromSD = false;
        // The reading time is stamped as a local time string with millisecond precision.
        lBookCaseEntity.recentReadingTime = FormatUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss.SSS");
        // Inserted at index 0 so the newest shelf entry comes first in the shared list.
        Constant.getBookCaseEntityList().add(0, lBookCaseEntity);
        Constant.BOOK_CASE_HAVE_BOOK = true;
        // The entry is persisted through CollectionsManager; the server copy is only updated when
        // a user is logged in, while the local copy and button text change either way.
        CollectionsManager.getInstance().add(lBookCaseEntity);
        mAddBookCase.setText(R.string.added);
        if (Constant.isLogin()) {
            PublicApiUtils.addBookCase(this, pBookBean.getId());
        }

        // Subscribers on the default EventBus receive a MessageEvent with code 11 after every add.
        EventBus.getDefault().post(new MessageEvent(11));
    }

    /**
     * 刷新View
     */
    private void refreshView() {
        // Cover loaded with rounded corners of radius 8.
        SetGlideImageView.setRoundImage(this, mDetailEntity.getData().getBook().getPic() ,mBookCover, 8);
        mBookName.setText(mDetailEntity.getData().getBook().getTitle());
        mBookWriter.setText(mDetailEntity.getData().getBook().getContact());

        // The type line is the class name, a " | " separator, then the serial status text appended
        // below.
        String class_name = mDetailEntity.getData().getBook().getClass_name() + " | ";

        // The VIP entry is clickable only when is_long is "0"; for any other value it is hidden,
        // so onClick never sees vip_path for those books.
        if (mDetailEntity.getData().getBook().getIs_long().equals("0")) {
            findViewById(R.id.vip_path).setOnClickListener(this);
        }else {
            findViewById(R.id.vip_path).setVisibility(View.GONE);
        }

        int color;

        // State "0" appends other_1 in green; any other state appends other_2 in yellow.
        if (mDetailEntity.getData().getBook().getState().equals("0")) {
            class_name += getString(R.string.other_1);

            color = ContextCompat.getColor(this, R.color.md_green_400);
        } else {
            class_name += getString(R.string.other_2);

            color = ContextCompat.getColor(this, R.color.md_yellow_800);
        }

        SpannableString statusString = new SpannableString(class_name);

        // Only the last three characters of the combined string are colored, which is the appended
        // status text when that text is three characters long.
        statusString.setSpan(new ForegroundColorSpan(color)
                , class_name.length() - 3, class_name.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBookTypes.setText(statusString);

        // When is_long is "1", bi is divided by 100 as a float, so a bi of 250 shows as 2.5 per
        // book; otherwise the unit price, word count and view count are shown.
        if (mDetailEntity.getData().getBook().getIs_long().equals("1")) {
            mBookUpdateTime.setText(mDetailEntity.getData().getBook().getBi() / 100f + "元/本" + " | "
                    + StringUtils.getWoldNumber(mDetailEntity.getData().getBook().getNum()) + "万字");
        } else {
            mBookUpdateTime.setText(mDetailEntity.getData().getBook().getUnit_price() + getString(R.string.price)+ " | "
                    + StringUtils.getWoldNumber(mDetailEntity.getData().getBook().getNum())
                    + "万字" + " | " + mDetailEntity.getData().getBook().getView() + "阅读");
        }

        // Tags come as two parallel lists, index 0 holding ids and index 1 names; removeAllViews
        // keeps a second refresh from stacking duplicate buttons.
        if (!mDetailEntity.getData().getBook().getTag().isEmpty()) {
            mBookMarkRg.removeAllViews();
            for (int i = 0; i < mDetailEntity.getData().getBook().getTag().get(1).size(); i++) {
                createRadioButtonView(i);
            }
        }
        mExpandableTextView.setText(mDetailEntity.getData().getBook().getDaodu());
        String newChapter = String.format(getString(R.string.newest_chapter), mDetailEntity.getData().getBook().getEnd().getTitle());
        SpannableString lSpannableString = new SpannableString(newChapter);
        // The first six characters of the formatted chapter line are colored orange; the
        // all-chapters line below uses the same span.
        lSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.md_orange_200))
                , 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNewChapter.setText(lSpannableString);

        String allChapter = String.format(getString(R.string.all_chapters),
                mDetailEntity.getData().getBook().getChapter_number());

        lSpannableString = new SpannableString(allChapter);
        lSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.md_orange_200))
                , 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAllChapter.setText(lSpannableString);

        // Order matters: initComment assigns the shared change field and initYouLike then
        // overwrites it, and initOther overwrites more after initYouLike.
        initReward();
        initComment();
        initYouLike();
        initOther();
        // Repeated here because onResume's check ran before any data existed.
        freshBookCase();

        copyright_name.setText(String.format(getString(R.string.copy_right_name), mDetailEntity.getData().getBook().getCopyright()));
        free_copyright.setText(String.format(getString(R.string.free_copyright), mDetailEntity.getData().getBook().getCopyright()));
    }

    private void createRadioButtonView(final int pI) {
        // The button label comes from the names list (index 1) at the same position as the id used
        // in the click handler.
        String string = mDetailEntity.getData().getBook().getTag().get(1).get(pI);
        RadioButton lRadioButton = new RadioButton(this);
        lRadioButton.setText(string);
        ViewUtils.RadioButtonNullDrawable(lRadioButton);

        // Colors cycle through the five entries of markColors, so tag index 6 uses markColors[6 %
        // 5], which is markColors[1].
        lRadioButton.setTextColor(ContextCompat.getColor(this, markColors[pI % 5]));
        lRadioButton.setTextSize(12);
        lRadioButton.setPadding(DpiUtils.dipTopx(5), 0, DpiUtils.dipTopx(5), 0);
        GradientDrawable lGradientDrawable = new GradientDrawable();
        // A 2 px stroke in the tag color with 8 dp corners forms the outlined chip look.
        lGradientDrawable.setStroke(2, ContextCompat.getColor(this, markColors[pI % 5]));
        lGradientDrawable.setCornerRadius(DpiUtils.dipTopx(8));

        // View.setBackground was added in API 16, so older devices keep the RadioButton's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lRadioButton.setBackground(lGradientDrawable);
        }

        RadioGroup.LayoutParams lLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lLayoutParams.rightMargin = DpiUtils.dipTopx(5);

        lRadioButton.setLayoutParams(lLayoutParams);
        lRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailsActivity.this, BooksClassifyActivity.class);
                // The tag id sits in list 0 at the same index pI as the name in list 1.
                intent.putExtra("id", mDetailEntity.getData().getBook().getTag().get(0).get(pI));
                intent.putExtra("act", "tag");
                intent.putExtra("name", mDetailEntity.getData().getBook().getTag().get(1).get(pI));
                startActivity(intent);
            }
        });

        mBookMarkRg.addView(lRadioButton);
    }

    /**
     * 热门评论
     */
    private void initComment() {
        TextView lTextView = comment_layout.findViewById(R.id.head_title_tv);
        lTextView.setText("热门评论");

        TextView lLTextView = comment_layout.findViewById(R.id.right_tv);
        lLTextView.setVisibility(View.VISIBLE);
        lLTextView.setText("写评论");
        lLTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lIntent = new Intent(BookDetailsActivity.this, PostCommentActivity.class);
                lIntent.putExtra("book_intro", mDetailEntity.getData().getBook());
                startActivity(lIntent);
            }
        });

        // Assigned to the comment header's icon here, but initYouLike reassigns this field to the
        // like-section icon right after.
        change = comment_layout.findViewById(R.id.right_iv);
        change.setVisibility(View.VISIBLE);
        change.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_edit_comment));

        CommentListAdapter lCommentListAdapter = new CommentListAdapter(this);

        mCommentListView.setAdapter(lCommentListAdapter);

        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent lIntent;

                // getCount includes the footer added below, so the last position is the footer;
                // with three comments the count is 4 and position 3 opens the full list.
                if(position == mCommentListView.getCount() - 1){
                    lIntent = new Intent(BookDetailsActivity.this, AllCommentListActivity.class);
                }else{
                    lIntent = new Intent(BookDetailsActivity.this, CommentDetailsActivity.class);
                }

                lIntent.putExtra("book_intro", mDetailEntity.getData().getBook());
                startActivity(lIntent);
            }
        });

        TextView foot_tv = new TextView(this);

        ViewGroup.LayoutParams lLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

        foot_tv.setLayoutParams(lLayoutParams);

        int padding = DpiUtils.dipTopx(10);

        foot_tv.setPadding(0, padding, 0, padding);

        foot_tv.setText("查看所有评论");
        foot_tv.setGravity(Gravity.CENTER);

        // The footer color comes from SkinCompatResources so it follows the active skin.
        foot_tv.setTextColor(SkinCompatResources.getInstance().getColor(R.color.md_grey_800));

        mCommentListView.addFooterView(foot_tv);

    }

    private void initReward() {
        TextView lTextView = reward_layout.findViewById(R.id.head_title_tv);
        lTextView.setText("打赏榜");

        TextView lLTextView = reward_layout.findViewById(R.id.right_tv);
        lLTextView.setVisibility(View.VISIBLE);
        lLTextView.setText("完整榜单");
        lLTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lIntent = new Intent(BookDetailsActivity.this, RewardListActivity.class);
                lIntent.putExtra("book_intro", mDetailEntity.getData().getBook());
                startActivity(lIntent);
            }
        });

        ScrollTextView lScrollTextView = findViewById(R.id.reward_scroll_tv);
        List<SpannableString> mSpanableStings = new ArrayList<>();
        mSpanableStings.add(new SpannableString("滚动文字111111"));
        mSpanableStings.add(new SpannableString("滚动文字222222"));
        mSpanableStings.add(new SpannableString("滚动文字333333"));
        lScrollTextView.setTexts(mSpanableStings);

        // The sb view opens the reward dialog; it does not depend on mDetailEntity.
        findViewById(R.id.sb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardBiDialog lRewardBiDialog = new RewardBiDialog(BookDetailsActivity.this);
                lRewardBiDialog.show();
            }
        });
    }

    /**
     * 初始化其他书籍
     */
    private void initOther() {
        // With no other books, the divider, header and list are all hidden rather than showing an
        // empty section.
        if (!mDetailEntity.getData().getBook().getOther().isEmpty()) {
            TextView textView = mOtherView.findViewById(R.id.head_title_tv);
            textView.setText(R.string.writer_other);
            more = mOtherView.findViewById(R.id.right_tv);
            // This reassigns the shared more field away from the like-section text set in
            // initYouLike, and hides it for this section.
            more.setVisibility(View.GONE);
            more.setText(R.string.more);

            LogUtils.e(mDetailEntity.getData().getBook().getOther());

            OtherLvAdapter lOtherLvAdapter = new OtherLvAdapter(this, 0
                    , mDetailEntity.getData().getBook().getOther());

            mListView.setAdapter(lOtherLvAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(BookDetailsActivity.this, BookDetailsActivity.class);
                    // Opens a new instance of this same screen for the tapped book, passing its id
                    // under "book_id".
                    intent.putExtra("book_id", mDetailEntity.getData().getBook().getOther().get(position).getId());
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.other_line).setVisibility(View.GONE);
            mOtherView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 喜欢的书籍
     */
    private void initYouLike() {
        //标题
        TextView textView = mLikeBook.findViewById(R.id.head_title_tv);
        textView.setText(R.string.other_books);

        //换一换
        more = mLikeBook.findViewById(R.id.right_tv);
        more.setVisibility(View.VISIBLE);
        more.setText(R.string.changes);

        //更换
        change = mLikeBook.findViewById(R.id.right_iv);
        change.setVisibility(View.VISIBLE);
        ViewUtils.changeDrawableColor(change.getDrawable()
                , ContextCompat.getColor(mActivity,R.color.md_grey_400));

        // The refresh icon and the change text both rotate the like grid to the next group.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOthers();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOthers();
            }
        });

        // Only the first six books are shown, and only when the list has at least six; otherwise
        // likeList keeps its contents, which is empty on first load.
        if (mDetailEntity.getData().getList() != null && !mDetailEntity.getData().getList().isEmpty()
                && mDetailEntity.getData().getList().size() >= 6) {
            likeList.clear();
            likeList.addAll(mDetailEntity.getData().getList().subList(0,6));
        }

        mGridViewAdapter = new LikeGridViewAdapter(mActivity, 0, likeList);

        mLikeGv.setAdapter(mGridViewAdapter);

        mGridViewAdapter.setOnItemClickListener(new LikeGridViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position, BookListItemBean pBean) {
                Intent intent = new Intent(mActivity, BookDetailsActivity.class);
                intent.putExtra("book_id", pBean.getId());
                startActivity(intent);
            }
        });
    }

    private void changeOthers() {
        // Up to three groups of six; a shorter list has fewer, and one without six books has none.
        int groups = mDetailEntity.getData().getList() == null ? 0 : Math.min(3, mDetailEntity.getData().getList().size() / 6);
        if (groups == 0) {
            return;
        }
        // The first press moves to group 1, because group 0 is already showing from initYouLike.
        arrayNumber++;

        likeList.clear();
        // For example, with 14 books there are 2 groups: press 1 gives 1 % 2 = 1, so sublist(6,
        // 12), and press 2 gives 0, so sublist(0, 6); 20 or more books give 3 groups up to index
        // 18.
        List<BookListItemBean> lLikeData = mDetailEntity.getData().getList().subList(
                ((arrayNumber % groups) * 6), ((arrayNumber % groups) + 1) * 6);
        likeList.addAll(lLikeData);

        mGridViewAdapter.notifyDataSetChanged();

        // Created once on the first press and bound to whatever view change held then, which is
        // the like-section icon after refreshView; each later press replays the same 800 ms full
        // turn.
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(change, "rotation",
                    0f, 360f).setDuration(800);
        }

        mObjectAnimator.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // onClick is marked as needing API 16 because startActivityForResult with a Bundle options
        // argument exists only from that level.
        switch (v.getId()) {
            case R.id.vip_path:
                if (Constant.isLogin()) {
                    // An analytics event is logged under id "10001" before the plan list is
                    // fetched.
                    MobclickAgent.onEvent(mActivity,"10001");
                    getVipList();
                } else {
                    ToastUtils.showToast("登录后开通VIP");
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    // onActivityResult matches request code 6001 and re-clicks vip_path if the
                    // login succeeded.
                    startActivityForResult(intent, 6001, null);
                }
                break;

            //点击最新章节
            case R.id.new_chapter:
                // The latest-chapter and read-now branches build the same minimal shelf entry and
                // extras, and differ only in the curryChapter value, -3 here and -2 below.
                Recommend.RecommendBooks lRecommendBooks = new Recommend.RecommendBooks();
                BookDetailEntity.DataBean.BookBean lBean = mDetailEntity.getData().getBook();
                lRecommendBooks.id = lBean.getId();
                lRecommendBooks.title = lBean.getTitle();
                lRecommendBooks.pic = lBean.getPic();
                lRecommendBooks.isFromSD = false;

                Intent lIntent2 = new Intent(mActivity, ReadActivity.class);
                lIntent2.putExtra("recommendBooksBean", lRecommendBooks);
                lIntent2.putExtra("path", "");
                lIntent2.putExtra("isFromSD", false);
                lIntent2.putExtra("curryChapter", -3);
                // is_short is true exactly when is_long equals "1", and price passes bi unchanged.
                lIntent2.putExtra("is_short", mDetailEntity.getData().getBook().getIs_long().equals("1"));
                lIntent2.putExtra("price", mDetailEntity.getData().getBook().getBi());
                startActivity(lIntent2);
                break;

            case R.id.all_chapter:
                Intent intent = new Intent(this, BookChaptersActivity.class);
                // The chapter list receives the whole book object under "book_info".
                intent.putExtra("book_info", mDetailEntity.getData().getBook());
                startActivity(intent);
                break;
            case R.id.read_now:
                Recommend.RecommendBooks lBookCaseEntity = new Recommend.RecommendBooks();
                BookDetailEntity.DataBean.BookBean lBook = mDetailEntity.getData().getBook();
                lBookCaseEntity.id = lBook.getId();
                lBookCaseEntity.title = lBook.getTitle();
                lBookCaseEntity.pic = lBook.getPic();
                lBookCaseEntity.isFromSD = false;

                Intent lIntent = new Intent(mActivity, ReadActivity.class);
                lIntent.putExtra("recommendBooksBean", lBookCaseEntity);
                lIntent.putExtra("path", "");
                lIntent.putExtra("isFromSD", false);
                lIntent.putExtra("curryChapter", -2);
                lIntent.putExtra("is_short", mDetailEntity.getData().getBook().getIs_long().equals("1"));
                lIntent.putExtra("price", mDetailEntity.getData().getBook().getBi());
                startActivity(lIntent);
                break;
        }
    }

    private void getVipList() {

        // Fetches the purchasable VIP plans with the same INDEX_PATH base used by initData.
        String url = Api.INDEX_PATH + "&act=viplist";

        LogUtils.e(url);
        OkHttpUtils.get()
                .url(url)
                .tag(this)
                .build()
                .execute(new EntityCallback<VipEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("连接错误");
                    }

                    @Override
                    public void onResponse(VipEntity response, int id) {
                        if (response != null) {
                            // A result code that isExitLogin accepts shows the re-login dialog
                            // instead of any plans.
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                showReLoginDialog(9001);
                            } else if (response.getData() != null) {
                                // The dialog and its pay listener are created only once, so later
                                // responses still show the plans from the first response.
                                if (mVipDialog == null) {
                                    mVipDialog = new VipDialog(mActivity, response.getData());
                                    mVipDialog.setOnPayListener(new VipDialog.OnPayListener() {
                                        @Override
                                        public void vip(final VipEntity.DataBean pDataBean) {
                                            //支付
                                            mVipData = pDataBean;
                                            mVipDialog.dismiss();
                                            // getRmb must hold a plain decimal integer string,
                                            // since Integer.valueOf throws NumberFormatException
                                            // otherwise.
                                            mPayChannelDialog = new PayChannelDialog(mActivity, Integer.valueOf(pDataBean.getRmb()));
                                            mPayChannelDialog.show();
                                            mPayChannelDialog.setOnPayListener(new PayChannelDialog.OnPayListener() {
                                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                                @Override
                                                public void pay(int channel) {
                                                    Intent lIntent = new Intent(mActivity, PayActivity.class);
                                                    // The pay request carries the chosen channel, the
                                                    // plan id, source=2 and the current user's token.
                                                    String pay_url = "https://api.novelapp.example/api/app/pay/wx.php?cid="
                                                            + channel + "&czid=" + pDataBean.getId()
                                                            + "&source=2&token="
                                                            + Constant.getUserInfo().getToken();
                                                    lIntent.putExtra("pay_url", pay_url);
                                                    // Request code 7015 is handled in onActivityResult,
                                                    // which decides whether getVip runs.
                                                    startActivityForResult(lIntent, 7015, null);
                                                }
                                            });
                                        }
                                    });
                                }
                                // Shown on every successful response, including when the existing
                                // dialog is reused.
                                mVipDialog.show();
                            }
                        }
                    }
                });
    }

    //新增VIP
    private void getVip() {
        // Without a plan chosen in this activity, nothing is sent.
        if (mVipData != null) {
            final String url = Api.USER_PATH + "&act=vip&token=" + Constant.getUserInfo().getToken() + "&id=" + mVipData.getId();
            // The logged URL leaves out the token that the request itself carries.
            LogUtils.e(Api.USER_PATH + "&act=vip&id=" + mVipData.getId());
            OkHttpUtils.get()
                    .url(url)
                    .tag(mActivity)
                    .build()
                    .execute(new EntityCallback<VipEntity>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.showToast("连接错误");
                        }

                        @Override
                        public void onResponse(VipEntity response, int id) {
                            if (response != null) {
                                if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                    showReLoginDialog(9001);
                                } else if (response.getResult_code() == 1) {
                                    //购买成功
                                    ToastUtils.showToast("购买成功");
                                    // After a confirmed purchase the cache is cleared before the
                                    // user info is fetched again.
                                    CacheManager.getInstance().clearCache(false, false);
                                    PublicApiUtils.getNewInfo(mActivity);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6001:
                if (Constant.isLogin()) {
                    // performClick re-enters onClick for vip_path, which now passes the login
                    // check and fetches the plans.
                    rootView.findViewById(R.id.vip_path).performClick();
                }
                break;
            case 7015:
                // The channel dialog is closed whatever the payment outcome was.
                if (mPayChannelDialog != null) {
                    mPayChannelDialog.dismiss();
                }
                // Only result code 1002 from PayActivity counts as paid and triggers getVip; any
                // other code shows the payment-not-completed toast.
                if (resultCode == 1002) {
                    getVip();
                }else {
                    ToastUtils.showToast("支付未完成");
                }
                break;
        }
    }
}
