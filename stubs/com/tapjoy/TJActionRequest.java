// Stand-in for the Tapjoy offer wall service (not rebuilt): a purchase or reward request from shown content.
package com.tapjoy;

public interface TJActionRequest {
}
