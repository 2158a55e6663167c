/*
 * Routes WebView navigation. http and https stay in the page, other schemes become intents started
 * from MainActivity, and a missing target app leads to its store page instead. It also writes page
 * state into MainActivity fields: on every page start it stores the current URL and may set an
 * iamport flag. When a page finishes it runs the one-shot script in m_strStartJs.
 */
package com.zenladex.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

/**
 * Keeps http and https pages in the WebView and hands other URLs (payment apps, intent://) to the
 * app that takes them, or to its store page when it is not installed.
 */
public class MyWebViewClient extends WebViewClient {
    private MainActivity m_activity;

    public MyWebViewClient(MainActivity activity, WebView webView) {
        m_activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        m_activity.m_strCurrentPage = url;
        // Nothing in this class clears the flag, so once set it stays true here.
        if (url.contains("iamport"))
            m_activity.isLoadImportUrl = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (m_activity.m_strStartJs != null) {
            view.evaluateJavascript(m_activity.m_strStartJs + ";", null);
            // Cleared after one run, so later page finishes do not run the script again.
            m_activity.m_strStartJs = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the page itself.
        if (url.startsWith("http://") || url.startsWith("https://"))
            return false;

        Intent intent;
        try {
            // intent: URLs carry their own package and extras, parsed with URI_INTENT_SCHEME; any
            // other scheme becomes a plain VIEW intent.
            if (url.startsWith("intent:"))
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            else
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed intent URL is consumed: true keeps the WebView from loading it, and
            // nothing opens.
            return true;
        }

        try {
            m_activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String packageName = intent.getPackage();
            if (url.startsWith(Constants.ISP))
                packageName = Constants.PACKAGE_ISP;
            else if (url.startsWith(Constants.BANKPAY))
                packageName = Constants.PACKAGE_BANKPAY;

            // With no package known, nothing opens but the URL is still consumed.
            if (packageName != null)
                m_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        return true;
    }
}
