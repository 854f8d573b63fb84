/*
 * Shows one web page full screen in a WebView with JavaScript on and the cache skipped; the page's
 * address comes in the "VIDEO_URL" extra. The two client classes keep the user on that address.
 * Navigation anywhere else is swallowed. A load error for the address itself hides the WebView
 * behind an error layout that reloads the page when tapped. The isError flag, shared by the error
 * callbacks and onPageFinished, decides after each load whether the WebView comes back, and a
 * progress bar shows until the load passes 80 percent.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

public class WebVideoActivity extends BaseActivity {
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    private String url;

    private boolean isSuccess = false;
    /**
     * Set when the page's own address fails and cleared at the end of every onPageFinished, so it
     * covers a single load and keeps the finish that follows an error from showing the WebView
     * again.
     */
    private boolean isError = false;

    public static Intent intent(Context context, String url) {
        Intent intent4Video = new Intent(context, WebVideoActivity.class);
        intent4Video.putExtra("VIDEO_URL", url);
        return intent4Video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_web_video);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra("VIDEO_URL");

        webView.loadUrl(url);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置直接从网络加载
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // super returns false, which lets the WebView load the request, while true consumes
            // it. So only the original address loads, and a link from the page to any other URL
            // does nothing. The platform calls one overload or the other depending on its version,
            // and both apply the same rule.
            if (Build.VERSION.SDK_INT >= 21 && url.equals(request.getUrl().toString())) {
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (WebVideoActivity.this.url.equals(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failures of sub-resources such as images or scripts also arrive here; the URL check
            // keeps them from replacing the page with the error layout.
            if (Build.VERSION.SDK_INT >= 21 && url.equals(request.getUrl().toString())) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                isError = true;
                isSuccess = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (url.equals(failingUrl)) {
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                isError = true;
                isSuccess = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.i("--onPageFinished--", url);
            // Example: a load fails, so isError is set and the error layout shown; the finish that
            // follows skips this block and clears the flag. A tap on the layout reloads, and if
            // that succeeds the next finish finds the layout visible and swaps the WebView back.
            if (!isError) {
                isSuccess = true;
                if (ViewUtils.isVisible(errorLayout)) {
                    errorLayout.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            isError = false;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView fetch every request itself, with no substitute
            // response.
            return null;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100; the bar hides at 81 and above and shows again
            // whenever a load reports 80 or less.
            if (newProgress > 80) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
