/*
 * Tests for the address screens opened from the "me" tab. Addresses are created through the UI,
 * using the name, phone and area pickers, or seeded through the backend API. Each test then checks
 * the list rows on screen and the data the backend returns from address/list. rowText and
 * rowDefault read list rows by child index, pick drives one wheel picker, and openAddresses logs
 * in and opens the list.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.SelectLocationActivity;
import com.fenrevex.zerodiners.activity.person.AddAddressActivity;
import com.fenrevex.zerodiners.activity.person.EditAddressPhone;
import com.fenrevex.zerodiners.activity.person.MyAddressActivity;
import com.fenrevex.zerodiners.bean.GetHomeModel;
import com.fenrevex.zerodiners.utils.SpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;


import org.junit.Test;

/** Job 24: the addresses (list, add with the area pickers, edit, default, delete) from the me tab. */
public class AddressTest extends AppTest {

    /**
     * getChildAt counts the row views on screen, not adapter positions, so this holds only while
     * the list starts at its first item, as in these short lists.
     */
    private String rowText(int position, String id) {
        ListView list = device.view("listView");
        return ((TextView) list.getChildAt(position).findViewById(device.id(id))).getText().toString();
    }

    private boolean rowDefault(int position) {
        ListView list = device.view("listView");
        // The default marker is shown through the selected state of that row's view, not through
        // its text.
        return list.getChildAt(position).findViewById(device.id("ll_set_dafault")).isSelected();
    }

    private void openAddresses() {
        startLoggedIn();
        device.click("rl_person");
        device.click("rl_address");
        assertTrue(device.top() instanceof MyAddressActivity);
    }

    /** Opens the area picker of that row, turns its wheel by items and confirms. */
    private void pick(String row, int items) {
        device.click(row);
        View wheel = device.view("wheelView_alert");
        if (items > 0) {
            // Each item is a fifth of the wheel's height, and an upward drag moves it forward;
            // with a 500 px wheel and items 2 the drag is -200 px. Zero skips the drag and
            // confirms the first item.
            device.drag(wheel, 0, -items * wheel.getHeight() / 5f);
        }
        device.click("btnSubmit");
    }

    @Test
    public void addressIsAddedWithTheAreaPickersThenEdited() {
        openAddresses();
        // A new account has no addresses, so the empty view must show before anything is added.
        assertTrue(device.waitFor(() -> device.view("ll_none_acollect").getVisibility() == View.VISIBLE, 5000));
        device.click("tv_add_address");
        assertTrue(device.top() instanceof AddAddressActivity);
        // Saving with no name must stop at the first missing field, shown as a toast.
        device.click("rl_right1");
        assertEquals("请输入收货人姓名", device.newToast());
        device.type("edit_name", "李四");
        device.click("rl_phone");
        assertTrue(device.top() instanceof EditAddressPhone);
        device.type("ed_phone", "13911112222");
        device.click("rl_right1");
        // The phone screen returns it with the default "+86" area code.
        assertEquals("+86 13911112222", device.text("tv_phone"));

        device.click("tv_select_city");
        // The city picker refuses to open until a province has been chosen, so the pickers must
        // run province, city, district.
        assertEquals("请选择省份", device.newToast());
        // Wheel steps 2, 1, 0 give the province, city and district checked on the next line.
        pick("tv_select_province", 2);
        pick("tv_select_city", 1);
        pick("tv_select_district", 0);
        assertEquals("广东省 深圳市 福田区", device.text("tv_province") + " " + device.text("tv_city") + " " + device.text("tv_district"));
        device.type("edit_detail_address", "科技园 1 号");
        device.click("rl_right1");

        // Saving returns to the list; the first address of an account is shown as the default.
        assertTrue(device.waitFor(() -> device.top() instanceof MyAddressActivity && ((ListView) device.view("listView")).getChildCount() == 1, 5000));
        assertEquals("李四", rowText(0, "tv_name"));
        assertEquals("中国大陆 广东省 深圳市 福田区", rowText(0, "tv_shiqu"));
        assertTrue(rowDefault(0));

        // Editing opens the same add screen filled from the row, so only the district is picked
        // again (step 2 this time).
        device.tapInRow("listView", 0, "ll_edit_address");
        assertTrue(device.top() instanceof AddAddressActivity);
        assertEquals("深圳市", device.text("tv_city"));
        pick("tv_select_district", 2);
        device.type("edit_detail_address", "科技园 2 号");
        device.click("rl_right1");
        assertTrue(device.waitFor(() -> device.top() instanceof MyAddressActivity && rowText(0, "tv_address").equals("科技园 2 号"), 5000));
        assertEquals("中国大陆 广东省 深圳市 南山区", rowText(0, "tv_shiqu"));

        // The backend must hold one address, not two, so the edit updated it instead of adding
        // one.
        JsonArray kept = api("address/list", "country", "").getAsJsonArray("data");
        assertEquals(1, kept.size());
        assertEquals("南山区", kept.get(0).getAsJsonObject().get("district").getAsString());
        assertEquals("+86 13911112222", kept.get(0).getAsJsonObject().get("cellphone").getAsString());
    }

