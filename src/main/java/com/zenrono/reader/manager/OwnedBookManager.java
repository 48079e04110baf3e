package com.zenrono.reader.manager;

/**
 * Name under which LoadPDFTask uses the owned-book manager; the methods are those of BookManager.
 */
public class OwnedBookManager extends BookManager {
}
