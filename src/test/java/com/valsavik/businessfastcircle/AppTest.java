package com.valsavik.businessfastcircle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsavik.businessfastcircle.manager.RequestManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: one stubs/server per test sandbox, the app pointed at it, and a wait
 * that runs the main looper until a server answer has been handled.
 */
public abstract class AppTest {

    protected static StubServer sServer;

    static {
        // As on a device: Retrofit hands answers to the main thread when it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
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

    @Before
    public void pointAppAtServer() {
        RequestManager.setBaseUrl(sServer.getBaseUrl());
        RequestManager.mSocketUrl = sServer.getSocketUrl("");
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
