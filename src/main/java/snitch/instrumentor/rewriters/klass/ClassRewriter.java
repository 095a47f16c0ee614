package snitch.instrumentor.rewriters.klass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

import snitch.instrumentor.envs2.ClassInstrumentationEnvironment;
import snitch.instrumentor.envs2.ProgramInstrumentationEnvironment;
import snitch.instrumentor.functional.RewritingStep;
import snitch.instrumentor.rewriters.LolClass;
import snitch.instrumentor.rewriters.field.FieldRewriter;
import snitch.instrumentor.rewriters.method.MethodRewriter;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.SootUtils;
import snitch.specifications.FieldSpecification;

import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.SourceLocator;
import soot.options.Options;

public class ClassRewriter {
    static {
        // Resets the Soot class path to the default Java class path. Then only those
        // java.class.path entries that exist on disk are appended, so missing entries are dropped.
        // This runs once per class load and changes the global Scene.
        // Soot derives its Java version from the class files, but maps those past Java 12 to its
        // default, under which method resolution ignores the default methods of interfaces.
        Options.v().set_java_version(Options.java_version_MAX);
        Scene.v().setSootClassPath(Scene.defaultJavaClassPath());
        String[] classpaths = System.getProperty("java.class.path").split(File.pathSeparator);
        String existingClasspath = "";
        for (String cp : classpaths) {
            if (new File(cp).exists())
                existingClasspath += cp + File.pathSeparator;
        }
        // The entries go in as one string with a trailing separator, for example "a.jar:b:".
        extendSootClassPath(existingClasspath);
    }

    public static void extendSootClassPath(String... newPathElements) {
        for (String elem : newPathElements) {
            Scene.v().extendSootClassPath(elem);
        }
        // Called once after all elements are appended, even when none are given.
        Scene.v().loadBasicClasses();
    }

    private final RewritingStep preRwStep, postRwStep;
    private final ProgramInstrumentationEnvironment pEnv;
    /** The registered class loaders, which also serve the original class files. */
    private final List<ClassLoader> loaders = new ArrayList<>();
    /**
     * Replaced on every instrument(String) call, so one instance cannot run two instrumentations
     * at once.
     */
    private ClassInstrumentationEnvironment cEnv;
    private SootClass currentClass;

    public ClassRewriter(ProgramInstrumentationEnvironment env) {
        // Identity steps: the class passes through unchanged before and after instrumenting.
        this(env, sc -> sc, sc -> sc);
    }

    public ClassRewriter(ProgramInstrumentationEnvironment env, RewritingStep before, RewritingStep after) {
        this.preRwStep = before;
        this.postRwStep = after;
        this.pEnv = env;
    }

    /**
     * currentClass must already be set, since both environments are built from it.
     */
    private void setupClassInstrumentationEnvironment(String classname) {
        if (pEnv.getSpecification().hasClassSpecification(classname)) {
            cEnv = new ClassInstrumentationEnvironment(pEnv, currentClass,
                    pEnv.getSpecification().getClassSpecification(classname));
        } else {
            cEnv = new ClassInstrumentationEnvironment(pEnv, currentClass);
        }
    }

    public void registerClassLoaders(ClassLoader... cls) {
        for (ClassLoader cl : cls) {
            registerClassLoader(cl);
        }
    }

    public void registerClassLoader(ClassLoader cl) {
        SourceLocator.v().additionalClassLoader(cl);
        loaders.add(cl);
    }

    public LolClass instrument(ClassLoader cl, String classname) {
        registerClassLoader(cl);
        return instrument(classname);
    }

    public LolClass instrument(Class<?> c) {
        // Uses the binary name (a.Outer$Inner), under which Soot knows nested, local and
        // anonymous classes.
        return instrument(c.getName());
    }

    public LolClass instrument(String classname) {
        currentClass = Converter.java2SootClass(classname);
        // The class is registered with the program environment before its own environment is
        // built.
        pEnv.registerClass(currentClass);
        setupClassInstrumentationEnvironment(classname);
        return instrument();
    }

    /// Here is where strategies about how to instrument a class come into play
    private LolClass instrument() {

        // The pre-step may return a different class. Everything after this uses the returned one.
        currentClass = this.preRwStep.apply(currentClass);

        // Copies, since instrumenting adds fields and methods to the class
        ArrayList<SootField> fields = new ArrayList<>(currentClass.getFields());
        ArrayList<SootMethod> methods = new ArrayList<>(currentClass.getMethods());

        /// Instrument fields -> creates security labels fields, and register them
        instrumentFields(fields);
        /// Instrument methods
        instrumentMethods(methods);

        // Runs after all fields and methods are instrumented, and the bytecode is generated from
        // its result.
        currentClass = this.postRwStep.apply(currentClass);

        return new LolClass(generateByteCode());
    }

 

    private void instrumentFields(Collection<SootField> fields) {
        FieldRewriter frw = new FieldRewriter(currentClass, cEnv);
        // Specified fields are handled first. The loop below then skips them because FieldRewriter
        // remembers them.
        if (cEnv.isSpecifiedClass()) { // pre-process class specification
            for (FieldSpecification f : cEnv.getSpecification().getFieldSpecifications()) {
                frw.instrumentField(f);
            }
        }

        // The list was copied before label fields were added, so label fields are not themselves
        // instrumented.
        for (SootField f : fields) {
            frw.instrumentField(f);
        }
    }

    private void instrumentMethods(Collection<SootMethod> methods) {
        // The copied list excludes the accessors just added, so they are not instrumented.
        // Abstract and native methods have no body to instrument.
        MethodRewriter mrw = new MethodRewriter(cEnv);
        for (SootMethod m : methods)
            if (m.isConcrete())
                mrw.instrumentMethod(m);
    }

    private byte[] generateByteCode() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SootUtils.ASM(currentClass).generateClassFile(baos);
        return withOriginalNest(baos.toByteArray());
    }

    /**
     * Soot reads no NestHost or NestMembers attribute, and without them the JVM refuses the plain
     * accesses that javac (11 and newer) compiles between a class and its nested classes' private
     * members. The written class keeps those of the original class file, served by the first
     * registered loader that has it; a class with neither is written as Soot wrote it.
     */
    private byte[] withOriginalNest(byte[] bytes) {
        String resource = currentClass.getName().replace('.', '/') + ".class";
        for (ClassLoader cl : loaders) {
            try (InputStream in = cl.getResourceAsStream(resource)) {
                if (in == null) {
                    continue;
                }
                ClassNode original = new ClassNode();
                new ClassReader(in).accept(original, ClassReader.SKIP_CODE);
                if (original.nestHostClass == null && original.nestMembers == null) {
                    return bytes;
                }
                ClassNode written = new ClassNode();
                new ClassReader(bytes).accept(written, 0);
                written.nestHostClass = original.nestHostClass;
                written.nestMembers = original.nestMembers;
                ClassWriter writer = new ClassWriter(0);
                written.accept(writer);
                return writer.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return bytes;
    }

}
