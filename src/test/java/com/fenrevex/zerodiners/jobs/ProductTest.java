/*
 * Covers the product page: collecting, the image viewer, choosing a sku and count, and the stock
 * and per-buyer limits. It also covers the comments page's paging and refresh, the pictures on
 * each comment row, and a session that ends while browsing. After UI actions the backend state is
 * read back through api. Comments are seeded through commentOnABoughtMask, which takes an order
 * through payment, shipping and receipt on the backend before commenting.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.CommodityDetailCommentActivity;
import com.fenrevex.zerodiners.activity.ShoppingCarActivity;
import com.fenrevex.zerodiners.activity.ShowImagesActivity;
import com.fenrevex.zerodiners.activity.login.LoginActivity;
import com.fenrevex.zerodiners.bean.CommentListModel.CommentItem;

import org.junit.Test;

/** Jobs 8 (product page) and 9 (product comments). */
public class ProductTest extends ShopTestBase {

    @Test
    public void productPageCollectsShowsImagesAndAddsTheChosenSkuToTheCart() {
        startLoggedIn();
        openProduct("补水");
        assertEquals("玻尿酸补水面膜", device.text("commodity_detail_name"));
        assertEquals("¥59.00", device.text("price"));
        // what a points member's order takes off for one, with all usable points
        assertEquals("积分可抵扣¥1.00", device.text("points_number"));

        device.click("collect");
        assertEquals("收藏成功", device.newToast());
        assertEquals("已收藏", device.text("collect"));
        assertTrue(api("collect/getList", "time", "").toString().contains("\"ware_id\":\"1001\""));
        device.click("collect");
        assertEquals("收藏", device.text("collect"));
        // Collecting is a toggle: the second click removes 1001 from the backend's collect list.
        assertFalse(api("collect/getList", "time", "").toString().contains("1001"));

        device.click("add_to_shopping_car");
        device.tap("20片装");
        device.click("add_count");
        device.click("add_count");
        assertEquals("3", device.text("buy_count_text"));
        assertEquals("¥109.00", device.text("price"));
        device.click("sure");
        assertEquals("已加入购物车", device.newToast());
        assertEquals("3", device.text("shopping_car_number"));
        // The cart holds 3 of sku 100102, the 20-piece option chosen above, with its stock of 20.
        assertTrue(api("shoppingCart/list").toString().contains("\"joinCount\":\"3\",\"stock\":\"20\",\"skuId\":\"100102\""));

        device.click("title_right_image");
        assertTrue(device.top() instanceof ShoppingCarActivity);
        assertEquals("3", device.text("buy_count_text"));
        device.click("rl_left");
        device.click("title_text_detail");
        device.click("image");
        assertTrue(device.top() instanceof ShowImagesActivity);
        assertEquals("1/3", device.text("title"));
    }

    @Test
    public void outOfStockSkuAndGroupBuyLimitAreRefused() {
        startLoggedIn();
        openProduct("收纳");
        device.click("add_to_shopping_car");
        device.click("sure");
        assertEquals("库存不足", device.newToast());
        // The cart badge stays hidden because nothing was added.
        assertEquals(View.GONE, device.find("shopping_car_number").getVisibility());

        // 每日坚果礼盒: each buyer may take 2
        openProduct("坚果");
        device.click("add_to_shopping_car");
        assertEquals("每人限购2件", device.text("limit"));
        device.click("add_count");
        // After one add_count the count reaches the limit of 2 and the button is disabled, so the
        // next click leaves the count at 2.
        assertFalse(device.find("add_count").isEnabled());
        device.click("add_count");
        assertEquals("2", device.text("buy_count_text"));
        device.click("sure");
        assertEquals("已加入购物车", device.newToast());
        device.click("add_to_shopping_car");
        device.click("sure");
        // With 2 already in the cart, any further add goes past the limit and is refused.
        assertEquals("超出限购数量", device.newToast());

        String cart = api("shoppingCart/list").toString();
        assertTrue(cart.contains("\"joinCount\":\"2\",\"stock\":\"100\",\"skuId\":\"100301\""));
        assertFalse(cart.contains("100801"));
    }

