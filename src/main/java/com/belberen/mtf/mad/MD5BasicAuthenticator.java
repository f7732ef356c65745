/*
 * Guards an HTTP server with Basic authentication by checking each request's password against one
 * stored hash through JmxMD5Authenticator.
 */
package com.belberen.mtf.mad;

import com.belberen.mad.client.JmxPasswordAuthenticator;
import com.sun.net.httpserver.BasicAuthenticator;

public class MD5BasicAuthenticator extends BasicAuthenticator{
    MD5BasicAuthenticator(String hashedPassword) {
        super("MTF Authentication");
        _hashedPassword = hashedPassword;
    }

    @Override
    public boolean checkCredentials(String pUserGiven, String pPasswordGiven) {
        // The user name is ignored, so any name passes when the password matches the hash.
        return authenticator.validatePassword(_hashedPassword, pPasswordGiven);
    }
    
    private final JmxPasswordAuthenticator authenticator = new JmxMD5Authenticator();
    private final String _hashedPassword;
}
