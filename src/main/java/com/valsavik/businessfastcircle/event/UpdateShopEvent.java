/*
 * Has no fields, so the type of the object is its only content.
 */
package com.valsavik.businessfastcircle.event;

public class UpdateShopEvent {
}
