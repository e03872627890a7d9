/*
 * Declares an empty final class that has no fields or methods.
 */
package com.alledex.uclassclientloginetoosforlg.service;

public final class ReservedHolderC {
}
