package lbl;

import snitch.labels.Above;
import snitch.labels.DependentLabel;

/** A value of one user, e.g. {@code User(owner)} on an account's balance. */
@Above(Public.class)
public class User extends DependentLabel {
  /** Built for the bottom and the top of User. */
  public User() {
  }

  public User(String owner) {
    super(owner);
  }
}
