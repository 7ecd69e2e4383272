package com.valsavik.businessfastcircle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitManager;

import org.greenrobot.eventbus.EventBus;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oauthstub.OAuthServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Base of the app's tests: one stubs/server (and stubs/oauth) per test sandbox, the app pointed at them, and a wait
 * that runs the main looper until a server answer has been handled.
 */
public abstract class AppTest {

    protected static StubServer sServer;
    /** WeChat's and Weibo's sign-in web APIs (stubs/oauth). */
    private static OAuthServer sOAuth;

    static {
        // As on a device: Retrofit hands answers to the main thread when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
            sOAuth = OAuthServer.start(0);
        }
    }

    /**
     * A fresh event bus: the screens of earlier tests are never destroyed here, so their subscribers
     * (the Mine tab's profile refresh among them) must not hear this test's events.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Every screen a test opened is destroyed after it, as leaving the app would, so no observer of
     * an earlier test's screen (IM messages, events) acts in the next test. */
    private final List<Activity> mScreens = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks mScreenTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mScreens.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(mScreenTracker);
    }

    @After
    public void destroyScreens() throws Exception {
        // first the answers still on their way to this test's screens are handled here, not in the next test
        allAnswered();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(mScreenTracker);
        for (int i = mScreens.size() - 1; i >= 0; i--) {
            Activity screen = mScreens.get(i);
            if (!screen.isDestroyed()) {
                try {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
                } catch (RuntimeException ignored) {
                    // a screen that can't go through onDestroy here is left as it is
                }
            }
        }
    }

    @Before
    public void pointAppAtServer() {
        RequestManager.setBaseUrl(sServer.getBaseUrl());
        RequestManager.mSocketUrl = sServer.getSocketUrl("");
        RetrofitManager.mBaseUrlMap.put("wechat", sOAuth.getBaseUrl());
        RetrofitManager.mBaseUrlMap.put("weibo", sOAuth.getBaseUrl());
    }

    /**
     * Runs the main looper until the condition holds (answers arrive on other threads); a view the condition
     * reads that a user can't reach yet (still empty, not yet shown) is waited for too.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            AssertionError notYet = null;
            try {
                if (condition.call()) {
                    return;
                }
            } catch (AssertionError e) {
                notYet = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s", notYet);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until every request sent so far has been answered and the answer handled. */
    protected static void allAnswered() throws Exception {
        Field client = RetrofitManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(RequestManager.mRetrofitManager)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the steps against a server that takes each request and answers none, then drops those requests,
     * so their failures arrive after the steps (after the user has left, say) and are handled here.
     */
    protected static void failAfter(ThrowingRunnable steps) throws Throwable {
        ServerSocket silent = new ServerSocket(0);
        RequestManager.setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
        try {
            steps.run();
            silent.close();
            allAnswered();
        } finally {
            silent.close();
            RequestManager.setBaseUrl(sServer.getBaseUrl());
        }
    }

    /** Taps the view as a user would (it must be reachable, see {@link #reachable}); fails if nothing answers the tap. */
    protected static void click(View view) {
        // a check box or radio button answers the tap by checking itself
        assertTrue(describe(view) + " does nothing when tapped",
                reachable(view).performClick() || view instanceof CompoundButton);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the field as a user would (it must be reachable). */
    protected static void type(View root, int id, String text) {
        ((EditText) reachable(root.findViewById(id))).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** The text a user reads in the view (it must be reachable). */
    protected static String text(View root, int id) {
        return ((TextView) reachable(root.findViewById(id))).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The view, if a user could reach it: it and its parents shown, it wider and higher than 0, and, once its
     * scrolling parents are scrolled to it, its middle inside the window and inside every parent; else the
     * test fails saying why.
     */
    protected static View reachable(View view) {
        if (view == null) {
            throw new AssertionError("no such view on the screen");
        }
        // as a user sees it: the window laid out at its size (not at a size a test gave a list), each list
        // scrolled to the row that holds the view
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof RecyclerView) {
                int position = ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    ((RecyclerView) child.getParent()).scrollToPosition(position);
                }
            }
        }
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // and a page still sliding in (a tab just tapped) has come to rest
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ViewPager) {
                ViewPager pages = (ViewPager) parent;
                for (int frame = 0; frame < 100 && pages.getScrollX() != pages.getCurrentItem()
                        * (pages.getWidth() + pages.getPageMargin()); frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    pages.computeScroll(); // what drawing the frame does (no frames are drawn here)
                }
            }
        }
        for (View shown = view; ; shown = (View) shown.getParent()) {
            if (shown.getVisibility() != View.VISIBLE) {
                throw new AssertionError(describe(view) + " is not shown: " + (shown == view ? "it" : describe(shown))
                        + " is " + (shown.getVisibility() == View.GONE ? "GONE" : "INVISIBLE"));
            }
            ViewParent parent = shown.getParent();
            if (!(parent instanceof View)) {
                if (parent == null) {
                    throw new AssertionError(describe(view) + " is not on any window");
                }
                break;
            }
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError(describe(view) + " is " + view.getWidth() + "x" + view.getHeight() + " px");
        }
        // the scrolling parents (ScrollView, RecyclerView, ListView...) scroll it onto the window as they would for a user
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        // its middle in the window's coordinates, as getLocationInWindow finds a corner (moves, rotations, scrolls)
        float[] middle = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View inner = view; ; inner = (View) inner.getParent()) {
            inner.getMatrix().mapPoints(middle);
            middle[0] += inner.getLeft();
            middle[1] += inner.getTop();
            if (!(inner.getParent() instanceof View)) {
                break;
            }
            middle[0] -= ((View) inner.getParent()).getScrollX();
            middle[1] -= ((View) inner.getParent()).getScrollY();
        }
        Rect seen = new Rect();
        View window = view.getRootView();
        boolean seenAny = view.getGlobalVisibleRect(seen);
        if (!seenAny || !seen.contains((int) middle[0], (int) middle[1])) {
            throw new AssertionError(describe(view) + " (" + view.getWidth() + "x" + view.getHeight() + " px, its middle at "
                    + (int) middle[0] + "," + (int) middle[1] + ") is outside the window (" + window.getWidth() + "x"
                    + window.getHeight() + " px) or its parents; the part seen: " + (seenAny ? seen.toShortString() : "none"));
        }
        return view;
    }

    private static String describe(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " " + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        return name;
    }
}
