/*
 * Robolectric tests drive the main screen's four tabs, the home tab's paged recipe list, the
 * recipe detail screen and the 特色菜, 分类 and 喜欢 screens, checking what each shows and which activity
 * it starts. Each test calls start() first and opens screens through open(). Results that arrive
 * later are awaited with waitFor or waitToast rather than checked at once. Network failure is
 * simulated with offline(true), and each such test resets it in a finally block so a failed
 * assertion cannot leave later tests offline. The helpers below count recipe rows or cells and
 * pull a list at its top or end.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.p_10bf_0.network.APPRequestHelper;
import com.talvefen.p_10bf_0.ui.activity.CloudFoodMenuDetailActivity_;
import com.talvefen.p_10bf_0.ui.activity.FenleiActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.p_10bf_0.ui.activity.TesecaiActivity_;
import com.talvefen.p_10bf_0.ui.activity.XihuanActivity_;
import com.talvefen.p_10bf_0.ui.widget.MaterialView;
import com.talvefen.p_10bf_0.ui.widget.StepView;
import com.talvefen.sdk.config.Configuration;
import com.talvefen.sdk.ui.widget.AbPullToRefreshView;
import com.talvefen.sdk.volley.FetchDataCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, home tab with cloud recipes, recipe detail, 特色菜, 分类, 喜欢, shop tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The server's recipes of company 1076, category 1, menu type 1 (stubs/data/cloud.json): 6, 5 a page. */
    private static final int RECIPES = 6;
    /** The pull view's footer while the next page loads. */
    private static final String LOADING = "正在加载...";

    /**
     * Returns null when no fragment carries the tag, and the cast throws if main is not a
     * FragmentActivity.
     */
    private static Fragment tab(Activity main, String tag) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A finger pulls the list down at its top (true) or up at its end (false). */
    private static void pull(AbPullToRefreshView view, boolean down) {
        // Expects the adapter view to be the pull view's child at index 1; anything else there
        // makes the cast throw.
        AdapterView<?> list = (AdapterView<?>) view.getChildAt(1);
        // Selecting row 0 or the last row puts the list at the edge the pull starts from. With an
        // empty list the last index is -1.
        list.setSelection(down ? 0 : list.getCount() - 1);
        // Lets the selection settle before the drag of +400 (down) or -400 (up) is applied.
        idle();
        StandIns.pull(view, down ? 400 : -400);
    }

    /** Recipe rows of the home list (the header is not counted). */
    private static int rows(ListView list) {
        // With one header and five recipes the adapter counts 6, so this returns 5. Before any
        // adapter is set it returns 0, so waitFor conditions stay false instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static CloudFoodMenu firstRecipe(Activity main) throws Exception {
        ListView list = main.findViewById(R.id.cloudfoodList);
        // The item right after the headers is the first recipe, so at least one row must be loaded
        // first.
        waitFor(() -> rows(list) > 0);
        return (CloudFoodMenu) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    @Test
    public void bottomBarSwitchesTabsAndKeepsThem() throws Exception {
        start();
        Activity main = open(MainActivity_.class);
        Fragment home = tab(main, "mMessageFragment");
        assertTrue(home.isVisible());
        // Each of the other three tabs must hide the home fragment.
        for (int id : new int[]{R.id.devices, R.id.moudle, R.id.mine}) {
            click(main, id);
            waitFor(() -> true);
            assertFalse(home.isVisible());
        }
        Fragment shop = tab(main, "mShopFragment"), devices = tab(main, "mDevicesFragment"), mine = tab(main, "mMineFragment");
        assertTrue(mine.isVisible() && !shop.isVisible() && !devices.isVisible());
        click(main, R.id.home);
        click(main, R.id.moudle);
        waitFor(() -> true);
        // each tab is built once and kept
        assertSame(home, tab(main, "mMessageFragment"));
        assertSame(shop, tab(main, "mShopFragment"));
        assertTrue(shop.isVisible() && !home.isVisible() && !mine.isVisible());
        // Four fragments in the manager, one per tab tag, show that switching back and forth never
        // added a second copy.
        assertEquals(4, ((FragmentActivity) main).getSupportFragmentManager().getFragments().size());

        // a second tap on the shop tab within a second reloads the shop page
        WebView web = shop.getView().findViewById(R.id.webView1);
        String shopUrl = Configuration.getServerUrl() + "/files/shop.html";
        assertEquals(shopUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals(main.getString(R.string.shop), ((TextView) shop.getView().findViewById(R.id.header_title)).getText().toString());
        // Marks the WebView so a reload can be seen. The next tap on the shop tab must leave it in
        // place, and only the tap right after it loads the shop URL again.
        web.loadUrl("about:blank");
        click(main, R.id.moudle);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        click(main, R.id.moudle);
        assertEquals(shopUrl, shadowOf(web).getLastLoadedUrl());

        // recreated by the system (as after the process died): the home tab shows, each tab once
        ActivityController<MainActivity_> again = Robolectric.buildActivity(MainActivity_.class).setup();
        // Switching to the devices tab before recreating shows that the chosen tab is not
        // restored: only the home fragment exists afterwards.
        click(again.get(), R.id.devices);
        idle();
        FragmentActivity recreated = again.recreate().get();
        idle();
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        assertTrue(tab(recreated, "mMessageFragment").isVisible());
    }

    @Test
    public void homeTabShowsRecipesAndOpensThem() throws Exception {
        start();
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.cloudfoodList);
        // Five rows is one full first page.
        waitFor(() -> rows(list) == 5);
        assertEquals(main.getString(R.string.message), text(main, R.id.header_title));
        String texts = visibleTexts(main);
        for (int id : new int[]{R.string.cloud_tesecai, R.string.cloud_xihuan, R.string.cloud_fenlei}) {
            assertTrue(texts, texts.contains(main.getString(id)));
        }
        CloudFoodMenu first = (CloudFoodMenu) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertTrue(texts, texts.contains(first.getFood_menu_name_simple()));

        // tapping a recipe row opens its detail (the marquee's taps: WidgetsTest)
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudFoodMenuDetailActivity_.class.getName(), detail.getComponent().getClassName());
        // The recipe passed to the detail screen is matched by food_menu_id.
        assertEquals(first.getFood_menu_id(), ((CloudFoodMenu) detail.getSerializableExtra("cloudFoodMenu")).getFood_menu_id());

        // the 特色菜, 喜欢 and 分类 entries open their screens
        int[] entries = {R.id.home_tesecai, R.id.home_xihuan, R.id.home_fenlei};
        Class<?>[] screens = {TesecaiActivity_.class, XihuanActivity_.class, FenleiActivity_.class};
        // entries and screens pair up by index. getNextStartedActivity removes each intent it
        // returns, so each check sees the activity started by its own click.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeTabPagesRecipes() throws Exception {
        start();
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.cloudfoodList);
        AbPullToRefreshView pullView = main.findViewById(R.id.deviceListPullView);
        waitFor(() -> rows(list) == 5);
        // pull up: page 2 is appended
        pull(pullView, false);
        waitFor(() -> rows(list) == RECIPES);
        // pull up: page 3 is empty, which stops loading more: pulling up again loads nothing
        pull(pullView, false);
        // The footer text is present right after the pull, before page 3 has arrived.
        assertTrue(visibleTexts(main).contains(LOADING));
        waitFor(() -> !visibleTexts(main).contains(LOADING));
        // After the empty page, a further pull must show no loading footer and leave the six rows
        // unchanged.
        pull(pullView, false);
        assertFalse(visibleTexts(main).contains(LOADING));
        assertEquals(RECIPES, rows(list));
        CloudFoodMenu first = (CloudFoodMenu) list.getAdapter().getItem(list.getHeaderViewsCount());
        // pull down: page 1 replaces the list, loading more works again
        pull(pullView, true);
        waitFor(() -> rows(list) == 5);
        assertEquals(first.getFood_menu_id(), ((CloudFoodMenu) list.getAdapter().getItem(list.getHeaderViewsCount())).getFood_menu_id());
        pull(pullView, false);
        waitFor(() -> rows(list) == RECIPES);
    }

    @Test
    public void failedLoadShowsNetworkError() throws Exception {
        start();
        offline(true);
        try {
            Activity main = open(MainActivity_.class);
            // With no network, opening the main screen alone must lead to the network error toast.
            waitToast(main.getString(R.string.network_error));
        } finally {
            offline(false);
        }
    }

    @Test
    public void recipeDetailShowsMaterialsAndSteps() throws Exception {
        start();
        CloudFoodMenu recipe = firstRecipe(open(MainActivity_.class));
        // The generated intent builder puts the recipe into the extra the detail screen reads.
        Activity detail = open(CloudFoodMenuDetailActivity_.intent(app()).cloudFoodMenu(recipe).get());
        LinearLayout root = detail.findViewById(R.id.detailRootView);
        // A StepView appearing is taken as the sign that the detail data has arrived.
        waitFor(() -> findFirst(root, StepView.class) != null);
        String texts = visibleTexts(detail);
        assertTrue(texts, texts.contains(recipe.getDescription()));
        assertTrue(texts, texts.contains(recipe.getFood_menu_name_simple()));
        assertTrue(texts, findFirst(root, MaterialView.class) != null);
        // what the server gives for the recipe
        JSONObject given = JSON.parseObject(http("POST", "/api/v2.0/qianpa/detail",
                "food_menu_id=" + recipe.getFood_menu_id())).getJSONObject("data");
        for (Object material : given.getJSONArray("material")) {
            assertTrue(texts, texts.contains(((JSONObject) material).getString("name")));
        }
        for (Object step : given.getJSONArray("steps")) {
            assertTrue(texts, texts.contains(((JSONObject) step).getString("description")));
        }

        // started without a recipe it closes
        assertTrue(open(CloudFoodMenuDetailActivity_.class).isFinishing());
    }

    @Test
    public void tesecaiShowsHeaderAndPagedGrid() throws Exception {
        start();
        Activity tesecai = open(TesecaiActivity_.class);
        GridView grid = tesecai.findViewById(R.id.tesecaiList);
        // The first page fills five recipe cells. Header cells have null items, so they are not
        // counted.
        waitFor(() -> recipes(grid) == 5);
        String texts = visibleTexts(tesecai);
        assertTrue(texts, texts.contains(tesecai.getString(R.string.cloud_tesecai)));
        assertTrue(texts, texts.contains(tesecai.getString(R.string.content_tesecai)));
        // pull up appends page 2, pull down shows page 1 alone again
        AbPullToRefreshView pullView = tesecai.findViewById(R.id.deviceListPullView);
        pull(pullView, false);
        waitFor(() -> recipes(grid) == RECIPES);
        pull(pullView, true);
        waitFor(() -> recipes(grid) == 5);
        // a tapped recipe opens its detail
        grid.getChildAt(grid.getNumColumns()).performClick();
        Intent detail = shadowOf(tesecai).getNextStartedActivity();
        assertEquals(((CloudFoodMenu) grid.getAdapter().getItem(grid.getNumColumns())).getFood_menu_id(),
                ((CloudFoodMenu) detail.getSerializableExtra("cloudFoodMenu")).getFood_menu_id());
    }

    @Test
    public void anEmptyFirstPageEmptiesTheLists() throws Exception {
        start();
        Activity main = open(MainActivity_.class);
        ListView list = main.findViewById(R.id.cloudfoodList);
        waitFor(() -> rows(list) == 5);
        Activity tesecai = open(TesecaiActivity_.class);
        GridView grid = tesecai.findViewById(R.id.tesecaiList);
        waitFor(() -> recipes(grid) == 5);
        // the server answers page 1 with no recipes
        for (Object screen : new Object[]{tab(main, "mMessageFragment"), tesecai}) {
            ((FetchDataCallback) screen).OnFetchDataSuccess(APPRequestHelper.API_CLOUD_FOOD_LIST, 0, "{\"datas\":[]}");
        }
        idle();
        // Only header entries remain: no recipe rows in the list and no recipe cells beyond the
        // grid's header row.
        assertEquals(list.getHeaderViewsCount(), list.getCount());
        assertEquals(grid.getNumColumns(), grid.getCount());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        start();
        Activity tesecai = open(TesecaiActivity_.class);
        GridView grid = tesecai.findViewById(R.id.tesecaiList);
        AbPullToRefreshView pullView = tesecai.findViewById(R.id.deviceListPullView);
        waitFor(() -> recipes(grid) == 5);
        // Only page 2 is requested while offline; page 1 is already loaded.
        offline(true);
        try {
            pull(pullView, false);
            waitToast(str(R.string.network_error));
        } finally {
            offline(false);
        }
        // The same pull after going back online must bring page 2, so the failed page was not
        // skipped.
        pull(pullView, false);
        waitFor(() -> recipes(grid) == RECIPES);
    }

    /** Recipe cells of a grid (the header row's cells hold none). */
    private static int recipes(GridView grid) {
        // Counts the items that are not null. With 2 columns and one page, 7 entries hold 2 nulls
        // and give 5.
        int n = 0;
        // A grid without an adapter yields 0.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            n += grid.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return n;
    }

    @Test
    public void fenleiOpensTesecaiWithTitle() throws Exception {
        start();
        Activity fenlei = open(FenleiActivity_.class);
        GridView grid = fenlei.findViewById(R.id.fenleiList);
        String[] titles = fenlei.getResources().getStringArray(R.array.fenlei_titles);
        // One cell per entry of fenlei_titles.
        assertEquals(titles.length, grid.getAdapter().getCount());
        // Clicking position 1 must start 特色菜 with titles[1] as the title and content_common
        // formatted with that same title as the content.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(fenlei).getNextStartedActivity();
        assertEquals(TesecaiActivity_.class.getName(), intent.getComponent().getClassName());
        assertEquals(titles[1], intent.getStringExtra("title"));
        assertEquals(fenlei.getString(R.string.content_common, titles[1]), intent.getStringExtra("content"));

        // The rice cooker entry builds its extras the same way, from the device_dianfanbao string
        // instead of a grid title.
        click(fenlei, R.id.type_dianfanbao);
        intent = shadowOf(fenlei).getNextStartedActivity();
        String title = fenlei.getString(R.string.device_dianfanbao);
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(fenlei.getString(R.string.content_common, title), intent.getStringExtra("content"));
    }

    @Test
    public void xihuanClosesOnXbanben() throws Exception {
        start();
        Activity xihuan = open(XihuanActivity_.class);
        assertTrue(visibleTexts(xihuan).contains(xihuan.getString(R.string.cloud_xihuan)));
        // Tapping xbanben finishes the screen.
        click(xihuan, R.id.xbanben);
        assertTrue(xihuan.isFinishing());
    }
}
