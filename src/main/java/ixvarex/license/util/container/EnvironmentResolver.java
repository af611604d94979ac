package ixvarex.license.util.container;

/**
 * The EnvironmentResolver is used from the EnvironmentInjection for loading properties which 
 * should normally come from the current environment setting.
 * In fact any implementing class could provide any kind of properties. It can also be possible 
 * to use local configuration files.
 */
public interface EnvironmentResolver {
    
    /**
     * Resolves the given property name and returns the current value
     */
    public String resolveValue(String name);
}
