package com.zalsaro.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * Sets the account's pay password.
 */
public class AccountPwdSetActivity extends Activity implements HttpHelper.HttpListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_form);
        ((TextView) findViewById(R.id.tv_form_title)).setText(R.string.account_pwd_set);
        final EditText input = (EditText) findViewById(R.id.et_form_input);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        findViewById(R.id.btn_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper request = new UrlHelper("account/password");
                request.addParam("password", input.getText().toString());
                new HttpHelper(AccountPwdSetActivity.this).sendRequest(request, AccountPwdSetActivity.this);
            }
        });
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        CustomToast.show(json.getString("msg"));
        finish();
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
