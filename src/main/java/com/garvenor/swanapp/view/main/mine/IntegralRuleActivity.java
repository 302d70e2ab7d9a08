/*
 * Shows the points rules from a fixed layout; the only behaviour is the back control, which
 * finishes the activity and returns to the previous screen.
 */
package com.garvenor.swanapp.view.main.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garvenor.swanapp.R;

/**
 * 积分规则
 */
public class IntegralRuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rule);
        findViewById(R.id.ruleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
