/*
 * Sets the layout, then loads the passed address into its WebView with scripts allowed.
 */
package com.belnonex.gameguide.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnonex.dtcqgl.R;
import com.belnonex.gameguide.common.BaseActivity;

/**
 * Shows the web page given in the "url" extra.
 */
public class ADDetailActivity extends BaseActivity {

	@Override
	public void initView() {
		super.initView();
		setContent(R.layout.act_addwebview);
		WebView webView = (WebView) findViewById(R.id.webview_act_addetail);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links tapped on the page open in this view rather than
		// in a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
