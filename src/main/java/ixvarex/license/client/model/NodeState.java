package ixvarex.license.client.model;

/**
 * This enumeration contains known states of the node from the point of view of the Licensing Server Client API.
 */
public enum NodeState {
	
	/** 
	 * The activation of the node is corrupt.
	 */
	NODE_ACTIVATION_IS_CORRUPT,
	
	/** 
	 * The node is in its initial state and has not been activated.
	 */
	NODE_IS_INITIAL,
	
	/**
	 * The activation of the node is pending.
	 */
	NODE_ACTIVATION_PENDING,
	
	/**
	 * The node is valid while the transition phase is ongoing.
	 */
	NODE_IS_VALID_WITH_TRANSITION_ONGOING,
	
	/**
	 * The activation of the node has expired.
	 */
	NODE_ACTIVATION_EXPIRED,
	
	/**
	 * The license verification has failed.
	 */
	LICENSE_VERIFICATION_FAILED,
	
	/**
	 * The customer key is missing.
	 */
	CUSTOMER_KEY_MISSING,
	
	/**
	 * The customer key is corrupt.
	 */
	CUSTOMER_KEY_CORRUPT,
	
	/**
	 * The customer is not identical.
	 */
	CUSTOMER_IS_NOT_IDENTICAL,
	
	/**
	 * The activation of the node was modified.
	 */
	NODE_ACTIVATION_WAS_MODIFIED,
	
	/**
	 * The customer key was modified.
	 */
	CUSTOMER_KEY_WAS_MODIFIED,
	
	/**
	 * The application properties have changed.
	 */
	APPLICATION_PROPS_CHANGED,
	
	/** 
	 * The node is valid.
	 */
	NODE_IS_VALID
}
