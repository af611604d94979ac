/*
 * Checks that a failed transaction leaves the licence store as it was. FailingUpdate writes a new
 * activation, removes a licence and then throws. It is called through TransactionProxy, and its
 * TransactionHandler methods forward to the container's own handler. The tests expect the proxy to
 * run the @TransactionRequired method in that transaction and undo it on the exception. That holds
 * both for a call alone and for a call nested in a transaction the test opened, for the file and
 * the memory container.
 */
package ixvarex.license.impl.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.NodeActivation;
import ixvarex.license.common.model.NodeBoundProductLicense;
import ixvarex.license.impl.model.LicenseContainer;
import ixvarex.license.util.transaction.TransactionHandler;
import ixvarex.license.util.transaction.TransactionProxy;
import ixvarex.license.util.transaction.TransactionRequired;

public class LicenseContainerFileTest {

	@TempDir
	File dir;

	/**
	 * The proxy is built for this interface, so only its method is routed through the proxy.
	 */
	public interface Update {
		void replaceActivationAndRemove(String nodeName, String productIdentifier) throws LicensingException;
	}

	/** An operation on the licence store that fails after writing, run like the client's: through a TransactionProxy */
	public static class FailingUpdate implements Update, TransactionHandler {
		/**
		 * The container both receives the writes and supplies the transaction handler, so the
		 * proxy's transaction is the one covering these writes.
		 */
		private final LicenseContainer container;

		FailingUpdate(LicenseContainer container) {
			this.container = container;
		}

		@Override
		@TransactionRequired
		public void replaceActivationAndRemove(String nodeName, String productIdentifier) throws LicensingException {
			NodeActivation activation = new NodeActivation();
			activation.setNodeName(nodeName);
			container.storeNodeActivation(activation);
			container.removeLicense(productIdentifier);
			// The exception comes after both writes, so the rollback has to undo the new
			// activation and the removal.
			throw new LicensingException("failed after writing");
		}

		public void suspendActiveTransaction() throws LicensingException {
			container.getTransactionHandler().suspendActiveTransaction();
		}

		public void resumeSuspendedTransaction() throws LicensingException {
			container.getTransactionHandler().resumeSuspendedTransaction();
		}

		public void startTransaction() throws LicensingException {
			container.getTransactionHandler().startTransaction();
		}

		public void commitTransaction() throws LicensingException {
			container.getTransactionHandler().commitTransaction();
		}

		public void rollbackTransaction() throws LicensingException {
			container.getTransactionHandler().rollbackTransaction();
		}
	}

	@Test
	void failedTransactionRollsTheStoreBack() throws Exception {
		LicenseContainerFile container = new LicenseContainerFile(dir, new byte[] { 1, 2, 3 });
		NodeActivation activation = new NodeActivation();
		activation.setNodeName("node-1");
		NodeBoundProductLicense license = new NodeBoundProductLicense();
		license.setProductIdentifier("product-1");
		// The starting state is committed in its own transaction before the failing call.
		container.getTransactionHandler().startTransaction();
		container.storeNodeActivation(activation);
		container.storeLicense(license);
		container.getTransactionHandler().commitTransaction();
		// The file names after the commit, compared later to show that the failure left no file
		// added or missing.
		String[] files = dir.list();

		Update update = TransactionProxy.newInstance(new FailingUpdate(container), Update.class);
		LicensingException failure = assertThrows(LicensingException.class, () -> update.replaceActivationAndRemove("node-2", "product-1"));

		assertEquals("failed after writing", failure.getMessage());
		assertEquals("node-1", container.getNodeActivation().getNodeName());
		assertEquals("product-1", container.getProductLicense("product-1").getProductIdentifier());
		assertEquals(Set.of(files), Set.of(dir.list()));
		// Only the original licence file remains; the removal was undone on disk.
		assertArrayEquals(new String[] { "product-1.lic" }, new File(dir, "licenses").list());
	}

	@Test
	void failedNestedTransactionIsRolledBackWithTheOuterOne() throws Exception {
		// The second array entry is an in-memory container; only the file container uses dir.
		for (LicenseContainer container : new LicenseContainer[] { new LicenseContainerFile(dir, new byte[] { 1, 2, 3 }), new LicenseContainerMemory() }) {
			NodeActivation activation = new NodeActivation();
			activation.setNodeName("node-1");
			Update update = TransactionProxy.newInstance(new FailingUpdate(container), Update.class);
			container.getTransactionHandler().startTransaction();
			container.storeNodeActivation(activation);
			// The failing call runs inside the transaction the test opened, after the node-1
			// write.
			assertThrows(LicensingException.class, () -> update.replaceActivationAndRemove("node-2", "product-1"));
			// The outer rollback must also undo the node-1 write made before the nested call.
			container.getTransactionHandler().rollbackTransaction();

			// The class name in the message shows which container failed.
			assertNull(container.getNodeActivation(), container.getClass().getSimpleName());
		}
		// After both rounds only the licences directory remains; nothing written by the file
		// container was kept.
		assertArrayEquals(new String[] { "licenses" }, dir.list());
	}
}
