/*
 * Builds a FloatingServerClient by loading an implementation factory class by name at run time, so
 * this package has no compile-time dependency on that implementation.
 */
package ixvarex.licensing.floatingclient.api;

import java.lang.reflect.Method;

import ixvarex.license.common.model.LicensingException;

public class FloatingServerClientFactory {
    public static FloatingServerClient getFloatingServer() throws LicensingException {
        try {
            // Load the implementation factory by name and invoke its static factory method
            final Class<?> factoryClass = FloatingServerClient.class.getClassLoader().loadClass(
                    "ixvarex.licensing.floatingclient.impl.FloatingServerClientFactory"
            );
            // getMethod finds only a public method with no parameters.
            final Method factoryMethod = factoryClass.getMethod("createFloatingServerClient");
            // A null target is passed because the method is called as static.
            return (FloatingServerClient) factoryMethod.invoke(null);
        } catch (Exception e) {
            // Class loading, lookup, invocation and cast failures all surface as this one
            // exception.
            throw new LicensingException("Failed to create floating server client", e);
        }
    }
}
