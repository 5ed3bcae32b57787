/*
 * An ApiModule that also produces a string through serialize.
 */
package com.milevex.imbacase.serializer;

import com.milevex.imbacase.api.ApiModule;

public interface Serializer extends ApiModule {

    String serialize();

}
