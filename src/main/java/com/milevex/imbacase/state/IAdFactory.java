/*
 * Gives the ad containers, each typed to AdAdapter, for ad requests.
 */
package com.milevex.imbacase.state;

import com.milevex.ad.AdContainer;
import com.milevex.ad.adapter.AdAdapter;

import java.util.List;

public interface IAdFactory {

    List<AdContainer<AdAdapter>> getAdRequests();
}
