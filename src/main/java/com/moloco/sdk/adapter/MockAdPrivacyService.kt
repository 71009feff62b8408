/*
 * Supplies ad privacy data by running mockCoppResponse on the IO dispatcher whenever this suspend
 * service is invoked.
 */
package com.moloco.sdk.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @suppress
 */
private class MockAdPrivacyService : AdPrivacyService {
    /**
     * @suppress
     */
    override suspend operator fun invoke(): AdPrivacyData? = withContext(Dispatchers.IO) {
        // The value of this last expression becomes the withContext result that invoke returns.
        mockCoppResponse()
    }
}
