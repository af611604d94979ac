/*
 * Describes one scenario element by name, type and a secure flag, and holds its container
 * properties in an insertion-ordered set. The emitters write these properties out in that order,
 * one line each.
 */
package de.ixvarex.cloud.tool.imagecompiler.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class ScenarioElementContainerConfiguration
{
    private String scenarioElementName;
    private String scenarioElementType;
    private boolean isSecure;
    /**
     * Duplicates are judged by ContainerProperty's equality, and the order of addition sets the
     * order of lines in emitted files.
     */
    private Set<ContainerProperty> properties = new LinkedHashSet<ContainerProperty>();

    /**
     * Delegates with the secure flag set to false.
     */
    public ScenarioElementContainerConfiguration( final String scenarioElementName, final String scenarioElementType )
    {
        this( scenarioElementName, scenarioElementType, false );
    }

    public ScenarioElementContainerConfiguration( final String scenarioElementName, final String scenarioElementType, final boolean isSecure )
    {
        this.scenarioElementName = scenarioElementName;
        this.scenarioElementType = scenarioElementType;
        this.isSecure = isSecure;
    }

    public String getScenarioElementName()
    {
        return scenarioElementName;
    }

    public void setScenarioElementName( final String scenarioElementName )
    {
        this.scenarioElementName = scenarioElementName;
    }

    public String getScenarioElementType()
    {
        return scenarioElementType;
    }

    public void setScenarioElementType( final String scenarioElementType )
    {
        this.scenarioElementType = scenarioElementType;
    }

    public boolean isSecure()
    {
        return isSecure;
    }

    public void setSecure( final boolean isSecure )
    {
        this.isSecure = isSecure;
    }

    /**
     * Returns the live set, so a caller's changes affect what the emitters write.
     */
    public Set<ContainerProperty> getProperties()
    {
        return properties;
    }

    public void addProperty( final ContainerProperty property )
    {
        this.properties.add( property );
    }

    /**
     * Wraps both strings into a new ContainerProperty, adds it through the single-argument
     * addProperty and returns it, so the caller can keep working with the added instance.
     */
    public ContainerProperty addProperty( final String name, final String type )
    {
        final ContainerProperty prop = new ContainerProperty( name, type );
        this.addProperty( prop );
        return prop;
    }
}
