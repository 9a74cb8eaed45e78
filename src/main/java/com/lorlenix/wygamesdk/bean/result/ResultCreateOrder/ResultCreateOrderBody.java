package com.lorlenix.wygamesdk.bean.result.ResultCreateOrder;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

/** Order creation answer: the order id and the URL of its pay page. */
public class ResultCreateOrderBody extends ResultPublicBody {
    /**
     * order stays null unless the answer carries one, so check it before reading id or pay_url.
     */
    private Order order;

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String id;
        private String pay_url;

        public String getId() {
            return id;
        }

        public String getPay_url() {
            return pay_url;
        }
    }
}
