package com.milevex.imbacase.api;

/**
 * A part of the app that the component creates and hands itself to once, before first use.
 */
public interface ApiModule {

    void configure(ImbaApi api);

}
