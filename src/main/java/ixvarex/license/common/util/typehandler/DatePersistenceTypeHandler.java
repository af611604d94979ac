/*
 * Persists java.util.Date as epoch milliseconds in decimal text; for example, new Date(0) becomes
 * "0". The base class writes, reads and signs that text.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;
import java.util.Date;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.TypeHandler;

public class DatePersistenceTypeHandler   extends BaseSimpleTypeHandler implements TypeHandler {



	@Override
	public boolean isApplicable(Class<?> type) {
		
		if(type.equals(Date.class))
			return true;
		
		return false;
	}



	@Override
	protected String convertToString(Object attrValue) throws LicensingException {
		Date dt=(Date)attrValue;
		return Long.toString(dt.getTime());
	}



	@Override
	protected Object convertToFieldValue(Type type, String elementText) throws LicensingException {

		// No time zone is involved. Text that is missing or not numeric makes Long.parseLong throw
		// NumberFormatException.
		return new Date(Long.parseLong(elementText));
	}

	

}
