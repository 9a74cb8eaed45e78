/*
 * The shared public result plus an order object, which is null when the answer has no order.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

/** Order check answer: order.pay_status "1" paid, "0" unpaid. */
public class ResultCheckOrderBody extends ResultPublicBody {
    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String id;
        /**
         * A string: compare it with "1" or "0" as text. A null or any other value matches neither.
         */
        private String pay_status;

        public String getId() {
            return id;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
