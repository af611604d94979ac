package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Type;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.CrypthographicCallback;
import ixvarex.license.common.util.TypeHandler;
import ixvarex.license.util.xml.XMLUtil;

/**
 * Used for value types, persisted without sub-elements like int, string.... but not array
 *
 */
public abstract class BaseSimpleTypeHandler implements TypeHandler {
	
	/**
	 * Signs the UTF-8 bytes of the same text that exportValue writes, so the signed content and
	 * the exported element text stay identical.
	 */
	@Override
	public void getSignatureString(CrypthographicCallback callback, Type type,Object value) throws Exception {
		String dataValue =convertToString(value);
		callback.update(dataValue.getBytes("UTF-8"));	
	}
	
	@Override
	public boolean isApplicable(Type type) {
		
		// Only raw classes qualify. Parameterized, array and wildcard types are left to other
		// handlers.
		if(type instanceof Class) {
			return isApplicable((Class<?>)type);
		}
		
		return false;
	}
	
	public abstract boolean isApplicable(Class<?> type);
	
	 /**
	  * @param attrValue Attribute value to convert to string
	  * @return converted string
	  * @throws LicensingException 
	  */
	 protected abstract String convertToString(Object attrValue) throws LicensingException;
	 
	  /**
	   * Writes only character content. The caller opens and closes the surrounding element.
	   */
	  @Override
	public void exportValue(Object value, Type type,XMLStreamWriter writer) throws XMLStreamException ,LicensingException{
			
		 writer.writeCharacters(convertToString(value));
		
	}
	  
	  /**
	   * Convert from string to an object
	   * @param type target type of the value
	   * @param elementText text content of the XML element
	   * @return converted value
	   * @throws LicensingException 
	   */
	  protected abstract Object convertToFieldValue(Type type,String elementText) throws LicensingException;

		@Override
		public Object importValue(Type type, Element element) throws LicensingException {
			
			// Decoding is the exact inverse of convertToString, so subclasses must round-trip
			// their own text form.
			String value = XMLUtil.getTextContent(element);
			
			return convertToFieldValue(type,value);
			
		}

	
}
