/*
 * Prints a named text banner to standard output, read from the resource found next to the given
 * class under the name plus ".txt". When that resource is absent or cannot be read, it prints the
 * alternative text instead.
 */
package ixvarex.license.util.console;

import java.io.InputStream;

import ixvarex.licensing.util.io.ResourceHelper;
import ixvarex.licensing.util.io.StreamHelper;

public class BannerHandler {
    
    private static String BANNER_FILE_ENDING = ".txt";

    public static void printBanner(Class<?> ressourceOwner, String bannerName, String alternativeText) {
    	InputStream in = ressourceOwner.getResourceAsStream(bannerName+BANNER_FILE_ENDING);
    	
    	if (in == null) {
    	    System.out.println(alternativeText);
    	    return;
    	}
    	
    	try {
    	    System.out.println(StreamHelper.readStringContent(in));
    	    System.out.println();
    	} 
    	catch (Exception e) {
    	    // fall back to the alternative text
    	    System.out.println(alternativeText);
    	}
    	finally  {
    	    ResourceHelper.close(in);
    	}
	}
    
}
