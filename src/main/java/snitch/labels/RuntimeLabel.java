package snitch.labels;

/**
 * A security label attached at run time to a value. (Contract placeholder: the label compilation work fills it.)
 */
public abstract class RuntimeLabel {
  /** @return whether this label flows to the other one (this ⊑ other). */
  public abstract boolean isLowerOrEqualTo(RuntimeLabel other);

  /** @return the least upper bound of this label and the other one (this ⊔ other). */
  public abstract RuntimeLabel join(RuntimeLabel other);
}
