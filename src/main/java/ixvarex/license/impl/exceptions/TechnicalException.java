package ixvarex.license.impl.exceptions;

/**
 * Class TechnicalException - for errors that can be caused by network,
 * environment or transient problems.
 * 
 * @see EpiBaseException
 */
public class TechnicalException extends EpiBaseException {
	/** Determines the serial version id. Update this, if the serialization/deserialization has changed. */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false, so the no-argument constructor yields a non-repeatable exception.
	 */
	boolean canRetry;

	/**
	 * Default constructor.
	 */

	public TechnicalException() {
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for
	 *            later retrieval by the Throwable.getMessage() method.
	 * @param canRetry1
	 *            denotes whether the action can be retried.
	 */

	public TechnicalException(String message, boolean canRetry1) {
		super(message);
		this.canRetry = canRetry1;
	}

	/**
	 * Constructor with Throwable cause parameter.
	 * 
	 * @param cause
	 *            as a Throwable
	 * @param canRetryParam
	 *            denotes whether the action can be retried.
	 * @see EpiBaseException
	 */
	public TechnicalException(Throwable cause, boolean canRetryParam) {
		// Goes through EpiBaseException(Throwable), so an InvocationTargetException is unwrapped
		// and getMessage is built from the cause alone.
		super(cause);
		this.canRetry = canRetryParam;
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * 
	 * @param message
	 *            the detail message. The detail message is saved for
	 *            later retrieval by the Throwable.getMessage() method.
	 * @param cause
	 *            the cause (which is saved for later retrieval by the
	 *            Throwable.getCause() method). (A null value is permitted,
	 *            and indicates that the cause is nonexistent or unknown.)
	 * @param canRetry1
	 *            denotes whether the action can be retried.
	 */
	public TechnicalException(String message, Throwable cause, boolean canRetry1) {
		// The same cause unwrapping as in EpiBaseException applies here.
		super(message, cause);
		this.canRetry = canRetry1;
	}

	/**
	 * Returns whether the action can be retried.
	 * 
	 * @return whether the action can be retried.
	 * @see EpiBaseException
	 */
	@Override
	public boolean canRepeatAction() {
		return canRetry;
	}

	/**
	 * Denotes whether the action can be retried.
	 * 
	 * @param canRetry1
	 *            denotes whether the action can be retried.
	 */
	public void setCanRetry(boolean canRetry1) {
		// The flag can change after construction, and canRepeatAction always returns the latest
		// value.
		this.canRetry = canRetry1;
	}

}
