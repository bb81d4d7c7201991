package com.fenrevex.zerodiners.jobs;

import android.view.View;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Base of the shop-side job tests: the shown tab, a server that is down. */
public abstract class ShopFrontTest extends AppTest {

    /** The text of the view with that id within the given view. */
    protected String text(View within, String id) {
        return ((TextView) within.findViewById(device.id(id))).getText().toString();
    }

    /** The view of the main tab that shows now. */
    protected View tab() {
        return ((MainActivity) device.top()).currentFragment.getView();
    }

    /** Points the app at a server that answers every request with HTTP 503, as one down for maintenance does; stop it at the end. */
    protected HttpServer serverAnswering503() throws IOException {
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        System.setProperty("zerodiners.base.url", "http://127.0.0.1:" + down.getAddress().getPort() + "/");
        return down;
    }
}
