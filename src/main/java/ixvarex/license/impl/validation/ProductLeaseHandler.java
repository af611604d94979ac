package ixvarex.license.impl.validation;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixvarex.license.client.model.LicensedProduct;
import ixvarex.license.common.floating.ActivationCode;
import ixvarex.license.common.floating.ProductLease;
import ixvarex.license.common.floating.ProductLeasingRequest;
import ixvarex.license.common.floating.ProductLeasingResponse;
import ixvarex.license.common.floating.RegisterNodeRequest;
import ixvarex.license.common.floating.RegisterNodeResponse;
import ixvarex.license.common.floating.VerifyNodeActivationRequest;
import ixvarex.license.common.floating.VerifyNodeActivationResponse;
import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.PersistenceHandler;
import ixvarex.license.impl.hw.HardwareKey;
import ixvarex.license.impl.logic.LicensingClientCoreImpl;
import ixvarex.licensing.floatingclient.api.FloatingServerClient;
import ixvarex.licensing.floatingclient.api.FloatingServerClientFactory;

/**
 * Class to handle running leases in floating Licensing.
 * Periodically renews the license for products and the validation
 * is done agains locally stored lease-validities.
 *
 */
public class ProductLeaseHandler extends Thread {

    /** Logger for protocol output ... */
    private static Logger logger = Logger.getLogger("ixvarex.license.impl.validation.ProductLeaseHandler");

    static final long MINUTE_MS = 60 * 1000;
	/**
	 * Interval between syncs after a successful round.
	 */
	static final long DEFAULT_WAIT_TIME = 5 * MINUTE_MS;
	/**
	 * Shorter retry interval after a failed round.
	 */
	static final long ERROR_WAIT_TIME = 1 * MINUTE_MS;

	/** Current running leses */
	private Map<String, ProductLease> currentLeases = new ConcurrentHashMap<String, ProductLease>();
	/** Node  registration */
	private RegisterNodeResponse currentRegistration = RegisterNodeResponse.createPositiveAcknowledge(DEFAULT_WAIT_TIME);
	/** Client*/
	private LicensingClientCoreImpl licensingClient;

	/** Queue for synchronization */
	private LinkedBlockingQueue<String> syncLicensingServer = new LinkedBlockingQueue<String>();

	/** Monitores if thread is running */
	private volatile boolean isRunning;

	/** Constructor */
	public ProductLeaseHandler(LicensingClientCoreImpl licensingClient) {
		this.licensingClient = licensingClient;
		// Daemon thread, so a running sync loop does not keep the JVM alive.
		this.setDaemon(true);
	}

	/**
	 * Returns if for the product identofier a valid lease is available
	 */
	public boolean isProductLeaseValid(String productIdentifier) {
		ProductLease productLease = currentLeases.get(productIdentifier);
		if (productLease == null) {
			return false;
		}
		return productLease.isInValidityPeriod();
	}


    /**
     * Start synchronization thread with Floating Server
     */
    public void startup() {
    	this.isRunning = true;
    	this.start();
    }

    /** Shutdown synch with floating server */
    public void shutdown() throws InterruptedException {
    	this.isRunning = false;
    	this.interrupt();
    	// Waits at most one second. The thread may still be finishing a server call when this
    	// returns.
    	this.join(1000);
    }

    /** Returns true if the current registration is valid or pending and still within its validity period */
    public boolean isNodeActivationValid() {
    	if (currentRegistration == null) {
    		return false;
    	}
    	// A pending registration counts as valid as long as its carried-over validity period has
    	// not ended.
    	if ((currentRegistration.getActivationCode() != ActivationCode.ACTIVATION_IS_VALID) && (currentRegistration.getActivationCode() != ActivationCode.FLOATIN_SERVER_ACTIVATION_IS_PENDIGN)){
    		return false;
    	}
    	return currentRegistration.isInValidityPeriod();
    }

    /** Create new client to Floating Licensing Server */
    private FloatingServerClient getFloatingClient(PublicKey publicKey) throws LicensingException {

        FloatingServerClient server = FloatingServerClientFactory.getFloatingServer();
        server.initialize(publicKey, licensingClient.getFloatingServerHost(), licensingClient.getFloatingServerPort());
        return server;
    }

    /** Create a client to the Floating Licensing Server */
    private FloatingServerClient getFloatingClient() throws LicensingException {
    	return getFloatingClient(licensingClient.getFloatingClientPublicKey());
    }

    /** Verify node-activation */
    public ActivationCode verifyNodeActivation(String nodeIdentifier) throws LicensingException {
    	VerifyNodeActivationRequest request = new VerifyNodeActivationRequest();
    	VerifyNodeActivationResponse response = null;
    	request.setCustomerKey(PersistenceHandler.writeToString(licensingClient.getCustomerKey()));
    	request.setHardwareKey(HardwareKey.getSnapshotKey().toString());
    	request.setNodeIdentifier(nodeIdentifier);
        //send to server
    	response = getFloatingClient(null).verifyNodeActivation(request);
        //// process result and return
    	return response.getActivationCode();
    }

