package snitch.processors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;

import snitch.labels.DependentLabel;
import snitch.labels.RuntimeLabel;

/**
 * Base of the label processors: they run on every source, claim no annotation, and report problems as compile errors.
 */
abstract class LabelProcessor extends AbstractProcessor {

  @Override
  public Set<String> getSupportedAnnotationTypes() {
    return Set.of("*");
  }

  @Override
  public SourceVersion getSupportedSourceVersion() {
    return SourceVersion.latestSupported();
  }

  /**
   * @param roundEnv The current round.
   * @return The label classes of the round's sources, nested ones included, in source order.
   */
  List<TypeElement> labels(RoundEnvironment roundEnv) {
    List<TypeElement> labels = new ArrayList<>();
    List<TypeElement> types = new ArrayList<>(ElementFilter.typesIn(roundEnv.getRootElements()));
    for (int i = 0; i < types.size(); ++i) {
      TypeElement type = types.get(i);
      types.addAll(ElementFilter.typesIn(type.getEnclosedElements()));
      if (isSubtype(type, RuntimeLabel.class))
        labels.add(type);
    }
    return labels;
  }

  /**
   * @param label A label class.
   * @return Whether it is a dependent label.
   */
  boolean isDependent(TypeElement label) {
    return isSubtype(label, DependentLabel.class);
  }

  /**
   * @param type A class.
   * @param withParameters Whether the constructor looked for takes parameters.
   * @return Whether the class has a public constructor without parameters, or with some.
   */
  boolean hasPublicConstructor(TypeElement type, boolean withParameters) {
    for (ExecutableElement constructor : ElementFilter.constructorsIn(type.getEnclosedElements()))
      if (constructor.getModifiers().contains(Modifier.PUBLIC)
          && constructor.getParameters().isEmpty() != withParameters)
        return true;
    return false;
  }

  /**
   * Reports a compile error, which makes the compilation fail.
   * @param element The element at fault.
   * @param message The error.
   */
  void error(Element element, String message) {
    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, message, element);
  }

  private boolean isSubtype(TypeElement type, Class<?> superclass) {
    TypeElement superType = processingEnv.getElementUtils().getTypeElement(superclass.getCanonicalName());
    return processingEnv.getTypeUtils().isSubtype(
        processingEnv.getTypeUtils().erasure(type.asType()), superType.asType());
  }
}
