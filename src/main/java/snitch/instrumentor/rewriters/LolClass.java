/*
 * Holds a bytecode array exactly as given and returns that same array reference.
 */
package snitch.instrumentor.rewriters;

public class LolClass {

  private final byte[] bytecode;

  public LolClass(byte[] bytecode) {
    this.bytecode = bytecode;
  }

  public byte[] getBytecode() {
    return this.bytecode;
  }

}
