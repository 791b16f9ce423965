/*
 * Parses an XML stream once into a DOM, then answers any number of XPath queries against it as
 * strings.
 */
package com.renralia.joshige.baktn.util;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * XMLからXPathで値を取り出す
 */
public class XPathEvaluator {

	private Document document;

	public XPathEvaluator(InputStream is) throws SAXException, ParserConfigurationException, IOException {
		try {
			// The stream is closed whether parsing succeeds or throws, so callers hand it over and
			// must not reuse it.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} finally {
			is.close();
		}
	}

	/** 式の文字列値（該当なし・不正な式は空文字） */
	public String getString(String expression) {
		try {
			// Creates a new XPath on each call. An expression that matches nothing evaluates to
			// "". A syntax error, such as a trailing slash, is caught and also gives "".
			return XPathFactory.newInstance().newXPath().evaluate(expression, document);
		} catch (XPathExpressionException e) {
			return "";
		}
	}
}
