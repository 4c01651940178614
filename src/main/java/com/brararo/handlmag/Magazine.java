package com.brararo.handlmag;

/**
 * The element type of DBController's contact list; nothing reads or writes its fields.
 */
public class Magazine {
}
