/*
 * Checks a given password against a stored MD5 hash for JMX access.
 */
package com.belberen.mtf.mad;

import com.belberen.mad.client.JmxPasswordAuthenticator;
import com.belberen.moca.util.MD5Utils;

public class JmxMD5Authenticator implements JmxPasswordAuthenticator {
    @Override
    public boolean validatePassword(final String actualPassword,
            final String givenPassword) {
        // The argument order is swapped here: the given password goes first and the stored hash
        // second.
        return MD5Utils.validateHashedPassword(givenPassword, actualPassword);
    }
}
