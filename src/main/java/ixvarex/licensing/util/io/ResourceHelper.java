package ixvarex.licensing.util.io;

public class ResourceHelper {

	/**
	 * Closes the resource, if any, and ignores what closing throws.
	 */
	public static void close(AutoCloseable resource) {
		// Null is accepted, so finally blocks can close resources whose opening may have failed.
		if (resource == null) {
			return;
		}
		try {
			resource.close();
		} catch (Exception e) {
			// nothing more can be done
		}
	}
}
