/*
 * Declares a service class that has no fields or methods.
 */
package com.garvenor.swanapp.service;

public class SearchListService {
}
