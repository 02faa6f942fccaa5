/*
 * Callbacks the list presenter uses for loaded lists, delete outcomes and request-start status.
 */
package com.quarinix.app.person;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.Patient;

import java.util.List;

public interface PersonListView extends StatusListener {
    void onListLoaded(int code, String msg, List<Patient> list);
    void onDeleteResult(int code, String msg, int id);
}
