package de.ixvarex.cloud.tool.imagecompiler.model;

import java.io.File;
import java.net.URL;

/**
 * Specific emitter that takes a ContainerConfiguration and creates a target file.
 */
public interface ContainerConfigurationEmitter
{
    /**
     * The output file is written under targetDirectory, shaped by template.
     */
    void emitConfiguration( ContainerConfiguration sourceConfiguration, File targetDirectory, URL template );
}
