/*
 * Operator carries an account's login, contact and profile fields, plus two nested lists
 * (insurerList of NamedBean and menuList of MessageBean), and moves them across Android Parcels.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, after the
 * BaseEntity part in both, so the two must change together. CREATOR routes createFromParcel to
 * that constructor. obtainBeanValueLog extends the parent's log text with every field and with
 * each list element's own log. Only name, type and imageURL carry @Column.
 */
package com.gardedor.define.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.db.orm.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table
public class Operator extends BaseEntity {
	private String token;
	private String loginname;
	private String phone;
	private String email;
	@Column
	private String name;
	private String idcard;
	private String deviceid;
	private int gender;
	private String address;
	@Column
	private int type;
	private int status;
	@Column
	private String imageURL;
	/**
	 * Both lists start empty, but the setters and the Parcel constructor can replace them with
	 * null, and obtainBeanValueLog handles that case.
	 */
	private List<NamedBean> insurerList = new ArrayList<>();
	private List<MessageBean> menuList = new ArrayList<>();
	public Operator() {
		super();
	}
	/**
	 * Reads follow writeToParcel's order, and one field out of step shifts every later read.
	 * readArrayList turns a list written as null back into null, so insurerList and menuList may
	 * be null after unparceling.
	 */
	protected Operator(Parcel in) {
		super(in);
		token = in.readString();
		loginname = in.readString();
		phone = in.readString();
		email = in.readString();
		name = in.readString();
		idcard = in.readString();
		deviceid = in.readString();
		gender = in.readInt();
		address = in.readString();
		type = in.readInt();
		status = in.readInt();
		imageURL = in.readString();
		insurerList = in.readArrayList(NamedBean.class.getClassLoader());
		menuList = in.readArrayList(MessageBean.class.getClassLoader());
	}
	
	public String getAddress() {
		return address;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getImageURL() {
		return imageURL;
	}

	public List<NamedBean> getInsurerList() {
		return insurerList;
	}

	public String getLoginname() {
		return loginname;
	}

	public List<MessageBean> getMenuList() {
		return menuList;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	@Override
	public StringBuilder obtainBeanValueLog() {
		// Scalar fields come first, comma-separated after the parent text, and end with a newline
		// before the lists.
		StringBuilder sBuilder = new StringBuilder(super.obtainBeanValueLog()).append(", ")
				.append("token:").append(getToken()).append(", ")
				.append("loginname:").append(getLoginname()).append(", ")
				.append("phone:").append(getPhone()).append(", ")
				.append("email:").append(getEmail()).append(", ")
				.append("name:").append(getName()).append(", ")
				.append("idcard:").append(getIdcard()).append(", ")
				.append("deviceid:").append(getDeviceid()).append(", ")
				.append("gender:").append(getGender()).append(", ")
				.append("address:").append(getAddress()).append(", ")
				.append("type:").append(getType()).append(", ")
				.append("status:").append(getStatus()).append(", ")
				.append("imageURL:").append(getImageURL()).append("\n")
				;
		// Each insurer appends its own prefix, so two insurers A and B give "insurerList:A,
		// insurerList:B, " followed by a newline. A null list and an empty list both print as
		// insurerList:null.
		if(insurerList != null && insurerList.size() >0){
			for (NamedBean insurer : insurerList) {
				sBuilder.append("insurerList:")
				.append(insurer.obtainBeanValueLog())
				.append(", ")
				;
			}
			sBuilder.append("\n");
		}else{
			sBuilder.append("insurerList:null\n");
		}
		// This uses the same scheme as insurerList, but no newline is appended afterwards, so the
		// log ends on the last menu entry or on menuList:null.
		if(menuList != null && menuList.size() >0){
			for (MessageBean menu : menuList) {
				sBuilder.append("menuList:")
				.append(menu.obtainBeanValueLog())
				.append(", ")
				;
			}
		}else{
			sBuilder.append("menuList:null");
		}
		return sBuilder;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setInsurerList(List<NamedBean> insurerList) {
		this.insurerList = insurerList;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setMenuList(List<MessageBean> menuList) {
		this.menuList = menuList;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parent writes first because the Parcel constructor calls super(in) before reading
		// these fields.
		super.writeToParcel(dest, flags);
		dest.writeString(token);
		dest.writeString(loginname);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(name);
		dest.writeString(idcard);
		dest.writeString(deviceid);
		dest.writeInt(gender);
		dest.writeString(address);
		dest.writeInt(type);
		dest.writeInt(status);
		dest.writeString(imageURL);
		// written with writeList so that readArrayList in the constructor can read it back
		dest.writeList(insurerList);
		dest.writeList(menuList);
	}

	/**
	 * Parcel.readParcelable uses this CREATOR to rebuild an Operator, as ServiceChat does for its
	 * operator field.
	 */
	public static final Parcelable.Creator<Operator> CREATOR = new Creator<Operator>() {
		@Override
		public Operator[] newArray(int size) {
			return new Operator[size];
		}
		
		@Override
		public Operator createFromParcel(Parcel source) {
			return new Operator(source);
		}
	};
}
