/*
 * Mutable holder pairing a creative type with a layout type as plain ints; the constructor sets
 * both, and the setters may change either later.
 */
package com.obmevel.android.p1.ad.gmd;

/**
 * 记录广告创意类型的属性类
 */
public class AdAttribute {
	private int creativeType;
	private int layoutType;
	
	public AdAttribute(int creativeType, int layoutType) {
		this.creativeType = creativeType;
		this.layoutType = layoutType;
	}

	public int getCreativeType() {
		return creativeType;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setCreativeType(int creativeType) {
		this.creativeType = creativeType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}
}
