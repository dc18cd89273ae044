package com.drateno.testing;

import android.app.Activity;

import com.drateno.advert.helper.AdvertHelper;

import org.junit.Before;

/** A test of the ads as the host calls them: a new run, an activity on Wi-Fi, and its callbacks. */
public abstract class HostTest {
    protected Activity activity;
    protected AdvertHelper helper;
    /**
     * JUnit makes a new test instance per test, so recorded calls never carry over.
     */
    protected final Recorder recorder = new Recorder();

    @Before
    public void startRun() throws Exception {
        TestHost.newRun();
        activity = TestHost.activityWithWifi();
        helper = AdvertHelper.getInstance();
    }
}
