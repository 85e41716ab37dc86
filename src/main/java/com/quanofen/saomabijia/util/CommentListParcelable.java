/*
 * Carries one product comment's five text fields through an Android Parcel so it can travel in
 * Intents and Bundles. writeToParcel and CREATOR.createFromParcel handle the fields in one fixed
 * order (id, username, content, createtime, remark), and the two must stay in step.
 */
package com.quanofen.saomabijia.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品评论列表的Parcelable封装
 * */
public class CommentListParcelable implements Parcelable {
	public String id;// id
	public String username;// 昵称
	public String content;// 内容
	public String createtime;// 时间
	public String remark;// 备注

	/**
	 * Sets every field to an empty string so a new object holds no nulls; createFromParcel then
	 * overwrites each field.
	 */
	public CommentListParcelable() {
		super();
		this.id = "";
		this.username = "";
		this.content = "";
		this.createtime = "";
		this.remark = "";
	}

	public static final Parcelable.Creator<CommentListParcelable> CREATOR = new Creator<CommentListParcelable>() {

		@Override
		public CommentListParcelable[] newArray(int size) {
			return new CommentListParcelable[size];
		}

		@Override
		public CommentListParcelable createFromParcel(Parcel source) {
			CommentListParcelable p = new CommentListParcelable();
			p.id = source.readString();
			p.username = source.readString();
			p.content = source.readString();
			p.createtime = source.readString();
			p.remark = source.readString();
			return p;

		}
	};

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(username);
		dest.writeString(content);
		dest.writeString(createtime);
		dest.writeString(remark);
	}

}
