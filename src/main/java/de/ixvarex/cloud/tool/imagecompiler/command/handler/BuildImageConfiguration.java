/*
 * Mutable holder for the settings of an image build: directory paths, the base and target image
 * names, an output location, lists of entries to remove and libraries to copy, a
 * source-to-destination copy map and a logging properties path. The constructor fills five of
 * these values. The rest stay null until their setters are called, so readers of those getters
 * must allow for null. Nothing is validated or copied, and each getter hands back exactly the
 * object last stored.
 */
package de.ixvarex.cloud.tool.imagecompiler.command.handler;

import java.util.List;
import java.util.Map;

public class BuildImageConfiguration {



    private String tomcatDir;

    private String orchestraDir;

    private String javaDir;

    private String baseImage;

    private String outputDir;

    private String targetImage;

    private List<String> removeList;

    private List<String> copyLibList;

    private Map<String, String> copyMap;
    
    private String LoggingPropertiesPath;
    
    
    /**
     * The outputFile argument is stored in the outputDir field, which is then read and written
     * through getOutputFile and setOutputFile.
     */
    public BuildImageConfiguration(String orchestraDir, String javaDir, String baseImage, String outputFile, String targetImage) {
        this.orchestraDir = orchestraDir;
        this.javaDir = javaDir;
        this.baseImage = baseImage;
        this.outputDir = outputFile;
        this.targetImage = targetImage;
    }



    
    
    
    public String getTomcatDir() {
        return tomcatDir;
    }




    public void setTomcatDir(String tomcatDir) {
        this.tomcatDir = tomcatDir;
    }




    public String getOrchestraDir() {
        return orchestraDir;
    }




    public void setOrchestraDir(String orchestraDir) {
        this.orchestraDir = orchestraDir;
    }




    public String getJavaDir() {
        return javaDir;
    }




    public void setJavaDir(String javaDir) {
        this.javaDir = javaDir;
    }




    public String getBaseImage() {
        return baseImage;
    }




    public void setBaseImage(String baseImage) {
        this.baseImage = baseImage;
    }




    public String getOutputFile() {
        return outputDir;
    }




    public void setOutputFile(String outputFile) {
        this.outputDir = outputFile;
    }




    public String getTargetImage() {
        return targetImage;
    }




    public void setTargetImage(String targetImage) {
        this.targetImage = targetImage;
    }




    /**
     * Returns the stored list itself, so changes a caller makes to it also appear in this
     * configuration.
     */
    public List<String> getRemoveList() {
        return removeList;
    }




    public void setRemoveList(List<String> removeList) {
        this.removeList = removeList;
    }




    public List<String> getCopyLibList() {
        return copyLibList;
    }




    public void setCopyLibList(List<String> copyLibList) {
        this.copyLibList = copyLibList;
    }




    /**
     * The map is returned as stored, so it holds whatever entries the last caller of setCopyMap
     * put into it.
     */
    public Map<String, String> getCopyMap() {
        return copyMap;
    }




    public void setCopyMap(Map<String, String> copyMap) {
        this.copyMap = copyMap;
    }




    public String getLoggingPropertiesPath() {
        return LoggingPropertiesPath;
    }




    public void setLoggingPropertiesPath(String loggingPropertiesPath) {
        this.LoggingPropertiesPath = loggingPropertiesPath;
    }




   
}
