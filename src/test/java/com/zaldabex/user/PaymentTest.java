/*
 * Checks that the socket module's payment call resolves with the gateway's verdict, and that its
 * signature call hashes the request fields with SHA-512. PaymentGateway's approving flag is
 * static, so tearDown clears it and the next test starts on the declining default.
 */
package com.zaldabex.user;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.zaldabex.user.JsHost.JsPromise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PaymentGateway;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
  private final JsHost js = new JsHost();
  private final JavaOnlyMap params = JavaOnlyMap.of("merchant_acc_no", "M100", "merchant_transaction_password", "pw",
    "amount", "25.00", "transactionId", "T-1", "response_type", "JSON", "return_url", "https://return.example",
    "transaction_type", "SALE", "description", "Ride", "signature", "abc");

  @After
  public void tearDown() {
    PaymentGateway.setApproving(false);
  }

  /**
   * Uses a new promise for each call because a promise settles once; await blocks until the module
   * resolves it.
   */
  private ReadableMap pay() {
    JsPromise promise = new JsPromise();
    js.socket.openNativePaymentGateway(params, promise);
    return (ReadableMap) JsHost.await(promise);
  }

  @Test
  public void paymentResolvesTheGatewaysAnswer() {
    // With approving unset, the gateway declines and echoes the sent transactionId back as
    // transaction_id.
    ReadableMap declined = pay();
    assertEquals("declined", declined.getString("status"));
    assertEquals("T-1", declined.getString("transaction_id"));

    PaymentGateway.setApproving(true);
    assertEquals("approved", pay().getString("status"));
  }

  @Test
  public void signatureIsTheSha512OfTheFieldsInOrder() {
    JsPromise promise = new JsPromise();
    // The expected digest covers eight of the map's values in a fixed order; the map's own
    // signature entry is left out of the hashed string.
    js.socket.generateSHA512Signature(params, promise);
    // printf '%s' "pw25.00M100T-1JSONhttps://return.exampleSALERide" | sha512sum
    assertEquals("6c4a2d8c6ec1d8be35f79ad16c143067557b9f0eefa36036980afa02e518c2b1"
      + "78a6b2536fb081e40edba96126fcfb453c4eee0a66a731497f54a2d06368d4cf", JsHost.await(promise));
  }
}
