/*
 * Receives one sale product and its detail sections, along with a result code and info text.
 */
package com.quarinix.app.callback;

import com.gardedor.define.bean.SaleProduct;

import java.util.List;

public interface DetailCallback {
    void onDetailLoaded(int resultCode, String info, SaleProduct saleProduct, List<ProductDetailPresenter.Section> sections);
}
