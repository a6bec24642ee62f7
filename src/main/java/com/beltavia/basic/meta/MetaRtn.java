/*
 * Holds the result of a lookup as a pair: the found MetaObject, which may be null, and a message
 * for display. Both can be set together in the constructor or one at a time.
 */
package com.beltavia.basic.meta;

/**
 * 查找的结果: 找到的对象(找不到为null)和要显示的错误信息
 */
public class MetaRtn {
	private MetaObject metaObject;
	private String errmessage;

	public MetaRtn() {
	}

	public MetaRtn(MetaObject metaObject, String errmessage) {
		this.metaObject = metaObject;
		this.errmessage = errmessage;
	}

	public MetaObject getMetaObject() {
		return metaObject;
	}

	public void setMetaObject(MetaObject metaObject) {
		this.metaObject = metaObject;
	}

	public String getErrmessage() {
		return errmessage;
	}

	public void setErrmessage(String errmessage) {
		this.errmessage = errmessage;
	}
}
