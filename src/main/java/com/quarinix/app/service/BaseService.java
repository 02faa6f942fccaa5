/*
 * Empty base that the registration service extends as a Service.
 */
package com.quarinix.app.service;

import android.app.Service;

abstract class BaseService extends Service {
}
