/*
 * Reuses CommentPostActivity with its own title and the fixed url "suggestion/post"; extras such
 * as refer_id go as parameters.
 */
package com.zalsaro.activity.general;

import com.zalsaro.R;

/**
 * Reports a topic (type 11) or a reply (type 12) given by refer_id, with the reason typed.
 */
public class SuggestionActivity extends CommentPostActivity {
    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.topic_report);
    }

    @Override
    protected String url() {
        return "suggestion/post";
    }
}
