/*
 * Partner stores a partner type and four string settings (appId, sellerId, productCode,
 * rsaPrivate) and parcels them after the SortableItem part. writeToParcel and the Parcel
 * constructor use the same order, the int first and then the four strings. Only partnerType
 * carries @Column.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

@Table
public class Partner extends SortableItem {
	@Column
	private int partnerType;
	private String appId;
	private String sellerId;
	private String productCode;
	private String rsaPrivate;
	

	public Partner() {
		super();
	}

	/**
	 * Reads mirror writeToParcel in the order partnerType, appId, sellerId, productCode,
	 * rsaPrivate; reordering either side without the other puts the values into the wrong fields.
	 */
	protected Partner(Parcel in) {
		super(in);
		partnerType = in.readInt();
		appId = in.readString();
		sellerId = in.readString();
		productCode = in.readString();
		rsaPrivate = in.readString();
	}

	/**
	 * createFromParcel hands the Parcel to the protected constructor, which first lets
	 * SortableItem read its own part.
	 */
	public static final Parcelable.Creator<Partner> CREATOR = new Creator<Partner>() {
		@Override
		public Partner[] newArray(int size) {
			return new Partner[size];
		}

		@Override
		public Partner createFromParcel(Parcel source) {
			return new Partner(source);
		}
	};
	
	public String getAppId() {
		return appId;
	}

	public int getPartnerType() {
		return partnerType;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getRsaPrivate() {
		return rsaPrivate;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPartnerType(int partnerType) {
		this.partnerType = partnerType;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setRsaPrivate(String rsaPrivate) {
		this.rsaPrivate = rsaPrivate;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(partnerType);
		dest.writeString(appId);
		dest.writeString(sellerId);
		dest.writeString(productCode);
		dest.writeString(rsaPrivate);
	}
}
