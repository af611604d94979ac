/*
 * Field marker kept at runtime for reflective lookup; required defaults to true.
 */
package ixvarex.license.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Sign {

	public boolean required() default true;
}
