/*
 * Receives a partner lookup's code, message and possibly null doctor.
 */
package com.quarinix.app.presenter;

import com.gardedor.define.bean.DoctorInfo;

public interface PartnerResultView {

    void onResult(int code, String msg, DoctorInfo doctor);
}
