/*
 * Turns a downloaded FAQ text file into a list of question items, each holding its answer lines as
 * child items. parse reads the file line by line and keeps the last question seen, so every
 * indented line after it is attached to that question; groups is public and is rebuilt on each
 * call.
 */
package com.jalrolix.common.dto.faq;

import com.jalrolix.common.dto.db.FaqItem;
import com.jalrolix.utils.DebugLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The FAQ document downloaded from the server's FAQ link: a UTF-8 text file where a line that
 * starts with a non-blank character is a question and the indented lines below it (space, tab or
 * "-") are its answer. Blank lines are skipped.
 */
public class FaqData {
	public ArrayList<FaqItem> groups = new ArrayList<FaqItem>();

	/**
	 * Reads the file at path into groups. A missing or unreadable file is logged and leaves the
	 * groups read so far.
	 */
	public void parse(String path) {
		// Each call starts from an empty list, so parsing twice does not duplicate questions.
		groups.clear();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			FaqItem question = null;
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() == 0) {
					continue;
				}
				char first = line.charAt(0);
				if (first == ' ' || first == '\t' || first == '-') {
					// Answer lines that come before the first question are dropped.
					if (question != null) {
						String answer = line.trim();
						// A leading dash is a bullet marker: the line "  - Yes" gives the answer
						// "Yes".
						if (answer.startsWith("-")) {
							answer = answer.substring(1).trim();
						}
						question.getChildren().add(new FaqItem(answer, true));
					}
				} else {
					question = new FaqItem(line.trim(), false);
					groups.add(question);
				}
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
		}
	}
}
