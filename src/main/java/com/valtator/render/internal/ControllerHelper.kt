/*
 * Makes the controller's click dispatch callable from elsewhere in this module.
 */
package com.valtator.render.internal

import com.valtator.render.AdController

internal fun AdController.internalClickDispatch() = dispatchClickDetected()
