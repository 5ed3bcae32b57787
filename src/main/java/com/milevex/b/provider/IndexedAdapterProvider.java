/*
 * Extends the provider with lookup of activity-result ad adapters by integer index.
 */
package com.milevex.b.provider;

import com.milevex.ad.adapter.ActivityResultAdAdapter;

public interface IndexedAdapterProvider<TAdapter extends ActivityResultAdAdapter> extends AdapterProvider<TAdapter> {

    TAdapter getAdapter(int index);

}
