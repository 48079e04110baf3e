package com.onelearncommonlibrary.customs;

/**
 * Receiver of the reader's common events.
 */
public interface CommonEventInterface {

}
