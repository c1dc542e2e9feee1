/*
 * Declares an empty public class with no fields or methods.
 */
package com.dratavo.code.models;

public class WeatherData_$$ExternalSynthetic0 {
}
