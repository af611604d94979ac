/*
 * Holds the settings for pushing an image tar file to a registry: the tar path, the image name,
 * the registry and its credentials, and whether the registry's TLS certificate check is skipped.
 * Every field has a setter, so a caller can build the object with the constructor and change
 * values afterwards.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

/**
 * What the PushImageHandler needs to push an image tar file to a registry.
 */
public class PushImageConfiguration {

    private String imagePath;
    private String imageName;
    private String registry;
    private String registryUser;
    private String registryPassword;
    /**
     * The constructor does not set this flag, so it starts false and only
     * setIgnoreSslCertificateCheck turns the check off.
     */
    private boolean ignoreSslCertificateCheck;

    /**
     * Values are stored exactly as given, with no null or format checks.
     */
    public PushImageConfiguration(String imagePath, String imageName, String registry, String registryUser, String registryPassword) {
        this.imagePath = imagePath;
        this.imageName = imageName;
        this.registry = registry;
        this.registryUser = registryUser;
        this.registryPassword = registryPassword;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getRegistry() {
        return registry;
    }

    public void setRegistry(String registry) {
        this.registry = registry;
    }

    public String getRegistryUser() {
        return registryUser;
    }

    public void setRegistryUser(String registryUser) {
        this.registryUser = registryUser;
    }

    public String getRegistryPassword() {
        return registryPassword;
    }

    public void setRegistryPassword(String registryPassword) {
        this.registryPassword = registryPassword;
    }

    public boolean isIgnoreSslCertificateCheck() {
        return ignoreSslCertificateCheck;
    }

    public void setIgnoreSslCertificateCheck(boolean ignoreSslCertificateCheck) {
        this.ignoreSslCertificateCheck = ignoreSslCertificateCheck;
    }
}
