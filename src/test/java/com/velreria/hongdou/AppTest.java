/*
 * Gives every test a fresh BookServer on a free loopback port, points Api at it, and resets the
 * app's process-wide state so each test behaves like a new launch. After each test it drains the
 * network. Tests enter the app through start, move between screens with follow, and log in through
 * login. They let asynchronous work finish by polling waitFor, which advances the main looper
 * clock in steps while OkHttp answers arrive on their own threads.
 */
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

import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bookserver.BookServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the book server stand-in runs on loopback for the whole run, and the app is
 * started the way its users start it, from SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * serve replaces this server, so tests reach it through this field rather than keeping their
     * own reference.
     */
    protected BookServer mServer;

    /** A server of its own for each test: the stand-in keeps users, sign-ins and purchases while it runs. */
    @Before
    public void startServer() throws Exception {
        // Frames run only when a test moves the clock: the shelf's announcements animate forever.
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the server take any free port. getPort returns the port it actually got, and
        // Api must use that one.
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
        // The keys are copied first because unregister removes entries from the same map, which
        // would otherwise break the iteration.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    @After
    public void stopServer() throws Exception {
        // answers still on their way would land in the next test
        OkHttpUtils.getInstance().getOkHttpClient().dispatcher().cancelAll();
        // cancelAll does not stop calls at once. This loop polls, with no time limit, until the
        // dispatcher reports no calls running, and only then stops the server.
        while (!networkIdle()) {
            Thread.sleep(10);
        }
        mServer.stop();
    }

    /** A fresh server stand-in whose catalogue is the one given, in books.json's form. */
    protected void serve(String catalogue) throws Exception {
        File file = File.createTempFile("books", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
        // The old server stops before the data property is set. The property is cleared in
        // finally, so later starts, including other tests', read their default catalogue.
        mServer.stop();
        System.setProperty("bookserver.data", file.getPath());
        try {
            mServer = BookServer.start(0);
        } finally {
            System.clearProperty("bookserver.data");
        }
        // The new server has a new port, so Api must be pointed at it again.
        Api.setHost("http://127.0.0.1:" + mServer.getPort());
    }

    /** The books the server stand-in serves; a test changes them in place. */
    protected List<Object> serverBooks() {
        // Follows the private fields store, data and books by reflection and returns that live
        // list, so removals change what the running server answers.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(mServer, "store"), "data"), "books");
    }

    /** No request of the app's is on its way. */
    protected static boolean networkIdle() {
        return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
    }

    /** No request of the app's is on its way, and every answer that came is handled. */
    protected static boolean allAnswered() {
        // An idle main looper means the callbacks posted by finished calls have already run.
        return networkIdle() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Logs in through LoginActivity as its users do: the WeChat choice of its dialog. */
    protected static void login() throws Exception {
        login(new Intent(app(), LoginActivity.class), R.id.weixin_login);
    }

    /** Logs in through the LoginActivity of the intent (choice: weixin_login or qq_login); it finishes and is destroyed. */
    protected static void login(Intent intent, int choice) throws Exception {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // the dialog LoginActivity shows: an answer to another screen may show one after it
        ((Dialog) ReflectionHelpers.getField(login.get(), "mLoginDialog")).findViewById(choice).performClick();
        // 1 ms steps: delayed work of other screens (the home tab's automatic sign-in) waits
        waitFor(1, () -> login.get().isFinishing() && Constant.isLogin());
        login.pause().stop().destroy();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run in steps of 20 ms until the condition holds (server answers come on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(20, condition);
    }

    protected static void waitFor(long stepMillis, Callable<Boolean> condition) throws Exception {
        // A 30-second wall-clock limit. The looper clock moves separately, by stepMillis each
        // round.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Advances the main looper's clock by one step and runs whatever falls due. After 50
            // rounds of 20 ms, work posted one second ahead has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real-time sleep gives OkHttp's threads time to post their answers to the looper
            // before the next round.
            Thread.sleep(10);
        }
    }

    /** Starts the activity of an intent that an activity started, and resumes it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so two follows from one screen open, in
        // order, the screens it started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("next: " + intent, intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Launches SplashActivity with its permissions granted and returns the activity it moves on to. */
    protected static <T extends Activity> T start(Class<T> expected) {
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs one second of the looper's clock, so anything SplashActivity posts to start its
        // next screen within that second has happened before follow reads the intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash.get(), expected);
    }

    /** Asks the book server directly, as another device would. */
    protected static String server(String url) throws Exception {
        // Uses a separate OkHttpClient, so these calls are not counted by networkIdle. They run
        // synchronously on the test thread.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    protected static String text(View root, int id) {
        // The view must be a TextView. A missing id gives a NullPointerException, and another view
        // type gives a ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
