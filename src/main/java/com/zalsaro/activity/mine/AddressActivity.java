package com.zalsaro.activity.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * Saves the receiver's address for goods that are sent.
 */
public class AddressActivity extends Activity implements HttpHelper.HttpListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_form);
        ((TextView) findViewById(R.id.tv_form_title)).setText(R.string.address_title);
        final EditText input = (EditText) findViewById(R.id.et_form_input);
        findViewById(R.id.btn_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper request = new UrlHelper("address/save");
                request.addParam("address", input.getText().toString());
                new HttpHelper(AddressActivity.this).sendRequest(request, AddressActivity.this);
            }
        });
    }

    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        CustomToast.show(json.getString("msg"));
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
