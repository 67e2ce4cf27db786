/*
 * Shows the book store home page for one of two reader channels, chosen with a sex switch that
 * writes Constant.isWoMan and saves the choice to shared preferences. initData either reuses the
 * channel's cached list of index sections or fetches it with OkHttp, stores the reply in
 * mWomanIndexEntity or mManIndexEntity, and then calls refreshView. refreshView hands sections 0
 * to 6 of that list, in order, to the banner, recommend pager, best seller, new book, free,
 * guess-you-like and rising list builders. Each builder hides its block when its section has no
 * books, and its tap handlers open detail, list, reading or search screens. Pull to refresh
 * empties only the current channel's cache, and an EventBus message 8 redraws from cache.
 */
package com.velreria.hongdou.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.ClassifyActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SearchActivity;
import com.velreria.hongdou.activity.TopActivity;
import com.velreria.hongdou.adapter.LikeGridViewAdapter;
import com.velreria.hongdou.adapter.UpTopLvAdapter;
import com.velreria.hongdou.adapter.ZbtjVpAdapter;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.base.ScrollViewListener;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.IndexEntity;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.utils.ToastUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.GlideImageLoader;
import com.velreria.hongdou.views.GradientTextView;
import com.velreria.hongdou.views.ObservableScrollView;
import com.velreria.hongdou.views.ScrollGridView;
import com.velreria.hongdou.views.ScrollListView;
import com.velreria.hongdou.views.ScrollViewPager;
import com.velreria.hongdou.views.SexSwitchView;
import com.velreria.hongdou.views.VpIndicator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

public class BooksFragment extends BaseFragment implements View.OnClickListener {

    private VpIndicator mVpIndicator;
    private SexSwitchView mSexSwitchView;
    /**
     * Shared by onClick and the rising list item handler, which both overwrite it right before
     * startActivity; the other handlers build their own local intents.
     */
    private Intent intent;
    private ScrollListView mUpBookLv;
    private LinearLayout mHotBooksLayout;
    private LinearLayout mNewBooksLayout;
    private LinearLayout mFreeLayout;
    /**
     * Rotation for the change icon of the guess-you-like block. It is built on the first
     * changeOthers call and reused after that, so it stays tied to the view that was passed the
     * first time.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Cover URLs of section 0, rebuilt by refreshView before the banner is set up. A banner tap at
     * position n reads item n of that same section, so the two lists must keep the same order.
     */
    private List<String> images = new ArrayList<>();
    private TwinklingRefreshLayout mTwinklingRefreshLayout;

    /**
     * True once the scroll view has moved below its top and false again at scroll position 0. Only
     * the listener set in settingFloatBtn writes it.
     */
    private boolean goTopIsShow = false;
    private ScrollViewPager mViewPager;

    //缓存
    private List<IndexEntity.DataBean> mWomanIndexEntity = new ArrayList<>();
    /**
     * Per-channel caches of the index sections, indexed the same way refreshView reads them. A
     * channel counts as loaded when its list is non-empty, and onVisible fetches only while both
     * lists are empty.
     */
    private List<IndexEntity.DataBean> mManIndexEntity = new ArrayList<>();
    private ObservableScrollView mScrollView;

    /**
     * Grid adapter of the guess-you-like block. changeOthers refills likeList in place and then
     * calls notifyDataSetChanged on this adapter.
     */
    LikeGridViewAdapter mLikeGvAdapter;

