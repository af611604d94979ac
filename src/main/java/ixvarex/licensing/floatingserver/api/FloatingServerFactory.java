package ixvarex.licensing.floatingserver.api;

import java.lang.reflect.Method;

public class FloatingServerFactory {
	/**
	 * volatile is required for the double-checked locking below, so other threads never see a
	 * partly built instance.
	 */
	private static volatile LicensingFloatingServer floatingServer;

	public static LicensingFloatingServer getFloatingServer() throws Exception {
		if (floatingServer == null) {
			synchronized (FloatingServerFactory.class) {
				if (floatingServer == null) {
					// The implementation is loaded by name so the API has no compile-time dependency on it
					Class<?> factoryClass = FloatingServerFactory.class.getClassLoader()
							.loadClass("ixvarex.licensing.floatingserver.impl.FloatingServerFactory");
					Method factoryMethod = factoryClass.getMethod("createFloatingServer");

					// If the factory method throws, the field stays null and the next call tries
					// again.
					floatingServer = (LicensingFloatingServer) factoryMethod.invoke(null);
				}
			}
		}

		return floatingServer;
	}
}
