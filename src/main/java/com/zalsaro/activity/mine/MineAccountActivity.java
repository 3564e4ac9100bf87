/*
 * Uses a single TextView made in code as its whole content, and requests the "url" extra once at
 * creation. Success formats "show_balance" into the account_balance string. An error toasts the
 * server's "msg" and returns true. A failure shows nothing and returns false.
 */
package com.zalsaro.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * The account's balance, loaded from the "url" extra.
 */
public class MineAccountActivity extends Activity implements HttpHelper.HttpListener {
    private TextView balanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        balanceText = new TextView(this);
        // No layout file is used; balanceText is the whole screen.
        setContentView(balanceText);
        new HttpHelper(this).sendRequest(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        balanceText.setText(getString(R.string.account_balance, json.getString("show_balance")));
    }

    @Override
    public boolean onError(JsonObject json, int requestCode, boolean tokenExpired) {
        CustomToast.show(json.getString("msg"));
        return true;
    }

    @Override
    public boolean onFailure(int requestCode) {
        return false;
    }
}
