/*
 * Receives a loaded list of sale categories with a result code and info text.
 */
package com.quarinix.app.callback;

import com.gardedor.define.bean.SaleCategory;

import java.util.List;

public interface SaleCategoryListCallback {
    void onCategoriesLoaded(int resultCode, String info, List<SaleCategory> categoryList);
}
