/*
 * Converts objects to and from XML, choosing the converter for each class through
 * TypeHandlerFactory. writeToXML wraps the handler's output in a root element named after the
 * class; writeToString returns that XML as text or, when the mode flag is on, as MIME Base64;
 * writeEncryptedContent AES-encrypts it with a key derived from caller bytes. The read methods
 * reverse each path and end in readFromXML, which parses into a DOM and hands the root element to
 * the handler. The flag is static, so setting it changes single-argument writeToString for every
 * caller in the JVM.
 */
package ixvarex.license.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixvarex.license.common.crypt.DynamicKeyFactory;
import ixvarex.license.common.model.LicensingException;

public class PersistenceHandler {

	/**
	 * writeStartDocument emits an XML declaration, so plain output from writeToString starts with
	 * this text and readFromString can tell it apart from Base64.
	 */
	static final String CLEARTEXT_PREFIX = "<?xml";

	/**
	 * Off by default; only the single-argument writeToString reads it.
	 */
	private static boolean obfuscateMode = false;
	
	public static void setObfuscateMode(boolean obfuscateMode) {
		PersistenceHandler.obfuscateMode = obfuscateMode;
	}

	/**
	 * Reads an object from a string
	 * 
	 * @param targetClass
	 *            Class of the object
	 * @param data
	 *            Object content as string
	 * @return Instance of target class
	 * @throws LicensingException
	 *             Something went wrong during creation process
	 */
	public static <T> T readFromString(Class<T> targetClass, String data) throws LicensingException {

		try {
		byte[] dataByte;
				
		if(data.startsWith(CLEARTEXT_PREFIX)) {
			
			dataByte = data.getBytes("UTF-8");
		} else {
			// The MIME decoder skips line separators, so the 64-character lines written by
			// writeToString decode as one block.
			dataByte = Base64.getMimeDecoder().decode(data.getBytes("UTF-8"));
		}
		
		ByteArrayInputStream bIn = new ByteArrayInputStream(dataByte);
		
		T result = readFromXML(targetClass, bIn);
		
		bIn.close();
		return result;
		} catch(Exception e) {
			throw new LicensingException("Failed to read license object", e);
		}
	}

	public static <T> T readFromXML(Class<T> targetClass, InputStream inputStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Document type declarations are not used; rejecting them blocks external entities
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		Document doc = builder.parse(inputStream);
		
		Element root = doc.getDocumentElement();
		
		return readFromXML(targetClass, root);
	}

	public static <T> T readFromXML(Class<T> targetClass, Element parentElement) throws Exception
	{
		
		TypeHandler handler = TypeHandlerFactory.lookupHandler(targetClass);
		
		// The cast throws ClassCastException if the handler returns another type; readFromString
		// wraps that in LicensingException.
		return targetClass.cast(handler.importValue(targetClass, parentElement));
	}


	public static String writeToString(Object object) throws LicensingException {
		return writeToString(object, obfuscateMode);
	}
	
	public static String writeToString(Object object, boolean obfuscation) throws LicensingException {

		try {
		
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		
		OutputStreamWriter out = new OutputStreamWriter(bOut, "UTF-8");
		
		writeToXML(object, out);
		
		// Closing flushes the encoder's buffered characters into bOut; reading the bytes before
		// this could miss the tail of the XML.
		out.close();
		
		if(obfuscation) {
			return Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(bOut.toByteArray());
		}
		return new String(bOut.toByteArray(), "UTF-8");
		} catch(Exception e) {
			throw new LicensingException("Failed to read license object", e);
		}
	}
	
	public static void writeToXML(Object object, Writer out) throws Exception {
		
		XMLOutputFactory output = XMLOutputFactory.newInstance();
		
		XMLStreamWriter writer = output.createXMLStreamWriter(out); 
				
		// Looked up before anything is written, so an unsupported class fails without partial
		// output.
		TypeHandler handler = TypeHandlerFactory.lookupHandler(object.getClass());
		
		writer.writeStartDocument("UTF-8", "1.0");
		
		// The root element takes the simple class name, e.g. <ProductLicenseRequest> for that
		// class.
		writer.writeStartElement(object.getClass().getSimpleName());
		
		handler.exportValue(object, object.getClass(), writer);
		
		writer.writeEndElement();
		
		writer.writeEndDocument();
		
	}

	public static String writeEncryptedContent( Object object , byte [] key ) throws LicensingException {
		
		try {
			
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				
				OutputStreamWriter out = new OutputStreamWriter(bOut, "UTF-8");
				
				writeToXML(object, out);
				
				out.close();
				
				Cipher aesCipher = Cipher.getInstance("AES");
				// readEncryptedContent derives the AES key the same way, so both sides must pass
				// the same key bytes.
				byte[] aesKey = DynamicKeyFactory.createDynamicAESKey(128, key);
				aesCipher.init(Cipher.ENCRYPT_MODE,  new SecretKeySpec(aesKey, "AES"));
				
				byte [] encryptedValue = aesCipher.doFinal(bOut.toByteArray());
				
				return Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(encryptedValue);
				
		} catch(InvalidKeyException e) {
			// Handled separately so a key-size rejection gets a more specific message.
			throw makeException(e);
		} catch(Exception e) {
			throw new LicensingException("Failed to create encrypted content", e);
		}
	}

	 private static LicensingException makeException(InvalidKeyException e) throws LicensingException {
		String msg = e.getMessage();
		// Matches messages beginning with "Illegal key size"; any other message, or null, falls
		// back to the generic text.
		if(msg != null && msg.startsWith("Illegal key size")) {
			return new LicensingException("Probably your java version doesn't allow strong encryption; please update to a newer Java 8 release", e);
		} 
		
		return new LicensingException("Failed to create encrypted content", e);
	}

	public static <T> T readEncryptedContent( Class<T> targetClass , String content , byte [] key ) throws LicensingException
	{
			// Decoding runs before the try, so malformed Base64 surfaces as
			// IllegalArgumentException rather than LicensingException.
			byte[] dataContent = Base64.getMimeDecoder().decode(content);

			T result = null;
			try {
			Cipher aesCipher = Cipher.getInstance("AES");
			byte[] aesKey = DynamicKeyFactory.createDynamicAESKey(128, key);
			aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			byte [] decryptedValue = aesCipher.doFinal(dataContent);
				
			ByteArrayInputStream bIn = new ByteArrayInputStream(decryptedValue);

			result = readFromXML(targetClass, bIn);
			
			bIn.close();
			return result;
			} catch(InvalidKeyException e) {
				throw makeException(e);
			} catch(Exception e) {
				throw new LicensingException("Failed to create encrypted content", e);
			}
	}

	
}
