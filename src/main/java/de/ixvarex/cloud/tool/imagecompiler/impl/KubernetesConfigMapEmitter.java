/*
 * Fills a line-based text template read from a URL and writes the result into a same-named file in
 * the target directory, for a Kubernetes ConfigMap. The line handling matches
 * DockerComposeEmitter: the scenario-configuration placeholder expands into one line per property
 * of every element of every scenario. The image-name and auto-deployment placeholders are replaced
 * from the ContainerConfiguration. Unlike that class, every property value is written as a
 * single-quoted YAML string, and description comments get a space after the hash sign.
 */
package de.ixvarex.cloud.tool.imagecompiler.impl;

import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfigurationEmitter;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerProperty;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ScenarioElementContainerConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public class KubernetesConfigMapEmitter implements ContainerConfigurationEmitter
{
    @Override
    public void emitConfiguration( final ContainerConfiguration sourceConfiguration, final File targetDirectory, final URL template )
    {
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try
        {
            // Only the last path segment of the URL names the output file, so an existing file of
            // the template's name in the target directory is overwritten.
            final File templateFile = new File( template.getFile() );
            final File targetFile = new File( targetDirectory, templateFile.getName() );

            reader = new BufferedReader( new InputStreamReader( template.openStream() ) );
            writer = new BufferedWriter( new FileWriter( targetFile ) );

            String line;
            final String placeholder = "{SCENARIO_CONFIGURATION}";

            while( ( line = reader.readLine() ) != null )
            {
                // allow special processing for container configuration
                if( line.contains( placeholder ) )
                {
                    // The text before the placeholder is repeated in front of every generated
                    // line, giving the indentation under the ConfigMap data key; text after the
                    // placeholder is dropped.
                    final int position = line.indexOf( placeholder );
                    final String prefix = line.substring( 0, position );

                    for( ScenarioContainerConfiguration sc : sourceConfiguration.getScenarioConfigurations() )
                    {
                        for( ScenarioElementContainerConfiguration element : sc.getElementConfigurations() )
                        {
                            for( ContainerProperty prop: element.getProperties() )
                            {
                                // comment is optional
                                if( prop.getPropertyDescription() != null )
                                {
                                    final String strDescriptionLine = String.format( "%s# %s", prefix, prop.getPropertyDescription() );
                                    writer.write( strDescriptionLine );
                                    writer.newLine();
                                }

                                // Every value is single-quoted and any single quote inside is
                                // doubled, which is the YAML escape for single-quoted scalars; for
                                // example, it's becomes 'it''s'. StringUtils.replace keeps a null
                                // value null, and String.format then writes it as 'null'.
                                final String strProp = String.format( "%s%s: '%s'", prefix, prop.getPropertyName(), StringUtils.replace( prop.getPropertyValue(), "'", "''" ) );
                                writer.write( strProp );
                                writer.newLine();
                            }
                        }
                    }
                }
                else if( line.contains( "{IMAGE_NAME}" ) )
                {
                    // Only the first matching placeholder of a line is processed, because the
                    // branches are exclusive.
                    writer.write( line.replace( "{IMAGE_NAME}", sourceConfiguration.getResultImage() ) );
                    writer.newLine();
                }
                else if( line.contains( "{AUTODEPLOYMENT_PATH}" ) )
                {
                    writer.write( line.replace( "{AUTODEPLOYMENT_PATH}", sourceConfiguration.getContainerAutoDeploymentDirectory() ) );
                    writer.newLine();
                }
                else
                {
                    writer.write( line );
                    writer.newLine();
                }
            }
        }
        catch( final Exception ex )
        {
            // Checked and unchecked failures alike are rethrown wrapped in a RuntimeException,
            // since the interface method declares no checked exceptions.
            throw new RuntimeException( ex );
        }
        finally
        {
            // Close errors are ignored so they cannot mask the original exception; closing the
            // writer flushes what was buffered.
            if( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch( Exception ignore )
                {
                }
            }

            if( writer != null )
            {
                try
                {
                    writer.close();
                }
                catch( Exception ignore )
                {
                }
            }
        }
    }
}
