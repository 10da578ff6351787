/*
 * Robolectric tests that drive the add-device screens end to end: the category and type lists, the
 * Wi-Fi access point scan, the pairing screen, the pairing-way chooser and the barcode (GPRS)
 * screen. Each test calls start() first, then opens screens from intents and follows every started
 * screen with next(), which checks its class, so each step of the chain is asserted in order.
 * Wi-Fi state is set through Robolectric's WifiManager shadow, and server state is set and cleared
 * over HTTP through api(). What the device heard is read back from its recorded pairings. Tests
 * that give the device to an account remove it again in finally blocks, so a later test can add
 * the same device id.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.Category;
import com.talvefen.p_10bf_0.bean.CategoryType;
import com.talvefen.p_10bf_0.ui.activity.*;
import com.talvefen.p_10bf_0.util.AppPreferenceUtil;
import com.talvefen.p_10bf_0.util.zxing.CaptureActivity;
import com.talvefen.sdk.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

import stubs.device.DeviceStandIn;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Add a device (categories, Wi-Fi scan, smart-config pairing, the chooser, GPRS). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Password that every account made in this class registers and logs in with, both in login and
     * in otherOwner.
     */
    private static final String PW = "pw123456";

    @Test
    public void addButtonOpensSortedPagedCategoriesThenTypes() throws Exception {
        start();
        FragmentActivity main = open(login("17707000001"));
        click(main, R.id.devices);
        // The tab's fragment view is found by its tag and can still be null right after the click,
        // so the test waits for it before pressing the right header button.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mDevicesFragment").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("mDevicesFragment").getView().findViewById(R.id.right).performClick();
        Activity categories = open(next(main, CategoryTypeActivity_.class));
        ListView list = categories.findViewById(R.id.smart_device_list);
        // Page 1 of the categories has three rows; rows() joins their titles in list order, so the
        // assertion checks the order as well as the labels.
        waitFor(() -> list.getCount() == 3);
        assertEquals("厨房电器,智能插座,GPRS 设备", rows(list, R.id.deviceItemLabelTitle));

        ViewGroup pullView = categories.findViewById(R.id.categoryListPullView);
        pullAndWait(pullView, -400); // page 2 is empty: nothing added, no more pages
        assertEquals(3, list.getCount());
        // A second pull up after the empty page leaves the footer text empty, which shows that no
        // new load was started: paging has stopped.
        pull(pullView, -400);
        assertEquals("", footer(pullView).getText().toString());
        pullAndWait(pullView, 400); // page 1 again replaces the list and allows paging
        assertEquals("厨房电器,智能插座,GPRS 设备", rows(list, R.id.deviceItemLabelTitle));
        // Paging works again after the refresh; pullAndWait would fail with "no pull" if the
        // footer showed no loading text.
        pullAndWait(pullView, -400);

        // The tap goes to the row view the adapter builds; next() then checks that the type list
        // screen was started for that category.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deviceItemRootView).performClick();
        ListView types = open(next(categories, CategoryDeviceListActivity_.class)).findViewById(R.id.categoryListView);
        waitFor(() -> types.getCount() == 3);
        assertEquals("智能烤箱,智能电饭煲,智能电压力锅", rows(types, R.id.name));
    }

    @Test
    public void taskTypeChoosesScanOrPairing() throws Exception {
        start();
        // Which screen a type row opens depends on its task type: type 1 goes to the access point
        // scan, types 3 and 5 go to the pairing screen, and the row's CategoryType travels in the
        // categoryType extra either way.
        Activity types = openTypes("3");
        clickRow(types, 0); // "wire": task type 5
        assertEquals(5, ((CategoryType) next(types, ConfigDeviceActivity_.class).getSerializableExtra("categoryType")).getTaskType());
        types = openTypes("1");
        clickRow(types, 0); // "ap": task type 1
        // ap_head is the SSID prefix the scan screen filters by, as scanListsTheTypesAccessPoints
        // shows.
        assertEquals("TALVEFEN_OVEN", ((CategoryType) next(types, ScanWifiAPListActiivty_.class)
                .getSerializableExtra("categoryType")).getAp_head());
        clickRow(types, 1); // "7681": task type 3
        assertEquals(3, ((CategoryType) next(types, ConfigDeviceActivity_.class).getSerializableExtra("categoryType")).getTaskType());
    }

    @Test
    public void scanListsTheTypesAccessPoints() throws Exception {
        start();
        // The phone's current network; it shows up in the allSSID extra but is not an access point
        // of the type.
        connectWifi("HomeNet");
        // Of these four SSIDs only TALVEFEN_OVEN_01 starts with the prefix TALVEFEN_OVEN, so one
        // row is expected; TALVEFEN_12AB shares only the shorter TALVEFEN_ part.
        scanResults("HomeNet", "TALVEFEN_OVEN_01", "TALVEFEN_12AB", "Office");
        CategoryType oven = new CategoryType();
        oven.setAp_head("TALVEFEN_OVEN");
        Activity scan = open(ScanWifiAPListActiivty_.intent(app()).categoryType(oven).get());
        ListView list = scan.findViewById(R.id.apListView);
        waitFor(() -> list.getCount() == 1);
        assertEquals("TALVEFEN_OVEN_01", rows(list, R.id.ap_ssid));

        // With no matching access point, a pull to refresh adds the empty header view, which
        // getCount() also counts, so the count is 1 with no data rows.
        scanResults("HomeNet", "Office");
        pullAndWait(scan.findViewById(R.id.apListPullView), 400);
        assertEquals(1, list.getHeaderViewsCount()); // view_empty_ap
        assertEquals(1, list.getCount());
        scanResults("HomeNet", "TALVEFEN_OVEN_01", "TALVEFEN_12AB", "Office");
        pullAndWait(scan.findViewById(R.id.apListPullView), 400);
        // Once matching access points come back, the empty header is removed again.
        assertEquals(0, list.getHeaderViewsCount());

        // Position 0 is the first access point row, as the header is gone.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent pairing = next(scan, ConfigDeviceActivity_.class);
        assertEquals("TALVEFEN_OVEN_01", pairing.getStringExtra("deviceSSID"));
        // allSSID holds the connected network first and then every scanned SSID as it came, with
        // the duplicate HomeNet and the non-matching names kept.
        assertEquals("HomeNet,HomeNet,TALVEFEN_OVEN_01,TALVEFEN_12AB,Office", String.join(",", pairing.getStringArrayExtra("allSSID")));

        wifi().setStartScanSucceeds(false); // a failed scan closes the wait dialog
        open(ScanWifiAPListActiivty_.intent(app()).categoryType(oven).get());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pairsWithTheDeviceAndAddsIt() throws Exception {
        start();
        // Each test logs in with its own mobile number, so devices and saved data of other tests
        // do not mix in.
        login("17707000002");
        connectWifi("HomeNet");
        Activity types = openTypes("1");
        clickRow(types, 1); // 智能电饭煲, smart config 7681
        Intent pairingIntent = next(types, ConfigDeviceActivity_.class);
        Activity pairing = open(pairingIntent);
        // The pairing screen opens with a tip dialog, which has to be dismissed before the form is
        // used.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        tip.dismiss();
        // The SSID is filled from the connected network and the password starts empty, as nothing
        // was saved for HomeNet yet.
        assertEquals("HomeNet", text(pairing, R.id.ssidEdit));
        assertEquals("", text(pairing, R.id.pwEdit));
        type(pairing, R.id.pwEdit, "secret1");
        // The finally block removes the device from this account whatever the assertions do, so
        // other tests can add it.
        try {
            click(pairing, R.id.connectStart);
            // The waiting view shows as soon as pairing starts, before any device answers.
            assertEquals(View.VISIBLE, pairing.findViewById(R.id.connectWaiting).getVisibility());
            waitToast(str(R.string.device_add_ok));
            DeviceStandIn.Pairing last = lastPairing();
            // The device heard the typed SSID and password and config type 3, the smart-config way
            // taken from the type row.
            assertEquals("HomeNet secret1 3", last.ssid + " " + last.password + " " + last.configType);

            // After the add succeeds the pairing screen starts the main screen.
            FragmentActivity main = open(next(pairing, MainActivity_.class));
            ((ConfigDeviceActivity) pairing).OnFetchDataSuccess(2202, 0, "{}"); // a late answer to an earlier tick
            // The late answer must not start a second screen.
            assertNull(shadowOf(pairing).getNextStartedActivity());
            click(main, R.id.devices);
            // The fragment's view can be null until the tab is created, hence the null checks
            // before the adapter count is read.
            waitFor(() -> {
                View root = main.getSupportFragmentManager().findFragmentByTag("mDevicesFragment").getView();
                ListView devices = root == null ? null : (ListView) root.findViewById(R.id.deviceListView);
                return devices != null && devices.getAdapter().getCount() == 1;
            });

            Activity again = open(pairingIntent); // the tip shows once; the saved password fills in
            // The latest alert dialog is still the first tip, so the second screen opened none.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() == tip);
            assertEquals("secret1", text(again, R.id.pwEdit));
        } finally {
            removeDevice(Configuration.getToken(), device().getDeviceId());
        }
    }

    @Test
    public void pairingChecksTheSsidAndPassword() throws Exception {
        start();
        // No Wi-Fi connection is set yet in this test, so the screen has no SSID to fill in.
        Activity noWifi = open(ConfigDeviceActivity_.intent(app()).get());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Starting with an empty SSID only shows the ssid_null toast.
        click(noWifi, R.id.connectStart);
        assertEquals(noWifi.getString(R.string.ssid_null), ShadowToast.getTextOfLatestToast());
        // In the default mode the SSID field can't be edited; configDeviceType 1 makes it
        // editable.
        assertFalse(noWifi.findViewById(R.id.ssidEdit).isEnabled());
        assertTrue(open(ConfigDeviceActivity_.intent(app()).configDeviceType(1).get()).findViewById(R.id.ssidEdit).isEnabled());

        // Number of pairings the device has heard so far, used below to show that a cancelled
        // start pairs nothing.
        int paired = device().getPaired().size();
        connectWifi("HomeNet");
        Activity pairing = open(ConfigDeviceActivity_.intent(app()).get());
        // A password ending in a space makes the screen ask for confirmation instead of pairing.
        type(pairing, R.id.pwEdit, "abc ");
        click(pairing, R.id.connectStart);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pairing.getString(R.string.device_add_pwd_end_error), shadowOf(ask).getMessage().toString());
        // The negative button cancels: the waiting view stays gone and the device hears no new
        // pairing.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.GONE, pairing.findViewById(R.id.connectWaiting).getVisibility());
        assertEquals(paired, device().getPaired().size());

        // from the scan list (AP mode): the router is picked in the spinner, with its saved password
        AppPreferenceUtil.saveWlanPwd(pairing, "Office", "officepw");
        CategoryType oven = new CategoryType();
        oven.setAp_head("TALVEFEN_OVEN");
        // The spinner lists allSSID in order, so position 0 is HomeNet and position 1 is Office.
        Activity ap = open(ConfigDeviceActivity_.intent(pairing).categoryType(oven).deviceSSID("TALVEFEN_OVEN_01")
                .allSSID(new String[]{"HomeNet", "Office"}).get());
        Spinner spinner = ap.findViewById(R.id.ssidSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        spinner.setSelection(1);
        // Picking a router fills the SSID field later, so the test waits; the password comes from
        // what was saved for that SSID.
        waitFor(() -> "Office".equals(text(ap, R.id.ssidEdit)));
        assertEquals("officepw", text(ap, R.id.pwEdit));
        spinner.setSelection(0);
        waitFor(() -> "HomeNet".equals(text(ap, R.id.ssidEdit)));
        // Nothing is saved for HomeNet, so the password field is cleared instead of keeping
        // officepw.
        assertEquals("", text(ap, R.id.pwEdit));
    }

    @Test
    public void chooserOpensEachWayAndPassesTheResultBack() throws Exception {
        start();
        Activity chooser = open(ConfigDeviceChoiceActivity_.intent(app()).get());
        // Each pair is a button id and the configDeviceType it must pass on: 7681 gives 3, Airkiss
        // 6, 601 gives 2 and Airkiss mixed with 7681 gives 7.
        int[][] buttons = {{R.id.smartConfig7681, 3}, {R.id.smartConfigAirkiss, 6}, {R.id.smartConfig601, 2},
                {R.id.smartConfigAirkissMix7681, 7}};
        for (int[] button : buttons) {
            chooser.findViewById(button[0]).performClick();
            Intent pairing = next(chooser, ConfigDeviceActivity_.class);
            assertEquals(button[1], pairing.getIntExtra("configDeviceType", -1));
            // Every pairing started from the chooser carries company id 1076.
            assertEquals("1076", pairing.getStringExtra("companyId"));
        }
        click(chooser, R.id.commonConfig);
        // Three of these SSIDs start with TALVEFEN_, the prefix used when no category type is
        // given.
        scanResults("HomeNet", "TALVEFEN_A1", "TALVEFEN_B2", "TALVEFEN_C3");
        ListView aps = open(next(chooser, ScanWifiAPListActiivty_.class)).findViewById(R.id.apListView);
        waitFor(() -> aps.getCount() == 3); // the default AP prefix TALVEFEN_
        click(chooser, R.id.gprsConfig);
        Intent gprs = next(chooser, GprsConfigActivity_.class);
        // An OK result from the GPRS screen makes the chooser finish with RESULT_OK as well.
        shadowOf(chooser).receiveResult(gprs, Activity.RESULT_OK, null);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void gprsAddsTheScannedDevice() throws Exception {
        start();
        login("17707000003");
        Activity gprs = open(GprsConfigActivity_.intent(app()).get());
        // A three-digit code is refused with the 无效的条码 toast.
        type(gprs, R.id.et_bar_code, "123");
        click(gprs, R.id.bt_connect_start);
        waitToast("无效的条码");

        click(gprs, R.id.iv_scan_bar_code);
        Intent scanner = next(gprs, CaptureActivity.class);
        // The scanner's answer comes back in the BAR_CODE extra and fills the code field.
        shadowOf(gprs).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("BAR_CODE", "6923450600011"));
        assertEquals("6923450600011", text(gprs, R.id.et_bar_code));
        click(gprs, R.id.bt_connect_start);
        // A successful add finishes the screen with RESULT_OK, and the server's device list for
        // this account then contains the id checked below.
        waitFor(gprs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gprs).getResultCode());
        assertTrue(myDevices(Configuration.getToken()).contains("\"1076A0B1C2D3E4F5\""));
    }

    @Test
    public void addRetriesEverySecondUntilTheServerAccepts() throws Exception {
        start();
        // Another account adds the device first, so this account's add is refused until that
        // account removes it.
        String other = otherOwner("17707000004");
        login("17707000005");
        String deviceId = device().getDeviceId();
        try {
            Activity chooser = open(ConfigDeviceChoiceActivity_.intent(app()).get());
            click(chooser, R.id.smartConfigAirkissMix7681);
            Intent pairingIntent = next(chooser, ConfigDeviceActivity_.class);
            connectWifi("HomeNet");
            startPairing(open(pairingIntent));
            // Config type 7 is the Airkiss mixed with 7681 way picked in the chooser.
            waitFor(() -> lastPairing().configType == 7);
            String ok = str(R.string.device_add_ok);
            idleFor(2200); // the other user still has it: refused (20004), asked again each second
            assertFalse(ok.equals(ShadowToast.getTextOfLatestToast()));
            // Once the other account lets go, the next retry succeeds.
            removeDevice(other, deviceId);
            waitToast(str(R.string.device_add_ok));
            assertTrue(myDevices(Configuration.getToken()).contains(deviceId));

            ShadowToast.reset(); // already mine: 20002 counts as added
            startPairing(open(pairingIntent));
            waitToast(str(R.string.device_add_ok));
        } finally {
            removeDevice(Configuration.getToken(), deviceId);
        }
    }

    @Test
    public void pairingAndAddingTimeOut() throws Exception {
        start();
        login("17707000006");
        connectWifi("HomeNet");
        // Keeps the old device port so the finally block can put it back; 18266 is used when the
        // property is unset.
        String port = System.getProperty("talvefen.device.port", "18266");
        // Binding and then closing a socket gives a local port with nothing listening on it, so
        // pairing hears no answer.
        try (DatagramSocket free = new DatagramSocket()) {
            System.setProperty("talvefen.device.port", String.valueOf(free.getLocalPort()));
        }
        try { // no device answers
            ActivityController<ConfigDeviceActivity_> screen = Robolectric.buildActivity(ConfigDeviceActivity_.class).setup();
            ConfigDeviceActivity pairing = startPairing(screen.get());
            field("mRetryTimes").set(pairing, 120);
            waitToast(str(R.string.device_config_fail));
            // A failed pairing leaves no device id behind.
            assertNull(field("mDeviceId").get(pairing));
            assertEquals(View.VISIBLE, pairing.findViewById(R.id.connectConfig).getVisibility()); // the form is back
            startPairing(pairing);
            waitFor(() -> (int) field("mRetryTimes").get(pairing) > 0); // and counts down again
            screen.destroy(); // leaving by any path ends the pairing
            assertTrue(((AsyncTask<?, ?, ?>) field("mCurrentConfigTask").get(pairing)).isCancelled());
        } finally {
            System.setProperty("talvefen.device.port", port);
        }
        String other = otherOwner("17707000007"); // the device answers, the server never accepts
        try {
            ConfigDeviceActivity pairing = startPairing(open(ConfigDeviceActivity_.intent(app()).get()));
            // mDeviceId is set once the device has answered; the server still refuses the add
            // because the other account owns the device.
            waitFor(() -> field("mDeviceId").get(pairing) != null);
            field("mRetryTimes").set(pairing, 120);
            waitToast(str(R.string.device_add_fail));
        } finally {
            removeDevice(other, device().getDeviceId());
        }
    }

    /** Registers and logs in through the login screen; the intent of the main screen it opens. */
    private static Intent login(String mobile) throws Exception {
        newUser(mobile, PW);
        Activity login = open(LoginActivity_.class);
        logInOn(login, mobile, PW);
        // The login screen starts the main screen only after the server answers, so the test waits
        // with peek, which leaves the intent for next() to take.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity_.class);
    }

    /** Another user who owns the device stand-in; their token. */
    private static String otherOwner(String mobile) throws Exception {
        newUser(mobile, PW);
        // api puts "token=" in front of the form, so here the form becomes
        // "token=&user_mobile=...": an empty token followed by the login fields.
        String token = api("/api/user/login", "&user_mobile=" + mobile + "&password=" + PW).getJSONObject("data").getString("token");
        // Company 1076 and type 1 make this account the device's owner, so adds by other accounts
        // are refused.
        api("/api/device/add", token + "&company_id=1076&type=1&device_id=" + device().getDeviceId());
        return token;
    }

    /**
     * Takes the device off the given account; called from finally blocks so the device id is free
     * for the next test.
     */
    private static void removeDevice(String token, String deviceId) throws Exception {
        api("/api/device/remove", token + "&device_id=" + deviceId);
    }

    /**
     * The account's device list as raw JSON text, which callers search with contains for a quoted
     * id.
     */
    private static String myDevices(String token) throws Exception {
        return api("/api/superapp/device/list", token).getString("data");
    }

    /**
     * Posts a form and parses the JSON answer; the form has to start with the token value, as
     * "token=" is put in front of it.
     */
    private static JSONObject api(String path, String form) throws Exception {
        return JSON.parseObject(http("POST", path, "token=" + form));
    }

    /**
     * Dismisses an open tip if there is one, types a password and presses start; the SSID comes
     * from the connected Wi-Fi, so connectWifi has to come before the screen opens.
     */
    private static ConfigDeviceActivity startPairing(Activity pairing) {
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        type(pairing, R.id.pwEdit, "pw7");
        click(pairing, R.id.connectStart);
        return (ConfigDeviceActivity) pairing;
    }

    /**
     * The category is built with only an id and a name; the id decides which types the server
     * returns, and the method returns once the first rows are in.
     */
    private static Activity openTypes(String categoryId) throws Exception {
        Category category = new Category();
        category.setApp_category_id(categoryId);
        category.setName("c" + categoryId);
        Activity types = open(CategoryDeviceListActivity_.intent(app()).category(category).get());
        ListView list = types.findViewById(R.id.categoryListView);
        waitFor(() -> list.getCount() > 0);
        return types;
    }

    /**
     * Clicks a row through the list's item click, with the adapter's view for it and the position
     * also passed as the row id.
     */
    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.categoryListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Each call takes the next started intent off the activity's queue, so calls must follow the
     * order the screens were started in; if none was started, getComponent throws a
     * NullPointerException.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Starts after the header views, so an empty-list header is not read as a data row; returns ""
     * when there are no data rows.
     */
    private static String rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return String.join(",", texts);
    }

    /**
     * The pull view's last child is its bottom loading text, which is empty while nothing loads.
     */
    private static TextView footer(ViewGroup pullView) {
        return (TextView) pullView.getChildAt(pullView.getChildCount() - 1);
    }

    /** Pulls and waits until the indicator the pull showed closes again (the answer arrived). */
    private static void pullAndWait(ViewGroup pullView, int dy) throws Exception {
        pull(pullView, dy);
        // A downward pull (dy > 0) shows the top child, an upward one the footer.
        TextView indicator = dy > 0 ? (TextView) pullView.getChildAt(0) : footer(pullView);
        // Fails at once if the pull started no load, since the indicator would already be empty
        // and the wait below would pass at once.
        assertTrue("no pull", indicator.getText().length() > 0);
        waitFor(() -> indicator.getText().length() == 0);
    }

    /**
     * Waits until ms milliseconds of wall-clock time have passed, using waitFor to do the waiting.
     */
    private static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * The newest pairing the device recorded; throws an index error if it has recorded none yet.
     */
    private static DeviceStandIn.Pairing lastPairing() {
        List<DeviceStandIn.Pairing> paired = device().getPaired();
        return paired.get(paired.size() - 1);
    }

    /**
     * Makes WifiManager report a connection to the given SSID.
     */
    private static void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi().setConnectionInfo(info);
    }

    /**
     * Replaces the list WifiManager returns from a scan; only SSID is set on each result.
     */
    private static void scanResults(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        wifi().setScanResults(results);
    }

    private static ShadowWifiManager wifi() {
        return shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE));
    }

    /** A field of the pairing screen (its retry counter, the device id it heard). */
    private static Field field(String name) throws Exception {
        // Fields are looked up on ConfigDeviceActivity, so they also work on instances of its
        // subclass; setAccessible lets private fields be read and set.
        Field field = ConfigDeviceActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
