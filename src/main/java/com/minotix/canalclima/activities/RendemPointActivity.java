/*
 * Shows a list for redeeming points, with a back label that closes the screen. onCreate binds the
 * views and the click listener, then calls initRequest, whose body is empty.
 */
package com.minotix.canalclima.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseFlurryActivity;
import com.minotix.canalclima.adapter.ListRendemAdapter;

public class RendemPointActivity extends BaseFlurryActivity implements
        OnClickListener {

    private TextView mLabBack;

    private ListView mListRendem;

    private ListRendemAdapter adapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_rendem_points );

        initGui();
        initRequest();
    }

    private void initGui() {
        mListRendem = ( ListView ) findViewById( R.id.list_rendem );
        mLabBack = ( TextView ) findViewById( R.id.lab_back );

        mLabBack.setOnClickListener( this );

        mListRendem.setAdapter( adapter );
    }

    private void initRequest() {

    }

    @Override
    public void onClick( View item ) {
        // Only the back label is handled; it closes this screen.
        switch (item.getId()) {
        case R.id.lab_back:
            finish();
            break;
        }
    }
}
