package com.quanofen.saomabijia;

import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Test helper: the device's mounted external storage, and the stub server answering the app's
 * servers through the JVM's proxy setting for the length of one test.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = StubServer.startAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
