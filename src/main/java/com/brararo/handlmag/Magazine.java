package com.brararo.handlmag;

/**
 * The element type of DBController's magazine list; nothing reads or writes its fields.
 */
public class Magazine {
}
