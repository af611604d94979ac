/*
 * Maps boolean and Boolean values to the text "true" or "false" and back; the base class writes,
 * reads and signs that text.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.TypeHandler;

public class BooleanPersistenceTypeHandler   extends BaseSimpleTypeHandler implements TypeHandler {



	@Override
	public boolean isApplicable(Class<?> type) {
		
		if(!type.equals(boolean.class)&&!type.equals(Boolean.class))
			return false;
		
		return true;
	}



	@Override
	protected String convertToString(Object attrValue) throws LicensingException {
		return Boolean.toString((boolean)attrValue);
	}




	@Override
	protected Object convertToFieldValue(Type type, String elementText) throws LicensingException {
		// parseBoolean ignores case and returns false for null or any other text, so "TRUE" reads
		// as true and "yes" reads as false.
		return Boolean.parseBoolean(elementText);
	}

	

}
