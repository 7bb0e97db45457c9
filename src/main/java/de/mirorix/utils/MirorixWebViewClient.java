/*
 * WebViewClient that sends every link a page opens to WebViewActivity.handleUrlLoading and mirrors
 * page loading in the surrounding activity. onPageStarted records the url and shows a progress
 * indicator; onPageFinished hides it, copies a usable page title to the action bar, dims any back
 * or forward button the view cannot use, and notifies listeners. In new-instance mode the recorded
 * url lets onPageFinished detect a redirect or an untitled page and finish the activity instead.
 */
package de.mirorix.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mirorix.activities.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class MirorixWebViewClient extends WebViewClient {

    /**
     * Listeners hear of every page start, and of every finish except one that ends the activity.
     */
    public interface PageLoadingListener {
        public void onPageStarted(WebView webView, String url, Bitmap favicon);

        public void onPageFinished(WebView webView, String url);
    }

    private List<PageLoadingListener> mPageLoadingListeners;

    private SherlockFragmentActivity activity;

    private boolean                  mFullscreen;
    private boolean                  mOnlyLoadExternEnabled;
    private boolean                  mLoadInNewActivityInstance;

    /**
     * Url of the page currently loading; set in onPageStarted and cleared only when a finish is
     * handled without ending the activity.
     */
    private String                   mCurrentUrl;

    private ProgressBar              progressLarge;

    // Navigation buttons:
    private boolean                  mUseButtonNavigation;
    private ImageButton              buttonBack, buttonForward;

    private WebViewExtractor         mWebViewExtractor;

    public MirorixWebViewClient(SherlockFragmentActivity activity) {
        // Without a progress bar or buttons, fullscreen progress does nothing and button
        // navigation stays off.
        this(activity, null, null, null);
    }

    public MirorixWebViewClient(SherlockFragmentActivity activity, ProgressBar progressLarge, ImageButton buttonBack,
            ImageButton buttonForward) {
        this.activity = activity;
        this.progressLarge = progressLarge;
        this.buttonBack = buttonBack;
        this.buttonForward = buttonForward;
        // Button navigation is on only when both buttons are given; a single button is ignored.
        this.mUseButtonNavigation = (this.buttonForward != null && this.buttonBack != null);
        this.mFullscreen = false;
        this.mOnlyLoadExternEnabled = false;
        this.mLoadInNewActivityInstance = false;
        this.mCurrentUrl = null;
        this.mPageLoadingListeners = new ArrayList<PageLoadingListener>();
    }

    public void addPageLoadingListener(PageLoadingListener pageLoadingListener) {
        // A listener is kept only once; adding it again has no effect.
        if (!this.mPageLoadingListeners.contains(pageLoadingListener)) {
            this.mPageLoadingListeners.add(pageLoadingListener);
        }
    }

    public void removePageLoadingListener(PageLoadingListener pageLoadingListener) {
        this.mPageLoadingListeners.remove(pageLoadingListener);
    }

    public void setOnlyLoadExternEnabled(boolean enabled) {
        // Each mode setter clears the other flag, so after any setter call at most one of
        // extern-only and new-instance loading is on.
        this.mOnlyLoadExternEnabled = enabled;
        this.mLoadInNewActivityInstance = false;
    }

    public void setLoadInNewActivityInstanceEnabled(boolean enabled) {
        this.mLoadInNewActivityInstance = enabled;
        this.mOnlyLoadExternEnabled = false;
    }

    public void setFullscreenEnabled(boolean enabled) {
        this.mFullscreen = enabled;
    }

    public void setWebViewExctractor(WebViewExtractor extractor) {
        this.mWebViewExtractor = extractor;
    }

    public WebViewExtractor getExtractor() {
        return this.mWebViewExtractor;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True only in new-instance mode while a page is loading, that is, between onPageStarted
        // and a normally handled onPageFinished.
        boolean contextUrlSet = mLoadInNewActivityInstance && mCurrentUrl != null ? true : false;
        WebViewActivity.handleUrlLoading(activity, view, this, url, mOnlyLoadExternEnabled,
                mLoadInNewActivityInstance, contextUrlSet);
        // Returning true stops the WebView from loading the url itself, so all navigation goes
        // through handleUrlLoading.
        return true;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        Log.e(getClass(), "page finished: " + mCurrentUrl + " " + url + " " + webview.getTitle());
        // Since && binds tighter than ||, the activity finishes in new-instance mode when the
        // finished url differs from the started one or the page has no title. Example: started at
        // a.html and finished at b.html gives a finish, while a null mCurrentUrl with a titled
        // page is handled normally.
        if (mLoadInNewActivityInstance && (mCurrentUrl != null && !mCurrentUrl.equals(url) || webview.getTitle() == null)) {
            Log.e(getClass(), "LoadInNewActivityInstance is true and " + mCurrentUrl + " redirected to " + url
                    + ". Activity finished.");
            activity.finish();
        } else {
            mCurrentUrl = null;
            if (activity != null) {
                // Empty, about:blank, data: and *.html titles are not shown, so the previous
                // action bar title stays.
                if (webview.getTitle() != null && webview.getTitle().length() > 0
                        && !webview.getTitle().equals("about:blank") && !webview.getTitle().startsWith("data:")
                        && !webview.getTitle().endsWith(".html")) {
                    activity.getSupportActionBar().setTitle(webview.getTitle());
                }
                // Hidden even in fullscreen mode, where onPageStarted never showed it.
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
            if (mFullscreen) {
                if (progressLarge != null && progressLarge.isShown()) {
                    progressLarge.setVisibility(View.GONE);
                }
            }
            if (mUseButtonNavigation) {
                // Alpha 255 is fully opaque; 102 is 40% of 255 and marks a direction with no
                // history.
                if (webview.canGoForward()) {
                    buttonForward.getBackground().setAlpha(255);
                } else {
                    buttonForward.getBackground().setAlpha(102);
                }
                // Redraws the button so the new alpha is shown.
                buttonForward.invalidate();

                if (webview.canGoBack()) {
                    buttonBack.getBackground().setAlpha(255);
                } else {
                    buttonBack.getBackground().setAlpha(102);
                }
                buttonBack.invalidate();
            }

            for (PageLoadingListener pageLoadingListener : this.mPageLoadingListeners) {
                // Null entries can be added through addPageLoadingListener, so they are skipped
                // here.
                if (pageLoadingListener != null)
                    pageLoadingListener.onPageFinished(webview, url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        Log.e(getClass(), "page started: " + url);
        mCurrentUrl = url;

        // Fullscreen uses the large progress bar in place of the action bar's indeterminate
        // spinner.
        if (mFullscreen) {
            if (progressLarge != null) {
                progressLarge.setVisibility(View.VISIBLE);
            }
        } else {
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        for (PageLoadingListener pageLoadingListener : this.mPageLoadingListeners) {
            if (pageLoadingListener != null)
                pageLoadingListener.onPageStarted(webview, url, favicon);
        }
    }

}
