package com.milevex.imbacase;

import android.os.Bundle;

import com.milevex.imbacase.ui.fragments.tradeurl.TradeurlFragment;
import com.sunwell.csthimble.R;

/**
 * Hosts the trade URL screen for the inventory, which starts it for a result.
 */
public class TradeurlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tradeurl);
        setTitle(R.string.trade_url_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, TradeurlFragment.newInstance())
                    .commit();
        }
    }
}
