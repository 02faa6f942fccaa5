/*
 * Marker interface making answer-submission presenters Releasable, with no methods of its own.
 */
package com.quarinix.app.survey;

import com.gardedor.define.base2.Releasable;

public interface SubmitContract extends Releasable {
}
