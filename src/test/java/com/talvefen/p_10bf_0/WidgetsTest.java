/*
 * Robolectric tests of swipe-back on screens and of the app's own widgets: power gauge, tip input
 * row, item rows, switch row, marquee and avatar menu. Widgets are built from attribute sets or
 * found in real screens, then checked through their child views and the drawable resource ids
 * Robolectric records. RecordingCanvas collects the bitmaps drawn, the last rotation and the red
 * circles. Gauge overrides invalidate to draw into a new RecordingCanvas on every redraw and log
 * the needle angle. needleRange steps the main looper 10 ms at a time and reads the smallest,
 * largest and final angles from that log.
 */
package com.talvefen.p_10bf_0;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.app.R;
import com.talvefen.p_10bf_0.bean.CloudFoodMenu;
import com.talvefen.p_10bf_0.bean.MarqueeBean;
import com.talvefen.p_10bf_0.ui.activity.AboutActivity_;
import com.talvefen.p_10bf_0.ui.activity.CloudFoodMenuDetailActivity_;
import com.talvefen.p_10bf_0.ui.activity.LoginActivity_;
import com.talvefen.p_10bf_0.ui.activity.MainActivity_;
import com.talvefen.p_10bf_0.ui.activity.PreferenceActivity_;
import com.talvefen.p_10bf_0.ui.dialog.AvatarMenuDialog;
import com.talvefen.p_10bf_0.ui.widget.CommonItemView;
import com.talvefen.p_10bf_0.ui.widget.CommonItemView_;
import com.talvefen.p_10bf_0.ui.widget.MarqueeView;
import com.talvefen.p_10bf_0.ui.widget.MarqueeView_;
import com.talvefen.p_10bf_0.ui.widget.PowerGaugeView;
import com.talvefen.p_10bf_0.ui.widget.SwitchItemView;
import com.talvefen.p_10bf_0.ui.widget.SwitchItemView_;
import com.talvefen.p_10bf_0.ui.widget.TipEditText;
import com.talvefen.p_10bf_0.ui.widget.UserItemView;
import com.talvefen.p_10bf_0.ui.widget.UserItemView_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static com.talvefen.p_10bf_0.StandIns.*;
import static org.robolectric.Shadows.shadowOf;

