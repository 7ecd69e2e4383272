package com.valsavik.businessfastcircle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitManager;

import org.greenrobot.eventbus.EventBus;
import androidx.test.platform.app.InstrumentationRegistry;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
        Field clientField = RetrofitManager.class.getDeclaredField("mOkHttpClient");
        clientField.setAccessible(true);
        final Dispatcher dispatcher = ((OkHttpClient) clientField.get(RequestManager.mRetrofitManager)).dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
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

    /** Runs the main looper until the condition holds (answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
