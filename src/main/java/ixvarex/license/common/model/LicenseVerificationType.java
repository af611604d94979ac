/*
 * Kinds of license verification that a NodeActivation can record.
 */
package ixvarex.license.common.model;

public enum LicenseVerificationType {
	NODE_BOUND_ACTIVATION, IP_RANGE_ACTIVATION, FLOATING_ACTIVATION, BUSINESS_PARTNER_LICENSE, BASE_ACTIVATION
}