    /**
     * Synchonize with FloatingServer for node activation information.
     * @return null if successful, otherwise the occurred exception
     */
    private LicensingException registerNode() {
    	try {
        	RegisterNodeRequest request = new RegisterNodeRequest();
        	RegisterNodeResponse response = null;
        	request.setCustomerKey(PersistenceHandler.writeToString(licensingClient.getCustomerKey()));
        	request.setHardwareKey(HardwareKey.getSnapshotKey().toString());
        	request.setNodeIdentifier(licensingClient.getNodeIdentifier());
        	request.setUniqueNodeIdentifier(licensingClient.getOrCreateUniqueNodeIdentifier());
        	request.setNodeType(licensingClient.getNodeType());
            //send to server
        	response = getFloatingClient().registerNode(request);
            //// return value
        	currentRegistration = response;
        	return null;
    	} catch (LicensingException e) {
    		// old validity is used...
    		Date validTo = currentRegistration.getValidTo();
    		RegisterNodeResponse pendingResposne = RegisterNodeResponse.createNegativeAcknowledge(ActivationCode.FLOATIN_SERVER_ACTIVATION_IS_PENDIGN);
    		pendingResposne.setValidTo(validTo);
    	    currentRegistration = pendingResposne;
    		return e;
    	}
    }

    /**
     * Update local lease information with server
     */
    private LicensingException updateProductLeases() {
    	try {

    		ProductLeasingRequest leasingRequest = new ProductLeasingRequest();
        	ProductLeasingResponse leasingResponse = null;
            List<String> productIds = new ArrayList<String>();
        	leasingRequest.setUniqueNodeIdentifier(licensingClient.getOrCreateUniqueNodeIdentifier());
    		for (LicensedProduct license : licensingClient.getLicensedProducts()) {
    			// the node activation product itself is not leased
    			if ("582bf50c-215e-428f-b387-2a9bfdebaa5a".equals(license.getProductIdentifier())) {
    				continue;
    			}
    		    productIds.add(license.getProductIdentifier());
    		}
    		//send request
            leasingRequest.setProductIdentifiers(productIds);
            leasingResponse = getFloatingClient().leaseProducts(leasingRequest);
        	//put response map
    		Map<String, ProductLease> newLeases = new ConcurrentHashMap<String, ProductLease>();
    		if (leasingResponse.getProductLeases() != null) {
    			for (ProductLease lease :  leasingResponse.getProductLeases()) {
        			newLeases.put(lease.getProductIdentifier(), lease);
        		}
    		}
    		// The whole map is replaced at once, so readers see either the old or the new lease
    		// set. Products missing from the response lose their lease. On failure the old leases
    		// stay until their own validity ends.
    		currentLeases = newLeases;
    		return null;
    	} catch (LicensingException e) {
    		return e;
    	}
    }

    /**
     * Function waits for the next synchronization of states with the floating server
     * @param waitTime maxumum waittime in milliseconds
     */
    public void synchroniszeStateWithFloatingServer(long waitTime) {
    	// A fresh, non-interned String serves as a private monitor for this caller.
    	String myHandle = "HANDLE_"+  System.currentTimeMillis() + "_" + waitTime;
    	synchronized (myHandle) {
    		// The handle is queued while its lock is held. The worker must take the same lock to
    		// notify, so the notify cannot happen before wait() releases it.
    		syncLicensingServer.add(myHandle);
	    	try {
				// Returns after one sync round or after waitTime ms, whichever comes first. A
				// spurious wakeup can also end it early.
				myHandle.wait(waitTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
    	}
    }

    @Override
    public void run() {
    	this.setName("ProductLeaseHandler-Updating-Thread");
    	long waitTime = DEFAULT_WAIT_TIME;
    	while (isRunning) {
    		String jobIdentifier = null;
    		try {
    			// A queued request wakes the loop at once. Otherwise the loop syncs when the wait
    			// time runs out.
    			jobIdentifier = syncLicensingServer.poll(waitTime, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Interrupts from shutdown() land here. The loop then ends through isRunning.
				logger.log(Level.WARNING, "ProductLeaseHandler-Updating failed.", e);
			}
    		// now run connection!
    		try {
    			if (licensingClient.isFloatingLicenseActive()) {
	    			LicensingException result = registerNode();
	    			if (result != null) {
	    				throw result;
	    			}
	    			result = updateProductLeases();
	    			if (result != null) {
	    				throw result;
	    			}
    			}
    			// no exception -> wait DEFAULT_WAIT TIME 
    			waitTime = DEFAULT_WAIT_TIME;
    		} catch (LicensingException e) {
    			logger.log(Level.SEVERE, "ProductLeaseHandler-Updating failed.", e);
    			waitTime = ERROR_WAIT_TIME;
    		}
    		// now signal if needed ...
    		if (jobIdentifier != null) {
	        	synchronized (jobIdentifier) {
	        		jobIdentifier.notify();
				}
    		}
    	}
    }


}
