/*
 * Groups the element configurations of one named scenario in an insertion-ordered set; the
 * emitters walk this set to write each element's properties in the order they were added.
 */
package de.ixvarex.cloud.tool.imagecompiler.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class ScenarioContainerConfiguration
{
    private String scenarioName;

    /**
     * Only the same instance counts as a duplicate, as the element class does not override equals.
     */
    private Set<ScenarioElementContainerConfiguration> elementConfigurations =
            new LinkedHashSet<ScenarioElementContainerConfiguration>();

    public ScenarioContainerConfiguration( final String scenarioName )
    {
        this.scenarioName = scenarioName;
    }

    public String getScenarioName()
    {
        return scenarioName;
    }

    public void setScenarioName( final String scenarioName )
    {
        this.scenarioName = scenarioName;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<ScenarioElementContainerConfiguration> getElementConfigurations()
    {
        return elementConfigurations;
    }

    public void addElementConfiguration( final ScenarioElementContainerConfiguration elementConfiguration )
    {
        this.elementConfigurations.add( elementConfiguration );
    }

    /**
     * Builds a non-secure element with the given name and type, adds it and returns it, so
     * properties can be added to it.
     */
    public ScenarioElementContainerConfiguration addElementConfiguration( final String name, final String type )
    {
        final ScenarioElementContainerConfiguration result =
                new ScenarioElementContainerConfiguration( name, type );

        this.elementConfigurations.add( result );

        return result;
    }
}
