/*
 * Contract for per-type converters: isApplicable selects one, exportValue writes a value as StAX
 * XML, importValue rebuilds it from a DOM element, getSignatureString streams its signable bytes.
 */
package ixvarex.license.common.util;

import java.lang.reflect.Type;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public interface TypeHandler {

	public boolean isApplicable(Type type);
	
	public void exportValue(Object object , Type fieldType , XMLStreamWriter writer) throws Exception;

	public Object importValue( Type fieldType , Element parentElement) throws Exception;

	public void getSignatureString(CrypthographicCallback callback,
			Type attributeType, Object attributeValue) throws Exception;

}
