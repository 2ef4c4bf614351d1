package com.example.viewpageindicator;

import java.util.ArrayList;

/**
 * One conlist entry of strokes.xml: the page title (a stroke name), its sound and its characters.
 */
public class Model {

	private String name;
	private String music;
	public ArrayList<item> hanzilist = new ArrayList<item>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}
}