/** Swipe back and the app's own widgets and dialogs, in the screens (or as the screens would use them). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void swipeFromTheLeftEdgeClosesOnlyScreensThatAllowIt() throws Exception {
        start();
        Activity about = open(AboutActivity_.class);
        // Swipe distances are fractions of the decor view's width, which must be laid out and
        // non-zero.
        float w = about.getWindow().getDecorView().getWidth();
        assertTrue(w > 0);
        swipe(about, w / 2, w * 0.95f, 200); // not from the edge
        swipe(about, 2, w * 0.3f, 200);       // too short
        swipe(about, 2, w * 0.5f, 200 + w);    // more down than across
        assertFalse(about.isFinishing());
        // From x = 2 across 60% of the width with no vertical movement, the About screen closes.
        swipe(about, 2, w * 0.6f, 200);
        assertTrue(about.isFinishing());

        // The login and main screens ignore the same swipe.
        Activity login = open(LoginActivity_.class);
        swipe(login, 2, w * 0.6f, 200);
        assertFalse(login.isFinishing());
        Activity main = open(MainActivity_.class);
        swipe(main, 2, w * 0.6f, 200);
        assertFalse(main.isFinishing());
    }

    @Test
    public void powerGaugeDrawsItsPicturesAndClampsTheNeedle() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        Gauge gauge = new Gauge(screen);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(gauge);
        RecordingCanvas canvas = new RecordingCanvas();
        gauge.draw(canvas);
        int[] pictures = {R.drawable.app_gauge_degree, R.drawable.app_gauge_point, R.drawable.app_gauge_handcenter};
        // Exactly three bitmaps are drawn, in the order dial, needle and centre, each matching its
        // resource's size.
        assertEquals(3, canvas.bitmaps.size());
        for (int i = 0; i < 3; i++) {
            Bitmap expected = BitmapFactory.decodeResource(screen.getResources(), pictures[i]);
            assertEquals(expected.getWidth(), canvas.bitmaps.get(i).getWidth());
            assertEquals(expected.getHeight(), canvas.bitmaps.get(i).getHeight());
        }
        assertEquals(-1100 * 0.0623f, canvas.angle, 0.01f); // power 0: the needle at the far left

        // 5000 is clamped to 2200: the needle goes to 2210, then back to 2200
        float[] range = needleRange(gauge, 5000);
        // The needle angle is (power - 1100) * 0.0623 degrees: 2210 gives 1110 * 0.0623, about
        // 69.15, as the highest frame, and it settles at 2200, about 68.53.
        assertEquals(1110 * 0.0623f, range[1], 0.01f);
        assertEquals(1100 * 0.0623f, range[2], 0.01f);
        // -50 is clamped to 0: down to -10, then back to 0
        range = needleRange(gauge, -50);
        assertEquals(-1110 * 0.0623f, range[0], 0.01f);
        assertEquals(-1100 * 0.0623f, range[2], 0.01f);
    }

    @Test
    public void powerGaugeDrawsAgainWhenReattachedAndFollowsOnlyTheLatestReading() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        Gauge gauge = new Gauge(screen);
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        content.addView(gauge);
        content.removeView(gauge); // as a pager or list does
        content.addView(gauge);
        RecordingCanvas canvas = new RecordingCanvas();
        gauge.draw(canvas);
        // Removing and re-adding the view must leave its pictures usable: no drawn bitmap is
        // recycled.
        for (Bitmap drawn : canvas.bitmaps) {
            assertFalse(drawn.isRecycled());
        }

        // a new reading while the needle still rises to 2000 takes over: up to 510, then back to 500
        gauge.setPower(2000);
        float[] range = needleRange(gauge, 500);
        assertEquals(-590 * 0.0623f, range[1], 0.01f);
        assertEquals(-600 * 0.0623f, range[2], 0.01f);
    }

    @Test
    public void tipEditTextShowsItsAttributesAndReturnsTheInput() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        // Tip text, hint, right tip, icon and a maxLength of 4, given as attributes the way a
        // layout would.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tip, "昵称")
                .addAttribute(R.attr.hint, "请输入昵称")
                .addAttribute(R.attr.rightTip, "0/4")
                .addAttribute(R.attr.tipSrc, "@drawable/icon_share")
                .addAttribute(R.attr.maxLength, "4")
                .build();
        TipEditText row = new TipEditText(screen, attrs);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(row);
        assertEquals(5, row.getChildCount()); // icon, tip, input, right tip, arrow
        TipEditText.Icon icon = (TipEditText.Icon) row.getChildAt(0);
        assertEquals("昵称", ((TextView) row.getChildAt(1)).getText().toString());
        EditText input = (EditText) row.getChildAt(2);
        assertEquals("请输入昵称", input.getHint().toString());
        assertEquals("0/4", row.getRightTipText());
        assertEquals(View.INVISIBLE, row.getChildAt(4).getVisibility()); // the arrow, hidden unless asked for

        RecordingCanvas canvas = new RecordingCanvas();
        // The icon draws no red dot until showTips(true); the canvas count is cumulative, so it
        // reads 1 after the second draw.
        icon.draw(canvas);
        assertEquals(0, canvas.redDots);
        row.showTips(true);
        icon.draw(canvas);
        assertEquals(1, canvas.redDots);

        input.setText("小明同学");
        assertEquals("小明同学", row.getInputText());
        // Five characters are cut to the first four by maxLength.
        input.setText("小明同学们"); // longer than maxLength
        assertEquals("小明同学", row.getInputText());

        // Without tipSrc, the row has no icon, leaving four children.
        TipEditText plain = new TipEditText(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.tip, "名").build());
        assertEquals(4, plain.getChildCount()); // no icon
    }

    @Test
    public void itemRowsTakeTheirAttributesAndSwitchHearsTapsOnly() throws Exception {
        start();
        MainActivity_ main = open(MainActivity_.class);
        // The Mine tab is opened and the looper drained, so its rows exist.
        click(main, R.id.mine);
        idle();
        CommonItemView share = (CommonItemView) main.findViewById(R.id.rl_my_share);
        assertEquals(main.getString(R.string.menu_item_my_share), ((TextView) share.findViewById(R.id.userItemText)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.userItemImage).getVisibility());
        // createdFrom returns the resource id Robolectric recorded for the drawable.
        assertEquals(R.drawable.icon_share, createdFrom(((ImageView) share.findViewById(R.id.userItemImage)).getDrawable()));

        // a row without icon: arrow shown, key and colour from the attributes
        CommonItemView bare = CommonItemView_.build(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "关于").addAttribute(R.attr.tag, "7").addAttribute(R.attr.text_color, "#ff0000").build());
        assertEquals(View.GONE, bare.findViewById(R.id.userItemImage).getVisibility());
        assertEquals(View.VISIBLE, bare.findViewById(R.id.userItemRight).getVisibility());
        assertEquals(7, bare.getItemKey());
        assertEquals(Color.RED, ((TextView) bare.findViewById(R.id.userItemText)).getCurrentTextColor());

        UserItemView user = UserItemView_.build(main, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "我的分享").addAttribute(R.attr.src, "@drawable/icon_share").addAttribute(R.attr.tag, "3").build());
        assertEquals("我的分享", ((TextView) user.findViewById(R.id.userItemText)).getText().toString());
        assertEquals(R.drawable.icon_share, createdFrom(((ImageView) user.findViewById(R.id.userItemImage)).getDrawable()));
        assertEquals(3, user.getItemKey());
        UserItemView noIcon = UserItemView_.build(main, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "x").build());
        // Without src, UserItemView keeps the icon's space (INVISIBLE), whereas CommonItemView
        // without an icon uses GONE.
        assertEquals(View.INVISIBLE, noIcon.findViewById(R.id.userItemImage).getVisibility());

        Activity prefs = open(PreferenceActivity_.class);
        SwitchItemView music = (SwitchItemView) prefs.findViewById(R.id.switchMusic);
        List<Boolean> heard = new ArrayList<>();
        music.setOnSwitchItemListener((v, checked) -> heard.add(checked));
        CheckBox box = (CheckBox) music.findViewById(R.id.itemSwitch);
        // Both taps are heard as true: the silent setChecked(false) in between means the second
        // tap turns the box on again.
        box.performClick();
        music.setChecked(false); // set in code: not heard
        box.performClick();
        assertEquals(Arrays.asList(true, true), heard);
    }

    @Test
    public void rowsAndMarqueeBuiltInCodeFromAContextAloneTakeTheDefaults() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        // Built from a context alone, the rows and marquee fall back to no icon, key -1, a null
        // switch title and an empty pager.
        CommonItemView common = CommonItemView_.build(screen);
        assertEquals(View.GONE, common.findViewById(R.id.userItemImage).getVisibility());
        assertEquals(-1, common.getItemKey());
        assertEquals(View.INVISIBLE, UserItemView_.build(screen).findViewById(R.id.userItemImage).getVisibility());
        assertNull(SwitchItemView_.build(screen).getTitle());
        MarqueeView marquee = MarqueeView_.build(screen);
        assertEquals(0, ((ViewPager) marquee.findViewById(R.id.marqueeViewPager)).getAdapter().getCount());
    }

    @Test
    public void marqueeWaitsWhileEmptyDropsOldPagesAndShowsNewData() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        MarqueeView marquee = MarqueeView_.build(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.mar_show_indicator, "true").build());
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(marquee);
        ViewPager pager = (ViewPager) marquee.findViewById(R.id.marqueeViewPager);
        marquee.startMarquee(); // no data yet: the first tick, 5 s on, has no page to turn to
        // Real time passes the first 5-second tick; then idle runs whatever it posted, which must
        // not fail when there are no pages.
        Thread.sleep(5300);
        idle();
        marquee.stopMarquee();

        marquee.setData(pages(R.drawable.ic_launcher, R.drawable.icon_share, R.drawable.icon_add)); // C A B C A
        pager.setCurrentItem(1, false);
        idle();
        // The pager keeps the current page and one on each side.
        assertEquals(3, pager.getChildCount()); // pages 0 to 2
        marquee.stopMarquee();
        pager.setCurrentItem(3, false);
        idle();
        assertEquals(3, pager.getChildCount()); // pages 2 to 4; 0 and 1 are gone

        marquee.setData(pages(R.drawable.icon_scan, R.drawable.icon_wifi, R.drawable.icon_feedback)); // F D E F D
        idle();
        assertEquals(3, pager.getChildCount());
        // Index 3 of F D E F D is F, the third image, so the new data replaced the old pages in
        // place.
        assertEquals(R.drawable.icon_feedback, createdFrom(((ImageView) pager.findViewWithTag(3)).getDrawable()));
    }

    /**
     * One MarqueeBean per drawable, with that drawable as its default image.
     */
    private static ArrayList<MarqueeBean> pages(int... images) {
        ArrayList<MarqueeBean> pages = new ArrayList<>();
        for (int image : images) {
            MarqueeBean page = new MarqueeBean();
            page.setDefaultImage(image);
            pages.add(page);
        }
        return pages;
    }

    @Test
    public void marqueePagesWrapDotsFollowAndTapsOpenTheRecipe() throws Exception {
        start();
        MainActivity_ main = open(MainActivity_.class);
        // Waits until the home screen's marquee has received data.
        waitFor(() -> main.findViewById(R.id.marqueeViewPager) != null
                && ((ViewPager) main.findViewById(R.id.marqueeViewPager)).getAdapter().getCount() > 0);
        ViewPager pager = (ViewPager) main.findViewById(R.id.marqueeViewPager);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.wizardIndicatorRootView);
        ListView list = (ListView) main.findViewById(R.id.cloudfoodList);
        // The real recipe count is the list's items minus headers and footers. The pager adds one
        // wrap copy at each end, and there is one dot per real page.
        int real = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(real + 2, pager.getAdapter().getCount());
        assertEquals(real, dots.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertFocused(dots, 0);

        pager.setCurrentItem(2);
        assertFocused(dots, 1);
        pager.setCurrentItem(real + 1); // the copy of the first page: back to page 1
        assertEquals(1, pager.getCurrentItem());
        assertFocused(dots, 0);
        pager.setCurrentItem(0); // the copy of the last page
        assertEquals(real, pager.getCurrentItem());
        assertFocused(dots, real - 1);

        // The page at index real is the last real page; tapping it opens the detail of the list's
        // last recipe.
        pager.findViewWithTag(real).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudFoodMenuDetailActivity_.class.getName(), detail.getComponent().getClassName());
        CloudFoodMenu last = (CloudFoodMenu) list.getAdapter().getItem(list.getHeaderViewsCount() + real - 1);
        assertEquals(last.getFood_menu_id(), ((CloudFoodMenu) detail.getSerializableExtra("cloudFoodMenu")).getFood_menu_id());
    }

    @Test
    public void avatarMenuHasOneRowPerEntryAndCancel() throws Exception {
        start();
        Activity screen = open(AboutActivity_.class);
        List<Integer> keys = new ArrayList<>();
        // The click listener records each row's SettingHolder key in tap order.
        new AvatarMenuDialog(screen, v -> keys.add(((AvatarMenuDialog.SettingHolder) v.getTag()).mKey)).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<View> rows = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collectRows(dialog.getWindow().getDecorView(), rows);
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(R.id.menu_dialog_item_content)).getText().toString());
            row.performClick();
        }
        // The expected texts are the avatar_to_arrays entries followed by the system cancel text.
        List<String> expected = new ArrayList<>(Arrays.asList(screen.getResources().getStringArray(R.array.avatar_to_arrays)));
        expected.add(screen.getString(android.R.string.cancel));
        assertEquals(expected, texts);
        assertEquals(Arrays.asList(AvatarMenuDialog.KEY_TAKE_PHOTO, AvatarMenuDialog.KEY_GALLERY, AvatarMenuDialog.KEY_CANCEL), keys);
    }

    /**
     * Depth-first walk that stops at a view tagged with a SettingHolder, so each row is collected
     * once and its inner views are not.
     */
    private static void collectRows(View view, List<View> rows) {
        if (view.getTag() instanceof AvatarMenuDialog.SettingHolder) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** A finger goes down at (fromX, 200) and moves to (toX, toY), then lifts. */
    private static void swipe(Activity activity, float fromX, float toX, float toY) {
        // Event times 0, 10 and 20 ms give one down, one move and one up event.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Sets the power and lets the animations run; the needle's smallest, largest and final angles over every frame. */
    private static float[] needleRange(Gauge gauge, int power) {
        // Clearing first means only frames caused by this reading are counted.
        gauge.angles.clear();
        gauge.setPower(power);
        // 250 steps of 10 ms cover 2.5 s of animation. At least one redraw must be logged, or
        // reading the last angle fails.
        for (int t = 0; t < 2500; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE, gauge.angles.get(gauge.angles.size() - 1)};
        for (float angle : gauge.angles) {
            range[0] = Math.min(range[0], angle);
            range[1] = Math.max(range[1], angle);
        }
        return range;
    }

    /** The gauge as the app draws it, noting the needle's angle at every redraw the animation asks for. */
    private static class Gauge extends PowerGaugeView {
        final List<Float> angles = new ArrayList<>();

        Gauge(Context context) {
            super(context);
        }

        @Override
        public void invalidate() {
            // Every animation frame is drawn at once into a throwaway canvas, so its angle is
            // logged even though no real frame is rendered.
            super.invalidate();
            RecordingCanvas canvas = new RecordingCanvas();
            draw(canvas);
            angles.add(canvas.angle);
        }
    }

    private static int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void assertFocused(ViewGroup dots, int index) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // Each dot is found by its index tag, and only the one at index must use the focused
            // drawable.
            int res = createdFrom(((ImageView) dots.findViewWithTag(i)).getDrawable());
            assertEquals("dot " + i, i == index ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused, res);
        }
    }

    /** Remembers the bitmaps drawn, the last rotation and the red dots. */
    private static class RecordingCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        float angle;
        int redDots;

        @Override
        public void rotate(float degrees) {
            // Only the latest rotation is kept, and nothing is really rotated, since super is not
            // called.
            angle = degrees;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Bitmaps are kept in drawing order, which the gauge test relies on.
            bitmaps.add(bitmap);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Only circles painted exactly Color.RED count as red dots.
            if (paint.getColor() == Color.RED) {
                redDots++;
            }
        }
    }
}
