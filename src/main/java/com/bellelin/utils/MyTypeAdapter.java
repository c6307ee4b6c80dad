package com.bellelin.utils;

import com.bellelin.models.ChatMessageItem;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a ChatMessageItem as null and reads every value as null, skipping it.
 */
public class MyTypeAdapter extends TypeAdapter<ChatMessageItem> {
	@Override
	public void write(JsonWriter out, ChatMessageItem value)
			throws IOException {
		out.nullValue();
	}

	@Override
	public ChatMessageItem read(JsonReader in) throws IOException {
		in.skipValue();
		return null;
	}
}
