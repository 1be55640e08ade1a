package com.jallarix.worldwintergames2018.util;

/**
 * In-app billing helper; HomeActivity only declares a field of this type.
 */
public class IabHelper {
}
