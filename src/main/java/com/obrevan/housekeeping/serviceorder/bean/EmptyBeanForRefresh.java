/*
 * Declares a public class with no fields or methods of its own.
 */
package com.obrevan.housekeeping.serviceorder.bean;

public class EmptyBeanForRefresh {
}
