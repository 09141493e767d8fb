/*
 * Builds each CSV row in a buffer and writes it through a PrintWriter that wraps the given Writer.
 * By default fields are comma-separated and wrapped in double quotes, and an embedded quote is
 * doubled, so a"b is written as "a""b".
 */
package com.fenbedex.fenbedex.monogram;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {

  private PrintWriter out;
  private char separator;
  private char quoteChar;
  private char escapeChar;
  private String lineEnd;

  public CsvWriter(Writer writer) {
    this(writer, ',', '"', '"', "\n");
  }

  public CsvWriter(Writer writer, char separator, char quotechar, char escapechar, String lineEnd) {
    out = new PrintWriter(writer);
    this.separator = separator;
    this.quoteChar = quotechar;
    this.escapeChar = escapechar;
    this.lineEnd = lineEnd;
  }

  public void close() throws IOException {
    out.flush();
    out.close();
  }

  public void writeRow(String[] strings) {
    // A null array writes nothing. A null field leaves an empty slot between separators, and an
    // empty array writes only lineEnd.
    if (strings == null) return;
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < strings.length; i++) {
      if (i != 0)
        line.append(separator);
      String string = strings[i];
      if (string != null) {
        // A quoteChar of '\0' turns off the wrapping quotes.
        if (quoteChar != '\0') {
          line.append(quoteChar);
        }
        for (int j = 0; j < string.length(); j++) {
          char c = string.charAt(j);
          if ((escapeChar != '\0' && c == quoteChar) || (escapeChar != '\0' && c == escapeChar))
            line.append(escapeChar);
          line.append(c);
        }
        if (quoteChar != '\0') {
          line.append(quoteChar);
        }
      }
    }
    line.append(lineEnd);
    out.write(line.toString());
  }
}
