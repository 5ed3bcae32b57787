/*
 * An ad adapter that also accepts forwarded activity result callbacks.
 */
package com.milevex.ad.adapter;

import android.content.Intent;

public interface ActivityResultAdAdapter extends AdAdapter {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
