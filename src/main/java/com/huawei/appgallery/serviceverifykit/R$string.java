/*
 * Empty final class whose private constructor forbids creating instances.
 */
package com.huawei.appgallery.serviceverifykit;

public final class R$string {
    private R$string() {}
}
