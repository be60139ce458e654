/*
 * Drives the UI library's widgets on a Robolectric activity. It covers the tips dialog's states
 * and self-hiding timer, toolbar menu and title placement, the action sheet and tips toast, and
 * web link spans with their offsets and taps. Main-looper idling runs posted work and moves fake
 * time, while the text and tap helpers read and touch views the way a user would.
 */
package com.dratetia.libraries.clui;

import android.app.Activity;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.dratetia.libraries.clui.actionsheet.ActionSheetDialog;
import com.dratetia.libraries.clui.actionsheet.model.ActionItem;
import com.dratetia.libraries.clui.text.span.IconSpan;
import com.dratetia.libraries.clui.text.span.LinkSpan;
import com.dratetia.libraries.clui.text.span.link.WebLinkSpanHelper;
import com.dratetia.libraries.clui.tips.TipsToast;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.libraries.clui.toolbar.ClToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CluiTest {
    /**
     * setup() takes the activity through create, start and resume, so dialogs and content views
     * can attach to it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A view that is not visible gives null, so a text assert also proves the view is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void tipsDialogShowsLoadingThenAFailureThatHidesItself() {
        TipsDialog dialog = new TipsDialog(activity);
        dialog.showLoading("加载中");
        // Idling runs whatever the dialog posted to the main looper before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals("加载中", text(root, R.id.clui_loading_tips_tv));

        dialog.showNetworkError();
        shadowOf(Looper.getMainLooper()).idle();
        // Switching to a failure hides the first child of the loading layout while the failure
        // text appears.
        assertEquals(View.GONE, ((ViewGroup) root.findViewById(R.id.clui_loading_layout)).getChildAt(0).getVisibility());
        assertEquals("网络不给力", text(root, R.id.clui_tips_img_text));
        // A failure closes the dialog by itself within one second of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());

        // Loading again within a second of a failure stays up past the failure's second.
        dialog.showFailure("失败");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.showLoading(null);
        // The failure came 1.5 s ago and closes after 1 s, so the dialog still showing means the
        // loading at 0.5 s stopped that timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void toolbarHidesSubMenuItemsAndPlacesItsTitleAndViews() {
        ClToolbar toolbar = new ClToolbar(new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light));
        Menu menu = toolbar.getMenu();
        menu.addSubMenu(0, 1, 0, "more").add(0, 2, 0, "share");
        // Item 2 sits inside the submenu, so setMenuItemVisible reaches items below the top level.
        toolbar.setMenuItemVisible(2, false);
        assertFalse(menu.findItem(2).isVisible());

        toolbar.setMiddleTitle("Title");
        View close = new View(activity);
        toolbar.addView2Toolbar(close, Gravity.START);
        assertSame(toolbar, close.getParent());
        assertEquals(Gravity.START, ((Toolbar.LayoutParams) close.getLayoutParams()).gravity);
        // The title is the child just before the added view, so setMiddleTitle placed it first and
        // later views go after it.
        TextView title = (TextView) toolbar.getChildAt(toolbar.indexOfChild(close) - 1);
        assertEquals("Title", title.getText().toString());
        assertEquals(Gravity.CENTER, ((Toolbar.LayoutParams) title.getLayoutParams()).gravity);
    }

    @Test
    public void actionSheetTellsTheTappedRowAndToastShowsItsText() {
        ActionItem album = new ActionItem();
        album.setTitle("相册");
        ActionItem camera = new ActionItem();
        camera.setTitle("拍照");
        ActionSheetDialog sheet = new ActionSheetDialog(activity, "选择图片", android.R.color.darker_gray,
                new ArrayList<>(Arrays.asList(album, camera)));
        List<Integer> tapped = new ArrayList<>();
        // The listener receives the tapped row's position.
        sheet.setOnItemClickListener(tapped::add);
        sheet.show();
        ViewGroup rows = sheet.findViewById(R.id.clui_action_sheet_items);
        // Rows follow the list order, so row 1 is the second item.
        assertEquals("拍照", ((TextView) rows.getChildAt(1)).getText().toString());
        rows.getChildAt(1).performClick();
        // Tapping row 1 reports position 1, and only once.
        assertEquals(Arrays.asList(1), tapped);

        TipsToast.show(activity, "已保存");
        // The toast uses the library's own view, so its text is read through the toast's text id.
        assertEquals("已保存", text(ShadowToast.getLatestToast().getView(), R.id.clui_tips_toast_text));
    }

    @Test
    public void webLinksReplaceTheAddressWithAnIconAndTappableLinkText() {
        SpannableStringBuilder text = new SpannableStringBuilder("a http://x.example/1 b http://x.example/2");
        // Each call returns how much the text has grown in all: 4 after the first and 8 after the
        // second, as 41 characters become 45 and then 49.
        assertEquals(4, WebLinkSpanHelper.insertWebLink(text, 2, 20, null, 40, "http://x.example/1"));
        // The second address's offsets are given as in the unchanged text, 23 to 41, yet the spans
        // below land four characters later.
        assertEquals(8, WebLinkSpanHelper.insertWebLink(text, 23, 41, null, 40, "http://x.example/2"));
        assertEquals("a http://x.example/1网页链接 b http://x.example/2网页链接", text.toString());

        IconSpan[] icons = text.getSpans(0, text.length(), IconSpan.class);
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(2, icons.length);
        // 27 is 23 plus the first label's 4 characters, and the label after the second address
        // runs from 45 (27 plus the address's 18 characters) to 49.
        assertEquals(27, text.getSpanStart(icons[1]));
        assertEquals(45, text.getSpanStart(links[1]));
        assertEquals(49, text.getSpanEnd(links[1]));
    }

    @Test
    public void aTapOnALinksIconOrWordsTellsTheListenerItsLink() {
        SpannableStringBuilder text = new SpannableStringBuilder("a http://x.example/1 b http://x.example/2");
        List<String> opened = new ArrayList<>();
        WebLinkSpanHelper.insertWebLink(text, 2, 20, (w, link) -> opened.add(link), 40, "http://x.example/1");
        WebLinkSpanHelper.insertWebLink(text, 23, 41, (w, link) -> opened.add(link), 40, "http://x.example/2");
        TextView view = new TextView(activity);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        activity.setContentView(view);
        // Idling lets the view lay out, so getLayout is ready for the taps.
        shadowOf(Looper.getMainLooper()).idle();
        Spanned shown = (Spanned) view.getText();
        IconSpan[] icons = shown.getSpans(0, shown.length(), IconSpan.class);
        LinkSpan[] words = shown.getSpans(0, shown.length(), LinkSpan.class);
        // Each link gets two taps, one on its icon and one on its words, so each address is
        // expected twice, in order.
        for (int i = 0; i < 2; i++) {
            // a pixel into the icon, and the words' first pixel (Robolectric's legacy text measure maps these right)
            tap(view, shown.getSpanStart(icons[i]), 1);
            tap(view, shown.getSpanStart(words[i]), 0);
        }
        assertEquals(Arrays.asList("http://x.example/1", "http://x.example/1", "http://x.example/2", "http://x.example/2"), opened);
    }

    private void tap(TextView view, int offset, int dx) {
        Layout layout = view.getLayout();
        // x is the character's left edge in view coordinates, padding included, moved dx pixels to
        // the right.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + dx;
        // One pixel above the baseline keeps y inside the line that holds the offset.
        float y = view.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - 1;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at the same point is what LinkMovementMethod takes as a click
            // on the span there.
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }
}