    @Test
    public void commentsPageLoadsMoreAfterTheFirstPageAndRefreshStartsOver() {
        startLoggedIn();
        openProduct("坚果");
        assertEquals("（12）", device.text("title_comment_count"));
        device.click("more_comments");
        assertTrue(device.top() instanceof CommodityDetailCommentActivity);
        ListView list = device.find("listView");
        // comments drops the header and footer rows, so 10 comments load on the first page.
        assertEquals(10, comments(list));

        device.click("xlistview_footer_content");
        // Tapping the footer loads the remaining 2 of the 12 comments.
        assertEquals(12, comments(list));
        // Position 0 is the pull header, so comments sit at positions 1 to 12 and 12 is the last
        // one.
        assertEquals("还会再来。", ((CommentItem) list.getItemAtPosition(12)).content);

        device.rowAt(list, 0); // back at the top: the footer was tapped at the bottom
        device.pull(list, true);
        device.settle(900);
        // A refresh replaces the list with the first page again: 10 comments, not 22.
        assertEquals(10, comments(list));
        assertEquals("坚果很新鲜，独立包装方便。", ((CommentItem) list.getItemAtPosition(1)).content);

        // with the network gone, a refresh ends instead of loading on
        server.stop();
        device.pull(list, true);
        device.settle(900);
        // The header falls back to its idle pull text instead of staying in the refreshing state.
        assertEquals("下拉刷新", device.text("xlistview_header_text"));
    }

    @Test
    public void aCommentRowShowsOnlyItsOwnPictures() {
        startLoggedIn();
        String img = server.url() + "img/sku/";
        // The three picture URLs are joined with "@_@" and served by the test server.
        commentOnABoughtMask(img + "100101.png@_@" + img + "100102.png@_@" + img + "100103.png");
        openProduct("补水");
        device.click("more_comments");
        ListView list = device.find("listView");
        // Row 1 is the first comment and has its third picture shown.
        assertTrue(device.rowAt(list, 1).findViewById(R.id.image2).isShown());

        // a newer comment with one picture takes that row on a refresh
        commentOnABoughtMask(img + "100101.png");
        device.pull(list, true);
        device.settle(900);
        View row = device.rowAt(list, 1);
        // After the refresh the newer one-picture comment sits in row 1, so only image0 may show,
        // and the pictures the row had before must be hidden.
        assertTrue(row.findViewById(R.id.image0).isShown());
        assertFalse(row.findViewById(R.id.image1).isShown());
        assertFalse(row.findViewById(R.id.image2).isShown());
    }

    /** A comment with those pictures ("@_@" between them) on a mask bought, paid, shipped and received, through the backend. */
    private void commentOnABoughtMask(String pictures) {
        String orderId = buyAndPay("1001", "100101", 1, 0);
        server.ship(orderId);
        api("order/confirmReceiveCommodity", "orderId", orderId);
        // The first line of the order's commodityData gives the orderAttrId that the comment is
        // attached to.
        String line = api("order/getOrderInfo", "orderId", orderId).getAsJsonObject("data").getAsJsonArray("commodityData")
                .get(0).getAsJsonObject().get("orderAttrId").getAsString();
        api("order/submitComment", "orderId", orderId, "orderAttrId", line, "ware_id", "1001", "content", "有图",
                "urls", pictures, "star_count", "5", "isAnonymous", "1");
    }

    @Test
    public void sessionOverOnTheCommentsPageBringsBackTheOneMainScreenUnderTheLogin() {
        startApp();
        // The main screen from before the session ended is kept, so assertSame can check that
        // logging in returns to that same instance rather than a new one.
        Activity main = device.top();
        openProduct("坚果");
        device.click("more_comments");
        device.click("collect");
        // Collecting with an ended session gives the login-again toast, and the half-second idle
        // lets the login screen open.
        assertEquals("账号已在别处登录或登录已过期，请重新登录", device.newToast());
        device.idle(500);
        assertTrue(device.top() instanceof LoginActivity);
        logIn();
        assertSame(main, device.top());
        assertTrue(device.find("rl_shop").isSelected());
        assertNotNull(device.find("elistview"));
    }

    /** Comment rows: the list's rows less its pull header and load-more footer. */
    private static int comments(ListView list) {
        // For example, a header, 10 comments and a footer give getCount 12, and 12 - 2 = 10.
        return list.getCount() - 2;
    }
}
