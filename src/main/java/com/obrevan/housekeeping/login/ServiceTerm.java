/*
 * Shows a web page whose title and address come from the intent extras that startActivitys sets.
 * When the title equals the fixed privacy-agreement text, a bundled asset page is loaded instead
 * of the url extra. A shared loadError flag, set by the title check and by onReceivedError,
 * decides in onPageFinished whether the view is re-enabled or hidden. The WebView's timers and the
 * view itself are paused, resumed and destroyed along with the activity lifecycle.
 */
package com.obrevan.housekeeping.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;

public class ServiceTerm extends BaseActivity {
    private WebView webView;
    /**
     * Written by the chrome client from the page title and by the web client on a load error, then
     * read in onPageFinished. It goes back to false only when a later title lacks the word error.
     */
    private boolean loadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_term);
        registerBackBtn();
        setActivityTitle(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.wb);
        // This client is replaced by the anonymous one set further down, which is the one in
        // effect.
        webView.setWebViewClient(new WebViewClient());
        WebSettings ws = webView.getSettings();

        ws.setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network and never served from cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDisplayZoomControls(true);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        // With built-in zoom off, the display-zoom-controls setting above has no visible effect,
        // and zoom stays fully off.
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setAppCacheEnabled(false);
        // 设置布局算法
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView, and returning true stops the
                // system from handling the url itself.
                Log.e("shouldOverng: ", url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setEnabled(false);//加载网页时禁用网页
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.getSettings().setBlockNetworkImage(false);
                // A title containing error, or a reported load error, leaves the page disabled and
                // hidden; for example, a page titled Error 404 is hidden even though it loaded.
                if (!loadError) {
                    webView.setEnabled(true);//网页加载完成后恢复可用
                } else {
                    webView.setEnabled(false);
                    webView.setVisibility(View.GONE);
                }


            }
            /**网页加载失败的时候会回调这个函数  errorCode错误码，当失败的时候，会返回失败的原因。description错误描述。failingUrl加载错误url*/
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hidden at once, and onPageFinished keeps it hidden because loadError is now set.
                loadError = true;
                webView.setVisibility(View.GONE);
            }
        });

        //setWebChromeClient 主要帮WebView处理各种通知、请求事件的。比如：onProgressChanged,显示加载的进度。
        //onJsAlert浏览器里弹出警告框。 onJsConfirm处理JS中的Confirm事件。onJsPrompt处理JS中的Prompt事件
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The match ignores case, so Error, ERROR and error all mark failure, while an
                // empty or null title clears the flag.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    loadError = true;
                } else {
                    loadError = false;
                }
            }
        });

        Log.e("onCreate: ", "url:" + getIntent().getStringExtra("url"));
        // The constant comes first in equals, so a missing title extra does not throw and falls
        // through to loading the url extra.
        if ("隐私协议".equals(getIntent().getStringExtra("title"))) {
            webView.loadUrl("file:///android_asset/cc1.html");
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers pauses JavaScript timers for all WebViews in the process, not only this
            // one, and resumeTimers in onResume undoes it.
            webView.pauseTimers();
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is destroyed before super.onDestroy runs.
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The title is shown in the bar and also selects the bundled privacy page, and the url is
     * loaded for any other title.
     */
    public static void startActivitys(Context context, String title, String url) {
        context.startActivity(new Intent(context, ServiceTerm.class).putExtra("title", title).putExtra("url", url));
    }
}
