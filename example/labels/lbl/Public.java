package lbl;

import snitch.labels.RuntimeLabel;

/** The bottom label: anyone may see the value. */
public class Public extends RuntimeLabel {
  public Public() {
  }
}
