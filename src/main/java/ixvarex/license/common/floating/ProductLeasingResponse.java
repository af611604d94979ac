/*
 * Signed reply listing the granted product leases. The list is marked @Sign, and each ProductLease
 * in it has its own @Sign fields.
 */
package ixvarex.license.common.floating;

import java.util.List;

import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;
import ixvarex.license.common.model.SignedElement;

public class ProductLeasingResponse extends SignedElement {

	@Sign
	@Persist(name="productLeases")
	private List<ProductLease> productLeases;

	public List<ProductLease> getProductLeases() {
		return productLeases;
	}

	public void setProductLeases(List<ProductLease> productLeases) {
		this.productLeases = productLeases;
	}
}
