package ixvarex.license.common.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that the PersistenceHandler stores, under the given element name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persist {

	/**
	 * This is the element name in the XML. On import, children are matched by local name, and when
	 * a name repeats the last element wins.
	 */
	public String name();
}
