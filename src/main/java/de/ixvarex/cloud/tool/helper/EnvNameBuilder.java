package de.ixvarex.cloud.tool.helper;

public class EnvNameBuilder {

  private StringBuffer nameBuffer = new StringBuffer();
  
  private EnvNameBuilder(String firstPart) {
    nameBuffer.append(firstPart);
  }
  
  public static boolean isAlphabeticChar (char chr) {
    return (( chr >= 'a' && chr <= 'z' ) || (chr >= 'A' && chr <= 'Z')) ;
  }

  public static boolean isSpecialChar (char chr) {
    return chr == '_' ;
  }
  
  private static String adjusteName (String in) {
    StringBuilder out = new StringBuilder();
    
    boolean lastWasSkip = false;
    
    char chr = in.charAt(0);
    
    if ( isAlphabeticChar (chr )) {
      out.append ( chr );
    }

    for (int i = 1; i < in.length(); i++) {
      chr = in.charAt(i);
      if (Character.isDigit(chr) || isAlphabeticChar (chr ) || isSpecialChar(chr)) {
        out.append(chr);
        lastWasSkip = chr == '_';
      } else if (!lastWasSkip) {
        out.append("_");
        lastWasSkip = true;
      }
    }
     
     return out.toString();
  }
  
  /**
   * This method creates a builder instance that will convert the given name part to a variable
   * name. A leading character that is not alphabetic is dropped; other characters apart from
   * letters, digits and "_" are converted to a single underscore.
   * @param namePart first part of name
   * @return builder instance
   */
  public static EnvNameBuilder create (String namePart) {
    return new EnvNameBuilder (adjusteName (namePart));
  }
  
  /**
   * Appends a new name part to the variable name.
   * @param part next name part
   * @return builder instance
   */
  public EnvNameBuilder and (String part) {
    nameBuffer.append("_");
    nameBuffer.append(adjusteName (part));
    return this;
  }
  
  /**
   * get generated name string
   * @return created name as string
   */
  public String name () {
    return nameBuffer.toString();
  }
}
