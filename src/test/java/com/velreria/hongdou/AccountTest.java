/*
 * Drives each account screen the way a user reaches it from MainActivity's Mine tab, and checks
 * both what the screens show and what the BookServer records. Most tests start logged out. A
 * guarded action starts LoginActivity for a result, loginFor completes that login and returns to
 * the caller, and follow or followForResult then opens the screen it leads to. Asynchronous
 * answers are awaited with waitFor rather than fixed delays.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velreria.hongdou.activity.InviteActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.MyMassageActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.PurchaseActivity;
import com.velreria.hongdou.activity.PurchaseChaptersActivity;
import com.velreria.hongdou.activity.PurchaseHistoryActivity;
import com.velreria.hongdou.activity.SettingActivity;
import com.velreria.hongdou.activity.SignActivity;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.PayChannelDialog;
import com.velreria.hongdou.views.VipDialog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the Mine tab (jobs 9, 24-30). */
public class AccountTest extends AppTest {
    /**
     * Stores CHOICED_SEX before the app starts, and start then requires SplashActivity to move on
     * to MainActivity. The click opens the Mine tab whose views the tests read.
     */
    private static MainActivity mine() {
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        return main;
    }

    /** Logs in through the LoginActivity that `from` started for a result, then returns to `from`. */
    private static void loginFor(Activity from, int choice) throws Exception {
        // getNextStartedActivityForResult consumes that intent. It is null, ending the test with
        // an exception, if from started nothing for a result.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        login(intent, choice);
        // from then gets RESULT_CANCELED with no data, so what it does next can rest only on the
        // login state left in Constant, not on result extras.
        shadowOf(from).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    private static <T extends Activity> T followForResult(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // The component is checked before building, so a screen opened in the wrong order fails
        // here rather than at a later cast.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The Mine tab's view (each tab has its own title bar). */
    private static View mineTab(MainActivity main) {
        return main.mMineFragment.getView();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Shown in this test (a finished activity left on the event bus by an earlier login may toast later). */
    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    @Test
    public void loginFromMineShowsTheUserAndHomeSignsIn() throws Exception {
        MainActivity main = mine();
        assertEquals("亲，先登录一下吧", text(mineTab(main), R.id.nickname));
        main.findViewById(R.id.avatar_iv).performClick();
        login(shadowOf(main).getNextStartedActivity(), R.id.weixin_login);
        assertTrue(toasted("登录成功"));
        String id = Constant.getUserInfo().getId();
        assertEquals("微信用户", text(mineTab(main), R.id.mid_title));
        assertEquals("id : " + id, text(mineTab(main), R.id.nickname));
        assertEquals("0 书币", text(mineTab(main), R.id.shubi));
        assertEquals(View.GONE, main.findViewById(R.id.vip).getVisibility());
        ImageView avatar = (ImageView) main.findViewById(R.id.avatar_iv);
        // The avatar loads asynchronously through Glide, and the ImageView only holds a
        // GlideDrawable once that load has been delivered.
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
        // the shelf tab signs in by itself once logged in (event 3), and the header follows
        waitFor(() -> text(mineTab(main), R.id.shujuan).equals("50 书券"));
        // the user is kept: a new start restores it from the local cache
        Constant.setUserInfo(null);
        assertEquals(id, Constant.getUserInfo().getId());
        assertEquals(50, Constant.getUserInfo().getVouchers());
        main.findViewById(R.id.avatar_iv).performClick();
        follow(main, SettingActivity.class);
    }

    @Test
    public void vipPlanGoesToPayAndStaysOffUnpaid() throws Exception {
        login();
        MainActivity main = mine();
        main.findViewById(R.id.item_2).performClick();
        // the shelf's own dialogs (sign-in, offer) may come up after it
        Dialog[] found = new Dialog[1];
        // A one-element array is used because the lambda can only capture effectively final
        // locals. The loop keeps a VipDialog from among all shown dialogs, whatever was shown
        // after it.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d instanceof VipDialog ? d : found[0];
            }
            return found[0] != null;
        });
        Dialog vip = found[0];
        assertEquals(3, ((RadioGroup) vip.findViewById(R.id.price_rg)).getChildCount());
        vip.findViewById(R.id.pay).performClick();
        // The pay click must have shown PayChannelDialog last, so nothing else may open a dialog
        // in between.
        Dialog channel = ShadowDialog.getLatestDialog();
        assertTrue(channel instanceof PayChannelDialog);
        assertEquals("购买3000个书币", text(channel.getWindow().getDecorView(), R.id.price));
        channel.findViewById(R.id.ali_pay).performClick();
        channel.findViewById(R.id.pay).performClick();
        // Peeks so the intent stays queued for followForResult, which consumes it and opens
        // PayActivity.
        Intent payIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertTrue(payIntent.getStringExtra("pay_url").contains("cid=2&czid=1&source=2&token=" + Constant.getUserInfo().getToken()));
        PayActivity pay = followForResult(main, PayActivity.class);
        pay.findViewById(R.id.pay_btn).performClick();
        assertTrue(toasted("支付未完成"));
        assertFalse(pay.isFinishing());
        assertNotEquals(PayActivity.RESULT_PAID, shadowOf(pay).getResultCode());
        // Delivering the cancelled result to MainActivity is what must close the channel dialog.
        // The VIP checks below then confirm that nothing was granted, either locally or on the
        // server.
        shadowOf(main).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        assertFalse(channel.isShowing());
        // the server has no VIP for the user either
        assertTrue(server(Api.APP_GET_INFO_BY_TOKEN + Constant.getUserInfo().getToken()).contains("\"vip\":0"));
        assertFalse(Constant.isVip());
        assertEquals(View.GONE, main.findViewById(R.id.vip).getVisibility());
        assertEquals("VIP免费阅读！", text(main.findViewById(R.id.item_2), R.id.item_content));
    }

