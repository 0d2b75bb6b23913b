// Stand-in for the payment gateway (a billing service that can't be had here). It answers unpaid: every
// payment is declined, unless a test's own call to setApproving(true) makes it approve.
package stubs;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PaymentGateway {
  public interface Callback {
    void onResult(Map<String, String> answer);
  }

  private static boolean approving;

  /** A test's call only. */
  public static void setApproving(boolean approve) {
    approving = approve;
  }

  public static void pay(Activity activity, Map<String, Object> request, Callback callback) {
    Map<String, String> answer = new HashMap<>();
    answer.put("status", approving ? "approved" : "declined");
    answer.put("transaction_id", String.valueOf(request.get("transactionId")));
    answer.put("amount", String.valueOf(request.get("amount")));
    callback.onResult(answer);
  }
}
