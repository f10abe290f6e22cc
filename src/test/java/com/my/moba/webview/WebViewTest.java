/*
 * Checks under Robolectric that WebViewWrapper.show opens a WebViewDialog loading the given URL,
 * keeps the page hidden behind a spinner until it finishes loading, goes back through history
 * before closing on a back press, and loads about:blank and closes on dismiss. The setup launches
 * Unity, shows the URL, then takes the latest dialog and finds its WebView by walking the decor
 * view tree, so each test starts with an open dialog and a live WebView.
 */
package com.my.moba.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.my.moba.Unity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    private static final String URL = "https://example.com/news";
    private WebViewWrapper wrapper;
    private WebViewDialog dialog;
    private WebView webView;

    @Before
    public void show() {
        Unity.launch();
        wrapper = new WebViewWrapper();
        wrapper.show(URL);
        dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
        webView = find(dialog.getWindow().getDecorView(), WebView.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageShowsOnceLoadedAndCloseButtonCloses() {
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        ProgressBar spinner = find(dialog.getWindow().getDecorView(), ProgressBar.class);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        // Runs main-looper tasks due within the next 50 ms, so the visibility swap after
        // onPageFinished is expected to happen either at once or within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        ImageButton close = find(dialog.getWindow().getDecorView(), ImageButton.class);
        assertEquals(R.drawable.ic_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        // The close button's width is one seventeenth of the shorter screen side, with integer
        // division: for 320 by 470 pixels it is 320 / 17 = 18.
        assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels) / 17, close.getLayoutParams().width);
        assertEquals(0, close.getPaddingLeft() + close.getPaddingTop() + close.getPaddingRight() + close.getPaddingBottom());
        // History is made available first, so the click shows that the close button closes the
        // dialog even when back navigation is possible, unlike a back press.
        shadowOf(webView).setCanGoBack(true);
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        shadowOf(webView).setCanGoBack(true);
        dialog.onBackPressed();
        // One goBack call means the first back press went back in history instead of closing the
        // dialog.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        shadowOf(webView).setCanGoBack(false);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissBlanksThePageAndCloses() {
        wrapper.dismiss();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when nothing in the tree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
