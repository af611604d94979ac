/*
 * Hands out a new FloatingServerClientImpl per call, which must be initialized before use.
 */
package ixvarex.licensing.floatingclient.impl;

import ixvarex.licensing.floatingclient.api.FloatingServerClient;

public class FloatingServerClientFactory
{
    public static FloatingServerClient createFloatingServerClient()
    {
        return new FloatingServerClientImpl();
    }
}
