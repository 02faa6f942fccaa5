/*
 * Callback that receives the code, message, source type and hospital list of one hospital search.
 */
package com.quarinix.app.hospital;

import com.gardedor.define.bean.Hospital;

import java.util.List;

public interface HospitalListener {

    void onHospitalsLoaded(int code, String msg, int sourceType, List<Hospital> tempList);

}
