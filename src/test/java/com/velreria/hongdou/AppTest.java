package com.velreria.hongdou;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.SplashActivity;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import bookserver.BookServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the book server stand-in runs on loopback for the whole run, and the app is
 * started the way its users start it, from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private BookServer mServer;

    /** A server of its own for each test: the stand-in keeps users, sign-ins and purchases while it runs. */
    @Before
    public void startServer() throws Exception {
        // Frames run only when a test moves the clock: the shelf's announcements animate forever.
        ShadowChoreographer.setPaused(true);
        mServer = BookServer.start(0);
        Api.setHost("http://127.0.0.1:" + mServer.getPort());
        // The app's static state lives as long as the process; each test is a new start.
        Constant.setUserInfo(null);
        Constant.getBookCaseEntityList().clear();
        Constant.BOOK_CASE_HAVE_BOOK = false;
        // Glide keeps the first test's application for the whole run
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Screens of earlier tests are never destroyed: their fragments would still answer the app's events.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Logs in through LoginActivity as its users do: the WeChat choice of its dialog. */
    protected static void login() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.weixin_login).performClick();
        waitFor(() -> controller.get().isFinishing() && Constant.isLogin());
        controller.pause().stop().destroy();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run in steps of 20 ms until the condition holds (server answers come on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the activity of an intent that an activity started, and resumes it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("next: " + intent, intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches SplashActivity with its permissions granted and returns the activity it moves on to. */
    protected static <T extends Activity> T start(Class<T> expected) {
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash.get(), expected);
    }

    /** Asks the book server directly, as another device would. */
    protected static String server(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
