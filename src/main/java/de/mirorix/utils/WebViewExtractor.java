package de.mirorix.utils;

/**
 * Something that reads content out of the page of a web view; a MirorixWebViewClient can carry
 * one for its page.
 */
public interface WebViewExtractor {
}
