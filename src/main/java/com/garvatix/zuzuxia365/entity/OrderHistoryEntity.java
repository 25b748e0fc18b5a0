/*
 * Reply wrapper for an order history: getData() gives the inner holder, whose getData() gives the
 * list of OrderWarp items; either level is null when the reply carries no value.
 */
package com.garvatix.zuzuxia365.entity;

import java.util.ArrayList;

public class OrderHistoryEntity extends BaseEntity {
    private OrderHistory data;

    public OrderHistory getData() {
        return data;
    }

    public static class OrderHistory {
        private ArrayList<OrderEntity.OrderWarpList.OrderWarp> data;

        public ArrayList<OrderEntity.OrderWarpList.OrderWarp> getData() {
            return data;
        }
    }
}
