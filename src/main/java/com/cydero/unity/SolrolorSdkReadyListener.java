/*
 * Turns property-change events named by CyderoUnityActivity.SolrolorSdkReadyPropertyName into
 * OnSolrolorSdkReadyChanged calls carrying the new boolean value; subclasses implement only that
 * method, and events with other names are ignored.
 */
package com.cydero.unity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Call backs for the SolroLorSdk Ready status
 */
public abstract class SolrolorSdkReadyListener implements PropertyChangeListener {

    public abstract void OnSolrolorSdkReadyChanged(boolean isReady);

    public void propertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName() == CyderoUnityActivity.SolrolorSdkReadyPropertyName) {
            final boolean newValue = (Boolean)evt.getNewValue();
            OnSolrolorSdkReadyChanged(newValue);
        }
    }
}
