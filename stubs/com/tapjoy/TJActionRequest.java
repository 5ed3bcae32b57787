package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TJActionRequest: a purchase or reward request from content.
 */
public interface TJActionRequest {
}
