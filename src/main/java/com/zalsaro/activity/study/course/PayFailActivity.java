/*
 * Formats the "state_code" extra into the pay_fail text, shows the result button, and finishes on
 * a tap without setting a result.
 */
package com.zalsaro.activity.study.course;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * A payment did not go through: its state code and a button back.
 */
public class PayFailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        ((TextView) findViewById(R.id.tv_pay_result)).setText(getString(R.string.pay_fail, getIntent().getStringExtra("state_code")));
        View button = findViewById(R.id.btn_pay_result);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
