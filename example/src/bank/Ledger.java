package bank;

/** Something that takes deposits. */
public interface Ledger {
  void deposit(int amount);
}
