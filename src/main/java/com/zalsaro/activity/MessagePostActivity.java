/*
 * Reuses CommentPostActivity's form and posting, with its own title and the fixed url
 * "message/send".
 */
package com.zalsaro.activity;

import com.zalsaro.R;
import com.zalsaro.activity.general.CommentPostActivity;

/**
 * Sends a private message to the user given by user_read.
 */
public class MessagePostActivity extends CommentPostActivity {
    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.title_message_post);
    }

    @Override
    protected String url() {
        return "message/send";
    }
}
