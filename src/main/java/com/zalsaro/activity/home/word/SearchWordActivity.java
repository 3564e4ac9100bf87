/*
 * onCreate only sets the title and hint. onSearchClick takes a View, as a layout click handler
 * does, and sends the typed "word" to the "url" extra with a listener of its own. On success it
 * sets a new adapter of "word  mean" lines. An error toasts the server's "msg", and a failure
 * toasts a fixed message.
 */
package com.zalsaro.activity.home.word;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the url extra for the typed word and lists the words found with their meanings.
 */
public class SearchWordActivity extends Activity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_word);
        setTitle(getIntent().getStringExtra("title"));
        input = (EditText) findViewById(R.id.et_search_word);
        input.setHint(getIntent().getStringExtra("hint"));
    }

    public void onSearchClick(View view) {
        UrlHelper request = new UrlHelper(getIntent().getStringExtra("url"));
        request.addParam("word", input.getText().toString());
        new HttpHelper(this).sendRequest(request, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject json, int requestCode) {
                List<String> rows = new ArrayList<>();
                for (JsonObject word : json.getList()) {
                    // Two spaces join the fields; for example, word "cat" and mean "animal" show
                    // as "cat  animal".
                    rows.add(word.getString("word") + "  " + word.getString("mean"));
                }
                ((ListView) findViewById(R.id.lv_search_word)).setAdapter(
                        new ArrayAdapter<>(SearchWordActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
                CustomToast.show(json.getString("msg"));
                return true;
            }

            @Override
            public boolean onFailure(int requestCode) {
                CustomToast.show("网络不可用");
                return true;
            }
        });
    }
}
