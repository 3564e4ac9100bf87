/*
 * Shows a purchase result screen whose text and button come from three static fields, which
 * callers must set before starting it. Tapping the button passes action and actionUrl to
 * Utils.openAction and then closes the screen.
 */
package com.zalsaro.activity.study.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.util.Utils;

/**
 * A purchase went through: the server's hint and a button that opens its action.
 */
public class PaySuccessActivity extends Activity {
    /**
     * These are static, so each launch shows whatever values were set last until someone
     * overwrites them; a null hint leaves the text empty.
     */
    public static String hint;
    public static String action;
    public static String actionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        ((TextView) findViewById(R.id.tv_pay_result)).setText(hint);
        View button = findViewById(R.id.btn_pay_result);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openAction(PaySuccessActivity.this, action, actionUrl);
                finish();
            }
        });
    }
}
