/*
 * Callback for the detail of a menu item, carrying the item and its plugin info, plus status
 * updates.
 */
package com.quarinix.app.presenter.menu;

import com.gardedor.define.base2.StatusListener;
import com.gardedor.define.bean.MenuItem;
import com.gardedor.define.bean.PluginInfo;

public interface MenuListener extends StatusListener {

    void onMenuDetailLoaded(int code, String msg, MenuItem menuInfo, PluginInfo pluginInfo);

}
