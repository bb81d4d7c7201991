package com.fenrevex.zerodiners.jobs;

import com.fenrevex.zerodiners.utils.SpManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The backend's HTTP API as the app calls it (form POSTs under /api/, with the logged-in user's token), for
 * tests that set up or read what the screens do not show.
 */
final class AsUser {
    private final String base;

    AsUser(String base) {
        this.base = base;
    }

    /** POSTs name with the given key, value pairs as the user logged in on the device; the answer as JSON. */
    JsonObject api(String name, String... keyValues) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(base + "api/" + name).post(form.build())
                .header("token", SpManager.getInstance().getString(SpManager.TOKEN, ""))
                .header("customer-id", SpManager.getInstance().getString(SpManager.SHOPFRIENDUSERID, "")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The profile the backend keeps for that account (its login answer's data). */
    JsonObject profile(String phone, String password) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes())) {
            md5.append(String.format("%02x", b));
        }
        return api("login/login", "countryCode", "86", "cellphone", phone, "password", md5.toString()).getAsJsonObject("data");
    }

    /** Buys count of the sku with credits (1/100 points, 0 for none) and pays it, as the app does after a paid SDK answer. */
    String buyAndPay(String wareId, String skuId, int count, long credits) {
        api("address/set", "addressId", "", "receiverName", "张三", "cellphone", "+86 13900000000", "country", "中国大陆",
                "province", "北京市", "city", "北京市", "district", "东城区", "address", "长安街 1 号", "isDefault", "2");
        String item = "[{\"ware_id\":\"" + wareId + "\",\"sku_id\":\"" + skuId + "\",\"count\":\"" + count + "\",\"attrJson\":\"\"}]";
        JsonObject data = api("order/getOrderData", "condition", item, "addressId", "").getAsJsonObject("data");
        long cash = data.get("wareTax").getAsLong();
        for (com.google.gson.JsonElement g : data.getAsJsonArray("commodityInfo")) {
            cash += g.getAsJsonObject().get("freight").getAsLong();
            for (com.google.gson.JsonElement c : g.getAsJsonObject().getAsJsonArray("commodityData")) {
                cash += c.getAsJsonObject().get("price").getAsLong() * c.getAsJsonObject().get("joinCount").getAsLong();
            }
        }
        if (credits > 0) {
            cash -= data.get("useCredits2RMB").getAsLong() * credits / data.get("credits").getAsLong();
        }
        String address = data.getAsJsonObject("addressInfo").get("addressId").getAsString();
        JsonObject created = api("order/createOrder", "commodityInfo", "[{\"commodityInfo\":" + item + ",\"memo\":\"\"}]",
                "addressId", address, "payCash", String.valueOf(cash), "payCredits", String.valueOf(credits));
        String snfId = created.getAsJsonObject("result").get("snfId").getAsString();
        if (credits > 0) {
            api("pay/lockCredits", "snfId", snfId, "amount", String.valueOf(credits));
        }
        api("order/waitSellerConfirm", "snfId", snfId);
        return api("order/getOrderList", "type", "", "orderDate", "").getAsJsonArray("data").get(0).getAsJsonObject().get("orderId").getAsString();
    }
}
