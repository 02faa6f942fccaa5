/*
 * Callback that receives hospital lists with a status code and message.
 */
package com.gardedor.define.hospital;

import com.gardedor.define.bean.Hospital;

import java.util.List;

public interface HospitalView {
    void showHospitals(int code, String msg, List<Hospital> list);
}
