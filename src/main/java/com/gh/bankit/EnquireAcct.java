/*
 * Declares an empty class with no fields or methods.
 */
package com.gh.bankit;

public class EnquireAcct {
}
