/*
 * Callback contract for showing an address and switching its loading state.
 */
package com.jalrolix.function.sale.customer;

public interface AddressListener {
    void setAddressLoading(boolean enabled);
    void setAddress(String address);
}
