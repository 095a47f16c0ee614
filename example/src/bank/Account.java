package bank;

/** A bank account: its balance belongs to its owner, and the public counter of audits to everyone. */
public class Account implements Ledger {
  public static int audits;

  private final String owner;
  private int balance;
  private final int[] history = new int[4];
  private int count;

  public Account(String owner) {
    this.owner = owner;
  }

  @Override
  public void deposit(int amount) {
    if (amount <= 0)
      throw new IllegalArgumentException("not a positive amount");
    balance = balance + amount;
    history[count % history.length] = amount;
    count = count + 1;
  }

  public int getBalance() {
    return balance;
  }

  public int lastDeposit() {
    return history[(count + history.length - 1) % history.length];
  }

  public String getOwner() {
    return owner;
  }

  public static void publish(int value) {
    System.out.println(value);
  }
}