    /**
     * Holds the group of up to six books shown in the guess-you-like grid. It is a copy taken with
     * addAll, so clearing it never touches the section list.
     */
    List<BookListItemBean> likeList = new ArrayList<>();
    /**
     * Counts taps on the change controls, and changeOthers takes it modulo the group count to pick
     * a group. initYouLikeBook shows group 0 without touching this count, so the next tap goes on
     * from the stored value.
     */
    int arrayNumber = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only once. Later calls return the same rootView, so the listeners
        // and fields set here are not attached a second time.
        if (rootView == null) {
            initView(inflater, container, savedInstanceState);
            mSexSwitchView = (SexSwitchView) rootView.findViewById(R.id.sex_switch);
            mSexSwitchView.setVisibility(View.VISIBLE);
            // State 0 is the women's channel and 1 is the men's, matching choiceSex below, where 0
            // sets Constant.isWoMan.
            mSexSwitchView.setState(Constant.isWoMan ? 0 : 1);
            mSexSwitchView.setOnSexChoiceChangeListener(new SexSwitchView.OnSexChoiceChangeListener() {
                @Override
                public void choiceSex( int lChoiceSex, String lSexStr ) {
                    Constant.isWoMan = lChoiceSex == 0;
                    // Saves the choice under the PING_DAO key. initData then shows the new channel
                    // from its cache or fetches it, and message 1 goes out to other EventBus
                    // subscribers.
                    SharedPreferencesUtil.getInstance( Context.MODE_PRIVATE ).putBoolean( StaticKey.SharedPreferencesPKey.PING_DAO, Constant.isWoMan );
                    initData();
                    EventBus.getDefault().post( new MessageEvent( 1 ) );
                }
            } );
            // The middle title is hidden here, although onResume still sets its text.
            rootView.findViewById( R.id.mid_title ).setVisibility( View.GONE );
            isPrepared = true;//必须要有这个标记,其中rootView被初始化以后，才能进行相关的设置
            // Called directly so the first creation can load data. onVisible only loads when
            // isPrepared and isVisible are both set and both channel caches are empty.
            onVisible();//默认被显示
        }
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard stops a repeated onCreate on the same instance from registering twice, which
        // EventBus rejects with an exception.
        if( !EventBus.getDefault().isRegistered(this) ){
            EventBus.getDefault().register( this );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and needs the rootView from onCreateView. The search icon is tinted
        // again with the skin's current black, so a theme change made on another screen shows when
        // the page comes back.
        ImageView lImageView = (ImageView) rootView.findViewById( R.id.right_iv );
        lImageView.setVisibility( View.VISIBLE );
        lImageView.setImageDrawable( ViewUtils.changeDrawableColor( ContextCompat.getDrawable( mActivity, R.drawable.icon_search ), SkinCompatResources.getInstance().getColor( R.color.black ) ) );
        lImageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                Intent intent = new Intent( mActivity, SearchActivity.class );

                startActivity( intent );

            }
        } );
        TextView lTextView = (TextView) rootView.findViewById( R.id.mid_title );
        lTextView.setText( getString( R.string.book_tab ) );

        // Also reapplies the theme colour to the sex switch and sets the 0.5 divider on the rising
        // list on every resume.
        mSexSwitchView.setThemeColor();
        ViewUtils.setListDivider( mUpBookLv, 0.5f );
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's returned view is added to the container by
        // the fragment manager.
        rootView = inflater.inflate(R.layout.layout_books, container, false);
        setLoadLayout(rootView.findViewById(R.id.load_layout));
        // The loading animation starts right after the view is inflated. stopLoadAnimation ends it
        // after a successful response or after an error.
        AnimationDrawable lDrawable = (AnimationDrawable) ContextCompat.getDrawable(mActivity, R.drawable.loading_anim);
        mLoadIv.setImageDrawable(lDrawable);
        lDrawable.start();

        mTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById( R.id.twinklingRefreshLayout );
        RefreshViewManager.init( mActivity, mTwinklingRefreshLayout );
        // Only pull-down refresh is used; the page has no paging to load more.
        mTwinklingRefreshLayout.setEnableLoadmore( false );
        mTwinklingRefreshLayout.setOnRefreshListener( new RefreshListenerAdapter() {
            @Override
            public void onRefresh( TwinklingRefreshLayout refreshLayout ) {
                // 下拉时不用缓存，重新请求当前频道
                ( Constant.isWoMan ? mWomanIndexEntity : mManIndexEntity ).clear();
                // After the clear above, initData cannot take its cache branch, so it sends a new
                // request. finishRefreshing runs in both of its callbacks and ends the spinner
                // either way.
                initData();
            }
        } );

        //分类,综合排行,短篇,限时免费
        rootView.findViewById(R.id.classification).setOnClickListener(this);
        rootView.findViewById(R.id.top).setOnClickListener(this);
        rootView.findViewById(R.id.short_book).setOnClickListener(this);
        rootView.findViewById(R.id.time_free).setOnClickListener(this);
        // Needs rootView to be inflated first, because it looks up the search icon and the scroll
        // view.
        settingFloatBtn();


        mHotBooksLayout = (LinearLayout) rootView.findViewById(R.id.hot_books_list);
        mNewBooksLayout = (LinearLayout) rootView.findViewById(R.id.new_books_list);
        mFreeLayout = (LinearLayout) rootView.findViewById(R.id.free_books_list);

        mUpBookLv = (ScrollListView) rootView.findViewById(R.id.up_top_lv);
    }

    //飙升榜
    private void initUpTopBook(IndexEntity.DataBean pEntity) {
        // Section 6 of the index list. When that section has books, the header and the list are
        // shown; otherwise both are hidden.
        View lUpBook = rootView.findViewById(R.id.up_top);
        if (pEntity.getList() != null && !pEntity.getList().isEmpty()) {
            lUpBook.setVisibility(View.VISIBLE);
            mUpBookLv.setVisibility(View.VISIBLE);

            GradientTextView lTextView = (GradientTextView) lUpBook.findViewById(R.id.head_title_tv);
            // A blank section title falls back to a fixed placeholder text.
            lTextView.setText(TextUtils.isEmpty(pEntity.getTitle()) ? "标题" : pEntity.getTitle());

            TextView more = (TextView) lUpBook.findViewById(R.id.right_tv);
            more.setVisibility(View.VISIBLE);
            more.setText("更多>>");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mActivity, BooksClassifyActivity.class);

                    // "More" opens the list screen with act "bang", id "1" for the women's channel
                    // or "7" for the men's, and the name 飙升榜. The channel is read at tap time.
                    intent.putExtra("act", "bang");
                    if (Constant.isWoMan) {
                        intent.putExtra( "id", "1" );
                    } else {
                        intent.putExtra( "id", "7" );
                    }
                    intent.putExtra( "name", "飙升榜" );
                    startActivity( intent );
                }
            });

            // A new adapter is built on every refresh, over the section's own list.
            UpTopLvAdapter lUpTopLvAdapter = new UpTopLvAdapter( mActivity, 0, pEntity.getList() );
            mUpBookLv.setAdapter( lUpTopLvAdapter );
            mUpBookLv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long
                                                 id ) {
                    // The position maps straight into pEntity's list, because the adapter above
                    // was built on that same list.
                    intent = new Intent( mActivity, BookDetailsActivity.class );
                    intent.putExtra( "book_id", pEntity.getList().get(position).getId() );
                    startActivity( intent );
                }
            } );
        } else {

            lUpBook.setVisibility(View.GONE);
            mUpBookLv.setVisibility(View.GONE);
        }
    }

    //猜你喜欢
    private void initYouLikeBook(IndexEntity.DataBean pEntity){
        // Section 5 of the index list. Its title, grid and divider line are shown together or
        // hidden together.
        View lLikeBook = rootView.findViewById(R.id.you_like);
        if (pEntity != null && pEntity.getList() != null && !pEntity.getList().isEmpty()){
            lLikeBook.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.you_like_gv).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.you_like_line).setVisibility(View.VISIBLE);
            GradientTextView lTextView = (GradientTextView) lLikeBook.findViewById(R.id.head_title_tv);
            lTextView.setText(TextUtils.isEmpty(pEntity.getTitle()) ? "标题" : pEntity.getTitle());

            TextView more = (TextView) lLikeBook.findViewById(R.id.right_tv);
            more.setVisibility(View.VISIBLE);
            more.setText("换一换");

            ImageView change = (ImageView) lLikeBook.findViewById(R.id.right_iv);
            change.setVisibility(View.VISIBLE);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   // The icon and the "换一换" text both call changeOthers with the same section and
                   // icon, so either one rotates the group.
                   changeOthers(pEntity,change);

                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    changeOthers(pEntity,change);

                }
            });

            if (pEntity.getList() == null){
                pEntity.setList(new ArrayList<BookListItemBean>());
            }
            ScrollGridView lLikeBookGv = (ScrollGridView) rootView.findViewById(R.id.you_like_gv);
            likeList.clear();
            // Starts with the first group, items 0 to 5 (fewer when the list is shorter).
            likeList.addAll( pEntity.getList().subList(0,Math.min(6, pEntity.getList().size())));

             // The adapter wraps likeList itself, which is what lets changeOthers swap groups
             // without building a new adapter.
             mLikeGvAdapter = new LikeGridViewAdapter(mActivity, 0, likeList);
            mLikeGvAdapter.setOnItemClickListener(new LikeGridViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position, BookListItemBean pBean) {
                    Intent intent = new Intent(mActivity, BookDetailsActivity.class);
                    intent.putExtra("book_id", pBean.getId());
                    startActivity(intent);
                }
            });
            // Uses the same spacing as the new book grid.
            lLikeBookGv.setHorizontalSpacing(Constant.HorizontalSpacing);
            lLikeBookGv.setAdapter(mLikeGvAdapter);
        }else {
            lLikeBook.setVisibility(View.GONE);
            rootView.findViewById(R.id.you_like_gv).setVisibility(View.GONE);
            rootView.findViewById(R.id.you_like_line).setVisibility(View.GONE);
        }
    }

    // 轮流显示三组、每组六本
    private void changeOthers(IndexEntity.DataBean pEntity, ImageView pChange) {

        // The count goes up before it is used, so the first tap shows group 1 and not group 0.
        arrayNumber ++;
        likeList.clear();
        // Turns through the groups the list holds, at most three; the last may hold fewer than six.
        int groups = Math.min(3, (pEntity.getList().size() + 5) / 6);
        // With 14 books, groups = min(3, 19 / 6 = 3) = 3. Tap 1 gives subList(6, 12), tap 2 gives
        // subList(12, 14) with two books, and tap 3 goes back to (0, 6). With 20 books groups is
        // still 3, so items 18 and 19 are never shown.
        likeList.addAll(pEntity.getList().subList(  arrayNumber%groups*6,  Math.min((arrayNumber%groups+1)*6, pEntity.getList().size())));
        // The grid redraws from the refilled likeList.
        mLikeGvAdapter.notifyDataSetChanged();

        if (mObjectAnimator == null){
            mObjectAnimator =  ObjectAnimator.ofFloat( pChange, "rotation", 0.0f, 360.0f ).setDuration(800);

        }
        // Spins the icon from 0 to 360 degrees over 800 ms. Calling start on a running animator
        // starts it again from the beginning.
        mObjectAnimator.start();
    }

    //限时免费
    private void initFree(IndexEntity.DataBean pEntity){
        // Section 4 of the index list. Its header, rows and divider line are shown together or
        // hidden together.
        View lFreeBook = rootView.findViewById(R.id.free_books);
        if (pEntity != null && pEntity.getList() != null && !pEntity.getList().isEmpty()) {
            lFreeBook.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.free_books_list).setVisibility(View.VISIBLE);
            rootView.findViewById( R.id.free_line ).setVisibility( View.VISIBLE );
            GradientTextView lTextView = (GradientTextView) lFreeBook.findViewById(R.id.head_title_tv);
            lTextView.setText(TextUtils.isEmpty(pEntity.getTitle()) ? "标题" : pEntity.getTitle());
            // 更多
            TextView more = (TextView) lFreeBook.findViewById( R.id.right_tv );
            more.setVisibility( View.VISIBLE );
            more.setText( "更多>>" );
            // "More" opens the list screen with act "xm" and no id, the same extras as the
            // time_free shortcut in onClick.
            more.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, BooksClassifyActivity.class);
                    intent.putExtra("act", "xm");
                    intent.putExtra("name", "限时免费");

                    startActivity(intent);
                }
            });

            if (pEntity.getList() == null){
                pEntity.setList(new ArrayList<BookListItemBean>());
            }
            if (pEntity.getList() != null && !pEntity.getList().isEmpty()) {
                // Fills mFreeLayout with one row per book in the section.
                setBookListLayout(mFreeLayout,pEntity.getList());
            }
        } else {
            lFreeBook.setVisibility(View.GONE);
            rootView.findViewById(R.id.free_books_list).setVisibility(View.GONE);
            rootView.findViewById( R.id.free_line ).setVisibility( View.GONE );
        }
    }

    //新书榜
    private void initNewBooks(IndexEntity.DataBean pEntity) {
        // Section 3 of the index list. When it is empty, the header, list and line are hidden.
        View lNewBook = rootView.findViewById(R.id.new_book);
        if (pEntity == null || pEntity.getList() == null || pEntity.getList().isEmpty()) {
            lNewBook.setVisibility(View.GONE);
            rootView.findViewById(R.id.new_books_list).setVisibility(View.GONE);
            rootView.findViewById( R.id.new_books_line ).setVisibility( View.GONE );
        } else {
            GradientTextView lTextView = (GradientTextView) lNewBook.findViewById( R.id.head_title_tv);
            lTextView.setText(TextUtils.isEmpty(pEntity.getTitle()) ? "标题" : pEntity.getTitle());

            TextView more = (TextView) lNewBook.findViewById(R.id.right_tv);
            more.setVisibility(View.VISIBLE);
            more.setText("更多>>");
            // "More" opens the list screen with act "bang", id "4" for the women's channel or "11"
            // for the men's, and the name 新书榜.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(mActivity, BooksClassifyActivity.class);
                    intent.putExtra( "act", "bang" );
                    if (Constant.isWoMan) {
                        intent.putExtra( "id", "4" );
                    } else {
                        intent.putExtra( "id", "11" );
                    }
                    intent.putExtra( "name", "新书榜" );
                    startActivity(intent);
                }
            });
            if (pEntity.getList() == null){
                pEntity.setList(new ArrayList<BookListItemBean>());
            }
            ScrollGridView lScrollGridView = (ScrollGridView) rootView.findViewById(R.id.new_books_rv);
            lScrollGridView.setHorizontalSpacing(Constant.HorizontalSpacing);

            // The first three books go into the grid and the rest become rows. For example, 5
            // books give grid items 0 to 2 and rows 3 and 4. With only 1 or 2 books, the grid, the
            // rows and the header are hidden.
            if (pEntity.getList().size() >= 3) {
                lScrollGridView.setVisibility(View.VISIBLE);
                mNewBooksLayout.setVisibility(View.VISIBLE);
                lNewBook.setVisibility(View.VISIBLE);
                rootView.findViewById( R.id.new_books_line ).setVisibility( View.VISIBLE );
                // subList(0, 3) is a view of the section's list, not a copy. It shares the same
                // book objects that the rows below use.
                LikeGridViewAdapter lBooksVpRvAdapter = new LikeGridViewAdapter(mActivity, 0, pEntity.getList().subList( 0, 3 ));
                lBooksVpRvAdapter.setOnItemClickListener(new LikeGridViewAdapter.OnItemClickListener() {
                    @Override
                    public void itemClick(int position, BookListItemBean pBean) {
                        Intent intent = new Intent(mActivity, BookDetailsActivity.class);
                        intent.putExtra("book_id", pBean.getId());
                        startActivity(intent);
                    }
                });
                lScrollGridView.setAdapter(lBooksVpRvAdapter);
                setBookListLayout(mNewBooksLayout,pEntity.getList().subList(3, pEntity.getList().size()));
            } else {

                lScrollGridView.setVisibility(View.GONE);
                mNewBooksLayout.setVisibility(View.GONE);
                lNewBook.setVisibility(View.GONE);
            }
        }
    }

    //畅销榜
    private void initHotBooks(IndexEntity.DataBean pEntity) {

        // Section 2 of the index list. When it is empty, the header, list and line are hidden.
        View lHotBook = rootView.findViewById(R.id.hot_book);
        if (pEntity == null || pEntity.getList() == null || pEntity.getList().isEmpty()) {
            lHotBook.setVisibility(View.GONE);
            rootView.findViewById(R.id.hot_books_list).setVisibility(View.GONE);
            rootView.findViewById( R.id.hot_books_line ).setVisibility( View.GONE );
        } else {
            lHotBook.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hot_books_list).setVisibility(View.VISIBLE);
            rootView.findViewById( R.id.hot_books_line ).setVisibility( View.VISIBLE );

            TextView more = (TextView) lHotBook.findViewById(R.id.right_tv);
            more.setVisibility(View.VISIBLE);
            more.setText("更多>>");
            // Opens the list screen with act "bang", id "2" for the women's channel or "8" for the
            // men's, and the name 畅销榜.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //更多
                    Intent intent = new Intent( mActivity, BooksClassifyActivity.class );
                    intent.putExtra( "act", "bang" );
                    if (Constant.isWoMan) {
                        intent.putExtra( "id", "2" );
                    } else {
                        intent.putExtra( "id", "8" );
                    }
                    intent.putExtra( "name", "畅销榜" );
                    startActivity( intent );
                }
            });

            GradientTextView lTextView = (GradientTextView) lHotBook.findViewById(R.id.head_title_tv);
            // Unlike the other sections, the title is set as it comes, with no placeholder for a
            // blank value.
            lTextView.setText(pEntity.getTitle());

            setBookListLayout(mHotBooksLayout,pEntity.getList());
        }
    }

    /**
     * Rebuilds a container of book rows from scratch. Removing all views first keeps a repeat call
     * on the same container from stacking copies. Each row inflates item_recommend_book_list, sets
     * its cover to Constant.CoverWidth by Constant.CoverHeight, and loads the cover through
     * setRoundImage with 8 as the last argument.
     */
    private void setBookListLayout(ViewGroup pViewGroup , List<BookListItemBean> pListItemBeans){
        pViewGroup.removeAllViews();
        for (  BookListItemBean lBookListItemBean : pListItemBeans ) {
            final View convertView = View.inflate(mActivity, R.layout.item_recommend_book_list, null);
            final TextView bookName = (TextView) convertView.findViewById( R.id.book_name );
            final TextView bookWriter = (TextView) convertView.findViewById( R.id.writer );
            final TextView read_now = (TextView) convertView.findViewById( R.id.read_now );
            final TextView bookSynopsis = (TextView) convertView.findViewById( R.id.synopsis );
            final ImageView bookCover = (ImageView) convertView.findViewById( R.id.book_cover );

            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) bookCover.getLayoutParams();
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            bookCover.setLayoutParams(lLayoutParams);

            SetGlideImageView.setRoundImage(getContext(), lBookListItemBean.getPic(), bookCover, 8);

            bookName.setText( lBookListItemBean.getTitle() );
            bookWriter.setText( lBookListItemBean.getContact() );
            bookSynopsis.setText( lBookListItemBean.getDaodu() );

            // Checks object identity against the list's last element, so every row except the last
            // shows its divider line. With 3 books, rows 1 and 2 get the line.
            if (lBookListItemBean != pListItemBeans.get(pListItemBeans.size()-1)){
                convertView.findViewById( R.id.line ).setVisibility( View.VISIBLE );
            }
            // Tapping the row opens the detail screen with the book's id.
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    Intent lIntent = new Intent( mActivity, BookDetailsActivity.class );
                    lIntent.putExtra( "book_id", lBookListItemBean.getId() );//书籍id
                    startActivity(lIntent);
                }
            } );
            // "Read now" skips the detail screen. It opens ReadActivity with a RecommendBooks
            // built from this row's id, title and cover, isFromSD false, an empty path and
            // curryChapter -2.
            read_now.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {

                    Recommend.RecommendBooks lRecommendBooks = new Recommend.RecommendBooks();
                    lRecommendBooks.id = lBookListItemBean.getId();
                    lRecommendBooks.title = lBookListItemBean.getTitle();
                    lRecommendBooks.pic = lBookListItemBean.getPic();
                    lRecommendBooks.isFromSD = false;

                    Intent lIntent2 = new Intent( getContext(), ReadActivity.class );
                    lIntent2.putExtra( "recommendBooksBean", lRecommendBooks );
                    lIntent2.putExtra( "path", "" );
                    lIntent2.putExtra( "isFromSD", false );
                    lIntent2.putExtra( "curryChapter", -2 );
                    getContext().startActivity( lIntent2 );
                }
            } );

            pViewGroup.addView( convertView );
        }

    }

    //推荐书籍
    private void initRecommendBooks(IndexEntity.DataBean pEntity) {
        // Section 1 of the index list. It has no empty check, so this block is always shown once
        // the section exists.
        View lRecommendBook = rootView.findViewById(R.id.zbtj_layout);
        GradientTextView lTextView = (GradientTextView) lRecommendBook.findViewById(R.id.head_title_tv);
        lTextView.setText(TextUtils.isEmpty(pEntity.getTitle()) ? "标题" : pEntity.getTitle());


        if (pEntity.getList() == null){
            pEntity.setList(new ArrayList<BookListItemBean>());
        }
        mViewPager = (ScrollViewPager) rootView.findViewById(R.id.zbtj_vp);
        mVpIndicator = (VpIndicator) lRecommendBook.findViewById(R.id.indicator);
        mVpIndicator.setSelector_point(0);
        // One indicator point per three books, using integer division: 9 books give 3 points, 10
        // give 3, and 2 give 0.
        mVpIndicator.setNum(pEntity.getList().size() / 3);
        mVpIndicator.setVisibility( View.VISIBLE );
        ZbtjVpAdapter lZbtjVpAdapter = new ZbtjVpAdapter(mActivity, mViewPager, pEntity.getList());
        mViewPager.setAdapter(lZbtjVpAdapter);

        lZbtjVpAdapter.setOnItemClickListener(new ZbtjVpAdapter.OnItemClickListener() {
            @Override
            public void itemClick( int position, BookListItemBean pBean ) {
                Intent intent = new Intent( mActivity, BookDetailsActivity.class );
                intent.putExtra( "book_id", pBean.getId() );
                startActivity( intent );
            }
        });

        // When a page is selected, the indicator moves to it and the pager resets its height for
        // that page. A new listener is added on each refresh.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mVpIndicator.setSelector_point(position);
                mViewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //悬浮按钮
    private void settingFloatBtn() {
        // The floating search icon goes through onClick, which opens SearchActivity.
        ImageView lSearch = (ImageView) rootView.findViewById(R.id.search_iv);
        lSearch.setOnClickListener(this);
        mScrollView = (ObservableScrollView) rootView.findViewById( R.id.scrollView);
        // The listener only flips goTopIsShow when the scroll position crosses 0 in either
        // direction.
        mScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (mScrollView.getScrollY() <= 0 && goTopIsShow ) {
                    goTopIsShow = false;
                }
                if (mScrollView.getScrollY() > 0 && !goTopIsShow ) {
                    goTopIsShow = true;
                }
            }
        });
    }

    //轮播图
    private void settingBanner() {
        Banner lBanner = (Banner) rootView.findViewById(R.id.banner);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) lBanner.getLayoutParams();
        // The banner height is one third of the width from DpiUtils. For example, a width of 1080
        // gives 360.
        lParams.height = (int) (DpiUtils.getWidth() / 3f);
        lBanner.setLayoutParams(lParams);
        //设置banner样式
        lBanner.setBannerStyle(4);
        //设置图片加载器
        lBanner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        lBanner.setImages(images);
        //设置banner动画效果
        lBanner.setBannerAnimation(Transformer.Default);
        lBanner.setBannerStyle(1);
        //设置自动轮播
        lBanner.isAutoPlay(true);
        //设置轮播时间
        lBanner.setDelayTime(5000);
        //设置指示器位置（当banner模式中有指示器时）
        lBanner.setIndicatorGravity(7);
        // The tap position indexes the books of section 0 of whichever channel is current at tap
        // time, the same list that filled images.
        lBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = null;
                BookListItemBean lBookListItemBean = null;
                if (Constant.isWoMan) {
                    lBookListItemBean = mWomanIndexEntity.get(0).getList().get(position);
                } else {
                    lBookListItemBean = mManIndexEntity.get(0).getList().get(position);
                }
                 if(lBookListItemBean!=null) {
                    // Type 3 opens the book's detail screen. Type 6 calls change(3) on
                    // fatherActivity and then openVIP on its mMineFragment without starting an
                    // intent. Any other type does nothing.
                    switch (lBookListItemBean.getType()) {
                        case 3://书籍
                            intent = new Intent(mActivity, BookDetailsActivity.class);
                            intent.putExtra("book_id", lBookListItemBean.getId());//书籍id

                            break;
                        case 6://VIP
                            fatherActivity.change(3);
                            fatherActivity.mMineFragment.openVIP();

                            break;
                        default:
                    }
                    if(intent!=null)
                    startActivity(intent);
                }
            }
        });
        //banner设置方法全部调用完毕时最后调用
        lBanner.start();
    }


    @Override
    protected void onVisible() {
        // Loads only on the first showing. Once either channel is cached, later visibility changes
        // do nothing, and channel switches go through choiceSex instead.
        if (isPrepared && isVisible && mWomanIndexEntity.isEmpty() && mManIndexEntity.isEmpty()) {
            initData();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void initData() {
        // The base path gets "&sex=0" for the women's channel or "&sex=1" for the men's. A channel
        // that is already cached redraws through refreshView and sends no request.
        String lPath = Api.INDEX_PATH;

        if (Constant.isWoMan) {

            if (!mWomanIndexEntity.isEmpty()){

                refreshView();
                return;
            }
            lPath += "&sex=0";
        } else {

            if (!mManIndexEntity.isEmpty()){
                refreshView();
                return;
            }
            lPath += "&sex=1";
        }
        // The channel is copied before the request because the switch can change Constant.isWoMan
        // while the request is still in flight.
        final boolean lWoMan = Constant.isWoMan;
        // The request is tagged with this fragment object.
        OkHttpUtils.get().url(lPath).tag(this).build().execute(new EntityCallback<IndexEntity>( new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the refresh spinner stops, and the load area shows the failed image
                // with a retry prompt and is enabled again so it can take taps.
                mTwinklingRefreshLayout.finishRefreshing();
                stopLoadAnimation();
                mLoadIv.setImageResource(R.drawable.load_failed);
                mLoadTv.setText("请检查网络后点击重试");
                mLoadTv.setVisibility(View.VISIBLE);
                mLoadLayout.setEnabled(true);
            }

            @Override
            public void onResponse(IndexEntity pIndexEntity, int id) {
                // Counts as success only when result_code is 1 and data is non-empty. Anything
                // else shows a toast and leaves the cache as it was, so the page keeps showing
                // what it had.
                if (pIndexEntity != null && pIndexEntity.getResult_code() == 1 && pIndexEntity.getData().isEmpty() == false) {

                    // The response is stored under the channel it was asked for.
                    if (lWoMan) {
                        mWomanIndexEntity.clear();
                        mWomanIndexEntity.addAll(pIndexEntity.getData());
                    } else {
                        mManIndexEntity.clear();
                        mManIndexEntity.addAll(pIndexEntity.getData());
                    }
                    refreshView();
                    mTwinklingRefreshLayout.setVisibility(View.VISIBLE);
                    mLoadLayout.setVisibility( View.GONE );
                    stopLoadAnimation();
                } else {
                    ToastUtils.showToast("pIndexEntity 为空");
                }
                // Runs on both branches, so a pull-to-refresh never stays spinning after a reply.
                mTwinklingRefreshLayout.finishRefreshing();
            }
        });
    }

    @Override
    protected void refreshView() {

        // Draws from the cache of the channel that is current now. Sections are found by position:
        // a reply with 4 sections draws the banner, recommend, best seller and new book blocks,
        // while the free, like and rising blocks keep whatever they showed before.
        List<IndexEntity.DataBean> lBeanList;
        if (Constant.isWoMan) {
            lBeanList = mWomanIndexEntity;
        } else {
            lBeanList = mManIndexEntity;
        }
        if (lBeanList.isEmpty() == false && lBeanList.get(0) != null) {

            images.clear();
            for (BookListItemBean book : lBeanList.get(0).getList()) {
                images.add(book.getPic());
            }
            // The banner is only set up and started when section 0 has at least one book.
            if (!images.isEmpty()) {
                settingBanner();
            }
        }

        if (lBeanList.size() > 1 && lBeanList.get(1) != null) {
            initRecommendBooks(lBeanList.get(1));
        }

        if (lBeanList.size() > 2 && lBeanList.get(2) != null) {
            initHotBooks(lBeanList.get(2));
        }

        if (lBeanList.size() > 3 && lBeanList.get(3) != null) {
            initNewBooks(lBeanList.get(3));
        }

        if (lBeanList.size() > 4 && lBeanList.get(4) != null) {
            initFree( lBeanList.get(4));
        }

        if (lBeanList.size() > 5 && lBeanList.get(5) != null) {
            initYouLikeBook(lBeanList.get(5));
        }

        //飙升榜
        if (lBeanList.size() > 6 && lBeanList.get(6) != null) {
            initUpTopBook(lBeanList.get(6));
        }
    }

    @Override
    public void onClick(View view) {

        // right_iv shares the search case, although onResume also gives that icon its own listener
        // that opens SearchActivity.
        switch (view.getId()) {

            case R.id.top://综合排行
                intent = new Intent(mActivity, TopActivity.class);
                startActivity(intent);
                break;
            case R.id.right_iv:
            case R.id.search_iv://跳转搜索界面
                intent = new Intent(mActivity, SearchActivity.class);

                startActivity(intent);
                break;
            case R.id.classification://分类
                intent = new Intent(mActivity, ClassifyActivity.class);
                startActivity(intent);
                break;
            case R.id.short_book:
                intent = new Intent( mActivity, BooksClassifyActivity.class );
                intent.putExtra("name", "短篇");
                intent.putExtra("act", "shortlist");

                startActivity( intent );

                break;
            case R.id.time_free://限时免费
                intent = new Intent(mActivity, BooksClassifyActivity.class);
                intent.putExtra("act", "xm");
                intent.putExtra( "name", "限时免费" );

                startActivity(intent);
                break;
            default:
                break;
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only message 8 triggers a redraw from cache. Other messages are ignored here, including
        // message 1, which this fragment posts itself.
        if (event.message == 8) {

            refreshView();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Opens PayActivity only for request code 6001, and only when Constant.isLogin reports a
        // signed-in user.
        if (requestCode == 6001 && Constant.isLogin()) {
            Intent intent = new Intent( mActivity, PayActivity.class );
            startActivity( intent );
        }
    }
}
