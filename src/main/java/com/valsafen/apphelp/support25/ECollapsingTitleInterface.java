/*
 * Gives the title text a collapsing toolbar shows for a view.
 */
package com.valsafen.apphelp.support25;

/**
 * A view that carries a title for a collapsing toolbar.
 */
public interface ECollapsingTitleInterface {
    CharSequence getTitle();
}
