/*
 * Runs a daemon thread that polls a licensing client and tells registered callbacks about
 * node-state and per-product license-state changes. startup seeds the last-known states from the
 * client and then starts the thread. Each pass of run waits up to refreshTime or until
 * signalConfigurationChanged notifies it, sleeps one more second, refreshes the hardware snapshot
 * key, and compares fresh states with the stored ones. Old and new states are compared by
 * reference with != rather than equals. A newly registered callback first receives the current
 * states reported as changing from null.
 */
package ixvarex.license.impl.logic;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixvarex.license.client.api.LicenseCallback;
import ixvarex.license.client.api.LicensingClient;
import ixvarex.license.client.model.LicensedProduct;
import ixvarex.license.client.model.NodeState;
import ixvarex.license.client.model.ProductLicenseState;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.impl.hw.HardwareKey;

public class AsyncLicenseStateHandler extends Thread {

	private static Logger logger = Logger.getLogger("ixvarex.license.impl.logic.AsyncLicenseStateHandler");

	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	static final long DEFAULT_REFERESH_TIME = 5 * 60 * 1000;
	private long refreshTime = DEFAULT_REFERESH_TIME;
	private Set<LicenseCallback> licenseStateCallbacks = new CopyOnWriteArraySet<LicenseCallback>();
	private volatile NodeState lastNodeState;
	private volatile boolean isRunning;
	/**
	 * Volatile because checkAndInformForLicenseChanges replaces the whole map, while
	 * registerLicenseStateCallback may read it from another thread.
	 */
	private volatile Map<String, ProductLicenseState> lastProductStates = new ConcurrentHashMap<>();

	public void registerLicenseStateCallback(LicenseCallback callback) throws LicensingException {

		if (callback == null) {
			throw new LicensingException("Invalid callback given. Null is not allowed");
		}

		// The callback receives the current node and product states before it is added to the set
		// that later polls notify.
		onSendInitInformationToCallback(callback);

		synchronized (licenseStateCallbacks) {
			this.licenseStateCallbacks.add(callback);
		}
	}

	private void onSendInitInformationToCallback(LicenseCallback callback) {
		// lastNodeState is still null here if initializeState has not run yet.
		callback.onNodeStateChanged(null, this.lastNodeState);
		this.lastProductStates.forEach((product, state) -> {
			callback.onLicenseStateChanges(product, null, state);
		});
	}

	public void unRegisterLicenseStateCallback(LicenseCallback callback) throws LicensingException {

		if (callback == null) {
			throw new LicensingException("Invalid callback given. Null is not allowed");
		}
		synchronized (licenseStateCallbacks) {
			this.licenseStateCallbacks.remove(callback);
		}
	}

	public void initializeState(LicensingClient client) throws LicensingException {
		this.lastNodeState = client.getNodeState();
		this.lastProductStates.putAll(computeProductStates(client));
	}

	private Map<String, ProductLicenseState> computeProductStates(LicensingClient client) throws LicensingException {
		Map<String, ProductLicenseState> currentStates = new ConcurrentHashMap<>();
		for (LicensedProduct product : client.getLicensedProducts()) {
			currentStates.put(product.getProductIdentifier(), product.getLicenseState());
		}
		return currentStates;
	}

	public void checkAndInformForLicenseChanges(LicensingClient client) throws LicensingException {
		if (client == null) {
			return;
		}
		NodeState currentNodeState = client.getNodeState();

		// On a change, every callback gets the old and new node state, and only then is the new
		// state stored.
		if (this.lastNodeState != currentNodeState) {
			this.licenseStateCallbacks.forEach(callback -> {
				callback.onNodeStateChanged(this.lastNodeState, currentNodeState);
			});
			this.lastNodeState = currentNodeState;
		}

		Map<String, ProductLicenseState> currentProductStates = computeProductStates(client);

		for (Map.Entry<String, ProductLicenseState> entry : currentProductStates.entrySet()) {
			// A product not seen on the previous poll yields null here and is reported as moving
			// from LICENSE_NOT_AVAILABE. For example, a new product P in state X gives
			// onLicenseStateChanges(P, LICENSE_NOT_AVAILABE, X).
			ProductLicenseState previousState=this.lastProductStates.get(entry.getKey());
			if (previousState != entry.getValue()) {
				this.licenseStateCallbacks.forEach(callback -> {
					callback.onLicenseStateChanges(entry.getKey(), (previousState!=null)?previousState:ProductLicenseState.LICENSE_NOT_AVAILABE, entry.getValue());
				});
			}
			else {
				// Unchanged products are still reported on every poll through
				// onLicenseStateNotModified.
				this.licenseStateCallbacks.forEach(callback -> {
					callback.onLicenseStateNotModified(entry.getKey(), entry.getValue());
				});
			}
		}

		// Search for decommissioned products and inform users
		for (Map.Entry<String, ProductLicenseState> entry : this.lastProductStates.entrySet()) {
			// A product present last time but missing from the client's list now is reported as
			// moving to LICENSE_NOT_AVAILABE.
			ProductLicenseState currentState = currentProductStates.get(entry.getKey());
			if (currentState == null) {
				this.licenseStateCallbacks.forEach(callback -> {
					callback.onLicenseStateChanges(entry.getKey(), entry.getValue(), ProductLicenseState.LICENSE_NOT_AVAILABE);
				});
			}
		}

		// The map is swapped only after both loops, because the second loop must still iterate
		// over the previous states.
		this.lastProductStates = currentProductStates;

	}

	/**
	 * setDaemon must come before start, because Thread rejects it on a live thread. The baseline
	 * states are loaded before the loop runs, so the first poll has something to compare against.
	 */
	public void startup(LicensingClient client) throws LicensingException {
		this.setDaemon(true);
		initializeState(client);
		this.isRunning = true;
		this.start();
	}

	public void shutdown() throws InterruptedException {
		this.isRunning = false;
		// The interrupt breaks a pending wait or sleep. join then waits at most 1000 ms for the
		// loop to end.
		this.interrupt();
		this.join(1000);
	}

	public void signalConfigurationChanged() {
		synchronized (this) {
			// Ends the run loop's wait early. run still sleeps one second before it polls.
			this.notify();
		}
	}

	public void run() {
		this.setName(this.getClass().getCanonicalName());
		while (this.isRunning) {
			try {
				synchronized (this) {
					this.wait(this.refreshTime);
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop moves on to the isRunning check. After
				// shutdown, that check ends the loop.
				logger.log(Level.WARNING, "", e);
			}

			if (!this.isRunning) {
				continue;
			}

			// Each step has its own catch, so a failed key update does not stop the license check
			// that follows.
			try {
				HardwareKey.updateSnaspShotKey(1000*60);
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Couldn't update SnapShotKey.", e);
			}

			try {
				// This factory lives in the client API package and is a different class from the
				// LicenseClientFactory in this package.
				LicensingClient client=ixvarex.license.client.api.LicenseClientFactory.getLicenseClientPlain();
				this.checkAndInformForLicenseChanges(client);
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Failed to check or inform for LicenseChanges.", e);
			}

		}

	}

}
