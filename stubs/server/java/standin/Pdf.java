/*
 * Part of the stand-in for the app's PDF server: writes a one-page PDF (A4, the standard fonts
 * Helvetica and Helvetica-Bold, WinAnsi text) by hand, so the server needs no PDF library.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class Pdf {

	private static final Charset WIN_ANSI = Charset.forName("windows-1252");

	private Pdf() {
	}

	/**
	 * @param title the document's title
	 * @param lines the lines of the page from the top; a line starting with # is a heading
	 */
	static byte[] page(String title, List<String> lines) {
		StringBuilder content = new StringBuilder("BT\n");
		int y = 790;
		for (String line : lines) {
			boolean heading = line.startsWith("#");
			content.append(heading ? "/F2 16" : "/F1 10").append(" Tf 1 0 0 1 50 ").append(y).append(" Tm (")
					.append(text(heading ? line.substring(1) : line)).append(") Tj\n");
			y -= heading ? 24 : 14;
			if (y < 50) {
				break;
			}
		}
		content.append("ET\n");
		byte[] stream = content.toString().getBytes(WIN_ANSI);

		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R /F2 5 0 R >> >> /Contents 6 0 R >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
		objects.add("<< /Length " + stream.length + " >>\nstream\n" + new String(stream, WIN_ANSI) + "endstream");
		objects.add("<< /Title (" + text(title != null ? title : "") + ") /Producer (stand-in) >>");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) {
			table.append(String.format("%010d 00000 n \n", offset));
		}
		table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info ").append(objects.size())
				.append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, table.toString());
		return out.toByteArray();
	}

	/** The words of a text in lines of at most the given length (longer words get a line of their own). */
	static List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.trim().split("\\s+")) {
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		if (line.length() > 0) {
			lines.add(line.toString());
		}
		return lines;
	}

	/** A PDF string's content: \, ( and ) escaped, characters beyond WinAnsi as "?". */
	private static String text(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				out.append('\\').append(c);
			} else {
				out.append(c >= ' ' && WIN_ANSI.newEncoder().canEncode(c) ? c : '?');
			}
		}
		return out.toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		out.writeBytes(s.getBytes(WIN_ANSI));
	}
}
