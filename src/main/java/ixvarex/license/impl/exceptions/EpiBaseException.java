package ixvarex.license.impl.exceptions;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

/**
 * EpiBaseException is a generic base exception for use in the product. It is
 * serializable and builds a readable message from its own message and its cause.
 * 
 */
public abstract class EpiBaseException extends Exception implements Serializable {
	/** Determines the serial version id. Update this, if the serialization/deserialization has changed. */
	private static final long serialVersionUID = 1L;

	/**
	 * If the cause is of type <code>InvocationTargetException</code> then,
	 * the cause is internally converted to its target exception.
	 * 
	 * @param message
	 *            as string value.
	 * @param cause
	 *            as Throwable.
	 */

	@SuppressWarnings("unused")
	protected EpiBaseException(String message, Throwable cause) {
		// Only the message goes to super, so the cause is still unset and initCause below may be
		// called once.
		super(message);
		// A failed reflective call is replaced by its target exception, so the message shows the
		// real error.
		if (cause instanceof InvocationTargetException) {
			InvocationTargetException invT = (InvocationTargetException) cause;
			Throwable t = invT.getCause();
			this.initCause(t);
		} else {
			// A wrapped EpiBaseException is skipped in favour of its own cause. If it has no
			// cause, it stays as the cause itself.
			if (cause instanceof EpiBaseException) {
				EpiBaseException epi = (EpiBaseException) cause;
				Throwable c = epi.getCause();
				if (c != null) {
					cause = c;
				}
			}

			this.initCause(cause);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 *            as string value.
	 */
	protected EpiBaseException(String message) {
		super(message);
	}

	/**
	 * If this method is a constructor with a single parameter of type
	 * <code>Throwable</code>, then the cause is internally converted to its
	 * target exception if its an <code>InvocationTargetException</code> type.
	 * This allows to deal 'natively' with reflective calls.
	 * 
	 * @param cause
	 *            as <code>Throwable</code>.
	 */
	protected EpiBaseException(Throwable cause) {
		super();
		if (cause instanceof InvocationTargetException) {
			InvocationTargetException invT = (InvocationTargetException) cause;
			Throwable t = invT.getCause();
			this.initCause(t);
		} else {
			if (cause instanceof EpiBaseException) {
				EpiBaseException epi = (EpiBaseException) cause;
				Throwable c = epi.getCause();
				if (c != null) {
					cause = c;
				}
			}

			this.initCause(cause);
		}
	}

	/**
	 * Constructor.
	 */
	protected EpiBaseException() {
		super();
	}

	/**
	 * @return the main message / external message of this exception.
	 */
	@Override
	public String getMessage() {
		String msg = super.getMessage();

		// Without an own message, the text comes from the cause alone, or is "" when there is no
		// cause.
		if (msg == null) {
			return buildMessageFromCause(this.getCause());
		} else {
			return buildMessageFromMessageAndCause(msg, this.getCause());
		}
	}

	/**
	 * @param cause
	 *            cause
	 * @param msg
	 *            message
	 * @return message with should be shown to user
	 */
	private static String buildMessageFromMessageAndCause(final String msg, final Throwable cause) {
		if (cause == null) {
			return msg;
		}

		if (cause instanceof NullPointerException) {
			final StackTraceElement[] stack = cause.getStackTrace();
			if (stack != null && stack.length > 0) {
				final StackTraceElement topSE = stack[0];
				return MessageFormat.format("{0}, caused by NullPointerException in {1}.{2}, line {3}", msg, topSE.getClassName(), topSE.getMethodName(), topSE.getLineNumber());
			}
		}

		final String className = cause.getClass().getSimpleName();
		final String causeMsg = cause.getMessage();

		if (causeMsg == null || causeMsg.isEmpty()) {
			return MessageFormat.format("{0}; caused by {1}", msg, className);
		}

		// A cause message already contained in msg is not repeated.
		if (msg.contains(causeMsg)) {
			return msg;
		}

		return MessageFormat.format("{0}: {1}", msg, causeMsg);
	}

	/**
	 * @param cause
	 *            cause to convert in message
	 * @return string representation of cause
	 */
	private static String buildMessageFromCause(final Throwable cause) {
		if (cause == null) {
			return "";
		}

		if (cause instanceof NullPointerException) {
			final StackTraceElement[] stack = cause.getStackTrace();
			if (stack != null && stack.length > 0) {
				final StackTraceElement topSE = stack[0];
				return MessageFormat.format("NullPointerException in {0}.{1}, line {2}", topSE.getClassName(), topSE.getMethodName(), topSE.getLineNumber());
			}
		}

		final String className = cause.getClass().getSimpleName();
		final String causeMsg = cause.getMessage();

		String msg = "";
		if (causeMsg == null || causeMsg.isEmpty()) {
			msg = className;
		} else {
			msg = className + ": " + causeMsg;
		}
		return msg;
	}

	/**
	 * Returns whether the failed action may be repeated.
	 * 
	 * @return whether the action can be retried.
	 */

	public abstract boolean canRepeatAction();

	/**
	 * format stack trace.
	 * 
	 * @param e
	 *            exception
	 * @return string representation of stacktrace
	 */
	public static String formatStackTrace(Throwable e) {
		if (e == null) {
			return "";
		}

		final StackTraceElement[] stackElements = e.getStackTrace();
		// HINT: use StringBuilder instead of concatenating Strings!
		final StringBuilder buffer = new StringBuilder(10000);

		// One frame per line, each ending in '\n'. No header line with the exception type or
		// message is written.
		for (int i = 0; i < stackElements.length; i++) {
			buffer.append(stackElements[i]);
			buffer.append('\n');
		}

		return buffer.toString();
	}
}
