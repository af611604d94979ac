/*
 * Carries three string identifiers for a license request: product, owning node and customer. Each
 * field is marked @Sign and @Persist, and each has a public getX/setX pair, which is the naming
 * ReflectionUtil builds when it reads or writes field values by reflection.
 */
package ixvarex.license.common.model;

public class ProductLicenseRequest {

	@Sign
	@Persist(name="productIdentifier")
	private String productIdentifier;

	@Sign
	@Persist(name="owningNodeIdentifier")
	private String owningNodeIdentifier;

	@Sign
	@Persist(name="customerIdentifier")
	private String customerIdentifier;


	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getOwningNodeIdentifier() {
		return owningNodeIdentifier;
	}

	public void setOwningNodeIdentifier(String owningNodeIdentifier) {
		this.owningNodeIdentifier = owningNodeIdentifier;
	}

	
	public String getCustomerIdentifier() {
		return customerIdentifier;
	}

	public void setCustomerIdentifier(String customerIdentifier) {
		this.customerIdentifier = customerIdentifier;
	}

	@Override
	public String toString() {
		// A null identifier is printed inside the quotes as the text null, for example
		// productIdentifier='null'.
		return "ProductLicenseRequest{" +
				"productIdentifier='" + productIdentifier + '\'' +
				", owningNodeIdentifier='" + owningNodeIdentifier + '\'' +
				", customerIdentifier='" + customerIdentifier + '\'' +
				'}';
	}
}
