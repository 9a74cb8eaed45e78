package com.lorlenix.wygamesdk;

import static org.junit.Assert.fail;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** Starts the game server stand-in for each test and points the SDK at it. */
public abstract class SdkTestBase {
    protected GameServer server;

    @Before
    public void startServer() {
        // A new server for each test; both URL settings are reset, so no test reaches the previous
        // test's server.
        server = GameServer.start();
        RetrofitUtils.BaseUrlLists = new ArrayList<>(Collections.singletonList(server.baseUrl()));
        RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until cond holds, failing after about 10 s. The looper clock moves on
     * with the time waited, so delayed tasks (retries, countdowns) run too.
     */
    protected void waitUntil(BooleanSupplier cond) {
        // 500 rounds of 20 ms of sleep and 20 ms of looper time: about 10 s.
        for (int i = 0; i < 500; i++) {
            // Runs tasks that are already due before each check, so work posted for now is seen
            // without waiting.
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Moves the looper clock on by the time slept, so delayed tasks come due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        fail("condition not met within 10 s");
    }
}
