/*
 * Carries one payment's parameters from the game to BillingHelper.pay, along with the callback
 * that receives its result.
 */
package common;

/**
 * One in-app payment as asked by the game, handed to {@link BillingHelper#pay}.
 */
public class PaymentRequest {
    public interface Callback {
        void onSuccess(String jsonObject);

        /**
         * BillingHelper passes Play's response code and debug message here; errorSource carries
         * the purchase token when consuming fails, and null otherwise.
         */
        void onFailure(int error, String errorCode, String errorSource);
    }

    private String productID;
    private String orderID;
    private String orderInfo;
    private String price;
    private String cpCallbackUrl;
    private String payLoad;
    private String role;

    public void setParams(String productID, String orderID, String orderInfo, String price,
                          String cpCallbackUrl, String payLoad, String role) {
        this.productID = productID;
        this.orderID = orderID;
        this.orderInfo = orderInfo;
        this.price = price;
        this.cpCallbackUrl = cpCallbackUrl;
        this.payLoad = payLoad;
        this.role = role;
    }

    /**
     * Only productID is read back; BillingHelper uses it to look the product up.
     */
    public String getProductID() {
        return productID;
    }
}
