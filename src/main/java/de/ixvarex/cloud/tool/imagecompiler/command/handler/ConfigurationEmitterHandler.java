/*
 * Writes deployment configuration files for a container configuration, using a docker-compose
 * emitter, a Kubernetes ConfigMap emitter or both, as chosen by the configured target type. Both
 * emitters receive the same configuration object and target directory, and each gets its own
 * template URL. A type of "all" runs the docker emitter first and then the Kubernetes one,
 * "docker" or "kubernetes" runs only that one, and any other value writes nothing. Failures are
 * printed and logged but not rethrown, so one failed emitter does not stop the other and the
 * caller gets no signal.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;
import de.ixvarex.cloud.tool.imagecompiler.impl.DockerComposeEmitter;
import de.ixvarex.cloud.tool.imagecompiler.impl.KubernetesConfigMapEmitter;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfiguration;
import de.ixvarex.cloud.tool.imagecompiler.model.ContainerConfigurationEmitter;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationEmitterHandler {

  
    
    static public void emitConfiguration(ContainerConfiguration configuration) {
        
        String target = configuration.getTargetLocalDirectory();
        // The template paths are turned into URL objects below, so they must be in URL form, for
        // example with a file: scheme. A malformed value makes the URL constructor throw, which
        // lands in the catch and is reported as an emit failure.
        String dockerTemplate = configuration.getDockerTemplatePath();
        String kubernetesTemplate = configuration.getKubernetesTemplatePath();
        String type = configuration.getTargetConfigurationFileType();
        
        // The map only pairs each type keyword with its emitter; the two if blocks below still
        // test the type string themselves.
        Map<String, ContainerConfigurationEmitter> mapEmitter = new HashMap<>();
        mapEmitter.put("docker", new DockerComposeEmitter());
        mapEmitter.put("kubernetes", new KubernetesConfigMapEmitter());

        if (type.equals("all") || type.equals("docker")) {
            TerminalHelper.print("Emitting: docker-compose");
            ContainerConfigurationEmitter emitter = mapEmitter.get("docker");
            try {
                emitter.emitConfiguration(configuration, new File(target), new URL(dockerTemplate));
                TerminalHelper.println(" ... ok");
            } catch (Exception e) {
                TerminalHelper.println(" ... failed");
                TerminalHelper.println("Error " + e.getMessage());
                TerminalHelper.println("Target file " + target);
                TerminalHelper.println("Please see logfiles for details.");
                TerminalHelper.appendLog(e);
            }
        }
       
        if (type.equals("all") || type.equals("kubernetes")) {
            TerminalHelper.print("Emitting: kubernetes ConfigMap");
            ContainerConfigurationEmitter emitter = mapEmitter.get("kubernetes");
            try {
                emitter.emitConfiguration(configuration, new File(target), new URL(kubernetesTemplate));
                TerminalHelper.println(" ... ok");
            } catch (Exception e) {
                TerminalHelper.println(" ... failed");
                TerminalHelper.println("Error: " + e.getMessage());
                TerminalHelper.println("Target file " + target);
                TerminalHelper.println("Please see logfiles for details.");
                TerminalHelper.appendLog(e);
            }
        }

    }
   
}
