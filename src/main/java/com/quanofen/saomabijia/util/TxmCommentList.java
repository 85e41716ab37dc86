/*
 * Carries one barcode comment through an Android Parcel: its EAN, poster name, product name,
 * price, text, agree value and time. writeToParcel and createFromParcel handle the fields in one
 * fixed order, with agree written as an int between content and createTime, so the two methods
 * must change together.
 */
package com.quanofen.saomabijia.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 条形码的评论的Parcelable封装
 * */
public class TxmCommentList implements Parcelable {
	/**
	 * Not written to the Parcel, so an unparcelled copy always has false here.
	 */
	public boolean isAgree = false;// 点赞
	public String id = "";// id
	public String ean = "";// ean
	public String person = "";// 昵称
	public String name = "";// 商品名称
	public String price = "";// 价格
	public String content = "";// 内容
	public int agree = 0;// 支持或反对
	public String createTime = "";// 创建时间
	public String remark ="";// 备注

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(ean);
		dest.writeString(person);
		dest.writeString(name);
		dest.writeString(price);
		dest.writeString(content);
		// The only int in the sequence; createFromParcel must read it with readInt at the same
		// position, or every later field shifts.
		dest.writeInt(agree);
		dest.writeString(createTime);
		dest.writeString(remark);

	}

	public static final Parcelable.Creator<TxmCommentList> CREATOR = new Creator<TxmCommentList>() {

		@Override
		public TxmCommentList[] newArray(int size) {
			return new TxmCommentList[size];
		}

		@Override
		public TxmCommentList createFromParcel(Parcel source) {
			TxmCommentList p = new TxmCommentList();
			p.id = source.readString();
			p.ean = source.readString();
			p.person = source.readString();
			p.name = source.readString();
			p.price = source.readString();
			p.content = source.readString();
			p.agree = source.readInt();
			p.createTime = source.readString();
			p.remark = source.readString();
			return p;

		}
	};

}
