package com.example.viewpageindicator;

/**
 * One hanzi element of a page in strokes.xml.
 */
public class item {

	private String hanzi;

	public String getHanzi() {
		return hanzi;
	}

	public void setHanzi(String hanzi) {
		this.hanzi = hanzi;
	}
}
