/*
 * Version record mapped by the ORM through @Table, with every field carrying @Column, versionCode
 * marked as the primary key and versionName marked unique.
 */
package com.gardedor.define.bean;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

@Table
public class Version {

    @Column
    private String apkName;

    @Column(unique = true)
    private String versionName;

    @Column(primaryKey = true)
    private int versionCode;

    @Column
    private String description;

    /**
     * id is a plain column here, separate from the versionCode key, and stays 0 until set.
     */
    @Column
    private int id;

    /**
     * updateFlag is kept as a String, not as a boolean or int.
     */
    @Column
    private String updateFlag;

    public String getApkName() {
        return apkName;
    }


    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }


}
