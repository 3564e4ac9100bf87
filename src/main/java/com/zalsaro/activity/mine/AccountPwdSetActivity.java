/*
 * Reuses CommentPostActivity with its own title, sending the typed content to the fixed url
 * "account/password".
 */
package com.zalsaro.activity.mine;

import com.zalsaro.R;
import com.zalsaro.activity.general.CommentPostActivity;

/**
 * Sets the account's pay password, typed as the content.
 */
public class AccountPwdSetActivity extends CommentPostActivity {
    @Override
    protected CharSequence pageTitle() {
        return getString(R.string.account_pwd_set);
    }

    @Override
    protected String url() {
        return "account/password";
    }
}
