package com.fenrevex.zerodiners.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.fenrevex.zerodiners.AppTest;
import org.junit.Test;

public class ExploreT5Test extends AppTest {
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
    void rows(String id) {
        AdapterView<?> l = device.find(id);
        View d = device.top().getWindow().getDecorView();
        System.out.println("decor " + d.getWidth() + "x" + d.getHeight() + " req=" + d.isLayoutRequested() + " attached=" + d.isAttachedToWindow() + " listreq=" + l.isLayoutRequested() + " screen=" + device.screen());
        if (false) for (View p = l; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) System.out.println("   " + p.getClass().getSimpleName() + " " + p.getWidth() + "x" + p.getHeight() + " m=" + p.getMeasuredHeight() + " vis=" + p.getVisibility());
        System.out.println("-- list " + id + " children " + l.getChildCount() + " h=" + l.getHeight());
        for (int i = 0; i < l.getChildCount(); i++) System.out.println("  row " + i + ": " + texts(l.getChildAt(i)));
    }
    @Test
    public void explore() {
        startLoggedIn();
        Backend b = new Backend(server.url());
        String order = b.buyAndPay("1001", "100101", 1, 0);
        System.out.println("ORDER " + order + " ship " + server.ship(order));
        b.api("collect/addCollect", "id", "1002");
        b.api("getCommodityInfo", "id", "1003");
        device.click("rl_person");
        device.find("rl_person_info").getRootView().findViewById(com.fenrevex.zerodiners.R.id.mainFragment).findViewById(com.fenrevex.zerodiners.R.id.rl_collect).performClick();
        device.settle(1500);
        rows("listView");
        device.idle(100); rows("listView");
        device.back();
        device.click("rl_zu_ji"); device.settle(1000); rows("listView"); device.back();
        device.click("rl_address"); device.settle(1000); rows("listView"); device.back();
        device.click("rl_msg"); device.settle(1000); rows("listview"); rows("listview_head");
        device.row("listview_head", 0);
        System.out.println(device.tree());
        rows("listview");
        device.back();
        device.row("listview_head", 1);
        System.out.println(device.tree());
        rows("listview");
        device.back();
        device.back();
        device.click("rl_asset"); device.settle(1000); rows("listview"); device.back();
    }
}
