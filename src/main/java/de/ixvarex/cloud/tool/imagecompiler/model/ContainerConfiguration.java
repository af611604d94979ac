/*
 * Holds the settings for one image build: input and template locations, the target directory and
 * output file type, in-container directories, the binary mode, and an ordered set of scenario
 * configurations. The emitters read the scenario set, the result image name and the
 * auto-deployment directory from it. Scenarios are created through addConfiguration or added
 * whole, and the set keeps insertion order, which fixes the order of the generated property lines.
 * getResultImage derives a default name from baseImagePath on first use and caches it.
 */
package de.ixvarex.cloud.tool.imagecompiler.model;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Model-object to drive @see ContainerConfigurationEmitter
 */
public class ContainerConfiguration
{
    /**
     * Known values for binaryMode; setBinaryMode does not check against them, so any string is
     * accepted.
     */
    public static final String BINARYMODE_BASE64 = "base64";
    public static final String BINARYMODE_FILENAMEONLY = "filenameonly";
    public static final String BINARYMODE_FILE = "file";

    /**
     * Starts in filename-only mode until setBinaryMode is called.
     */
    private String binaryMode = BINARYMODE_FILENAMEONLY;

    // input paths; an array, so several can be given
    private String[] pscInputPaths;

    // location of base image in form of a single file
    // e.g. a .tar.gz file
    private String baseImagePath;

    // location where the result of this tool will be placed
    private String targetLocalDirectory;

    // Template for the Docker Compose file
    private String dockerTemplatePath;

    // Template for the Kubernetes template file
    private String kubernetesTemplatePath;

    // Type of the resulting configuration file
    private String targetConfigurationFileType;

    // this is the path where the application is able to automatically deploy applications inside the hosting container
    private String containerAutoDeploymentDirectory;

    private String containerBinaryDirectory;

    private String resultImage;

    private String licenseFileBasePath;

    /**
     * LinkedHashSet keeps scenarios in insertion order. Because ScenarioContainerConfiguration
     * does not override equals, only a second add of the very same instance is dropped as a
     * duplicate.
     */
    private Set<ScenarioContainerConfiguration> scenarioConfigurations =
            new LinkedHashSet<ScenarioContainerConfiguration>();

    /**
     * Returns the live set, so changes made by a caller change this configuration directly.
     */
    public Set<ScenarioContainerConfiguration> getScenarioConfigurations()
    {
        return scenarioConfigurations;
    }

    /**
     * Creates a scenario with an empty element set, registers it and returns it, so the caller
     * fills in the instance that is already registered.
     */
    public ScenarioContainerConfiguration addConfiguration( final String scenarioName )
    {
        final ScenarioContainerConfiguration result = new ScenarioContainerConfiguration( scenarioName );
        scenarioConfigurations.add( result );
        return result;
    }

    public void addScenarioConfiguration( final ScenarioContainerConfiguration scenarioConfiguration )
    {
        scenarioConfigurations.add( scenarioConfiguration );
    }

    public String getBinaryMode()
    {
        return binaryMode;
    }

    public void setBinaryMode( final String binaryMode )
    {
        this.binaryMode = binaryMode;
    }

    public String[] getPscInputPaths()
    {
        return pscInputPaths;
    }

    public void setPscInputPaths( final String[] pscInputPaths )
    {
        this.pscInputPaths = pscInputPaths;
    }

    public String getBaseImagePath()
    {
        return baseImagePath;
    }

    public void setBaseImagePath( final String baseImagePath )
    {
        this.baseImagePath = baseImagePath;
    }

    public String getTargetLocalDirectory()
    {
        return targetLocalDirectory;
    }

    public void setTargetLocalDirectory( final String targetLocalDirectory )
    {
        this.targetLocalDirectory = targetLocalDirectory;
    }

    public String getDockerTemplatePath()
    {
        return dockerTemplatePath;
    }

    public void setDockerTemplatePath( final String dockerTemplatePath )
    {
        this.dockerTemplatePath = dockerTemplatePath;
    }

    public String getKubernetesTemplatePath()
    {
        return kubernetesTemplatePath;
    }

    public void setKubernetesTemplatePath( final String kubernetesTemplatePath )
    {
        this.kubernetesTemplatePath = kubernetesTemplatePath;
    }

    public String getTargetConfigurationFileType()
    {
        return targetConfigurationFileType;
    }

    public void setTargetConfigurationFileType( final String targetConfigurationFileType )
    {
        this.targetConfigurationFileType = targetConfigurationFileType;
    }

    public String getContainerAutoDeploymentDirectory()
    {
        return containerAutoDeploymentDirectory;
    }

    public void setContainerAutoDeploymentDirectory( final String containerAutoDeploymentDirectory )
    {
        this.containerAutoDeploymentDirectory = containerAutoDeploymentDirectory;
    }

    public String getContainerBinaryDirectory()
    {
        return containerBinaryDirectory;
    }

    public void setContainerBinaryDirectory( final String containerBinaryDirectory )
    {
        this.containerBinaryDirectory = containerBinaryDirectory;
    }

    /**
     * When no name was set, the name is derived: the base image file name is lower-cased, a
     * trailing .gz and then a trailing .tar are removed, and _psc is appended. For
     * /images/Base-Image.tar.gz this gives base-image_psc, while a .tgz name keeps its extension.
     * The result is cached, so a later change of baseImagePath has no effect. baseImagePath must
     * be set before the first call unless setResultImage was used.
     */
    public String getResultImage()
    {
        if( this.resultImage == null )
        {
            final Path pathImageBase = Paths.get( this.baseImagePath );
            final String filenameResultImage = pathImageBase.getFileName().toString();
            String nameResultImage = filenameResultImage.toLowerCase();

            // is this a tar.gz file?
            nameResultImage = nameResultImage.replaceFirst( "\\.gz$", "" );
            nameResultImage = nameResultImage.replaceFirst( "\\.tar$", "" );

            this.resultImage = nameResultImage + "_psc";
        }

        return this.resultImage;
    }

    /**
     * Setting null makes the next getResultImage call derive the name again from baseImagePath.
     */
    public void setResultImage( final String resultImage )
    {
        this.resultImage = resultImage;
    }

    public String getLicenseFileBasePath()
    {
        return licenseFileBasePath;
    }

    public void setLicenseFileBasePath( final String licenseFileBasePath )
    {
        this.licenseFileBasePath = licenseFileBasePath;
    }
}
