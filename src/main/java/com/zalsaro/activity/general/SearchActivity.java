/*
 * Searches with the typed keyword and returns the tapped row. onCreate sets the title and hint
 * from extras and runs a search at once; the button runs it again. Each search sends "keyword" to
 * the "url" extra. onSuccess replaces rows and refills the adapter with each row's "name", so list
 * position i is rows.get(i). A tap wraps that row's "value" in a SelectResult, puts it in a
 * one-item list, and finishes with RESULT_OK.
 */
package com.zalsaro.activity.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the "url" handed over for the typed keyword; the entry tapped (name, value) goes back
 * as "selectResult", a list of one SelectResult.
 */
public class SearchActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Must stay in step with the adapter's items, because a tap reads rows by the list position.
     */
    private List<JsonObject> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_search_title)).setText(getIntent().getStringExtra("title"));
        input = (EditText) findViewById(R.id.et_search);
        input.setHint(getIntent().getStringExtra("hint"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lv_search);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<SelectResult> result = new ArrayList<>();
                // Only the row's "value" goes into the result.
                result.add(new SelectResult(rows.get(position).getString("value")));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("selectResult", result));
                finish();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The first search sends whatever the field holds, which is empty unless something was
        // typed.
        search();
    }

    private void search() {
        UrlHelper request = new UrlHelper(getIntent().getStringExtra("url"));
        request.addParam("keyword", input.getText().toString());
        showLoading();
        new HttpHelper(this).sendRequest(request, this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        // rows is replaced before the adapter is refilled from the same list, so the two keep the
        // same order.
        rows = json.getList();
        adapter.clear();
        for (JsonObject row : rows) {
            adapter.add(row.getString("name"));
        }
    }
}
