package com.milevex.imbacase.auth;

/**
 * A login result from a provider. The adapter uses the token, and sometimes the id.
 */
public interface Credentials {
    String getId ();
    String getFirstName ();
    String getToken ();
    String getLastName();
    String getPhotoUrl(int width, int height);
    String getEmail();
}
