/*
 * Reuses the comment posting screen for topics. It shows the title field, fills it from the
 * "title" extra, and sends the post to topic/post under its own page title.
 */
package com.zalsaro.activity.topic;

import android.os.Bundle;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.activity.general.CommentPostActivity;

/**
 * Writes a topic's title and content (topic/post); with topic_id and is_edit it edits that topic.
 */
public class TopicPostActivity extends CommentPostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleEdit.setVisibility(View.VISIBLE);
        // A missing extra gives null, which leaves the field empty when a new topic is written.
        titleEdit.setText(getIntent().getStringExtra("title"));
    }

    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.title_post_topic);
    }

    @Override
    protected String url() {
        return "topic/post";
    }
}
