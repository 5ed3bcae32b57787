package com.milevex.b.error;

/** Unable to load ad - no content. */
public class NoContentException extends SdkException {}
