/*
 * The button sends the two typed fields to "user/login". On success the returned user_id and token
 * go to HSApplication.setUser, so isLogin becomes true, and the activity finishes with RESULT_OK.
 * onError toasts the server's "msg" and returns true, as SearchWordActivity's listener does after
 * its own toast. onFailure shows nothing and returns false.
 */
package com.zalsaro.activity.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * Signs in with a user name and password; the signed-in user is kept and RESULT_OK returned.
 */
public class LoginActivity extends Activity implements HttpHelper.HttpListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper request = new UrlHelper("user/login");
                request.addParam("username", ((EditText) findViewById(R.id.et_login_name)).getText().toString());
                request.addParam("password", ((EditText) findViewById(R.id.et_login_password)).getText().toString());
                new HttpHelper(LoginActivity.this).sendRequest(request, LoginActivity.this);
            }
        });
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        // Both values must be stored before finishing, since the caller is told of success through
        // RESULT_OK.
        HSApplication.setUser(json.getString("user_id"), json.getString("token"));
        setResult(RESULT_OK);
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
