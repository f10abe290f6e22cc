/*
 * Shows a web page in a full-screen, translucent dialog: a white FrameLayout holds a WebView, a
 * centred spinner and a small close button in the top-left corner. The caller passes a URL through
 * setUrl and then shows the dialog; onCreate builds the views and starts the load. While loading,
 * the spinner is visible and the WebView is hidden. When CustomWebClient reports a finished page,
 * setProgress swaps them after a short delay. The volatile inProgress flag is shared between
 * setProgress and that delayed task.
 */
package com.my.moba.webview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class WebViewDialog extends Dialog {

    @NonNull
    private static final String LOG_TAG = "PoHWebView";

    private WebView webView;
    @NonNull
    private ProgressBar progressBar;

    @Nullable
    private String url;

    private volatile boolean inProgress;

    WebViewDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        Log.i(LOG_TAG, "Create rating view");

        // Android requires window features to be requested before any content view is set, so this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() == null)
            Log.e(LOG_TAG, "Dialog window is null.");
        else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            FrameLayout content = new FrameLayout(getContext());
            content.setBackgroundColor(Color.WHITE);
            // Views are stacked in the order they are added, so the WebView is at the bottom, the
            // spinner above it and the close button on top.
            addWebView(content);
            addProgressBar(content);
            addCloseButton(content);
            // Hides the WebView before the content is shown, so the page stays invisible until its
            // first load finishes.
            setProgress(true);
            setContentView(content);
            // Runs last because it needs the WebView built by addWebView and the URL already
            // passed to setUrl.
            Load();
        }
    }

    /**
     * Stops any load in progress and replaces the page with a blank one before closing, so the
     * previous page is not left running in the WebView.
     */
    @Override
    public void dismiss() {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the dialog only when there is
        // no earlier page.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    private void addWebView(@NonNull ViewGroup content) {
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new CustomWebClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(webView);
    }

    private void addCloseButton(@NonNull ViewGroup content) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        // Five pixels of left and top padding keep the button off the screen edge.
        frameLayout.setPadding(5,5,0,0);
        content.addView(frameLayout);
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(R.drawable.ic_close);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(0, 0, 0, 0);
        button.setScaleType(ImageView.ScaleType.CENTER_CROP);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls Dialog's own onBackPressed and skips the override, so the button closes
                // the dialog even when the WebView has history.
                WebViewDialog.super.onBackPressed();
            }
        });

        FrameLayout.LayoutParams params
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The button is a square one seventeenth of the shorter screen side, using integer
        // division; for example, a 1080x1920 display gives 1080 / 17 = 63 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int lesserSide = Math.min(dm.heightPixels, dm.widthPixels);
        int width = lesserSide / 17;
        params.width = width;
        params.height = width;

        button.setLayoutParams(params);
        frameLayout.addView(button);
    }

    private void addProgressBar(@NonNull ViewGroup content) {
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(layoutParams);
        content.addView(progressBar);
    }

    /**
     * Showing the spinner takes effect at once, while hiding it is deferred by 50 ms on the main
     * looper so view changes run on the UI thread.
     */
    private void setProgress(boolean progress) {
        inProgress = progress;
        if (progress) {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        } else {
            Handler handle = new Handler(Looper.getMainLooper());
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read again when the task runs, so a setProgress(true) call made
                    // during the delay keeps the spinner showing.
                    if (!inProgress) {
                        progressBar.setVisibility(View.INVISIBLE);
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    /**
     * With a null URL only an error is logged, and the spinner stays visible because nothing
     * clears the progress state.
     */
    private void Load() {
        if (url == null) {
            Log.e(LOG_TAG, "Can't load data. Url is null");
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Has to be called before the first show, since onCreate reads the URL once.
     */
    void setUrl(@Nullable String url) {
        this.url = url;
    }

    private final class CustomWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setProgress(false);
        }
    }
}