    @Test
    public void defaultMovesAndADeletedAddressGoes() {
        startLoggedIn();
        for (String name : new String[]{"王五", "赵六"}) {
            api("address/set", "addressId", "", "receiverName", name, "cellphone", "+86 13900000000", "country", "中国大陆",
                    "province", "北京市", "city", "北京市", "district", "东城区", "address", "长安街 1 号", "isDefault", "1");
        }
        device.click("rl_person");
        device.click("rl_address");
        assertTrue(device.waitFor(() -> ((ListView) device.view("listView")).getChildCount() == 2, 5000));
        assertEquals("王五", rowText(0, "tv_name"));
        assertTrue(rowDefault(0));

        // Moving the default to row 1 must clear it from row 0.
        device.tapInRow("listView", 1, "ll_set_dafault");
        assertTrue(device.waitFor(() -> rowDefault(1), 5000));
        assertFalse(rowDefault(0));

        // Deleting the first row needs the confirm dialog; the backend then keeps only 赵六 with
        // isDefault 2.
        device.tapInRow("listView", 0, "ll_del_address");
        device.click("btn_text2");
        assertTrue(device.waitFor(() -> ((ListView) device.view("listView")).getChildCount() == 1, 5000));
        assertEquals("赵六", rowText(0, "tv_name"));
        JsonArray kept = api("address/list", "country", "").getAsJsonArray("data");
        assertEquals(1, kept.size());
        JsonObject left = kept.get(0).getAsJsonObject();
        assertEquals("赵六", left.get("receiverName").getAsString());
        assertEquals(2, left.get("isDefault").getAsInt());
    }

    @Test
    public void addressIsEditedWithoutAStoredCountryList() {
        startLoggedIn();
        addAddress("中国大陆", "科技园 1 号", true);
        device.click("rl_person");
        device.click("rl_address");
        assertTrue(device.waitFor(() -> ((ListView) device.view("listView")).getChildCount() == 1, 5000));
        // as when the home page could not load the countries
        SpManager.getInstance().remove(SpManager.KEY_COUNTRY_LIST);
        device.tapInRow("listView", 0, "ll_edit_address");
        assertTrue(device.top() instanceof AddAddressActivity);
        assertEquals("深圳市", device.text("tv_city"));
        device.type("edit_detail_address", "科技园 2 号");
        device.click("rl_right1");
        assertTrue(device.waitFor(() -> device.top() instanceof MyAddressActivity && rowText(0, "tv_address").equals("科技园 2 号"), 5000));
        assertEquals("中国大陆 广东省 深圳市 南山区", rowText(0, "tv_shiqu"));
    }

    @Test
    public void foreignAddressNeedsNoAreaAndTheAreaCodeMustBeKnown() {
        openAddresses();
        device.click("tv_add_address");
        device.click("rl_select_country");
        assertTrue(device.top() instanceof SelectLocationActivity);
        // the list is sorted behind the loading dialog: positions hold once the dialog is gone
        assertTrue(device.waitFor(() -> device.find("list") != null && ((ListView) device.find("list")).getCount() > 0, 5000));
        ListView countries = device.find("list");
        // The position of 日本 is found by scanning the items, since it depends on the sort.
        int japan = 0;
        while (!"日本".equals(((GetHomeModel.Country) countries.getItemAtPosition(japan)).ch)) {
            japan++;
        }
        device.row("list", japan);
        // Choosing a country other than mainland China hides the province picker, so saving needs
        // no area.
        assertEquals(View.GONE, device.view("tv_select_province").getVisibility());

        device.type("edit_name", "田中");
        device.click("rl_phone");
        // An unknown area code (999) is refused, and the phone screen stays on top; 81 is accepted
        // and shown with the number.
        device.type("edit_area_code", "999");
        device.type("ed_phone", "9012345678");
        device.click("rl_right1");
        assertEquals("区号错误", device.newToast());
        assertTrue(device.top() instanceof EditAddressPhone);
        device.type("edit_area_code", "81");
        device.click("rl_right1");
        assertEquals("+81 9012345678", device.text("tv_phone"));
        device.type("edit_detail_address", "東京都千代田区 1-1");
        device.click("rl_right1");

        assertTrue(device.waitFor(() -> device.top() instanceof MyAddressActivity && ((ListView) device.view("listView")).getChildCount() == 1, 5000));
        JsonObject kept = api("address/list", "country", "").getAsJsonArray("data").get(0).getAsJsonObject();
        // The backend stores the country by its English name and an empty province.
        assertEquals("Japan", kept.get("country").getAsString());
        assertEquals("", kept.get("province").getAsString());
    }
}
