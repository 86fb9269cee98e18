/*
 * Declares no members, so its instances carry no state or behaviour.
 */
package com.lanvenix.midetec.listener;

public class OneKeyShareCallback {

}
