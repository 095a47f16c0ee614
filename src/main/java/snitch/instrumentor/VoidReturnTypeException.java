package snitch.instrumentor;

/** Exception for scenario where return statement found in a method without a return value. */
public class VoidReturnTypeException extends RuntimeException {}
