/*
 * Uploads an existing image tar to a registry with Jib. The target reference joins the registry
 * and the image name with a slash, so registry "myregistry:5000" and image "app:1.0" give
 * "myregistry:5000/app:1.0". Credentials are added when a user or password is set, and insecure
 * registries are allowed only when the configuration asks to skip certificate checks. Any failure
 * is reported as "failed" and rethrown to the caller.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import com.google.cloud.tools.jib.api.Containerizer;
import com.google.cloud.tools.jib.api.ImageReference;
import com.google.cloud.tools.jib.api.Jib;
import com.google.cloud.tools.jib.api.RegistryImage;
import com.google.cloud.tools.jib.api.TarImage;

import de.ixvarex.cloud.tool.imagecompiler.TerminalHelper;

import java.nio.file.Paths;

/**
 * The PushImageHandler pushes an image tar file to a registry.
 */
public class PushImageHandler {

    public static void pushImage(PushImageConfiguration config) throws Exception {
        
        //Load image with TarImage and then containerize to the registry

        TerminalHelper.printf("Pushing image: %s ... ", config.getImagePath());
 
        
        try {
            // Loads the given image for the client
            TarImage imageSource = TarImage.at(Paths.get(config.getImagePath())).named(config.getImageName());
                    
            // Sends the image to the registry
            RegistryImage imageTarget = RegistryImage.named(ImageReference.parse(config.getRegistry() + "/" + config.getImageName()));
            
            // Either value alone is enough to add a credential, so the other one may be passed as
            // null.
            if (config.getRegistryUser() != null || config.getRegistryPassword() != null) {
                imageTarget.addCredential(config.getRegistryUser(), config.getRegistryPassword());
            }
            
           Containerizer containerizerToRegistry = Containerizer.to(imageTarget);
        
            if(config.isIgnoreSslCertificateCheck())  {
                containerizerToRegistry.setAllowInsecureRegistries(true); 
            }

            Jib.from(imageSource).containerize(containerizerToRegistry);

            TerminalHelper.println("ok");
        } catch (Exception e) {
            TerminalHelper.println("failed");
            throw e;
        }
    }
}
