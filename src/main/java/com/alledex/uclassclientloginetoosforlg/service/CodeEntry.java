package com.alledex.uclassclientloginetoosforlg.service;

// One chat message: its code (0 notice, 1 remote, others local) and text
class CodeEntry {
	final int code;
	final String text;

	CodeEntry(int code, String text) {
		this.code = code;
		this.text = text;
	}	// Constructor

}	// CodeEntry
