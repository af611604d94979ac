/*
 * Type handler for String fields that converts between a field value and element text.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.TypeHandler;

public class StringPersistenceTypeHandler extends BaseSimpleTypeHandler implements TypeHandler {

	@Override
	public boolean isApplicable(Class<?> type) {
		return type.equals(String.class);
	}

	@Override
	protected String convertToString(Object attrValue) throws LicensingException {
		// A null field is written as empty text, and reading returns the text unchanged, so a null
		// string comes back as "".
		if (attrValue == null) {
			return "";
		}
		return (String) attrValue;
	}

	@Override
	protected Object convertToFieldValue(Type type, String elementText) throws LicensingException {
		return elementText;
	}

}
