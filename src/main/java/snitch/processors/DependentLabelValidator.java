package snitch.processors;

import java.util.Set;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.TypeElement;

/**
 * Rejects dependent labels that specifications cannot build.
 * A dependent label needs a public no-arg constructor (used for its ⊥ and ⊤) and at least one public constructor
 * taking the values it depends on.
 */
public class DependentLabelValidator extends LabelProcessor {

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    for (TypeElement label : labels(roundEnv)) {
      if (!isDependent(label))
        continue;
      if (!hasPublicConstructor(label, false))
        error(label, "A dependent label needs a public constructor without parameters (its bottom and top): "
            + label.getQualifiedName());
      if (!hasPublicConstructor(label, true))
        error(label, "A dependent label needs a public constructor taking the values it depends on: "
            + label.getQualifiedName());
    }
    return false;
  }
}
