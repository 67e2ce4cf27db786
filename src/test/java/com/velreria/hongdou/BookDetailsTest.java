/*
 * Walks the book details screen, reached from the store's hot-book list. It checks what the screen
 * shows and where its tags, suggestions, other works, shelf, share, read, chapter, comment and
 * reward controls lead. It also checks how the suggestion change cycles through the books. Screens
 * are opened through the intents each one starts, and server data is trimmed in place through
 * serverBooks before the app loads it.
 */
package com.velreria.hongdou;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velreria.hongdou.activity.AllCommentListActivity;
import com.velreria.hongdou.activity.BookChaptersActivity;
import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.CommentDetailsActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.PostCommentActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.RewardListActivity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.views.RewardBiDialog;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailsTest extends StoreScreens {

    private static String likeTitle(GridView gv, int i) {
        // Casts the grid's item to BookListItemBean, so it fails if the adapter holds another
        // type.
        return ((BookListItemBean) gv.getAdapter().getItem(i)).getTitle();
    }

    @Test
    public void detailsShowTheBookAndLeadOn() throws Exception {
        MainActivity main = store();
        ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildAt(0).performClick();
        BookDetailsActivity d = details(main);
        View root = d.getWindow().getDecorView();
        assertEquals("都市最强医圣", text(root, R.id.book_name));
        assertEquals("江小舟", text(root, R.id.book_writer));
        assertEquals("【全部章节】共40章", text(root, R.id.all_chapter));

        // 标签 → 该标签的书
        RadioGroup marks = d.findViewById(R.id.marks);
        assertEquals(2, marks.getChildCount());
        marks.getChildAt(1).performClick();
        assertEquals("逆袭", shadowOf(d).peekNextStartedActivity().getStringExtra("name"));
        assertEquals(13, bookList(d).getCount());

        // 猜你喜欢：换一换 换一组六本
        GridView like = d.findViewById(R.id.you_like_rv);
        String first = likeTitle(like, 0);
        // right_tv inside the you_like header is the change button. The new group must still hold
        // six books and must start with a different one.
        d.findViewById(R.id.you_like).findViewById(R.id.right_tv).performClick();
        assertEquals(6, like.getAdapter().getCount());
        assertNotEquals(first, likeTitle(like, 0));

        // 作者其他作品 → 另一本书的详情
        ListView other = d.findViewById(R.id.other_lv);
        assertEquals(7, other.getCount());
        // No row view is passed, so the click listener gets a null view and the position alone
        // picks the author's second other work.
        other.performItemClick(null, 1, 0);
        BookDetailsActivity d2 = details(d);
        assertEquals("都市超级系统", text(d2.getWindow().getDecorView(), R.id.book_name));

        // 加入书架
        d2.findViewById(R.id.add_book_case).performClick();
        assertEquals("已在书架", text(d2.getWindow().getDecorView(), R.id.add_book_case));
        assertEquals("1030", Constant.getBookCaseEntityList().get(0).id);
        // The size is taken between the two clicks, so a second click on an already shelved book
        // must leave the list unchanged.
        int shelved = Constant.getBookCaseEntityList().size();
        d2.findViewById(R.id.add_book_case).performClick();
        assertEquals(shelved, Constant.getBookCaseEntityList().size());

        // 分享：分享面板选微信
        d2.getActionBarView().findViewById(R.id.right_iv).performClick();
        // clickOnItem(0) picks the first entry of the share panel's list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("都市超级系统", ShareAction.getLastShared().getMedia().getTitle());

        // 立即阅读从保存的进度读，最新章节从最后一章读
        d2.findViewById(R.id.read_now).performClick();
        Intent read = shadowOf(d2).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(-2, read.getIntExtra("curryChapter", 0));
        d2.findViewById(R.id.new_chapter).performClick();
        assertEquals(-3, shadowOf(d2).getNextStartedActivity().getIntExtra("curryChapter", 0));
    }

    @Test
    public void chapterListReadsFromTheChosenChapter() throws Exception {
        MainActivity main = store();
        ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildAt(1).performClick();
        BookDetailsActivity d = details(main);
        d.findViewById(R.id.all_chapter).performClick();
        BookChaptersActivity chapters = follow(d, BookChaptersActivity.class);
        ListView lv = chapters.findViewById(R.id.chapter_lv);
        // The chapter list fills from a server answer, so its 36 rows are awaited.
        waitFor(() -> lv.getCount() == 36);
        // 免费章节没有付费标记，收费章节有
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.pay).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 35).findViewById(R.id.pay).getVisibility());

        // getNextStartedActivity consumes this intent for paid chapter 35, so the follow below
        // finds the one for chapter 4.
        lv.performItemClick(null, 35, 0);
        assertEquals(35, shadowOf(chapters).getNextStartedActivity().getIntExtra("curryChapter", -1));
        lv.performItemClick(null, 4, 0);
        follow(chapters, ReadActivity.class);
        // Opening the reader at chapter 4 stores 4 as the read progress of book 1057. The write is
        // awaited rather than assumed right after follow.
        waitFor(() -> SettingManager.getInstance().getReadProgress("1057")[0] == 4);
    }

    @Test
    public void commentsAndRewardsOpenFromDetails() throws Exception {
        MainActivity main = store();
        ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildAt(2).performClick();
        BookDetailsActivity d = details(main);
        String title = text(d.getWindow().getDecorView(), R.id.book_name);

        // 热门评论：三条评论和"查看所有评论"
        ListView comments = d.findViewById(R.id.comment_list);
        assertEquals(4, comments.getCount());
        // Rows 0 to 2 are comments and row 3 is the 查看所有评论 row. Position 1 therefore opens one
        // comment and position 3 the full list, and both screens must name the same book.
        comments.performItemClick(null, 1, 0);
        CommentDetailsActivity detail = follow(d, CommentDetailsActivity.class);
        assertEquals(title, text(detail.getWindow().getDecorView(), R.id.book_name));

        comments.performItemClick(null, 3, 0);
        AllCommentListActivity all = follow(d, AllCommentListActivity.class);
        assertEquals(title, text(all.getWindow().getDecorView(), R.id.book_name));
        ((ListView) all.findViewById(R.id.comment_list)).performItemClick(null, 2, 0);
        assertEquals(title, text(follow(all, CommentDetailsActivity.class).getWindow().getDecorView(), R.id.book_name));

        // 写评论：没有评分时不发表
        d.findViewById(R.id.comment_title).findViewById(R.id.right_tv).performClick();
        PostCommentActivity post = follow(d, PostCommentActivity.class);
        assertEquals(title, text(post.getWindow().getDecorView(), R.id.book_name));
        post.findViewById(R.id.post_comment_tv).performClick();
        // Posting with no rating chosen is refused with a toast.
        assertEquals("没有评分", ShadowToast.getTextOfLatestToast());

        // 打赏榜
        d.findViewById(R.id.reward_title).findViewById(R.id.right_tv).performClick();
        RewardListActivity rewards = follow(d, RewardListActivity.class);
        assertEquals(title, text(rewards.getWindow().getDecorView(), R.id.book_name));
        // The sb view on the details screen opens RewardBiDialog, which must be showing, not only
        // created.
        d.findViewById(R.id.sb).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardBiDialog);
        assertTrue(((Dialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void changeGoesRoundTheLikedBooksThereAre() throws Exception {
        // a channel of thirteen books: the twelve besides the one shown make two groups of six
        List<?> books = serverBooks();
        // Removes every book with sex 1 after the thirteenth such book. Because && short-circuits,
        // kept counts only those books, and books of other sex values stay whole. The list must be
        // trimmed before the app starts, since the server answers from it live.
        int kept = 0;
        for (Iterator<?> it = books.iterator(); it.hasNext(); ) {
            // The field is unboxed through an int cast, so it must hold an Integer.
            if ((int) ReflectionHelpers.getField(it.next(), "sex") == 1 && ++kept > 13) {
                it.remove();
            }
        }
        MainActivity main = store();
        ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildAt(0).performClick();
        BookDetailsActivity d = details(main);
        GridView like = d.findViewById(R.id.you_like_rv);
        String first = likeTitle(like, 0);
        View change = d.findViewById(R.id.you_like).findViewById(R.id.right_tv);
        change.performClick();
        assertNotEquals(first, likeTitle(like, 0));
        // The first change showed the second group. With no third group to show, this one wraps
        // round, giving the original six books again.
        change.performClick();
        assertEquals(6, like.getAdapter().getCount());
        assertEquals(first, likeTitle(like, 0));
    }
}
