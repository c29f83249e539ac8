/*
 * Shows one web page: the caller puts the address in the intent extra named by URL, onCreate adds
 * a new MyWebView to the layout and loads it, and onDestroy tears the view down.
 */
package tw.lannebex.video.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tw.lannebex.video.R;

public class WebActivity extends AppCompatActivity {
    public static final String URL = "url";

    private MyWebView mWebView;
    private LinearLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mWebView = new MyWebView(this);

        mLayout.addView(mWebView);
        String url = getIntent().getStringExtra(URL);
        mWebView.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        // Loading a blank page first stops the current page before the view is destroyed.
        mWebView.loadUrl("about:blank");
        mWebView.destroy();
        super.onDestroy();
    }


}
