package com.bribelia.trust.lovelab;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.server.Backend;
import standin.server.StandInServer;

/** Starts the stand-in backend (stubs/server) with fresh state on the port the app's api_base_url setting names. */
final class TestServer {

    private TestServer() {
    }

    static Backend start() throws IOException {
        return StandInServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
    }
}
