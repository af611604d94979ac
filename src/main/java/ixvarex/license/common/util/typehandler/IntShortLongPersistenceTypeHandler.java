/*
 * Persists long, int, short and byte values, boxed or primitive, as decimal text. Export chooses
 * the formatter from the runtime class of the value. Import chooses the parser from the declared
 * field type, so both sides must agree on which of the four types a field has.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.TypeHandler;

public class IntShortLongPersistenceTypeHandler   extends BaseSimpleTypeHandler implements TypeHandler {



	@Override
	public boolean isApplicable(Class<?> type) {
		
		if(type.equals(Long.class)||type.equals(long.class))
			return true;
		
		if(type.equals(Integer.class)||type.equals(int.class))
			return true;

		if(type.equals(Short.class)||type.equals(short.class) )
			return true;
		if(type.equals(Byte.class)||type.equals(byte.class))
			return true;
		
		return false;
	}



	@Override
	protected String convertToString(Object attrValue) throws LicensingException {
		// Branches on the runtime class, so Integer 42 becomes "42". An object that is none of the
		// four types gives an empty string rather than an exception.
		if(attrValue instanceof Long) {
			return Long.toString((long)attrValue);
		}else if(attrValue instanceof Integer) {
			return Integer.toString((int)attrValue);
		}else if(attrValue instanceof Short) {
			return Short.toString((short)attrValue);
		}else if(attrValue instanceof Byte) {
			return Byte.toString((byte)attrValue);
		}
		
		return "";
	}




	@Override
	protected Object convertToFieldValue(Type fieldType, String elementText) throws LicensingException {
		
		// Missing or empty element text reads back as null instead of causing a parse error.
		if(elementText!=null&&elementText.length()!=0){
			Class<?> type=(Class<?>)fieldType;

			// Each parse method throws NumberFormatException for text that is not numeric or falls
			// outside the target range; for example, "300" fails for byte and "3000000000" fails
			// for int.
			if(type.equals(Long.class)||type.equals(long.class)) {
				return Long.parseLong(elementText);

			}else if(type.equals(Integer.class)||type.equals(int.class)) {
				return Integer.parseInt(elementText);

			}else if(type.equals(Short.class)||type.equals(short.class) ) {
				return Short.parseShort(elementText);

			}else if(type.equals(Byte.class)||type.equals(byte.class)) {
				return Byte.parseByte(elementText);
			}
		}
		// A declared type outside the four supported ones also yields null.
		return  null;
	}

	

}
