/*
 * Opens the profile from the me tab and edits the nickname, sex, birthday and avatar. Each result
 * is checked on screen and in the profile the backend returns when the same account logs in again
 * through api. profile sends the password as a lowercase hex MD5 digest in that login call.
 * Nickname saving goes through saveNickname, which does not wait, so each caller waits for its own
 * result.
 */
package com.fenrevex.zerodiners.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenrevex.zerodiners.AppTest;
import com.fenrevex.zerodiners.activity.MainActivity;
import com.fenrevex.zerodiners.activity.person.ClipActivity;
import com.fenrevex.zerodiners.activity.person.EditUserContentActivity;
import com.fenrevex.zerodiners.activity.person.PersonInfoSetActivity;
import com.fenrevex.zerodiners.activity.person.SelectPhotoAsHeadActivity;
import com.fenrevex.zerodiners.utils.SpManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the profile (nickname, sex, birthday, avatar) from the me tab, kept by the backend. */
public class ProfileTest extends AppTest {

    /** The profile the backend keeps for that account (its login answer's data). */
    private JsonObject profile(String phone, String password) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes())) {
            // "%02x" writes each byte as two lowercase hex digits, so the 16-byte digest becomes
            // 32 characters; getBytes uses the platform's default charset.
            md5.append(String.format("%02x", b));
        }
        return api("login/login", "countryCode", "86", "cellphone", phone, "password", md5.toString()).getAsJsonObject("data");
    }

    private void openProfile() {
        startLoggedIn();
        device.click("rl_person");
        device.click("rl_person_info");
        assertTrue(device.top() instanceof PersonInfoSetActivity);
    }

    private void saveNickname(String name) {
        device.click("rl_select_name");
        assertTrue(device.top() instanceof EditUserContentActivity);
        device.type("edit_name", name);
        // The save is not waited for here; callers wait for the screen text or a toast.
        device.click("rl_right1");
    }

    @Test
    public void nicknameSexAndBirthdayAreSaved() throws Exception {
        openProfile();
        saveNickname("零食达人");
        assertTrue(device.waitFor(() -> device.text("tv_user_nick_name").equals("零食达人"), 5000));

        device.click("rl_select_sex");
        device.click("text1");
        // The first choice, text1, gives 男 on screen, which the backend keeps as sex "1".
        assertTrue(device.waitFor(() -> device.text("tv_user_sex").equals("男"), 5000));

        device.click("rl_select_birthday");
        // The picker opens on the stored birthday; dragging the year wheel by 300 pixels changes
        // it, and the text shown after the drag is what gets saved.
        assertEquals("1995/06/18", device.text("time_tv"));
        device.drag(device.view("year"), 0, 300);
        String picked = device.text("time_tv");
        assertNotEquals("1995/06/18", picked);
        device.click("confirm");
        assertTrue(device.waitFor(() -> device.text("tv_birthday").equals(picked), 5000));

        JsonObject kept = profile(PHONE, PASSWORD);
        assertEquals("零食达人", kept.get("nickName").getAsString());
        assertEquals("1", kept.get("sex").getAsString());
        // The backend keeps the birthday in the same yyyy/MM/dd form the picker shows.
        assertEquals(picked, kept.get("birthday").getAsString());
        device.backTo(MainActivity.class);
        assertEquals("零食达人", device.text("tv_nick_name"));
    }

    @Test
    public void nicknameMustBeGivenAndFree() throws Exception {
        openProfile();
        // A nickname of two spaces counts as empty; the toast comes and the edit screen stays
        // open.
        saveNickname("  ");
        assertEquals("昵称不能为空", device.newToast());
        assertTrue(device.top() instanceof EditUserContentActivity);
        device.back();

        saveNickname("积分会员");
        // A nickname the backend already holds is refused, and both the screen and the backend
        // keep "小零".
        assertTrue(device.waitFor(() -> "该昵称已存在".equals(device.newToast()), 5000));
        assertEquals("小零", device.text("tv_user_nick_name"));
        assertEquals("小零", profile(PHONE, PASSWORD).get("nickName").getAsString());
    }

    @Test
    public void avatarFromTheGalleryIsClippedUploadedAndSaved() throws Exception {
        openProfile();

        device.click("rl_select_icon");
        device.click("text2");
        assertTrue(device.top() instanceof SelectPhotoAsHeadActivity);
        // The first picture in the gallery grid is picked.
        device.tapInRow("gridView", 0, "image");
        device.click("rl_right1");
        assertTrue(device.top() instanceof ClipActivity);
        device.click("save");
        assertTrue(device.top() instanceof PersonInfoSetActivity);
        // The icon URL is saved in SpManager only once the upload is done, so the test waits for
        // it to appear, for up to 10 seconds.
        assertTrue(device.waitFor(() -> !SpManager.getInstance().getString(SpManager.PERSONICON, "").isEmpty(), 10000));

        String icon = SpManager.getInstance().getString(SpManager.PERSONICON, "");
        assertEquals(icon, profile(PHONE, PASSWORD).get("icon").getAsString());
        File[] clipped = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "avatar").listFiles();
        assertEquals(1, clipped.length);
        // Exactly one clipped file lies in the app's external "avatar" folder, and its bytes match
        // what the saved icon URL serves.
        assertArrayEquals(Files.readAllBytes(Paths.get(clipped[0].getPath())), fetch(icon));
    }
}
