package com.milevex.imbacase.auth;

/**
 * A login result from a provider. The adapter uses the account id, and sometimes the token.
 */
public interface Credentials {
    String getToken ();
    String getSecret ();
    String getAccountId ();
    String getType();
    String getSegment(int index, int length);
    String getSource();
}
