package lbl;

import snitch.labels.Above;
import snitch.labels.RuntimeLabel;

/** The top label: only administrators may see the value, e.g. the balances of all users. */
@Above(User.class)
public class Admin extends RuntimeLabel {
  public Admin() {
  }
}
