/*
 * Shows one web page inside the app: the URL and the toolbar title come from the launching
 * Intent's "url" and "toolbar_string" extras.
 */
package com.belrilor.goautoose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrilor.goautoose.R;

public class Web_Pages extends AppCompatActivity {

    public WebView webView;
    public TextView titleTextView;
    public String url;
    public String toolbarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web__pages);
        Toolbar toolbar =(Toolbar)findViewById(R.id.webpages_toolbarTB);
        webView =(WebView)findViewById(R.id.webviewWV);
        titleTextView = (TextView)findViewById(R.id.webpages_toolbarTV);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        toolbarTitle = intent.getStringExtra("toolbar_string");

        titleTextView.setText(toolbarTitle);

        WebSettings ws = webView.getSettings();
        // JavaScript is switched on so that pages which rely on scripts can run; the URL is loaded
        // as received, without any checks.
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
    }
}
