/*
 * Empty interface: implementing it requires no methods at all.
 */
package com.helpshift.unityproxy;

public interface HelpshiftLoginEventDelegate {
}
