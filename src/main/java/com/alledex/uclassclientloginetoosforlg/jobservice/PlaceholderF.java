/*
 * Declares an empty final class with no fields or methods.
 */
package com.alledex.uclassclientloginetoosforlg.jobservice;

public final class PlaceholderF
{
}