    @Test
    public void rechargeAsksForLoginThenPaysUnpaid() throws Exception {
        // Starts logged out, so the recharge item first starts LoginActivity for a result, and
        // only the next result-started screen is PayActivity.
        MainActivity main = mine();
        main.findViewById(R.id.item_1).performClick();
        loginFor(main, R.id.weixin_login);
        PayActivity pay = followForResult(main, PayActivity.class);
        assertEquals("充值书币", text(pay, R.id.pay_info));
        pay.findViewById(R.id.pay_btn).performClick();
        assertTrue(toasted("支付未完成"));
        assertFalse(pay.isFinishing());
        // The bi field the server returns is still 0, so the unpaid attempt credited nothing.
        assertTrue(server(Api.APP_GET_INFO_BY_TOKEN + Constant.getUserInfo().getToken()).contains("\"bi\":0"));
    }

    @Test
    public void signInCalendarSignsOnceADay() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_4).performClick();
        SignActivity sign = follow(main, SignActivity.class);
        assertEquals("0 天累计签到", text(sign, R.id.sign_days));
        sign.findViewById(R.id.sign_tv).performClick();
        loginFor(sign, R.id.weixin_login);
        // 1 ms steps keep the shelf tab's delayed sign-in from running first. That makes the sign
        // screen's own request the one that succeeds and grants the 50 vouchers.
        waitFor(1, () -> !sign.findViewById(R.id.sign_tv).isEnabled() && Constant.getUserInfo().getVouchers() == 50);
        assertTrue(toasted("签到成功，获得50书券"));
        assertEquals("已签到", text(sign, R.id.sign_tv));
        assertEquals("1 天累计签到", text(sign, R.id.sign_days));
        assertEquals("50 张累计书券", text(sign, R.id.sq));
        // a second sign the same day is refused, by the button and by the server
        sign.findViewById(R.id.sign_tv).performClick();
        waitFor(1, () -> toasted("今天已经签到过了"));
        // the shelf tab's own sign-in comes later and is refused too
        waitFor(() -> Constant.sLocalACache.getAsString(StaticKey.ACacheKey.SIGNED) != null);
        assertTrue(server(Api.APP_GET_INFO_BY_TOKEN + Constant.getUserInfo().getToken()).contains("\"vouchers\":50"));
    }

    @Test
    public void boughtBooksShowTheChaptersAndReloadAfterReLogin() throws Exception {
        login();
        String token = Constant.getUserInfo().getToken();
        // Signs in directly on the server first, giving the account the vouchers that pay for the
        // chapter below.
        server(Api.APP_SIGN + token);
        // buy chapter 9 of book 1001 (12 a chapter) with vouchers, as the reader does
        assertTrue(server(Api.INDEX_PATH + "&act=arc&id=1001009&source=2&pay=1&token=" + token).contains("\"dy\":1"));
        MainActivity main = mine();
        main.findViewById(R.id.purchase).performClick();
        PurchaseActivity books = follow(main, PurchaseActivity.class);
        ListView list = (ListView) books.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row to read from.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("长安雪落时", text(row, R.id.book_name));
        assertEquals("已购 1 章", text(row, R.id.writer));

        // another chapter is bought, then the session ends: the chapters screen asks to log in again
        server(Api.INDEX_PATH + "&act=arc&id=1001010&source=2&pay=1&token=" + token);
        // Replacing the token makes the chapters screen's next request carry a token the server
        // does not know. The screen then ends the login and shows the re_login dialog used below.
        Constant.getUserInfo().setToken("over");
        list.performItemClick(row, 0, 0);
        PurchaseChaptersActivity chapters = follow(books, PurchaseChaptersActivity.class);
        waitFor(() -> !Constant.isLogin());
        ShadowDialog.getLatestDialog().findViewById(R.id.re_login).performClick();
        // The re-login goes through a LoginActivity that the chapters screen starts for a result.
        // After it, the screen's list fills again, now with both purchases.
        loginFor(chapters, R.id.weixin_login);
        ListView chapterList = (ListView) chapters.findViewById(R.id.list);
        waitFor(() -> chapterList.getAdapter().getCount() == 2);
        // Row 0 is the newest purchase, chapter 10, and it shows the 12-voucher chapter price as
        // -12.00.
        View last = chapterList.getAdapter().getView(0, null, chapterList);
        assertTrue(text(last, R.id.chapter_name).startsWith("第10章"));
        assertEquals("-12.00", text(last, R.id.price));
        assertEquals("含书券 12.00", text(last, R.id.sq));
        // and the bought books behind it reload (MessageEvent 5)
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.writer).equals("已购 2 章"));
    }

    @Test
    public void rechargeHistoryAfterLogin() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_6).performClick();
        assertTrue(toasted("登录后查看"));
        loginFor(main, R.id.weixin_login);
        PurchaseHistoryActivity history = follow(main, PurchaseHistoryActivity.class);
        // no paid recharge, so none listed
        waitFor(() -> text(history, R.id.fail_tv).equals("暂无充值记录"));
    }

    @Test
    public void inviteSharesTheLinkAndChecksCodes() throws Exception {
        // Registers a second user directly on the server and keeps its id. Because of the greedy
        // .* and a dot that matches no line break, a one-line body is replaced by the digits of
        // its last "id" field. A body without one comes back unchanged.
        String friend = server(Api.APP_LOGIN + "&uid=friend").replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        MainActivity main = mine();
        main.findViewById(R.id.item_5).performClick();
        InviteActivity invite = follow(main, InviteActivity.class);
        invite.findViewById(R.id.post_invite).performClick();
        // Before login the submit button only toasts. The invite screen is finished, so the one
        // opened after login is a new one.
        assertTrue(toasted("需要先登录才能填写邀请码"));
        invite.finish();

        main.findViewById(R.id.avatar_iv).performClick();
        // Logs in with the QQ choice this time. The id read next is the one that the share link
        // and the own-code check must match.
        login(shadowOf(main).getNextStartedActivity(), R.id.qq_login);
        String id = Constant.getUserInfo().getId();
        main.findViewById(R.id.item_5).performClick();
        invite = follow(main, InviteActivity.class);
        invite.findViewById(R.id.wx_icon).performClick();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastShared().getPlatform());
        // The shared link carries the user's id as uid, and that same id is refused below as the
        // user's own invite code.
        assertTrue(ShareAction.getLastShared().getMedia().getUrl().endsWith("uid=" + id));
        invite.findViewById(R.id.qq_zone).performClick();
        assertEquals(SHARE_MEDIA.QZONE, ShareAction.getLastShared().getPlatform());

        EditText code = (EditText) invite.findViewById(R.id.invite_number);
        View post = invite.findViewById(R.id.post_invite);
        code.setText("100");
        // A three-digit code leaves the submit button disabled, so only the four-digit and longer
        // codes below are posted.
        assertFalse(post.isEnabled());
        // Order matters: the friend's code must succeed before the same code is refused as already
        // entered. id + 1 relies on ids being numeric and rising with each registration, and
        // Integer.parseInt throws otherwise.
        String[][] answers = {{id, "不能填写自己的邀请码"}, {String.valueOf(Integer.parseInt(id) + 1), "不能为比您后注册的朋友打CALL哦"},
                {"1000", "邀请码无效"}, {friend, "提交成功！"}, {friend, "您已经填写过邀请码"}};
        for (String[] answer : answers) {
            code.setText(answer[0]);
            post.performClick();
            // showedToast matches every toast of this test. Each answer having distinct text keeps
            // one wait from passing on an earlier toast.
            waitFor(() -> toasted(answer[1]));
        }
    }

    @Test
    public void messagesShowRepliesAndRewards() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.item_massage).performClick();
        MyMassageActivity massage = follow(main, MyMassageActivity.class);
        ViewPager pager = (ViewPager) massage.findViewById(R.id.massage_vp);
        // Waits until both pages' fragments exist before switching tabs and reading their lists.
        waitFor(() -> massage.getSupportFragmentManager().getFragments().size() == 2);
        massage.findViewById(R.id.reward_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        int[] rowViews = {R.id.massage_title, R.id.reward_1};
        // Page 0 and page 1 are told apart by the view id rowViews gives each page's first row,
        // and each page must list 20 entries.
        for (int i = 0; i < 2; i++) {
            Fragment page = massage.getSupportFragmentManager().getFragments().get(i);
            ListView list = (ListView) page.getView().findViewById(R.id.massage_list);
            assertEquals(20, list.getAdapter().getCount());
            assertTrue(list.getAdapter().getView(0, null, list).findViewById(rowViews[i]) != null);
        }
    }
}
