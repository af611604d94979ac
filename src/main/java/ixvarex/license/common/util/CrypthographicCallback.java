/*
 * Receives byte chunks in order; SignatureBuilder passes lambdas that feed a Signature or
 * MessageDigest.
 */
package ixvarex.license.common.util;

public interface CrypthographicCallback {

	public void update(byte[] data) throws Exception;
}
