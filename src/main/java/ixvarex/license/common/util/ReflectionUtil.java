/*
 * Reflection helpers that collect fields across a class and all its superclasses, selected either
 * by whether some TypeHandler supports the field's generic type or by a given annotation. The
 * value methods map each selected field to the result of its public no-arg getter, while
 * setFieldFalue prefers a public setter and falls back to writing the field directly.
 */
package ixvarex.license.common.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixvarex.license.common.model.LicensingException;

public class ReflectionUtil {

	public static List<Field> getAllFieldsWithTypeHandler(Object object) {
		List<Field> result = new ArrayList<Field>();

		// Now loop over the type hierarchy of the object
		Class<?> classToAnalyze = object.getClass();
		// Walks declared fields from the runtime class up to Object, so private superclass fields
		// are included; static fields are included too.
		while (classToAnalyze != null) {
			Field[] fields = classToAnalyze.getDeclaredFields();
			for (Field field : fields) {
				if(TypeHandlerFactory.isSupportedByTypeHandler(field.getGenericType())) {
					result.add(field);
				}				
			}

			// next loop should move through the hierarchy
			classToAnalyze = classToAnalyze.getSuperclass();
		}
		
		return result;
	}

	public static Map<Field,Object> getAttributeValuesWithTypeHandler( Object object) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, LicensingException {
		Map<Field,Object> result = new HashMap<Field,Object>();
		
		for(Field field : getAllFieldsWithTypeHandler(object)) {
			System.out.println("FIELD + " + field.getName());
			// A field without a matching public getter throws NoSuchMethodException and aborts the
			// whole map.
			result.put(field,  getFieldValue(object, field));
		}
		
		return result;
		
	}
	
	public static List<Field> getFieldOfType(Object object, Class<? extends Annotation> annotation) {
		List<Field> result = new ArrayList<Field>();

		

		// Now loop over the type hierarchy of the object
		Class<?> classToAnalyze = object.getClass();
		while (classToAnalyze != null) {
			Field[] fields = classToAnalyze.getDeclaredFields();
			for (Field field : fields) {
				// Only annotations retained at runtime, like @Sign, are visible here.
				if (field.getAnnotation(annotation) != null) {
					result.add(field);
				}
			}

			// next loop should move through the hierarchy
			classToAnalyze = classToAnalyze.getSuperclass();
		}
		return result;
	}

	public static Map<Field,Object> getAttributeValues( Object object,
			 Class<? extends Annotation> annotation ) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, LicensingException
	{
			// A HashMap, so iteration order does not follow declaration order.
			Map<Field,Object> result = new HashMap<Field,Object>();
			
			for(Field field : getFieldOfType(object, annotation)) {
				result.put(field,  getFieldValue(object, field));
			}
			
			return result;
			
	}
	
	public static void setFieldFalue(Object object , Field field , Object value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, LicensingException {
		// For field productIdentifier this builds setProductIdentifier, looked up with the field's
		// exact type as the parameter.
		String methodName = "set" + field.getName().substring(0,1).toUpperCase() +
				field.getName().substring(1);
		try {
			Method method = object.getClass().getMethod(methodName,field.getType()); 	
			method.invoke(object, value);
		} catch(NoSuchMethodException e) {
			// No such public setter: write the field directly, opening access only around the
			// assignment.
			field.setAccessible(true);
			field.set(object, value);
			field.setAccessible(false);
		}		
	}
	
	private static Object getFieldValue(Object object, Field field) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException, LicensingException {
		
		String methodName;
		// Only primitive boolean uses the is prefix: boolean active gives isActive, while a
		// Boolean field still gives getActive.
		if(field.getType() == boolean.class) {
			methodName = "is" + field.getName().substring(0,1).toUpperCase() +
					field.getName().substring(1);
		} else {
			methodName = "get" + field.getName().substring(0,1).toUpperCase() +
					field.getName().substring(1);			
		}
		
		// getMethod sees public methods only, inherited ones included; a missing getter throws
		// NoSuchMethodException.
		Method method = object.getClass().getMethod(methodName);
		
		return method.invoke(object);
	}
	

}
