package ixvarex.license.util.transaction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 
 * A transaction proxy is used to encapsulate the transaction handling around method calls.
 * Methods of the decorated object annotated with TransactionRequired are executed within a
 * transaction; the decorated object itself must implement TransactionHandler.
 * The TransactionProxy can be used by loading the requiredInterface for an object just by calling 
 * the following code.
 * 
 * CustomerRepository proxyRepository = TransactionProxy.newInstance(new CustomerRepositoryImpl(),
 * 		CustomerRepository.class);
 * 
 */
public class TransactionProxy implements InvocationHandler {

	private TransactionHandler transactionHandler;
	private Object decoratedObject;
	
	public static <T> T newInstance(Object decoratedObject, Class<T> requiredInterface) {
		Object proxy = Proxy.newProxyInstance(decoratedObject.getClass().getClassLoader(), 
				new Class[] {requiredInterface}, new TransactionProxy(decoratedObject));
		
		// The cast always succeeds because the proxy implements exactly requiredInterface.
		return requiredInterface.cast(proxy);	
	}
	

	private TransactionProxy(Object decoratedObject) {
		this.decoratedObject = decoratedObject;
		// The decorated object must implement TransactionHandler, or construction throws
		// ClassCastException even when no method is annotated.
		transactionHandler  = (TransactionHandler)decoratedObject;
	}
	
	public Object getInner() {
		return decoratedObject;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// TransactionRequired is read from the implementation's public method with the same
		// signature, so it must be placed on the class, not the interface.
		Method innerMethod = decoratedObject.getClass().getMethod(method.getName(), method.getParameterTypes());
		TransactionRequired transactionRequired = innerMethod.getAnnotation(TransactionRequired.class);
		
		// Calls are serialized per decorated object, so only one transaction runs at a time on an
		// instance.
		synchronized (decoratedObject) {
			if (transactionRequired != null)
				return invokeWithTransaction(proxy, innerMethod, args);
			else
				return invokeWithoutTransaction(proxy, innerMethod, args);			
		}		
	}
	
	public Object invokeWithoutTransaction(Object proxy, Method method, Object[] args) throws Throwable  {
		try {
			return method.invoke(decoratedObject, args);
		}
		catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so callers see the method's own exception.
			throw e.getTargetException();
		}
		catch (Exception e) {
			throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
		}
	}

	
	public Object invokeWithTransaction(Object proxy, Method method, Object[] args) throws Throwable {		
		try {
			transactionHandler.startTransaction();
			Object result = method.invoke(decoratedObject, args);
			transactionHandler.commitTransaction();
			return result;
		}
		catch (InvocationTargetException e) {
			// Rolls back before rethrowing. If the rollback throws, that exception replaces the
			// original one.
			transactionHandler.rollbackTransaction();
		    throw e.getTargetException();
		}
		catch (Exception e) {
			transactionHandler.rollbackTransaction();
			throw new RuntimeException("unexpected invocation exception: " + e.getMessage());
		}		
	}	
}
