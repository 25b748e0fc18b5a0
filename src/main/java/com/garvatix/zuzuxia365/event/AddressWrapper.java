/*
 * Event carrying the chosen address to whichever order screen is waiting for it.
 */
package com.garvatix.zuzuxia365.event;

import com.garvatix.zuzuxia365.entity.AddressEntity;

/**
 * Posted when an address is picked for an order.
 */
public class AddressWrapper {
    public AddressEntity.Address address;

    public AddressWrapper(AddressEntity.Address address) {
        this.address = address;
    }
}
