/*
 * Exposes the initiator for a family of ad adapters of type TAdapter.
 */
package com.milevex.b.provider;

import com.milevex.ad.adapter.AdAdapter;
import com.milevex.b.initiator.Initiator;

public interface AdapterProvider<TAdapter extends AdAdapter> {

    Initiator getInitiator();

}
