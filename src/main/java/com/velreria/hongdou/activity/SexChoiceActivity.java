/*
 * Shows a screen with two choices. Either button sets Constant.isWoMan and stores the same boolean
 * under PING_DAO, sets CHOICED_SEX to true, opens MainActivity and finishes this activity so Back
 * does not return here. The two handlers differ only in the boolean they write.
 */
package com.velreria.hongdou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

public class SexChoiceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_choice);

        findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.isWoMan = false;
                SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.PING_DAO, false);
                // CHOICED_SEX is set to true by both buttons. It records that a choice was made,
                // not which one.
                SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
                Intent lIntent = new Intent(SexChoiceActivity.this, MainActivity.class);
                startActivity(lIntent);
                finish();
                // System.gc() only asks the VM to collect garbage. It does not force a collection.
                System.gc();
            }
        });

        findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.isWoMan = true;
                SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.PING_DAO, true);
                SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
                Intent lIntent = new Intent(SexChoiceActivity.this, MainActivity.class);
                startActivity(lIntent);
                finish();
                System.gc();
            }
        });
    }
}
