/*
 * Stand-in for the dictionary files that the native MiaohongJni and MagicHanziJni libraries read
 * (those libraries can't be had). It reads a plain-text dictionary, one record a line, fields
 * split by white space, '#' starting a comment line:
 *
 *   audio N BASE64          sound record N (the bytes of an audio file)
 *   image N BASE64          picture record N (the bytes of an image file)
 *   flash N BASE64          animation record N (the bytes of an animation file)
 *   hanzi C ...             starts the entry of character C; the lines below belong to it
 *
 * In hanzimiaohong.dic:
 *   hanzi C IMG                                   the character and its picture record (-1: none)
 *   stroke NAME IMG SOUND ORDER x,y x,y ...       one stroke a line, in writing order, its points on
 *                                                 a 1024 by 1024 grid
 *   structure TEXT STROKES                        one part of the character and how many strokes,
 *                                                 in order, it takes
 * In magichanzi.dic:
 *   hanzi C PINYIN PICTURE SOUND                  the character, one reading of it, its picture
 *                                                 record and its syllable sound record
 */
package com.solnovik.engine.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TextDictionary {

	private static final Map<Long, TextDictionary> OPENED = new HashMap<>();
	private static final TextDictionary NONE = new TextDictionary();
	private static long lastHandle;

	private final Map<String, byte[]> records = new HashMap<>();
	private final List<List<String[]>> entries = new ArrayList<>();

	/** Returns a handle to the parsed file, or 0 when it is missing or unreadable. */
	static synchronized long open(String path) {
		TextDictionary dictionary = new TextDictionary();
		try {
			List<String[]> entry = null;
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				String[] fields = line.trim().split("\\s+");
				if (fields[0].isEmpty() || fields[0].startsWith("#")) {
					continue;
				}
				if (fields[0].matches("audio|image|flash")) {
					dictionary.records.put(fields[0] + fields[1], Base64.getDecoder().decode(fields[2]));
					continue;
				}
				if (fields[0].equals("hanzi")) {
					entry = new ArrayList<>();
					dictionary.entries.add(entry);
				}
				entry.add(fields);
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
		OPENED.put(++lastHandle, dictionary);
		return lastHandle;
	}

	static synchronized void close(long handle) {
		OPENED.remove(handle);
	}

	/** A handle that was never opened, or was closed, finds nothing. */
	static synchronized TextDictionary get(long handle) {
		return OPENED.getOrDefault(handle, NONE);
	}

	/** The entry of hanzi whose reading is pinyin; a null or blank pinyin matches any reading. */
	List<String[]> find(String hanzi, String pinyin) {
		for (List<String[]> entry : entries) {
			String[] head = entry.get(0);
			if (head[1].equals(hanzi)
					&& (pinyin == null || pinyin.trim().isEmpty() || pinyin.equals(head[2]))) {
				return entry;
			}
		}
		return null;
	}

	byte[] record(String kind, int index) {
		return records.get(kind + index);
	}
}
