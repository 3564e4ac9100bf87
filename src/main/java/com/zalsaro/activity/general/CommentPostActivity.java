/*
 * Builds a post form from intent extras and sends it. onCreate fills the form: "value" pre-fills
 * the content, "refer_text" sets a quote line, and pageTitle() sets the heading. Submit calls
 * post(), which sends to url() every extra not in PAGE_EXTRAS, then "content", then "title" when
 * that field is visible. HttpHelper reports back to onSuccess, which toasts the server's "msg" and
 * finishes with RESULT_OK. Subclasses change only pageTitle and url.
 */
package com.zalsaro.activity.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.util.Arrays;
import java.util.List;

/**
 * Posts what the user typed ("content") to the "url" handed over, with the other extras handed
 * over as parameters, and returns RESULT_OK once the server took it.
 */
public class CommentPostActivity extends CommonActivity implements HttpHelper.HttpListener {
    /** Extras that only show on the page. */
    private static final List<String> PAGE_EXTRAS = Arrays.asList("url", "title", "value", "refer_text");

    /**
     * Protected so subclasses can reach the title field; post() sends its text only while it is
     * visible.
     */
    protected EditText titleEdit;
    private EditText contentEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        titleEdit = (EditText) findViewById(R.id.et_post_title);
        contentEdit = (EditText) findViewById(R.id.et_post_content);
        contentEdit.setText(intent.getStringExtra("value"));
        TextView refer = (TextView) findViewById(R.id.tv_post_refer);
        refer.setText(intent.getStringExtra("refer_text"));
        // Decided from the text after setText, so a missing refer_text leaves the quote line gone.
        refer.setVisibility(TextUtils.isEmpty(refer.getText()) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_post_page_title)).setText(pageTitle());
        findViewById(R.id.btn_post_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    protected CharSequence pageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String url() {
        return getIntent().getStringExtra("url");
    }

    private void post() {
        UrlHelper request = new UrlHelper(url());
        Bundle extras = getIntent().getExtras();
        // Every remaining extra is sent as a string through String.valueOf; for example, an int
        // extra refer_id of 5 goes as "5".
        for (String key : extras.keySet()) {
            if (!PAGE_EXTRAS.contains(key)) {
                request.addParam(key, String.valueOf(extras.get(key)));
            }
        }
        request.addParam("content", contentEdit.getText().toString());
        // Visibility is the switch: a hidden title field sends no "title" parameter at all.
        if (titleEdit.getVisibility() == View.VISIBLE) {
            request.addParam("title", titleEdit.getText().toString());
        }
        // The loading view stays up until HttpHelper calls back.
        showLoading();
        new HttpHelper(this).sendRequest(request, this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        CustomToast.show(json.getString("msg"));
        setResult(RESULT_OK);
        finish();
    }
}
