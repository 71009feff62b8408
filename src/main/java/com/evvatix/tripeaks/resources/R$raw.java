/*
 * Has no members, and its private constructor blocks instantiation.
 */
package com.evvatix.tripeaks.resources;

public final class R$raw {
    private R$raw() {}

}
