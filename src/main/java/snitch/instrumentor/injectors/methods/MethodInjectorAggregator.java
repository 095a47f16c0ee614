/*
 * Builds Soot methods one at a time and adds each to the target class sc. The object plays every
 * step of a fluent chain: each step stores one piece (modifier bits, return type, name, parameter
 * types, thrown classes, body) in shared fields and returns this, typed as the next step's
 * interface, so callers follow the order. inject() assembles the method; restart() begins the next
 * one.
 */
package snitch.instrumentor.injectors.methods;

import java.util.LinkedList;
import java.util.List;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.writers.DefaultWriter;
import snitch.instrumentor.writers.Writer;
import snitch.utils.Pair;

import soot.Body;
import soot.SootClass;
import soot.SootMethod;
import soot.Type;
import soot.jimple.JimpleBody;

public class MethodInjectorAggregator
    implements ModifierInjector, TypeInjector, NameInjector, ParameterInjector, ThrowsInjector, BodyInjector,
    MethodInjector, SpentMethodInjector
{
    private final SootClass sc;

    private int modifiers;
    private Type type;
    private String name;
    private final List<Type> pTypes;
    private final List<SootClass> exceptions;
    /**
     * Set by body(), or by the writer from builder() once its cloze runs, and it must be set
     * before inject().
     */
    private Body body;
    private SootMethod method;

    public MethodInjectorAggregator(SootClass sc) {
        this.sc = sc;
        pTypes = new LinkedList<>();
        exceptions = new LinkedList<>();
    }

    @Override
    public ModifierInjector reset() {
        modifiers = 0;
        return this;
    }

    @Override
    public ModifierInjector mod(int modifier) {
        // ORs the flag in, so flags add up: mod(1) then mod(8) leaves 9.
        modifiers |= modifier;
        return this;
    }

    @Override
    public ModifierInjector not(int modifier) {
        // Clears only the given bits: with 9, not(8) leaves 1.
        modifiers &= ~modifier;
        return this;
    }

    @Override
    public TypeInjector returns() {
        return this;
    }

    /**
     * Java and Soot classes are turned into a Soot type and stored by type(Type), so all three
     * overloads fill one field.
     */
    @Override
    public NameInjector type(Class<?> c) {
        return type(Converter.java2SootType(c));
    }

    @Override
    public NameInjector type(SootClass sc) {
        return type(sc.getType());
    }

    @Override
    public NameInjector type(Type type) {
        this.type = type;
        return this;
    }

    @Override
    public ParameterInjector name(String name) {
        this.name = name;
        return this;
    }

    @Override
    public ParameterInjector parameter(Class<?> c) {
        return parameter(Converter.java2SootType(c));
    }

    @Override
    public ParameterInjector parameter(SootClass sc) {
        return parameter(sc.getType());
    }

    @Override
    public ParameterInjector parameter(Type t) {
        // Appended, so call order is the parameter order and repeats are kept.
        pTypes.add(t);
        return this;
    }

    @Override
    public ParameterInjector noParameters() {
        pTypes.clear();
        return this;
    }

    @Override
    public ThrowsInjector throwing() {
        return this;
    }

    @Override
    public ThrowsInjector exception(Class<?> c) {
        return exception(Converter.java2SootClass(c));
    }

    @Override
    public ThrowsInjector exception(SootClass sc) {
        exceptions.add(sc);
        return this;
    }

    @Override
    public ThrowsInjector noExceptions() {
        exceptions.clear();
        return this;
    }

    @Override
    public BodyInjector and() {
        return this;
    }

    // Writer that stores the closed body as the body of the injected method
    private class Lol extends DefaultWriter {
        /**
         * Lets the superclass build the body, then stores it in the enclosing aggregator for a
         * later inject().
         */
        @Override
        public JimpleBody cloze() {
            JimpleBody body = super.cloze();
            MethodInjectorAggregator.this.body = body;
            return body;
        }
    }

    @Override
    public Pair<MethodInjector, Writer> builder() {
        // The writer is new but the injector is this same object; inject() should follow the
        // writer's cloze, or the previous body stays in use.
        return new Pair<>(this, new Lol());
    }

    @Override
    public MethodInjectorAggregator body(Body body) {
        this.body = body;
        return this;
    }

    @Override
    public SpentMethodInjector inject() {
        // Built from the fields as they stand now; body becomes the active body before the method
        // joins sc.
        method = new SootMethod(name, pTypes, type, modifiers, exceptions);
        method.setActiveBody(body);
        sc.addMethod(method);
        return this;
    }

    @Override
    public SootMethod getMethod() {
        return method;
    }

    @Override
    public ModifierInjector restart() {
        // Unlike reset(), this also empties both lists, but type, name and body are not cleared,
        // so the next chain overwrites them.
        pTypes.clear();
        exceptions.clear();
        return reset();
    }

    @Override
    public SootClass getTargetClass() {
        return sc;
    }
}
