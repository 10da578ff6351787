/*
 * Robolectric tests for the devices tab and the screens reached from it: the list and its
 * refreshes, opening device plugins, rename and delete through the long-press sheet, sharing by QR
 * code, the share managers and try mode. Server state is set through direct HTTP calls, where
 * data() fails the test on a non-zero code, and extra accounts from token() own devices or receive
 * shares while the app itself logs in with logIn. The screens are then driven by clicks and pulls,
 * and results are read from list rows, toasts and started intents. Some steps sleep for real time,
 * because the screens ignore a second tap within one second.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.plugin.core.PluginLoader;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Category;
import com.talvefen.p_10bf_0.ui.activity.CategoryDeviceListActivity_;
import com.talvefen.p_10bf_0.ui.activity.CategoryTypeActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.p_10bf_0.ui.activity.MyShareDevicesActivity_;
import com.talvefen.p_10bf_0.ui.activity.ShareDevicesManagerActivity_;
import com.talvefen.p_10bf_0.ui.activity.VirtualExperienceActivity_;
import com.talvefen.p_10bf_0.ui.adapter.MyShareAdapter;
import com.talvefen.p_10bf_0.util.zxing.CaptureActivity_;
import com.talvefen.sdk.bean.SmartDevice;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.service.IPushCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Devices tab, device plugins, rename, delete, share by QR code, scan, share managers, try mode. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static final String PW = "pw123456";
    /**
     * The action of the plugin the 1076 cooker devices in these tests open; the server installs it
     * at version 1.0.2.
     */
    private static final String COOKER_PLUGIN = "com.talvefen.plugin.1076.1";

    /**
     * Posts the form and fails with the whole answer as the message unless its code is 0; returns
     * the answer's data object.
     */
    private static JSONObject data(String path, String form) throws Exception {
        JSONObject answer = JSON.parseObject(http("POST", path, form));
        assertEquals(answer.toString(), 0, answer.getIntValue("code"));
        return answer.getJSONObject("data");
    }

    /** Another phone's new account; its token. */
    private static String token(String mobile) throws Exception {
        newUser(mobile, PW);
        // Logs in over HTTP, not through the app, so the app's own login is left alone.
        return data("/api/user/login", "user_mobile=" + mobile + "&password=" + PW).getString("token");
    }

    /**
     * Only the title is URL-encoded, as the titles here are Chinese text; the other values are put
     * in as they are.
     */
    private static void addDevice(String token, String id, String company, String type, String title) throws Exception {
        data("/api/device/add", "token=" + token + "&device_id=" + id + "&company_id=" + company + "&type=" + type
                + "&title=" + URLEncoder.encode(title, "UTF-8"));
    }

    /**
     * The owner's current share code for the device, the text that scan() accepts.
     */
    private static String shareCode(String ownerToken, String deviceId) throws Exception {
        return data("/api/device/share/barcode", "token=" + ownerToken + "&device_id=" + deviceId).getString("bar_code");
    }

    /**
     * Makes the user a holder of a share of the device, as if the code had been scanned.
     */
    private static void scan(String userToken, String code) throws Exception {
        data("/api/device/share/scan", "token=" + userToken + "&bar_code=" + code);
    }

    /**
     * Clicks a bottom tab and runs idle() before looking up the fragment's view by tag; the view
     * can still be null if the fragment has not created it.
     */
    private static View tab(FragmentActivity main, int tabId, String tag) {
        main.findViewById(tabId).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static View devicesTab(FragmentActivity main) {
        return tab(main, R.id.devices, "mDevicesFragment");
    }

    /** The devices tab's list once it shows n devices. */
    private static ListView devices(FragmentActivity main, int n) throws Exception {
        ListView list = devicesTab(main).findViewById(R.id.deviceListView);
        waitFor(() -> count(list) == n);
        return list;
    }

    /** A row as the list draws it. */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The row's title and status joined by a space, for example "电饭煲 在线".
     */
    private static String rowText(ListView list, int i) {
        View row = row(list, i);
        return ((TextView) row.findViewById(R.id.deviceItemLabelTitle)).getText() + " "
                + ((TextView) row.findViewById(R.id.deviceItemStatus)).getText();
    }

    /** The row showing the name (category and type lists). */
    private static int rowNamed(ListView list, String name) {
        for (int i = 0; i < count(list); i++) {
            TextView title = row(list, i).findViewById(R.id.deviceItemLabelTitle);
            // Category rows have a deviceItemLabelTitle view; type rows don't, and their name is
            // read from the name view instead.
            if (title == null) {
                title = row(list, i).findViewById(R.id.name);
            }
            if (name.contentEquals(title.getText())) {
                return i;
            }
        }
        // Fails with the missing name as the message.
        throw new AssertionError(name);
    }

    /**
     * 0 before any adapter is set, so waits can check the list before its first load.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** Types a name into the rename dialog and presses OK. */
    private static void rename(AlertDialog dialog, String name) {
        // The dialog's first EditText is taken as the name field.
        findFirst(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Two taps on a device within a second count as one (the screens read the real time). */
    private static void afterASecond() throws Exception {
        // 1001 ms clears the one-second window by a millisecond.
        Thread.sleep(1001);
        idle();
    }

    /**
     * Returns null while no code can be read yet, so waits can keep calling it until the code
     * shows.
     */
    private static String decodeQr(ImageView view) {
        try {
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // k is 200 / w in integer division, at least 1: a 50-pixel-wide bitmap gives k = 4,
            // while one 200 or more pixels wide keeps k = 1.
            int w = bitmap.getWidth(), h = bitmap.getHeight(), k = Math.max(1, 200 / w);
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            // a small code (the view not measured yet) is enlarged k times for the reader
            int[] big = new int[w * k * h * k];
            for (int i = 0; i < big.length; i++) {
                // Each enlarged pixel maps back to its source pixel at row (i / (w*k)) / k and
                // column (i % (w*k)) / k; with w = 2 and k = 2, index 5 is enlarged row 1, column
                // 1, which comes from source pixel 0.
                big[i] = pixels[(i / (w * k)) / k * w + (i % (w * k)) / k];
            }
            RGBLuminanceSource source = new RGBLuminanceSource(w * k, h * k, big);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** A camera preview frame (NV21, 640x480) showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // A 300 by 300 matrix, so the frame has to be at least that size.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full Y plane and a half-size chroma plane, width*height*3/2 bytes; for 640
        // by 480 that is 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Every byte starts at 0xff, so the Y plane is white wherever no module is drawn.
        Arrays.fill(nv21, (byte) 0xff);
        // Centres the code: for 640 by 480, left is 170 and top is 90.
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Only the Y plane is written; each dark module becomes black luma.
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void listIsEmptyThenReloadsOnPullAndOnPush() throws Exception {
        start();
        String token = logIn("13906000001", PW);
        View tab = devicesTab(open(MainActivity_.class));
        ListView list = tab.findViewById(R.id.deviceListView);
        // An account with no devices shows the second pull view, the empty state, instead of the
        // list.
        waitFor(() -> shown(tab, R.id.deviceListPullView2));
        Thread.sleep(300); // the second of the two first loads
        idle();
        assertFalse(shown(tab, R.id.deviceListPullView));

        addDevice(token, "D13906000001a", "1076", "1", "电饭煲");
        // Pulling the empty-state view reloads; once a device is there, the list view comes back
        // and the empty view hides.
        pull(tab.findViewById(R.id.deviceListPullView2), 600);
        waitFor(() -> count(list) == 1);
        assertTrue(shown(tab, R.id.deviceListPullView));
        assertFalse(shown(tab, R.id.deviceListPullView2));
        assertEquals("电饭煲 在线", rowText(list, 0));

        addDevice(token, "D13906000001b", "1076", "2", "插座");
        // An admin push with option_code -1 for this user makes the tab load its list again, with
        // no pull.
        data("/admin/push", "mobile=13906000001&option_code=-1&device_id=D13906000001b");
        waitFor(() -> count(list) == 2);
    }

    @Test
    public void listIsSortedByCompanyThenTypeWithOnlineState() throws Exception {
        start();
        String token = logIn("13906000002", PW);
        addDevice(token, "D13906000002a", "1076", "3", "压力锅");
        addDevice(token, "D13906000002b", "1076", "1", "电饭煲");
        addDevice(token, "D13906000002c", "1001", "2", "插座");
        // Marks device a offline on the server, so its row has to show the offline status.
        data("/admin/device/online", "device_id=D13906000002a&online=0");
        ListView list = devices(open(MainActivity_.class), 3);
        // Company 1001 sorts before 1076, and within 1076 type 1 comes before type 3, as the
        // expected order shows.
        assertEquals(Arrays.asList("插座 在线", "电饭煲 在线", "压力锅 离线"),
                Arrays.asList(rowText(list, 0), rowText(list, 1), rowText(list, 2)));
    }

    @Test
    public void tapOpensTheDevicesPluginAfterInstallingIt() throws Exception {
        start();
        String token = logIn("13906000003", PW);
        addDevice(token, "D13906000003a", "1076", "1", "电饭煲");
        addDevice(token, "D13906000003b", "1076", "2", "插座");
        data("/admin/device/online", "device_id=D13906000003b&online=0");
        FragmentActivity main = open(MainActivity_.class);
        ListView list = devices(main, 2);

        // Tapping an offline device only shows the offline toast.
        row(list, 1).performClick();
        assertEquals(str(R.string.offline), ShadowToast.getTextOfLatestToast());
        afterASecond();
        row(list, 0).performClick();
        Intent plugin = next(main);
        assertEquals(COOKER_PLUGIN, plugin.getAction());
        assertEquals("D13906000003a", ((SmartDevice) plugin.getSerializableExtra("device")).getDevice_id());
        // The tap installed the plugin at the server's version before starting it.
        assertTrue(PluginLoader.isInstalled(COOKER_PLUGIN, "1.0.2"));
    }

    @Test
    public void pluginStartsAtOnceOnlyWhenInstalledAtTheDevicesVersion() throws Exception {
        start();
        String token = logIn("13906000004", PW);
        addDevice(token, "D13906000004a", "1076", "1", "电饭煲");
        addDevice(token, "D13906000004b", "1001", "9", "没有插件");
        // The fake apk is a JSON file naming the plugin id with the older version 1.0.1;
        // installPlugin returning 0 shows it was accepted.
        File old = new File(app().getCacheDir(), "old.apk");
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(("{\"plugin_id\":\"" + COOKER_PLUGIN + "\",\"version\":\"1.0.1\"}").getBytes("UTF-8"));
        }
        assertEquals(0, PluginLoader.installPlugin(old.getPath()));
        FragmentActivity main = open(MainActivity_.class);
        ListView list = devices(main, 2);

        // another version installed: the server's plugin is installed first
        row(list, 1).performClick();
        // Nothing starts at once while another version is installed; next(main) then takes the
        // start that follows the install.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(COOKER_PLUGIN, next(main).getAction());
        assertTrue(PluginLoader.isInstalled(COOKER_PLUGIN, "1.0.2"));
        // now at the device's version: it starts at once
        afterASecond();
        row(list, 1).performClick();
        assertEquals(COOKER_PLUGIN, shadowOf(main).getNextStartedActivity().getAction());
        // the server has no plugin for this device
        afterASecond();
        row(list, 0).performClick();
        // Type 9 of company 1001 has no plugin on the server, so the install fails with a toast
        // and nothing starts.
        waitToast(str(R.string.install_fail));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void longPressOffersSharedDevicesDeleteOnlyAndRenamesAndDeletes() throws Exception {
        start();
        String owner = token("13906000031");
        // Another account owns this device and shares it, so it shows in this user's list as a
        // shared device.
        addDevice(owner, "D13906000031a", "1076", "2", "朋友的插座");
        String token = logIn("13906000005", PW);
        addDevice(token, "D13906000005a", "1076", "1", "电饭煲");
        scan(token, shareCode(owner, "D13906000031a"));
        ListView list = devices(open(MainActivity_.class), 2);

        // Row 1 is the shared plug, as type 2 sorts after the cooker's type 1; its sheet offers
        // only delete.
        row(list, 1).performLongClick();
        assertEquals(Arrays.asList(str(R.string.delete_device)), sheet(null));
        row(list, 0).performLongClick();
        assertEquals(Arrays.asList(str(R.string.menu_share), str(R.string.delete_device), str(R.string.change_device_name)),
                sheet(str(R.string.change_device_name)));
        rename(ShadowAlertDialog.getLatestAlertDialog(), "厨房电饭煲");
        waitFor(() -> rowText(list, 0).equals("厨房电饭煲 在线"));
        assertEquals(str(R.string.change_device_name_success), ShadowToast.getTextOfLatestToast());

        // Deleting the shared device takes it off this user's list only; the server then lists one
        // device for the user.
        row(list, 1).performLongClick();
        sheet(str(R.string.delete_device));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.device_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("厨房电饭煲 在线", rowText(list, 0));
        assertEquals(1, JSON.parseObject(http("POST", "/api/superapp/device/list", "token=" + token))
                .getJSONArray("data").size());
    }

    @Test
    public void renameTakesOneToSeventeenCharacters() throws Exception {
        start();
        String token = logIn("13906000006", PW);
        addDevice(token, "D13906000006a", "1076", "1", "电饭煲");
        ListView list = devices(open(MainActivity_.class), 1);
        row(list, 0).performLongClick();
        sheet(str(R.string.change_device_name));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // An empty name and an 18-character one are both refused with the same toast, and the
        // dialog stays open.
        for (String bad : new String[]{"", "一二三四五六七八九十一二三四五六七八"}) {
            ShadowToast.reset();
            rename(dialog, bad);
            assertEquals(str(R.string.device_name_not_empty), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        rename(dialog, "一二三四五六七八九十一二三四五六七");
        assertFalse(dialog.isShowing());
        waitFor(() -> rowText(list, 0).equals("一二三四五六七八九十一二三四五六七 在线"));
    }

    @Test
    public void scanningAShareCodeAddsTheSharedDevice() throws Exception {
        start();
        String owner = token("13906000032");
        addDevice(owner, "D13906000032a", "1076", "3", "压力锅");
        String code = shareCode(owner, "D13906000032a");
        logIn("13906000007", PW);
        FragmentActivity main = open(MainActivity_.class);
        View tab = devicesTab(main);
        waitFor(() -> shown(tab, R.id.deviceListPullView2));

        // The tab's left header button starts the scanner for a result.
        tab.findViewById(R.id.left).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity_.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = open(scan.intent);
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // The preview's fake holder does not create a surface by itself, so the test calls each
        // surfaceCreated callback; the list is copied first in case a callback changes it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's preview size, so the screen reads it as a real frame.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("BAR_CODE"));

        // Handing the capture result back to the main screen adds the shared device to the list.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        ListView list = tab.findViewById(R.id.deviceListView);
        waitFor(() -> count(list) == 1);
        SmartDevice device = (SmartDevice) list.getAdapter().getItem(0);
        assertEquals("D13906000032a", device.getDevice_id());
        assertEquals("1", device.getMstype());
    }

    @Test
    public void shareShowsTheServersCodeAsQrAndRefreshes() throws Exception {
        start();
        String token = logIn("13906000008", PW);
        addDevice(token, "D13906000008a", "1076", "1", "电饭煲");
        FragmentActivity main = open(MainActivity_.class);
        ListView list = devices(main, 1);
        row(list, 0).performLongClick();
        sheet(str(R.string.menu_share));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("D13906000008a", intent.getStringExtra("deviceId"));

        Activity share = open(intent);
        ImageView qr = share.findViewById(R.id.iv_qrcode);
        // The QR image appears only after the server answers, so the test waits until it decodes.
        waitFor(() -> decodeQr(qr) != null);
        String first = decodeQr(qr);
        // Another user scans the first code; a refresh after that has to show a different code.
        scan(token("13906000037"), first);
        click(share, R.id.bt_reflesh);
        waitFor(() -> decodeQr(qr) != null && !first.equals(decodeQr(qr)));
        String second = decodeQr(qr);
        // Two minutes of main-looper time pass with no click, and the code has to change by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> decodeQr(qr) != null && !second.equals(decodeQr(qr)));

        click(share, R.id.tv_share_tip);
        assertEquals(str(R.string.share_devices_des), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(share, R.id.bt_share_devices_manager);
        Intent manager = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareDevicesManagerActivity_.class.getName(), manager.getComponent().getClassName());
        assertEquals("D13906000008a", manager.getStringExtra("deviceId"));
    }

    @Test
    public void shareManagerListsUsersAndCancelsShares() throws Exception {
        start();
        String token = logIn("13906000009", PW);
        addDevice(token, "D13906000009a", "1076", "1", "电饭煲");
        String u1 = token("13906000038"), u2 = token("13906000039");
        scan(u1, shareCode(token, "D13906000009a"));
        scan(u2, shareCode(token, "D13906000009a"));
        // The second user's id, which has to remain after the first user's share is cancelled.
        String u2Id = data("/api/user/info", "token=" + u2).getString("id");
        Intent intent = ShareDevicesManagerActivity_.intent(app()).deviceId("D13906000009a").get();
        Activity manager = open(intent);
        ListView list = manager.findViewById(R.id.share_list);
        waitFor(() -> count(list) == 2);

        row(list, 0).findViewById(R.id.bt_cancel_authorization).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals(u2Id, ((TextView) row(list, 0).findViewById(R.id.tv_account)).getText().toString());
        row(list, 0).findViewById(R.id.bt_cancel_authorization).performClick();
        // With no shares left the empty view shows and the list hides.
        waitFor(() -> shown(manager, R.id.deviceListPullView2));
        assertEquals(0, count(list));
        assertFalse(shown(manager, R.id.deviceListPullView));

        Configuration.setToken("expired"); // a failed load closes the wait dialog
        open(intent);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void mySharesListsDevicesWithTheirUsersAndCancels() throws Exception {
        start();
        String token = logIn("13906000010", PW);
        addDevice(token, "D13906000010a", "1076", "1", "电饭煲");
        addDevice(token, "D13906000010b", "1076", "2", "插座");
        String u1 = token("13906000040"), u2 = token("13906000041");
        // Only the first user gets a nickname, so the two child rows can be told apart.
        data("/api/user/change_info", "token=" + u1 + "&user_nickname=Ming");
        scan(u1, shareCode(token, "D13906000010a"));
        scan(u2, shareCode(token, "D13906000010a"));
        // Group 0, the cooker, gets two users and group 1, the plug, gets one.
        scan(u1, shareCode(token, "D13906000010b"));
        FragmentActivity main = open(MainActivity_.class);
        tab(main, R.id.mine, "mMineFragment").findViewById(R.id.rl_my_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyShareDevicesActivity_.class.getName(), intent.getComponent().getClassName());
        Activity shares = open(intent);
        ExpandableListView list = shares.findViewById(R.id.list);
        waitFor(() -> list.getExpandableListAdapter() != null);
        MyShareAdapter adapter = (MyShareAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("电饭煲", ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.title)).getText());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        // a row reused for a user without a nickname keeps no name of the user before
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("Ming", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("", ((TextView) adapter.getChildView(0, 1, true, row, list).findViewById(R.id.tv_account)).getText().toString());
        assertTrue(list.expandGroup(0));

        // Cancels the first user of group 0, leaving one.
        adapter.getChildView(0, 0, false, null, list).findViewById(R.id.bt_cancel_authorization).performClick();
        waitFor(() -> adapter.getChildrenCount(0) == 1);
        // Then cancels the only user of group 1 and then of group 0; a group with no users goes
        // away, so the count drops to group each time.
        for (int group = 1; group >= 0; group--) {
            adapter.getChildView(group, 0, true, null, list).findViewById(R.id.bt_cancel_authorization).performClick();
            // groups copies the loop variable, which the lambda can't capture as it changes.
            int groups = group;
            waitFor(() -> adapter.getGroupCount() == groups);
        }
        assertTrue(shown(shares, R.id.deviceListPullView2));
        assertFalse(shown(shares, R.id.deviceListPullView));
    }

    @Test
    public void tryModeOpensAVirtualDevicesPlugin() throws Exception {
        start();
        logIn("13906000011", PW);
        FragmentActivity main = open(MainActivity_.class);
        View tab = devicesTab(main);
        waitFor(() -> shown(tab, R.id.deviceListPullView2));
        tab.findViewById(R.id.bt_virtual_experience).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isDeviceTry", false));

        Activity categories = open(intent);
        assertEquals(str(R.string.virtual_experience), ((TextView) categories.findViewById(R.id.header_title)).getText());
        ListView list = categories.findViewById(R.id.smart_device_list);
        waitFor(() -> count(list) > 0);
        row(list, rowNamed(list, "厨房电器")).performClick();
        intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(CategoryDeviceListActivity_.class.getName(), intent.getComponent().getClassName());

        Activity types = open(intent);
        ListView typeList = types.findViewById(R.id.categoryListView);
        waitFor(() -> count(typeList) > 0);
        int cooker = rowNamed(typeList, "智能电饭煲");
        typeList.performItemClick(row(typeList, cooker), cooker, cooker);
        Intent plugin = next(types);
        assertEquals(COOKER_PLUGIN, plugin.getAction());
        // The try intent carries device-try and a fixed device with id 1076123456098765 and mstype
        // 2.
        assertTrue(plugin.getBooleanExtra("device-try", false));
        SmartDevice device = (SmartDevice) plugin.getSerializableExtra("device");
        assertEquals("1076123456098765", device.getDevice_id());
        assertEquals("2", device.getMstype());

        // The virtual experience screen's first row is a fixed device titled 测试, shown offline.
        Activity virtual = open(VirtualExperienceActivity_.class);
        assertEquals("测试 离线", rowText((ListView) virtual.findViewById(R.id.deviceListView), 0));
    }

    @Test
    public void deleteRemovesTheChosenDeviceAfterARefresh() throws Exception {
        start();
        String token = logIn("13906000012", PW);
        addDevice(token, "D13906000012a", "1076", "1", "电饭煲");
        addDevice(token, "D13906000012b", "1076", "2", "插座");
        ListView list = devices(open(MainActivity_.class), 2);
        row(list, 1).performLongClick();
        sheet(str(R.string.delete_device));
        // before the delete is confirmed, a refresh puts a new device first
        addDevice(token, "D13906000012c", "1001", "1", "电水壶");
        // The list's parent is the pull view that the refresh is pulled on.
        pull((View) list.getParent(), 600);
        waitFor(() -> count(list) == 3);
        // Confirming after the refresh deletes the plug that was long-pressed, not whatever row 1
        // is now; the new kettle of company 1001 now sorts first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(list) == 2);
        assertEquals("电水壶 在线, 电饭煲 在线", rowText(list, 0) + ", " + rowText(list, 1));
    }

    @Test
    public void aPushOrPluginInstallEndingAfterTheTabIsGoneDoesNotCrash() throws Exception {
        start();
        String token = logIn("13906000013", PW);
        addDevice(token, "D13906000013a", "1076", "1", "电饭煲");
        addDevice(token, "D13906000013b", "1001", "9", "没有插件");
        FragmentActivity main = open(MainActivity_.class);
        ListView list = devices(main, 2);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("mDevicesFragment");
        // The tab's push callback is read by reflection so it can be called from a worker thread.
        IPushCallback push = ReflectionHelpers.getField(tab, "mPushCallback");
        // a push comes in on another thread and both plugins start installing; the tab goes before they are handed on
        Executors.newSingleThreadExecutor().submit(() -> {
            push.onPush("{\"option_code\":-1}");
            return null;
        }).get();
        row(list, 0).performClick();
        // Sleeps past the one-second tap window before tapping the second device.
        Thread.sleep(1001);
        row(list, 1).performClick();
        // commitNow removes the tab at once, before either install finishes.
        main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        // The device with no plugin still fails with a toast, and the cooker plugin is still
        // started from the application context with no crash.
        waitToast(str(R.string.install_fail));
        Intent[] plugin = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (plugin[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(COOKER_PLUGIN, plugin[0].getAction());
    }

    @Test
    public void aFailedNextPageOfCategoriesIsAskedForAgain() throws Exception {
        start();
        Activity categories = open(CategoryTypeActivity_.class);
        ListView list = categories.findViewById(R.id.smart_device_list);
        waitFor(() -> count(list) == 3);
        Category kitchen = (Category) list.getAdapter().getItem(rowNamed(list, "厨房电器"));
        Activity types = open(CategoryDeviceListActivity_.intent(app()).category(kitchen).get());
        waitFor(() -> count(types.findViewById(R.id.categoryListView)) == 3);
        // The same check runs on the category screen and on the type screen, as both have a
        // categoryListPullView.
        for (Activity screen : new Activity[]{categories, types}) {
            ShadowToast.reset();
            // With the network off the next-page request fails and shows the network error toast.
            offline(true);
            try {
                pull(screen.findViewById(R.id.categoryListPullView), -400);
                waitToast("network error");
            } finally {
                offline(false);
            }
            // the next pull up asks for page 2 again (the server has one page of these)
            assertEquals(1, (int) ReflectionHelpers.getField(screen, "mCurrentPage"));
        }
    }
}
