/*
 * Shows a web page whose address and toolbar title come from the launching intent's "url" and
 * "title" extras. A WebViewClient keeps followed links inside the same WebView and hides the
 * loading indicator when a page finishes. The toolbar Up button closes the screen.
 */
package com.renlerel.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renlerel.dpstatus.AppUtils;
import com.renlerel.dpstatus.R;

public class LegalActivity extends AppCompatActivity {

    ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        AppUtils.prepareActivity(this);
        progressBar = findViewById(R.id.loading);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        // The page is loaded from the "url" extra; the activity does not check whether the extra
        // is present.
        webView.loadUrl(getIntent().getStringExtra("url"));
        webView.setWebViewClient(new LegalWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LegalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page, so the indicator is gone after the first load and is
            // not shown again for later links.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }
}
