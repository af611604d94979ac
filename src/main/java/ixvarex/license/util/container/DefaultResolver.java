package ixvarex.license.util.container;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A default environment resolver which uses the system provided environment settings
 */
public class DefaultResolver implements EnvironmentResolver {

    static Logger logger = Logger.getLogger(DefaultResolver.class.getCanonicalName()); 
    
    @Override
    public String resolveValue(String name) {
        logger.log(Level.FINE, "Loading value for environment variable "+name);
        // Returns null when the variable is not set in the process environment.
        return System.getenv(name);
    }
    
}
