/*
 * A read-only mapping of the order JSON. The private snake_case fields must equal the JSON keys,
 * and there are only getters and no constructor or setters. Instances can therefore be filled only
 * by a JSON mapper that writes fields reflectively, and renaming a field breaks the mapping.
 */
package com.lorlenix.wygamesdk.bean.req.ReqCreateOrder;

/**
 * Order request as JSON: {order:{server,item,item_id,role_id,role_level,role_name,cp_order_id,amount,cp_extra_info},user:{id}}
 * (the shape RequestUtils.buildOrder sends and the H5 page's wyPay passes).
 */
public class ReqCreateOrderBody {
    private Order order;
    private User user;

    public Order getOrder() {
        return order;
    }

    public User getUser() {
        return user;
    }

    /**
     * Every value in the order object, including amount and role_level, is held as a string.
     */
    public static class Order {
        private String server;
        private String item;
        private String item_id;
        private String role_id;
        private String role_level;
        private String role_name;
        private String cp_order_id;
        private String amount;
        private String cp_extra_info;

        public String getServer() {
            return server;
        }

        public String getItem() {
            return item;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getRole_id() {
            return role_id;
        }

        public String getRole_level() {
            return role_level;
        }

        public String getRole_name() {
            return role_name;
        }

        public String getCp_order_id() {
            return cp_order_id;
        }

        public String getAmount() {
            return amount;
        }

        public String getCp_extra_info() {
            return cp_extra_info;
        }
    }

    /**
     * The user object carries only the account id.
     */
    public static class User {
        private String id;

        public String getId() {
            return id;
        }
    }
}
