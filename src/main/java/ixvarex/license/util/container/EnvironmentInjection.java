package ixvarex.license.util.container;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import ixvarex.license.common.model.LicensingException;
import ixvarex.license.common.util.Base64Util;
import ixvarex.license.util.io.StreamHelper;

/**
 * 
 * This is the class which loads the necessary configurations from environment
 * in order to run the licensing asset as tool or module within another application.
 * 
 * The class therefore provides methods for accessing environment variables but also loading content
 * from filepaths given by environment variables or by loading base64 encoded data from the variable value itself.
 * 
 * The module behaviour for resolving the environment can be modified by registering a different 
 * environment resolver. This is done via overwriteResolver().
 * 
 */
public class EnvironmentInjection {
    
    /**
     * Shared by all callers. overwriteResolver changes resolution process-wide until reset().
     */
    private static EnvironmentResolver envResolver = new DefaultResolver(); 
    
    /**
     * Registers the environment resolver that needs to be used from now on for resolving values.
     */
    public static void overwriteResolver(EnvironmentResolver envResolver) {
        EnvironmentInjection.envResolver = envResolver;
    }
    
    /**
     * Resets the current environment resolver so that it is using the default resolver which is the
     * system environment resolver
     */
    public static void reset() {
        EnvironmentInjection.envResolver = new DefaultResolver();
    }
    
    public static String getEnvironmentValue(String name) {
        return envResolver.resolveValue(name);
    }

	private static File createFileFromFilepath(String filePath) {
		File targetFile = null;

		try {
			// File URIs such as "file:/opt/key.bin" are parsed as URIs. Anything the URI
			// constructor or File(URI) rejects falls back to a plain path.
			targetFile = new File(new URI(filePath));
		}
		catch (Exception e) {
			targetFile = new File(filePath);
		}

		return targetFile;
	}
    
    private static boolean isBase64Encoded(String value) {
    	return Base64Util.isValidBase64String(value);
    }
    
    /**
     * Not like getEnvironmentValue, which just returns a string, this method
     * getBinaryEnvironmentValue returns a binary array representing the value of the given enviroment
     * variable. In addition depending on the following cases of the data is returned. 
     * - Variable is just a simple value
     * - Variable is a path which links to the filespace, so that the content of the file 
     *   should be taken
     * - Variable is a base64 encoded string containing the content in base64 
     */
    public static byte[] getBinaryEnvironmentValue(String name) throws LicensingException {
        String value = envResolver.resolveValue(name);
        if (value==null)
            return null;
        else if (value.startsWith("file:/")) {
            InputStream fIn = null;
            try {
                fIn = new FileInputStream(createFileFromFilepath(value));
                return StreamHelper.readContent(fIn);
            }
            catch(Exception e) {
                throw new LicensingException("Failed to load content from "+ value, e);
            }
            finally {
                if (fIn!=null) {
                    try {
                        fIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        else if(isBase64Encoded(value)) {
            // A plain value that passes the base64 check is decoded rather than returned as is.
            return Base64Util.decode(value);
        }
        else {
        	// Uses the platform default charset.
        	return value.getBytes();
        }
    }
}
