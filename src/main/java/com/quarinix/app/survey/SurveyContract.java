/*
 * Marker interface making questionnaire-loading presenters Releasable; it declares no methods
 * itself.
 */
package com.quarinix.app.survey;

import com.gardedor.define.base2.Releasable;

public interface SurveyContract extends Releasable {
}
