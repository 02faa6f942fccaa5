/*
 * Single hook presenters implement to drop their listener references.
 */
package com.gardedor.define.base2;

/**
 * Presenter基类接口
 *
 */

public interface Releasable {

    void release();

}
