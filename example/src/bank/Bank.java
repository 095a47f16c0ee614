/*
 * Runs a fixed sequence of deposits on one account, including one rejected deposit, and prints its
 * owner, balance and last deposit. It then increments and publishes the public audit counter, and
 * the mode argument decides whether the balance is copied into that counter, branched on, or
 * published.
 */
package bank;

/**
 * The example program. Its one argument picks the run:
 * legal (the default), explicit, implicit or assert.
 */
public class Bank {
  private static String defaultMode = "legal";

  public static void main(String[] args) {
    String mode = args.length > 0 ? args[0] : defaultMode;
    Account account = new Account("alice");
    account.deposit(10);
    Ledger ledger = account;
    ledger.deposit(32);
    try {
      account.deposit(-5);
    } catch (IllegalArgumentException e) {
      System.out.println(e.getMessage());
    }
    System.out.println(account.getOwner());
    System.out.println(account.getBalance());
    System.out.println(account.lastDeposit());
    Account.audits = Account.audits + 1;
    Account.publish(Account.audits);
    if (mode.equals("explicit"))
      Account.audits = account.getBalance();
    // With the deposits of 10 and 32 the balance is 42, so in implicit mode this branch is taken
    // and audits goes from 1 back to 0.
    if (mode.equals("implicit") && account.getBalance() > 40)
      Account.audits = 0;
    if (mode.equals("assert"))
      Account.publish(account.getBalance());
    System.out.println("done");
  }
}
