/*
 * StatusListener extension that receives the code and message of an answer submission.
 */
package com.quarinix.app.survey;

import com.gardedor.define.base2.StatusListener;

public interface SubmitListener extends StatusListener {
    void onSubmitted(int code, String msg);
}
