/*
 * Generic interface with five parameter types and a result; declares no methods.
 */
package functional;

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> {}
