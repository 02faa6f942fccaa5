/*
 * Sets the application up at startup. MultiDex is installed as the base context attaches. Then
 * initConfig runs the parent setup, registers a crash reporter writing under the shared storage
 * path, points the image cache into the app cache directory, and passes the key prefix, the value
 * 7 and a list of bean classes to configure. Last, it installs a default pull-to-refresh header.
 */
package com.quarinix.app;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import com.gardedor.define.AppConfig;
import com.gardedor.define.bean.Area;
import com.gardedor.define.bean.City;
import com.gardedor.define.bean.Doctor;
import com.gardedor.define.bean.Hospital;
import com.gardedor.define.bean.InquiryMessage;
import com.gardedor.define.bean.InquiryQuick;
import com.gardedor.define.bean.InquirySevere;
import com.gardedor.define.bean.Operator;
import com.gardedor.define.bean.OrderList;
import com.gardedor.define.bean.Partner;
import com.gardedor.define.bean.Relationship;
import com.gardedor.define.bean.ServiceChat;
import com.gardedor.define.bean.ServiceChatMessage;
import com.gardedor.define.help.refresh.HeaderBuilder;
import com.quarinix.app.constant.AppConstants;
import com.quarinix.app.common.CrashReporter;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class App extends AppConfig {

    private final String tag = App.class.getSimpleName();

    /**
     * Collects the thirteen bean classes handed to configure in initConfig; a bean type added here
     * is included in that call.
     */
    private final ArrayList<Class> getModelClasses() {
        ArrayList<Class> modelClasses = new ArrayList<>();
        modelClasses.add(Area.class);
        modelClasses.add(City.class);
        modelClasses.add(Doctor.class);
        modelClasses.add(Hospital.class);
        modelClasses.add(InquiryQuick.class);
        modelClasses.add(InquirySevere.class);
        modelClasses.add(InquiryMessage.class);
        modelClasses.add(Partner.class);
        modelClasses.add(Relationship.class);
        modelClasses.add(ServiceChat.class);
        modelClasses.add(ServiceChatMessage.class);
        modelClasses.add(Operator.class);
        modelClasses.add(OrderList.class);

        return modelClasses;
    }

    /**
     * Supplies the application itself as the context the parent configuration asks for.
     */
    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs as soon as the base context is attached, before classes from
        // secondary dex files are needed, which is why it sits here rather than in onCreate.
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    protected void initConfig() {
        super.initConfig();

        // Crash reports go to a crash subdirectory under the shared storage path, while loaded
        // images are cached in an image folder inside the app's own cache directory.
        registerCrashHandler(new CrashReporter(getContext(), com.valsafen.apphelp.config.AppConfig.storagePath + "/gardedor/app/crash"));
        setImageCacheDir(getCacheDir() + "/image");

        configure(AppConstants.Keys.keyPrefix, 7, getModelClasses());

        // The creator builds a new header on each call from the layout's context: the title text
        // at size 32, sea-blue title colour, style 3 and a transparent primary colour.
        setDefaultRefreshHeader(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {

                HeaderBuilder headerBuilder = new HeaderBuilder(context);
                RefreshHeader header = headerBuilder.title("gardedor…", 32)
                        .titleColor(ContextCompat.getColor(context, R.color.sea_blue))
                        .style(3);

                header.setPrimaryColors(ContextCompat.getColor(context, R.color.transparent));

                return header;
            }
        }, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
