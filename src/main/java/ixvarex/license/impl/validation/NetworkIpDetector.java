package ixvarex.license.impl.validation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Caches the local interface addresses and their reachability for one snapshot. A shared instance
 * is kept in current and replaced once it is older than the requested age.
 */
public class NetworkIpDetector
{
	private enum IPSTATE
	{
		UNDEFINED, REACHABLE, NOTREACHABLE
	};

	static final long MIN_TIME_BETWEEN_CHECK = 60 * 1000; // 1Min
	private static final int TIMEOUT = 3000;

	// Creation time of the snapshot and the reachability state of its addresses.
	private long timestamp = -1;
	private Map<InetAddress, IPSTATE> cachedIpAdresses = new HashMap<InetAddress, IPSTATE>();

	/**
	 * This singleton holds the current local network address cache.
	 */
	private static volatile NetworkIpDetector current = null;

	// ==============================================================================================
	// CLASS LIFECYCLE
	// ==============================================================================================
	/**
	 * Create a new network snapshot from a set of addresses.
	 * 
	 * @param availableAdresses
	 */
	public NetworkIpDetector(Set<InetAddress> availableAdresses)
	{
		this.timestamp = System.currentTimeMillis();
		// Every address starts as UNDEFINED and is probed at most once per snapshot, on first use.
		availableAdresses.forEach(entry ->
		{
			this.cachedIpAdresses.put(entry, IPSTATE.UNDEFINED);
		});
	}

	// ==============================================================================================
	// INSTANCE METHODS
	// ==============================================================================================
	public boolean isReachable(InetAddress adress) throws IOException
	{
		// Addresses outside the snapshot are probed on every call and never cached. Each probe can
		// take up to TIMEOUT (3 s).
		if (!this.cachedIpAdresses.containsKey(adress))
		{
			// I will accept all reachable adresses even if not part of my snapshot.
			return adress.isReachable(TIMEOUT);
		}

		// An address that proved unreachable stays NOTREACHABLE until a new snapshot replaces this
		// one.
		if (this.cachedIpAdresses.get(adress) == IPSTATE.UNDEFINED)
		{
			boolean reachable = adress.isReachable(TIMEOUT);
			this.cachedIpAdresses.put(adress, reachable ? IPSTATE.REACHABLE : IPSTATE.NOTREACHABLE);
		}

		// Nicht reachable => ist nicht ok.
		return this.cachedIpAdresses.get(adress) == IPSTATE.REACHABLE;
	}

	// ...........................................................................................
	public boolean isOveraged(long maxAge)
	{
		// Nicht gesetzt => gilt nicht als alt.
		if (this.timestamp < 0)
		{
			return false;
		}

		// Älter als maxAge.
		if (this.timestamp + maxAge < System.currentTimeMillis())
		{
			return true;
		}

		return false;
	}

	// ==============================================================================================
	// STATIC METHODS
	// ==============================================================================================

	/**
	 * This method returns the list of all adresses assigned to this system.
	 * 
	 * @return a set with all adresses to the system
	 * @throws IOException 
	 */
	private static Set<InetAddress> getAllRelevantIPAdresses() throws IOException
	{
		Set<InetAddress> result = new HashSet<InetAddress>();

			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		while (nis.hasMoreElements())
		{
			NetworkInterface networkInterface = nis.nextElement();
			if (networkInterface == null)
			{
				continue;
			}

			Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements())
			{
				result.add(addresses.nextElement());
			}
		}

		return result;
	}

	// ...........................................................................................
	private static NetworkIpDetector createNetworkSnapshot() throws IOException
	{
		return new NetworkIpDetector(getAllRelevantIPAdresses());
	}

	// ...........................................................................................
	public static NetworkIpDetector getNetworkSnapshot(long maximumAge) throws IOException
	{
		// A new snapshot re-reads all interfaces and resets every address to UNDEFINED.
		if (NetworkIpDetector.current == null || NetworkIpDetector.current.isOveraged(maximumAge))
		{
			NetworkIpDetector.current = NetworkIpDetector.createNetworkSnapshot();
		}

		return NetworkIpDetector.current;
	}

	// ...........................................................................................
	public Set<InetAddress> getCachedIpAdresses()
	{
		// This is the map's live key view, not a copy.
		return this.cachedIpAdresses.keySet();
	}
}
