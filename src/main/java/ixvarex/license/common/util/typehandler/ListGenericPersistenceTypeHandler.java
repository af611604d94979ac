/*
 * Persists a List of one element type as a sequence of entry elements, one per item. The element
 * type comes from the first type argument of the declared generic type. Every item is delegated to
 * the handler the factory returns for that type, for export, import and signing alike. Import
 * always returns an ArrayList. Signing wraps each item in entry tags in list order, so the order
 * of the list is part of what gets signed.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ixvarex.license.common.util.CrypthographicCallback;
import ixvarex.license.common.util.TypeHandler;
import ixvarex.license.common.util.TypeHandlerFactory;

/**
 * List<T> generic persistence handling.
 *
 */
public class ListGenericPersistenceTypeHandler implements TypeHandler {
	
	/**
	 * Accepts any class that is not an enum, an array or an interface.
	 */
	public boolean isComponentApplicable(Class<?> type) {
		if(type.isEnum()||type.isArray()) return false;
		if(type.isInterface()) return false;
		
		return true;
	}

	@Override
	public boolean isApplicable(Type type) {
		if(!(type instanceof ParameterizedType)) return false;
		
		ParameterizedType parameterType=(ParameterizedType)type;
		
		Class<?> classType=null;
		
		if(!(parameterType.getRawType() instanceof Class)) return false;
		
		classType=(Class<?>)parameterType.getRawType();
		
		// In this direction isAssignableFrom accepts List itself and its supertypes, such as
		// Collection, but not implementations such as ArrayList. The element type must also have a
		// registered handler.
		if(!classType.isAssignableFrom(List.class)) return false;
		
		return TypeHandlerFactory.isSupportedByTypeHandler(parameterType.getActualTypeArguments()[0]);
		
		
	}

	@Override
	public void exportValue(Object value, Type type, XMLStreamWriter writer) throws Exception {
		
		if(value!=null) {
			ParameterizedType parameterType=(ParameterizedType)type;
			
			TypeHandler handler = TypeHandlerFactory.lookupHandler(parameterType.getActualTypeArguments()[0]);
			
			List<?> data = (List<?>)value;
			
			for(Object entry:data) {
				
				// Each item gets its own element with the fixed name entry. Import does not check
				// this name.
				String entryChar = "entry";
				writer.writeStartElement(entryChar);
				
				handler.exportValue(entry, parameterType.getActualTypeArguments()[0], writer);
				
				writer.writeEndElement();
				
			}
		}

		
	}

	@Override
	public Object importValue(Type genericType, Element element) throws Exception {
		ParameterizedType type = (ParameterizedType)genericType;
		
		// Import and signing require the element type to be a plain Class. A parameterized element
		// type, such as a nested List, fails this cast.
		Class<?> entryClass = (Class<?>)type.getActualTypeArguments()[0];
		
		Node child = element.getFirstChild();
		
		List<Object> result = new ArrayList<>();
		
		TypeHandler handler = TypeHandlerFactory.lookupHandler(entryClass);
		
		while(child!=null) {
			
			// Every child element counts as an entry, whatever its name. Text and whitespace nodes
			// are skipped, and document order becomes list order.
			if(child instanceof Element) {
				
				Element entry =(Element)child;
				
				Object targetObject = handler.importValue(entryClass,entry);
				
				result.add(targetObject);
				
			}
			
			child = child.getNextSibling();
		}
		
		return result;
	}

	@Override
	public void getSignatureString(CrypthographicCallback callback, Type genericType, Object value) throws Exception {
		ParameterizedType type = (ParameterizedType)genericType;
		
		Class<?> entryClass = (Class<?>)type.getActualTypeArguments()[0];
		
		TypeHandler handler = TypeHandlerFactory.lookupHandler(entryClass);
		
		if(value!=null) {
			List<?> data = (List<?>)value;
			
			for(Object entry:data) {
				// Items are fed in list order, each between entry tags, so reordering the list
				// changes the signature. For example, a List<Integer> of 1 and 2 feeds
				// "<entry>1</entry><entry>2</entry>".
				callback.update("<entry>".getBytes("UTF-8"));

				handler.getSignatureString(callback, entryClass,entry);
				callback.update("</entry>".getBytes("UTF-8"));


			}
			
		}

	}

}
