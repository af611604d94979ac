/*
 * Maps an ordinary object to XML by walking its annotated fields. Each field value goes to the
 * handler the factory returns for the field's generic type, which can lead back into this class
 * for nested objects. Export writes one element per non-null Persist field, named by the
 * annotation. Import creates a new instance and fills its fields from child elements that match
 * those names. Signing uses the Sign fields instead, sorted by field name, so the bytes sent to
 * the callback don't depend on the order reflection returns.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.model.Persist;
import ixvarex.license.common.model.Sign;
import ixvarex.license.common.util.CrypthographicCallback;
import ixvarex.license.common.util.ReflectionUtil;
import ixvarex.license.common.util.TypeHandler;
import ixvarex.license.common.util.TypeHandlerFactory;
import ixvarex.license.util.xml.XMLUtil;

/**
 * For class types implements the consolidated persistency pattern. The recursive navigation is handled automatically
 */
public class ClassPersistenceTypeHandler implements TypeHandler {

	@Override
	public boolean isApplicable(Type type) {
		// Only plain classes qualify. Parameterized types, enums, arrays and interfaces are
		// rejected here so that other handlers can take them.
		if(!(type instanceof Class))
			return false;

		Class<?> classType=(Class<?>)type;

		if(classType.isEnum()||classType.isArray())
			return false;

		if(classType.isInterface()) return false;
		return true;
	}

	@Override
	public void exportValue(Object attrValue, Type type, XMLStreamWriter writer) throws Exception {


		// recursive walk into, if possible

		Map<Field,Object> fieldValues=ReflectionUtil.getAttributeValues(attrValue, Persist.class);

		for(Map.Entry<Field,Object> entry:fieldValues.entrySet()){


			// A null field value produces no element at all. On import that field then keeps
			// whatever value the new instance gave it.
			if(entry.getValue()!=null){
			
				
			TypeHandler handler=TypeHandlerFactory.lookupHandler(entry.getKey().getGenericType());

			if(entry.getValue()!=null){
				
				Field field=entry.getKey();
				
				Persist persist=field.getAnnotation(Persist.class);
				

				// The element is named by the Persist annotation, not the Java field name. Import
				// looks up children by this same name.
				writer.writeStartElement(persist.name());

				handler.exportValue(entry.getValue(), field.getGenericType(), writer);
				writer.writeEndElement();
			}
		}
		}

	}


	@Override
	public Object importValue(Type type, Element parentElement) throws Exception {
		
		Map<String, Element> values = new HashMap<>();

			Node child = parentElement.getFirstChild();

			Class<?> classType=(Class<?>)type;
			// The class needs a no-argument constructor that newInstance can reach. Fields with no
			// matching XML element keep the values the constructor sets.
			Object targetObject =classType.newInstance();

			while (child != null) {
				
				if(child instanceof Element) {
					Element element=(Element)child;

					// Direct child elements are indexed by local name. If two children share a
					// name, the later one replaces the earlier in the map.
					values.put(XMLUtil.getLocalName(element),element);
				
				}

				child = child.getNextSibling();
			}
			

			for(Field field:ReflectionUtil.getFieldOfType(targetObject, Persist.class) ) {
				
				Persist persist = field.getAnnotation(Persist.class);

				TypeHandler handler=TypeHandlerFactory.lookupHandler(field.getGenericType());
				
				Element xmlValue=values.get(persist.name());
				
				if(xmlValue!=null) {
					Object targetValue = handler.importValue(field.getGenericType(), xmlValue);

					ReflectionUtil.setFieldFalue(targetObject, field, targetValue);

				}
			}
			
		

		return targetObject;
	}


	@Override
	public void getSignatureString(CrypthographicCallback callback, Type type, Object signedElement) throws Exception {
		

		// Only fields carrying the Sign annotation go into the signature, whatever their Persist
		// settings.
		Map<Field,Object> fieldValues = ReflectionUtil.getAttributeValues(signedElement, Sign.class);
		
		List<Field> sortedFields = new ArrayList<Field>(fieldValues.keySet());

		if(fieldValues.size()==0){
			// signing makes no sense without any signed field
			throw new LicensingException("Signature operation is not possible because no field is markes with type sigend. "+
					signedElement.getClass().getCanonicalName());
		}

		// Sorting by name fixes the hashing order, so fields b and a are always fed as a and then
		// b.
		sortedFields.sort((a, b)->a.getName().compareTo(b.getName()));
			
		for (Field field : sortedFields) {

			TypeHandler handler = TypeHandlerFactory.lookupHandler(field.getGenericType());


			if(fieldValues.get(field)!=null){
				

				// The tags use the Java field name, not the Persist name, so renaming a signed
				// field changes every signature that includes it.
				String startTag = "<" + field.getName() + ">";
				callback.update(startTag.getBytes("UTF-8"));


				handler.getSignatureString(callback, field.getGenericType(), fieldValues.get(field));
				String endTag = "</" + field.getName() + ">";
				callback.update(endTag.getBytes("UTF-8"));


			}

		}

	}

}
