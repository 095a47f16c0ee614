/*
 * Mutable holder pairing a Soot unit chain with a set of locals; constructor and setters store the
 * given references, and the no-argument constructor leaves both null.
 */
package snitch.instrumentor.blocks;

import java.util.Set;

import soot.Local;
import soot.Unit;
import soot.util.Chain;

public class Block {

    private Chain<Unit> code;
    private Set<Local> vars;

    public Block() {
    }

    public Block(Chain<Unit> code, Set<Local> vars) {
        this.code = code;
        this.vars = vars;
    }

    public Chain<Unit> getCode() {
        return code;
    }

    public void setCode(Chain<Unit> code) {
        this.code = code;
    }

    public Set<Local> getVars() {
        return vars;
    }

    public void setVars(Set<Local> vars) {
        this.vars = vars;
    }
}
