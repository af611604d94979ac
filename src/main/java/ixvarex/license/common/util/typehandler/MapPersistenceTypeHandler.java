/*
 * Persists a Map whose key and value types both have handlers, taken from the two type arguments
 * of the declared generic type. Each map entry becomes an entry element with a key child and, for
 * non-null values, a value child. Key and value contents are delegated to their own handlers.
 * Export follows the map's iteration order. Signing sorts the keys by their text form, so maps
 * with equal contents produce the same bytes. Import rebuilds a HashMap from the entry elements.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.CrypthographicCallback;
import ixvarex.license.common.util.TypeHandler;
import ixvarex.license.common.util.TypeHandlerFactory;
import ixvarex.license.util.xml.XMLUtil;

/**
 * java.util.Map persistence handling.
 * Entries with a null value are written without a value element.
 *
 */
public class MapPersistenceTypeHandler  implements TypeHandler {

	/**
	 * These element names are shared by export and import. The signature method writes the same
	 * names as literal tags, so a change here must be repeated there to keep the two consistent.
	 */
	static final String ELEMENT_NAME_KEY="key";
	static final String ELEMENT_NAME_VALUE="value";
	static final String ELEMENT_NAME_ENTRY="entry";

	@Override
	public void getSignatureString(CrypthographicCallback callback, Type type, Object value)
			throws LicensingException, Exception {

		if(value!=null) {
			ParameterizedType parameterType=(ParameterizedType)type;

			Type keyType=parameterType.getActualTypeArguments()[0];

			TypeHandler typeHandlerKey = TypeHandlerFactory.lookupHandler(keyType);
			Type valueType=parameterType.getActualTypeArguments()[1];

			TypeHandler typeHandlerValue = TypeHandlerFactory.lookupHandler(valueType);

			@SuppressWarnings("unchecked")
			Map<Object,Object> map=(Map<Object,Object>)value;
			List<Object> entries = new ArrayList<>(map.keySet());
			// Keys are sorted by their toString form, so HashMap iteration order cannot change the
			// signature. The comparison is textual: with the integer handler, {2=null, 10=5} feeds
			// "<entry><key>10</key><value>5</value></entry><entry><key>2</key></entry>", because
			// "10" sorts before "2".
			entries.sort((a, b)->a.toString().compareTo(b.toString()));
			for(Object entryKey:entries) {
				
				callback.update("<entry>".getBytes("UTF-8"));
				callback.update("<key>".getBytes("UTF-8"));

				typeHandlerKey.getSignatureString(callback, keyType, entryKey);
				callback.update("</key>".getBytes("UTF-8"));
				Object entryValue=map.get(entryKey);
				// A null value contributes no value tags, which matches the export format.
				if(entryValue!=null){
					callback.update("<value>".getBytes("UTF-8"));

					typeHandlerValue.getSignatureString(callback, valueType, entryValue);
					callback.update("</value>".getBytes("UTF-8"));

				}
				callback.update("</entry>".getBytes("UTF-8"));


			}

		}

	}

	@Override
	public boolean isApplicable(Type type) {
		
		if(!(type instanceof ParameterizedType)) return false;
		
		ParameterizedType parameterType=(ParameterizedType)type;

		Class<?> classType=null;

		if(!(parameterType.getRawType() instanceof Class)) return false;

		classType=(Class<?>)parameterType.getRawType();

		// As in the list handler, this accepts the raw type Map and its supertypes, but not
		// implementations such as HashMap.
		if(!classType.isAssignableFrom(Map.class)) return false;
		
		// The key type and the value type must both have handlers, or the declared type is
		// rejected.
		if(!TypeHandlerFactory.isSupportedByTypeHandler(parameterType.getActualTypeArguments()[0])) return false;

		if(!TypeHandlerFactory.isSupportedByTypeHandler(parameterType.getActualTypeArguments()[1])) return false;

		return true;
	}

	@Override
	public void exportValue(Object value, Type type, XMLStreamWriter writer) throws Exception {

		if(value!=null) {
			ParameterizedType parameterType=(ParameterizedType)type;

			Type keyType=parameterType.getActualTypeArguments()[0];

			TypeHandler typeHandlerKey = TypeHandlerFactory.lookupHandler(keyType);
			Type valueType=parameterType.getActualTypeArguments()[1];

			TypeHandler typeHandlerValue = TypeHandlerFactory.lookupHandler(valueType);

			@SuppressWarnings("unchecked")
			Map<Object,Object> map=(Map<Object,Object>)value;
			// Export keeps the map's own iteration order; only the signature needs a fixed order.
			Set<Map.Entry<Object, Object>> entries=map.entrySet();

			for(Map.Entry<Object, Object> entry:entries) {
				

				writer.writeStartElement(ELEMENT_NAME_ENTRY);

				writer.writeStartElement(ELEMENT_NAME_KEY);
				typeHandlerKey.exportValue(entry.getKey(), keyType, writer);
				writer.writeEndElement();

				// A null value leaves an entry that holds only its key. Import turns a missing
				// value element back into null.
				if(entry.getValue()!=null){
					
					writer.writeStartElement(ELEMENT_NAME_VALUE);
					typeHandlerValue.exportValue(entry.getValue(), valueType, writer);
					writer.writeEndElement();
				}
				writer.writeEndElement();


			}

		}
	}



	@Override
	public Object importValue(Type type, Element element) throws Exception {
		Node child = element.getFirstChild();

		// The result is always a HashMap, whatever map type was declared.
		Map<Object,Object> result = new HashMap<>();
		
		ParameterizedType parameterType=(ParameterizedType)type;

		Type keyType=parameterType.getActualTypeArguments()[0];

		TypeHandler typeHandlerKey = TypeHandlerFactory.lookupHandler(keyType);
		Type valueType=parameterType.getActualTypeArguments()[1];

		TypeHandler typeHandlerValue = TypeHandlerFactory.lookupHandler(valueType);
		

		while(child!=null) {
			
			if(child instanceof Element) {
				// Every child element is treated as an entry, whatever its name. Its key and value
				// are found through XMLUtil.getFirstElement.
				Element elemKey = XMLUtil.getFirstElement((Element)child, ELEMENT_NAME_KEY);
				Element elemValue= XMLUtil.getFirstElement((Element)child, ELEMENT_NAME_VALUE);
				

				if(elemKey==null) {
					// skip entries without key
					child = child.getNextSibling();
					// The sibling has to be advanced just before continue, because continue skips
					// the step at the end of the loop; without it the loop would never end.
					continue;
				}
				Object key = typeHandlerKey.importValue(keyType, elemKey);
				Object value=null;

				if(elemValue!=null){

					value = typeHandlerValue.importValue(valueType, elemValue);
				}

				// If two entries carry the same key, the later one replaces the earlier.
				result.put(key, value);

			}
			child = child.getNextSibling();
		}
		
		return result;
	}



}
