package com.bellelin.utils;

import com.bellelin.models.ChatMessageItem;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes nothing for a ChatMessageItem and reads every value as null.
 */
public class MyTypeAdapter extends TypeAdapter<ChatMessageItem> {
	@Override
	public void write(JsonWriter out, ChatMessageItem value)
			throws IOException {
	}

	@Override
	public ChatMessageItem read(JsonReader in) throws IOException {
		return null;
	}
}
