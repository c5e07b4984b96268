/*
 * Reads an XML stream into a flat map from element name to trimmed text, ignoring nesting and
 * attributes.
 */
package com.galratix.doa.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 設定XMLの解析ユーティリティ
 */
public final class XmlParseUtil {
	private XmlParseUtil() {
	}

	/**
	 * XMLの要素名とテキストの組を取得します。
	 *
	 * @param is XMLの入力ストリーム
	 * @return 要素名をキー、テキストを値とするマップ
	 */
	public static Map<String, String> getElements(InputStream is) throws XmlPullParserException, IOException {
		Map<String, String> elements = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			String name = null;
			// name tracks the latest opened element and is cleared at any end tag, so in
			// <a><b>x</b>y</a> the y is dropped. Whitespace-only text is skipped, and a repeated
			// name keeps its last text.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (type == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
					elements.put(name, parser.getText().trim());
				} else if (type == XmlPullParser.END_TAG) {
					name = null;
				}
			}
		} finally {
			// The stream is closed even when parsing throws.
			is.close();
		}
		return elements;
	}
}
