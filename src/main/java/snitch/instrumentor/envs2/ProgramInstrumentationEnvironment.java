/*
 * Hands out numeric handles for fields and methods and records each, with class and member names,
 * in the directories taken from DirectoryKeeper.getInstance() at construction. Fields and methods
 * have separate counters. A handle is the size of its map when the member is first seen, so
 * handles run 0, 1, 2 in first-registration order. Registered classes are collected in a set and
 * also added to the class directory.
 */
package snitch.instrumentor.envs2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import snitch.monitor.directories.ClassDirectory;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.monitor.directories.InstanceFieldDirectory;
import snitch.monitor.directories.MethodDirectory;
import snitch.monitor.directories.StaticFieldDirectory;
import snitch.specifications.ProgramSpecification;

import soot.SootClass;
import soot.SootField;
import soot.SootMethod;

public class ProgramInstrumentationEnvironment {

    /**
     * The specification of the inspected program.
     */
    private final ProgramSpecification pSpec;
    private final ClassDirectory classDirectory;
    private final InstanceFieldDirectory instanceFieldDirectory;
    private final StaticFieldDirectory staticFieldDirectory;
    private final MethodDirectory methodDirectory;
    private final Set<SootClass> instrumentedClasses = new HashSet<>();
    private final Map<SootField, Long> fieldHandles;
    private final Map<SootMethod, Long> methodHandles;

    public ProgramInstrumentationEnvironment(ProgramSpecification spec) {
        this.pSpec = spec;
        DirectoryKeeper keeper = DirectoryKeeper.getInstance();
        this.classDirectory = keeper.getClassDirectory();
        this.instanceFieldDirectory = keeper.getInstanceFieldDirectory();
        this.staticFieldDirectory = keeper.getStaticFieldDirectory();
        this.methodDirectory = keeper.getMethodDirectory();
        this.fieldHandles = new HashMap<>();
        this.methodHandles = new HashMap<>();
    }

    public ProgramSpecification getSpecification() {
        return pSpec;
    }

    private boolean hasHandle(SootField field) {
        return fieldHandles.containsKey(field);
    }

    private boolean hasHandle(SootMethod method) {
        return methodHandles.containsKey(method);
    }

    public void registerClass(SootClass klass) {
        instrumentedClasses.add(klass);
        classDirectory.addClass(klass.getJavaStyleName());
    }

    public void registerHandle(SootField field) {
        if (!hasHandle(field)) {
            // With two fields already mapped, a new field gets 2; the size is read before the put,
            // and nothing here removes entries, so no handle repeats.
            fieldHandles.put(field, fieldHandles.size() + 0L);
        }
        // The directory entry is written on every call, including repeat calls for a field that
        // already has a handle.
        Long handle = fieldHandles.get(field);
        String classname = field.getDeclaringClass().getName();
        String fieldname = field.getName();
        if (field.isStatic()) {
            staticFieldDirectory.addField(handle, classname, fieldname);
        } else {
            instanceFieldDirectory.addField(handle, classname, fieldname);
        }
    }

    String returnlessSubSignature(SootMethod method) {
        String subSignature = method.getSubSignature();
        // A Soot sub-signature reads like "void run(int)"; cutting through the first space gives
        // "run(int)". With no space, indexOf gives -1 and the whole string is kept.
        return subSignature.substring(subSignature.indexOf(' ') + 1, subSignature.length());
    }

    public void registerHandle(SootMethod method) {
        if (!hasHandle(method)) {
            methodHandles.put(method, methodHandles.size() + 0L);
        }
        Long handle = methodHandles.get(method);
        String classname = method.getDeclaringClass().getJavaStyleName();
        // Static initializers are static too, so this test must come before isStatic or they would
        // be filed as static methods.
        if (method.isStaticInitializer()) {
            methodDirectory.addStaticInitializer(handle, classname);
        } else if (method.isConstructor()) {
            methodDirectory.addConstructor(handle, classname, returnlessSubSignature(method));
        } else if (method.isStatic()) {
            methodDirectory.addStaticMethod(handle, classname, returnlessSubSignature(method));
        } else {
            methodDirectory.addInstanceMethod(handle, classname, returnlessSubSignature(method));
        }
    }

    public long handleOf(SootField field) {
        // Registers on every call, so each lookup also rewrites the field's directory entry; the
        // method variant below registers only when the method is new.
        registerHandle(field);
        return fieldHandles.get(field);
    }

    public long handleOf(SootMethod method) {
        if (!hasHandle(method)) {
            registerHandle(method);
        }
        return methodHandles.get(method);
    }

    public Iterator<SootClass> getInstrumentedClasses() {
        // Iteration follows hash order, not registration order.
        return instrumentedClasses.iterator();
    }

    public Iterator<Map.Entry<SootField, Long>> getFieldHandles() {
        // Entries come in hash order, not handle order; read each value for the handle.
        return fieldHandles.entrySet().iterator();
    }

    public Iterator<Map.Entry<SootMethod, Long>> getMethodHandles() {
        return methodHandles.entrySet().iterator();
    }
}
