package com.fenrevex.zerodiners.jobs;

import android.content.Intent;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;

import java.nio.charset.StandardCharsets;

/** Steps shared by the shopping tests (jobs 8 to 12): the points balance, the points login, the way to a product. */
abstract class ShopTestBase extends AppTest {

    /** The points balance the credits service gives the logged-in user, e.g. "1,000.00". */
    String creditsBalance() {
        String json = new String(fetch(server.url() + "credits/balance"), StandardCharsets.UTF_8);
        return json.replaceAll(".*\"sc_credit\":\"([^\"]*)\".*", "$1");
    }

    /** Logs in with the seed points account through the login screen's points entry; ends on MainActivity. */
    void startWithPointsAccount() {
        startApp();
        device.start(new Intent(device.top(), LoginActivity.class));
        device.click("iv_login_jifen");
        device.type("ed_phone", "P10001");
        device.type("ed_psw", "pt1234");
        device.click("tv_login");
        if (!device.waitFor(() -> device.top() instanceof MainActivity, 10000)) {
            throw new AssertionError("points login did not end on MainActivity:\n" + device.tree());
        }
    }

    /** Goes back to the main tabs, searches for the key and opens the first product found. */
    void openProduct(String key) {
        device.backTo(MainActivity.class);
        device.click("rl_shop");
        device.click("iv_search");
        device.type("et_search", key);
        device.click("tv_cancel");
        device.waitFor(() -> device.find("ll_layout") != null, 5000);
        device.click("ll_layout");
        device.settle(500);
    }
}
