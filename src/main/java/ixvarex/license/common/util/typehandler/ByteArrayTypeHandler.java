/*
 * Persists byte[] and Byte[] values as Base64 text. The inherited methods write, read and sign
 * that text, so the callback signature covers the encoded string, not the raw bytes.
 */
package ixvarex.license.common.util.typehandler;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.Signature;

import org.apache.commons.lang3.ArrayUtils;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.Base64Util;
import ixvarex.license.common.util.TypeHandler;

/**
 * Support for byte[] (base64 XML encoding) 
 *
 */
public class ByteArrayTypeHandler extends BaseSimpleTypeHandler implements TypeHandler {

	
	 /**
	  * This overload takes a java.security.Signature and feeds it the raw bytes directly. The
	  * inherited callback variant feeds the Base64 text instead.
	  */
	 public void getSignatureString(Signature signature,Field field,Object attrValue) throws Exception{
		 byte[] byteValue=(byte[])attrValue;
		 signature.update(byteValue);

	 }

	@Override
	public boolean isApplicable(Class<?> type) {
		
		if(type.isArray()&&(type.getComponentType().equals(byte.class)||type.getComponentType().equals(Byte.class)))
			return true;
		
		return false;
	}
	
	@Override
	 protected String convertToString(Object attrValue) throws LicensingException {
		
		if(attrValue instanceof byte[]){
			
			byte[] valueBytes=(byte[])attrValue;
			return Base64Util.encode(valueBytes);
		}
		// Boxed arrays are unboxed first, so a Byte[] and a byte[] with the same contents give the
		// same Base64 string.
		if(attrValue instanceof Byte[]){
			return Base64Util.encode(ArrayUtils.toPrimitive((Byte[])attrValue));
		}
		
		return "";
	}



	@Override
	protected Object convertToFieldValue(Type type, String elementText) throws LicensingException {
		
		// The declared type decides the result form: a Byte[] field gets boxed bytes, and any
		// other applicable type gets a primitive byte[].
		if(elementText!=null)
			return Byte[].class.equals(type) ? ArrayUtils.toObject(Base64Util.decode(elementText)) : Base64Util.decode(elementText);
		
		return null;
	}

}
