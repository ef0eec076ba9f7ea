/*
 * Stand-in for the portal's server, which can't be had here: the small multipart/form-data
 * parser behind its PAN upload endpoint. It splits a request body into its parts (name, file
 * name, content type, bytes), as the PAN forms send them through Retrofit.
 */
package portal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Multipart {
	/** One part of the form: a file when filename is set, a text field otherwise. */
	public static final class Part {
		public String name, filename, contentType;
		public byte[] data;

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private static final byte[] HEAD_END = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

	private Multipart() {
	}

	public static List<Part> parse(byte[] body, String contentType) throws IOException {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !b.find()) {
			throw new IOException("not a multipart/form-data body");
		}
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<>();
		int pos = indexOf(body, delim, 0);
		if (pos < 0) {
			throw new IOException("no boundary in the body");
		}
		pos += delim.length;
		while (!(pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')) {
			int headStart = pos + 2; // skips the CRLF after the boundary
			int headEnd = indexOf(body, HEAD_END, headStart);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0) {
				throw new IOException("unterminated part");
			}
			Part part = new Part();
			for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					part.name = param(line, "name");
					part.filename = param(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring("content-type:".length()).trim();
				}
			}
			if (part.name == null) {
				throw new IOException("a part without a name");
			}
			part.data = Arrays.copyOfRange(body, headEnd + 4, end);
			parts.add(part);
			pos = end + next.length;
		}
		return parts;
	}

	private static String param(String header, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
