package snitch.processors;

import java.util.Set;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.NestingKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;

/**
 * Rejects label classes the instrumentor and the monitor cannot use.
 * A label must be a public, top-level, concrete, non-generic class declaring no member types; a label that is not
 * dependent needs a public no-arg constructor.
 */
public class LabelValidator extends LabelProcessor {

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    for (TypeElement label : labels(roundEnv)) {
      if (label.getNestingKind() != NestingKind.TOP_LEVEL)
        error(label, "A label must be a top-level class: " + label.getQualifiedName());
      if (!label.getModifiers().contains(Modifier.PUBLIC))
        error(label, "A label must be public: " + label.getQualifiedName());
      if (label.getModifiers().contains(Modifier.ABSTRACT))
        error(label, "A label must not be abstract: " + label.getQualifiedName());
      if (!label.getTypeParameters().isEmpty())
        error(label, "A label must not be generic: " + label.getQualifiedName());
      if (!ElementFilter.typesIn(label.getEnclosedElements()).isEmpty())
        error(label, "A label must not declare member types: " + label.getQualifiedName());
      if (!isDependent(label) && !hasPublicConstructor(label, false))
        error(label, "A label needs a public constructor without parameters: " + label.getQualifiedName());
    }
    return false;
  }
}
