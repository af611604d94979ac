/*
 * Picks the converter for a Java type by scanning a fixed handler array in order, with one
 * instance of each handler shared by all lookups in the JVM. lookupHandler returns the first
 * handler whose isApplicable accepts the type, or throws, and isSupportedByTypeHandler runs the
 * same scan as a yes/no test.
 */
package ixvarex.license.common.util;

import java.lang.reflect.Type;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.typehandler.BooleanPersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.ByteArrayTypeHandler;
import ixvarex.license.common.util.typehandler.ClassPersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.DatePersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.EnumTypeHandler;
import ixvarex.license.common.util.typehandler.IntShortLongPersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.ListGenericPersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.MapPersistenceTypeHandler;
import ixvarex.license.common.util.typehandler.StringPersistenceTypeHandler;

public class TypeHandlerFactory {

	// The order of this array is relevant: the first applicable handler is used
	static final TypeHandler[] handlers = {
			new StringPersistenceTypeHandler(),
			new IntShortLongPersistenceTypeHandler(),
			new ByteArrayTypeHandler(),
			new BooleanPersistenceTypeHandler(),
			new DatePersistenceTypeHandler(),
			new EnumTypeHandler(),
			new MapPersistenceTypeHandler(),
			new ListGenericPersistenceTypeHandler(),
			new ClassPersistenceTypeHandler()
	};
	
	public static TypeHandler lookupHandler(Type type) throws LicensingException {
		
		for(TypeHandler handler : handlers) {
			if(handler.isApplicable(type)) {
				return handler;
			}
		}
		// Reached when no handler matches; the message uses getTypeName, so generic arguments
		// appear in it.
		throw new LicensingException("A field of type " + type.getTypeName() +" is not supported");
	}

	/**
	 * ReflectionUtil filters fields with this, so every field it keeps also resolves in
	 * lookupHandler.
	 */
	public static boolean isSupportedByTypeHandler(Type type) {
		for(TypeHandler handler : handlers) {
			if(handler.isApplicable(type)) {
				return true;
			}
		}
		return false;		
	}
}
