// Stand-in for the MAD monitoring library: JmxPasswordAuthenticator, checks the password a JMX client gives.
package com.belberen.mad.client;

public interface JmxPasswordAuthenticator
{
    /**
     * @param actualPassword the stored (hashed) password
     * @param givenPassword  the password the client typed
     */
    boolean validatePassword(String actualPassword, String givenPassword);
}
