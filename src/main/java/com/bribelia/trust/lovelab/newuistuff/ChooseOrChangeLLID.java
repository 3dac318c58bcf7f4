/*
 * Displays the choose_or_change_llid layout. onCreate finds no views and registers no listeners,
 * so the screen keeps no state of its own.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bribelia.trust.lovelab.R;

public class ChooseOrChangeLLID extends AppCompatActivity
        implements View.OnClickListener
{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_or_change_llid);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
