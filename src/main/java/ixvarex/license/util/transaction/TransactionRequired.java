package ixvarex.license.util.transaction;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 
 * Marks a method that has to be executed within a transaction when called through
 * a TransactionProxy
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TransactionRequired {

}
