/*
 * Declares an empty interface in the args package, with no methods or constants.
 */
package com.star.activiti.args;

public interface RestArgs {
}
