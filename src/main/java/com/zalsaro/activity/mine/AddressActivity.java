/*
 * Reuses CommentPostActivity with its own title, sending the typed content to the fixed url
 * "address/save".
 */
package com.zalsaro.activity.mine;

import com.zalsaro.R;
import com.zalsaro.activity.general.CommentPostActivity;

/**
 * Saves the receiver's address, typed as the content, for goods that are sent.
 */
public class AddressActivity extends CommentPostActivity {
    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.address_title);
    }

    @Override
    protected String url() {
        return "address/save";
    }
}
