package ixvarex.license.common.model;

/**
 * Used as the node type of an activation request and as the key of a license's floating license
 * counts.
 */
public enum NodeType {
	PRODUCTION, INTEGRATION, DEVELOPMENT
}
