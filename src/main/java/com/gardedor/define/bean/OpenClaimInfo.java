/*
 * Pairs an insurer with an openClaim int and passes both through a Parcel on top of SortableItem's
 * state.
 */
package com.gardedor.define.bean;

import android.os.Parcel;

public class OpenClaimInfo extends SortableItem
{
    private NamedBean insurer;
    private int openClaim;

    public OpenClaimInfo() {
    }

    /**
     * Reads openClaim before insurer, the reverse of the field declarations, because writeToParcel
     * writes them in that order. Changing one method without the other misreads both values.
     */
    protected OpenClaimInfo(Parcel in) {
        super(in);
        openClaim = in.readInt();
        // insurer is read with NamedBean's class loader; a null insurer comes back as null.
        insurer = in.readParcelable(NamedBean.class.getClassLoader());
    }

    public NamedBean getInsurer() {
        return insurer;
    }

    public int getOpenClaim() {
        return openClaim;
    }

    public void setInsurer(NamedBean insurer) {
        this.insurer = insurer;
    }

    public void setOpenClaim(int openClaim) {
        this.openClaim = openClaim;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(openClaim);
        dest.writeParcelable(insurer, flags);
    }

    public static final Creator<OpenClaimInfo> CREATOR = new Creator<OpenClaimInfo>() {
        @Override
        public OpenClaimInfo createFromParcel(Parcel source) {
            return new OpenClaimInfo(source);
        }

        @Override
        public OpenClaimInfo[] newArray(int size) {
            return new OpenClaimInfo[size];
        }
    };
}
