package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.TypeHandler;

public class EnumTypeHandler extends BaseSimpleTypeHandler implements TypeHandler {



	@Override
	public boolean isApplicable(Class<?> type) {
		
		if(type.isEnum())
			return true;
		
		return false;
	}



	@Override
	protected String convertToString(Object attrValue) throws LicensingException {
		 if(attrValue instanceof Enum) {
			Enum<?> enumValue = (Enum<?>)attrValue;
			
			// Uses name() rather than toString(), so an overridden toString does not change the
			// persisted or signed text.
			return enumValue.name();
		
		 }
		 return null;
	}
	
	/**
	 * Looks up the enum constant whose name matches, ignoring case
	 * @param elementText name of the constant
	 * @param type enum class
	 * @return matching constant or null
	 */
	private static <T extends Enum<T>> T createEnumInstance(String elementText,Type type)  {
		
		// The caller must pass an enum Class. The casts are unchecked.
		Class<T> enumType=(Class<T>)type;

		T[] enums=(T[])enumType.getEnumConstants();
		
		for(T val:enums) {
			
			// Matching ignores case, so "RED" and "red" give the same constant. If two constants
			// differ only in case, the one declared first wins. An unknown name gives null.
			if(val.name().equalsIgnoreCase(elementText)) return val;
		}
	

		return null;
	}



	@Override
	protected Object convertToFieldValue(Type type, String elementText) throws LicensingException {
		Class<?> classType=(Class<?>)type;
		if(classType.isEnum()&&(elementText!=null)) {
			return createEnumInstance(elementText, classType);
		}
		return null;
	}

	

}
