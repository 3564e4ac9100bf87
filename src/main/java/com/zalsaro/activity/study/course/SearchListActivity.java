/*
 * Loads the board named by the "url" extra and lists its topic titles, hiding the search bar of
 * the shared search layout. When a topic id is waiting in the move_id preference, a button sends
 * topic/move with the board's parameters plus that id, under request code 1. A successful move
 * clears the preference, toasts the server message, posts the answer on EventBus and closes the
 * screen. Any other success fills in the board title and the rows.
 */
package com.zalsaro.activity.study.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * Opens its "url", a board: its name and topics. A topic waiting to move (the move_id setting)
 * can be moved here (topic/move, code 1).
 */
public class SearchListActivity extends CommonActivity implements HttpHelper.HttpListener {
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_search)).setAdapter(adapter);
        final UrlHelper board = new UrlHelper(getIntent().getStringExtra("url"));
        final String moveId = PrefHelper.getString("move_id", "");
        View move = findViewById(R.id.btn_move_here);
        // An empty preference hides the button, so no move request can be sent without a pending
        // topic id.
        move.setVisibility(TextUtils.isEmpty(moveId) ? View.GONE : View.VISIBLE);
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper request = new UrlHelper("topic/move");
                // The board's own parameters name the destination, and topic_id names the topic
                // being moved.
                request.addParams(board.getParams());
                request.addParam("topic_id", moveId);
                new HttpHelper(1, getContext()).sendRequest(request, SearchListActivity.this);
            }
        });
        showLoading();
        new HttpHelper(this).sendRequest(board, this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        if (requestCode == 1) {
            // Cleared first, so the move button stays hidden on later boards once this move has
            // gone through.
            PrefHelper.putString("move_id", "");
            CustomToast.show(json.getString("msg"));
            EventBus.getDefault().post(new EmptyEventWithResult(json));
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_search_title)).setText(json.getString("name"));
        // Each row adds only its title to the plain text list.
        for (JsonObject row : json.getList()) {
            adapter.add(row.getString("title"));
        }
    }
}
