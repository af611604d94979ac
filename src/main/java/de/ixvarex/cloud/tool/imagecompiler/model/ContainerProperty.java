package de.ixvarex.cloud.tool.imagecompiler.model;

/**
 * One property of a scenario element that the container gets as environment value (or as file, when binary).
 * Equality is identity: the same property may be added to its element's set again after a change.
 */
public class ContainerProperty
{
    /**
     * The name is fixed at creation, while value, description and file data may change later.
     */
    private final String propertyName;
    private String propertyValue;
    /**
     * Optional. When null, the emitter writes no comment line before the property.
     */
    private String propertyDescription;
    /**
     * The getter and setter pass this array itself, without copying it.
     */
    private byte[] propertyFileData;

    public ContainerProperty( final String propertyName, final String propertyValue )
    {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getPropertyValue()
    {
        return propertyValue;
    }

    public void setPropertyValue( final String propertyValue )
    {
        this.propertyValue = propertyValue;
    }

    public String getPropertyDescription()
    {
        return propertyDescription;
    }

    public void setPropertyDescription( final String propertyDescription )
    {
        this.propertyDescription = propertyDescription;
    }

    public byte[] getPropertyFileData()
    {
        return propertyFileData;
    }

    public void setPropertyFileData( final byte[] propertyFileData )
    {
        this.propertyFileData = propertyFileData;
    }
}
