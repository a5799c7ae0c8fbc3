package org.bravovan.mobilecommon.shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads comma-separated records. A field in double quotes may hold commas, line breaks and
 * doubled quotes. The first skipLines lines are skipped.
 */
public class CSVReader {
	private final BufferedReader _reader;
	private int _skipLines;

	public CSVReader(Reader reader, int skipLines) {
		_reader = new BufferedReader(reader);
		_skipLines = skipLines;
	}

	/**
	 * Returns the next record's fields, or null at the end.
	 */
	public String[] readNext() throws IOException {
		for (; _skipLines > 0; _skipLines--)
			_reader.readLine();
		String line = _reader.readLine();
		if (line == null)
			return null;
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		while (true) {
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (quoted) {
					if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else if (c == '"') {
						quoted = false;
					} else {
						field.append(c);
					}
				} else if (c == '"') {
					quoted = true;
				} else if (c == ',') {
					fields.add(field.toString());
					field.setLength(0);
				} else {
					field.append(c);
				}
			}
			if (!quoted)
				break;
			line = _reader.readLine();
			if (line == null)
				break;
			field.append('\n');
		}
		fields.add(field.toString());
		return fields.toArray(new String[0]);
	}

	public void close() throws IOException {
		_reader.close();
	}
}
