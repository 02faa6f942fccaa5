/*
 * Presenter contract for loading departments; it adds nothing beyond Releasable.
 */
package com.gardedor.define.department;

import com.gardedor.define.base2.Releasable;

public interface DepartmentPresenter extends Releasable {
}
