/*
 * Shows a question set from the "url" extra one question at a time. onSuccess builds one
 * ContentAdapter per item, numbered from 1, and shows the first. show() swaps that adapter's
 * fragment into question_container and loads it. Each page's next button calls show() with the
 * following number. The zoom button cycles a level kept in PrefHelper and refreshes the question
 * on screen, so the level lasts between openings.
 */
package com.zalsaro.activity.question;

import android.os.Bundle;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.adapter.ContentAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A question set from the "url" extra, one question at a time, each through its own
 * ContentAdapter and fragment. The zoom button steps the text size and shows the question again.
 */
public class QuestionShowActivity extends CommonActivity implements HttpHelper.HttpListener {
    /** The next button of a question's page. */
    public interface OnClickItemToNext {
        /**
         * position is the number of the question whose next button was pressed.
         */
        void onClickItemToNext(int position);
    }

    private static final String KEY_ZOOM = "key_question_zoom_level";
    /**
     * Levels run 0, 1, 2, 3 and then back to 0.
     */
    private static final int ZOOM_LEVELS = 4;

    private final List<ContentAdapter> adapters = new ArrayList<>();
    /** The question shown, from 1; 0 before the set is loaded. */
    private int position;

    private final OnClickItemToNext next = new OnClickItemToNext() {
        @Override
        public void onClickItemToNext(int position) {
            show(position + 1);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.question_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, from level 3 this stores (3 + 1) % 4 = 0.
                PrefHelper.putInt(KEY_ZOOM, (PrefHelper.getInt(KEY_ZOOM, 0) + 1) % ZOOM_LEVELS);
                // Before the set is loaded position is 0, so only the stored level changes.
                if (position > 0) {
                    adapters.get(position - 1).refresh(position);
                }
            }
        });
        refreshData(true);
    }

    @Override
    public void refreshData(boolean isFirst) {
        super.refreshData(isFirst);
        showLoading();
        new HttpHelper(this).sendRequest(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        List<JsonObject> list = json.getList();
        // Cleared so that a reload rebuilds the set instead of adding to it.
        adapters.clear();
        for (int i = 0; i < list.size(); i++) {
            // type_id and sub_type come from the top of the answer and are the same for every
            // question. The has-next flag is false only for the last one: with 5 questions, only
            // the fifth gets false.
            adapters.add(new ContentAdapter(this, next, list.get(i), json.getInt("type_id"), json.getInt("sub_type"),
                    i + 1, getIntent().getStringExtra("url"), i + 1 < list.size(), null, true));
        }
        onDataLoaded(json);
        // An empty set shows no question.
        if (!adapters.isEmpty()) {
            show(1);
        }
    }

    private void show(int position) {
        this.position = position;
        // position runs from 1 while the list runs from 0, so the adapter is at position - 1.
        ContentAdapter adapter = adapters.get(position - 1);
        getFragmentManager().beginTransaction().replace(R.id.question_container, adapter.getFragment()).commit();
        adapter.load();
    }
}
