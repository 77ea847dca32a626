/*
 * initView sets the title and back button. initData then prepares the WebView and loads the URL
 * once. An empty "url" extra leaves the page blank.
 */
package com.cytaria.accounting.immediately.ui.wb

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.accounting.immediately.R
import com.cytaria.accounting.immediately.ui.base.BaseMSActivity
import com.cytaria.accounting.immediately.util.JDStatusBarUtil

/**
 * Title bar with the "title" extra and a WebView that loads the "url" extra; links open inside it.
 */
class WebMSActivity : BaseMSActivity() {

    override fun setLayoutId(): Int = R.layout.activity_web_ms

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title") ?: ""
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.webViewClient = WebViewClient()
        val url = intent.getStringExtra("url") ?: ""
        // Nothing is loaded when the extra is missing, since a null extra becomes "".
        if (url.isNotEmpty()) {
            webView.loadUrl(url)
        }
    }
}
